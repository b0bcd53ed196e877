/*
 * Integer alert codes: 100 for display, 200 to 210 for the synchronisation modes, and 221 to 223
 * for result and message-flow alerts.
 */
package com.tornebex.smartman.oma.ds;

public class AlertCodes {
	public static final int	DISPLAY								=  100;
	public static final int	TWO_WAY								=  200;
	public static final int	SLOW_SYNC							=  201;
	public static final int	ONE_WAY_FROM_CLIENT					=  202;
	public static final int	REFRESH_FROM_CLIENT					=  203;
	public static final int	ONE_WAY_FROM_SERVER					=  204;
	public static final int	REFRESH_FROM_SERVER					=  205;
	/**
	 * Codes 206 to 210 pair with 200 and 202 to 205 in the same order, as the server-initiated
	 * forms of those modes.
	 */
	public static final int	TWO_WAY_BY_SERVER					=  206;
	public static final int	ONE_WAY_FROM_CLIENT_BY_SERVER		=  207;
	public static final int	REFRESH_FROM_CLIENT_BY_SERVER		=  208;
	public static final int	ONE_WAY_FROM_SERVER_BY_SERVER		=  209;
	public static final int	REFRESH_FROM_SERVER_BY_SERVER		=  210;
	public static final int	RESULT_ALERT						=  221;
	public static final int	NEXT_MESSAGE						=  222;
	public static final int	NO_END_OF_DATA						=  223;
}
