/*
 * A transition creation message of type TYPE_IPHONEPROFILE_TRANSFER that carries an RcsMo set
 * through setRcsMo.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.RcsMo;

public class IphoneProfileTransferCreationMessage extends TransitionCreationMessage {

	private static final long serialVersionUID = 7144420567187287599L;
	private RcsMo mo;
	
	public IphoneProfileTransferCreationMessage() {
		super(TYPE_IPHONEPROFILE_TRANSFER);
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
