/*
 * A transition creation message of type TYPE_ANDROIDPROFILE_TRANSFER that carries an RcsMo set
 * through setRcsMo.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.RcsMo;

public class AndroidProfileTransferCreationMessage extends TransitionCreationMessage {

	private static final long serialVersionUID = 3663781163308304600L;
	private RcsMo mo;
	
	public AndroidProfileTransferCreationMessage() {
		super(TYPE_ANDROIDPROFILE_TRANSFER);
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
