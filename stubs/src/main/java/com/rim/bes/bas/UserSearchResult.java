/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.UserSearchResult), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas;

import java.util.ArrayList;
import java.util.List;

/**
 * One found user, described by an attribute block of each BES service.
 */
public class UserSearchResult {

	private List<UserSearchResultServiceAttributesType> userSearchResultServiceAttributes = new ArrayList<UserSearchResultServiceAttributesType>();

	public List<UserSearchResultServiceAttributesType> getUserSearchResultServiceAttributes() {
		return userSearchResultServiceAttributes;
	}
}
