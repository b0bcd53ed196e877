/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.BAAUtil), which is not served.
 * Only the members that the project calls: a SOAP web service interface, reached through
 * BAAServiceUtil (the BES stand-in of standin.Bes serves it for runs).
 */
package com.rim.bes.bas;

import java.util.List;

import javax.jws.WebService;

/**
 * The utility web service of the BES.
 */
@WebService
public interface BAAUtil {

	/**
	 * The name under which the BES knows the API user.
	 */
	String encodeUsername(String username, String domain, String authenticatorType, int authenticatorId,
			String credentialStore);

	/**
	 * The locales defined on the BES.
	 */
	List<String> findLocales();
}
