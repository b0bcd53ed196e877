/*
 * A transition creation message of type TYPE_OMADMBOOTSTRAP that carries an RcsMo set through
 * setRcsMo.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.RcsMo;

public class OmaDmBootstrapCreationMessage extends TransitionCreationMessage {

	private static final long serialVersionUID = -8283820710189835500L;
	private RcsMo mo;
	
	public OmaDmBootstrapCreationMessage() {
		super(TYPE_OMADMBOOTSTRAP);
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
