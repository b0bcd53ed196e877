/*
 * A transition creation message of type TYPE_COMMANDBUNDLE_TRANSFER that carries an RcsMo set
 * through setRcsMo.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.RcsMo;

public class CommandBundleTransferCreationMessage extends TransitionCreationMessage {

	private static final long serialVersionUID = 2524394923341665208L;
	private RcsMo mo;
	
	public CommandBundleTransferCreationMessage() {
		super(TYPE_COMMANDBUNDLE_TRANSFER);
	}
	
	/**
	 * Replaces the base getter, which returns null, with the stored RcsMo.
	 */
	@Override
	public RcsMo getRcsMo() {
		return mo;
	}

	public void setRcsMo(RcsMo mo) {
		this.mo = mo;
	}

}
