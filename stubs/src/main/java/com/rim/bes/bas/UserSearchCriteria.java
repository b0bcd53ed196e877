/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.UserSearchCriteria), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas;

import java.util.ArrayList;
import java.util.List;

/**
 * What to search users for.
 */
public class UserSearchCriteria {

	private List<Object> userSearchCriteriaServiceAttributes = new ArrayList<Object>();

	/**
	 * The live list; criteria of the BES services are added to it.
	 */
	public List<Object> getUserSearchCriteriaServiceAttributes() {
		return userSearchCriteriaServiceAttributes;
	}
}
