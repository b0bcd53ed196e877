/*
 * A transition creation message of type TYPE_IOSMDMBOOTSTRAP that carries an RcsMo set through
 * setRcsMo.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.RcsMo;

public class IOSMDMBootstrapCreationMessage extends TransitionCreationMessage {

	private static final long serialVersionUID = -8283820710189835500L;
	private RcsMo mo;
	
	public IOSMDMBootstrapCreationMessage() {
		super(TYPE_IOSMDMBOOTSTRAP);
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
