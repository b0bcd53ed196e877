/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.BASUserSearchResultServiceAttributesType), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas;

/**
 * Name and id of a found user.
 */
public class BASUserSearchResultServiceAttributesType extends UserSearchResultServiceAttributesType {

	private String displayName;
	private int userId;

	public String getDisplayName() {
		return displayName;
	}

	public int getUserId() {
		return userId;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
