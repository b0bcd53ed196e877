/*
 * A transition creation message of type TYPE_OMADMPROFILE_TRANSFER that carries an RcsMo set
 * through setRcsMo.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.RcsMo;

public class OmaDmProfileTransferCreationMessage extends TransitionCreationMessage {

	private static final long serialVersionUID = -3178420470451779359L;
	private RcsMo mo;
	
	public OmaDmProfileTransferCreationMessage() {
		super(TYPE_OMADMPROFILE_TRANSFER);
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
