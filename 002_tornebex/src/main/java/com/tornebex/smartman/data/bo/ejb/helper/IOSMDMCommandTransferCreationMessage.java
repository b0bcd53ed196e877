/*
 * A transition creation message of type TYPE_IOSMDMCOMMAND_TRANSFER that carries an RcsMo set
 * through setRcsMo.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.RcsMo;

public class IOSMDMCommandTransferCreationMessage extends TransitionCreationMessage {

	private static final long serialVersionUID = -4881086959710804126L;
	private RcsMo mo;
	
	public IOSMDMCommandTransferCreationMessage() {
		super(TYPE_IOSMDMCOMMAND_TRANSFER);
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
