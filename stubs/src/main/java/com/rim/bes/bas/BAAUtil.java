/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.BAAUtil), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas;

import java.util.ArrayList;
import java.util.List;

/**
 * The utility web service of the BES.
 */
public class BAAUtil {

	/**
	 * The name is used as given.
	 */
	public String encodeUsername(String username, String domain, String authenticatorType, int authenticatorId,
			String credentialStore) {
		return username;
	}

	/**
	 * No BES, no locales: the list is empty.
	 */
	public List<String> findLocales() {
		return new ArrayList<String>();
	}
}
