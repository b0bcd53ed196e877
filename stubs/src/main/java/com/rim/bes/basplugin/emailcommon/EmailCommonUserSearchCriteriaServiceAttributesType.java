/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.basplugin.emailcommon.EmailCommonUserSearchCriteriaServiceAttributesType), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.basplugin.emailcommon;

/**
 * Search for users by email address.
 */
public class EmailCommonUserSearchCriteriaServiceAttributesType {

	private String userEmailAddress;

	public void setUserEmailAddress(String userEmailAddress) {
		this.userEmailAddress = userEmailAddress;
	}

	public String getUserEmailAddress() {
		return userEmailAddress;
	}
}
