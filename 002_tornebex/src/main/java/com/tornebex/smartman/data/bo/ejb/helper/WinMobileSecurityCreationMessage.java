/*
 * A transition creation message of type TYPE_WM_SECURITY that carries an array of
 * WinMobileSecurityChangeProperty entries.
 */
package com.tornebex.smartman.data.bo.ejb.helper;

import com.tornebex.smartman.data.bo.WinMobileSecurityChangeProperty;

public class WinMobileSecurityCreationMessage extends TransitionCreationMessage {

	private static final long serialVersionUID = -5194478571375405176L;

	/**
	 * Read through getSecurityChangeProperties and written through setSecurityItems; both methods
	 * use this one array, which is stored by reference and is null until set.
	 */
	private WinMobileSecurityChangeProperty[] securityItems;
	
	public WinMobileSecurityCreationMessage() {
		super(TYPE_WM_SECURITY);
	}

	public WinMobileSecurityChangeProperty[] getSecurityChangeProperties() {
		return securityItems;
	}
	
	public void setSecurityItems(WinMobileSecurityChangeProperty[] securityItems) {
		this.securityItems = securityItems;
	}
	
}
