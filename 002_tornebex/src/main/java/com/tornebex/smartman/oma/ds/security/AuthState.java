package com.tornebex.smartman.oma.ds.security;

/**
 * The nonzero values match SyncML status codes (212 accepted, 401 invalid, 407 missing
 * credentials). 0 is not a status code.
 */
public interface AuthState {
	
	/**
	 * no authentication information was sent, but none is required from server
	 */
	public static final int AUTH_STATE_UNAUTHENTICATED = 0;
	
	/**
	 * user credentials are sent and authentication succeeded
	 */
	public static final int AUTH_STATE_AUTHENTICATED = 212;
	
	/**
	 * status code for authentication failure
	 */
	public static final int AUTH_STATE_INVALID_CREDENTIALS = 401;
	
	/**
	 * status code which forces user to send credentials (because they are required)
	 */
	public static final int AUTH_STATE_MISSING_CREDENTIALS = 407;

}
