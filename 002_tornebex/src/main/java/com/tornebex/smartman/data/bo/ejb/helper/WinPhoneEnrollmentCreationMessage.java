/*
 * A transition creation message of type TYPE_WINPHONE_ENROLLMENT that carries an RcsMo set through
 * setRcsMo.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.RcsMo;

public class WinPhoneEnrollmentCreationMessage extends TransitionCreationMessage {

	private static final long serialVersionUID = 8360818441320903266L;
	private RcsMo mo;

	public WinPhoneEnrollmentCreationMessage() {
		super(TYPE_WINPHONE_ENROLLMENT);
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
