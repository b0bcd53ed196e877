/*
 * A transition creation message of type TYPE_WINMOBILEPROFILE_TRANSFER that carries an RcsMo set
 * through setRcsMo.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.RcsMo;

public class WinMobileProfileTransferCreationMessage extends TransitionCreationMessage {

	private static final long serialVersionUID = 3426268209795585037L;
	private RcsMo mo;
	
	public WinMobileProfileTransferCreationMessage() {
		super(TYPE_WINMOBILEPROFILE_TRANSFER);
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
