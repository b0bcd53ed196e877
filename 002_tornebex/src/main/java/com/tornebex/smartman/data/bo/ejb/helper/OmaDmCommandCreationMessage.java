/*
 * A transition creation message of type TYPE_OMADMCOMMANDS that carries an RcsMo set through
 * setRcsMo.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.RcsMo;

public class OmaDmCommandCreationMessage extends TransitionCreationMessage {

	private static final long serialVersionUID = -1841490956629792708L;
	private RcsMo mo;
	
	public OmaDmCommandCreationMessage() {
		super(TYPE_OMADMCOMMANDS);
	}

	/**
	 * Replaces the base getter's null with the stored RcsMo.
	 */
	@Override
	public RcsMo getRcsMo() {
		return mo;
	}

	public void setRcsMo(RcsMo mo) {
		this.mo = mo;
	}
	
}
