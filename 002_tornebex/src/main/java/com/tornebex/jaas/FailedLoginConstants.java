/*
 * Shared constants for failed-login records: integer reason codes 1 to 4, and string names of the
 * resource where the login was tried.
 */
package com.tornebex.jaas;

public class FailedLoginConstants {
	public static final int REASON_PASSWORD_WRONG = 1;
	public static final int REASON_USER_DISABLED = 2;
	public static final int REASON_CUSTOMER_DISABLED = 3;
	public static final int REASON_NOT_SSP_MEMBER = 4;

	public static final String RESOURCE_ADMINGUI = "admingui";
	public static final String RESOURCE_SSPGUI = "sspgui";
	public static final String RESOURCE_WEBSERVICE = "webservice";
}
