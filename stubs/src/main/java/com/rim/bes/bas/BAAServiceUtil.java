/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.BAAServiceUtil), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas;

import java.net.URL;

/**
 * Client of the utility web service of the BES.
 */
public class BAAServiceUtil {

	/**
	 * Nothing is fetched from the address.
	 */
	public BAAServiceUtil(URL wsdlLocation) {
	}

	public BAAUtil getUtil() {
		return new BAAUtil();
	}
}
