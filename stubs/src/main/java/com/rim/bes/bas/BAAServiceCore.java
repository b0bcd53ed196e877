/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.BAAServiceCore), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas;

import java.net.URL;

/**
 * Client of the core web service of the BES.
 */
public class BAAServiceCore {

	/**
	 * Nothing is fetched from the address.
	 */
	public BAAServiceCore(URL wsdlLocation) {
	}

	public BAACore getCore() {
		return new BAACore();
	}
}
