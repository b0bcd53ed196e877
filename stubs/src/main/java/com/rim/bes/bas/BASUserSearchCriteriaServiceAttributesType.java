/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.BASUserSearchCriteriaServiceAttributesType), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas;

/**
 * Search for users by name.
 */
public class BASUserSearchCriteriaServiceAttributesType {

	private String displayName;

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
