package com.tornebex.smartman.oma.dm.security;

/**
 * <p>
 * This interface defines some values which indicate the current state of the
 * authentication process
 * 
 */
public interface AuthState
{
	/**
	 * The server has not yet exchanged credentials with the client
	 */
	static final int AUTH_STATE_UNAUTHENTICATED = 0;

	/**
	 * The client did not send any credentials
	 */
	static final int AUTH_STATE_MISSING_CREDENTIALS = 407;

	/**
	 * The client sent credentials, but they were invalid
	 */
	static final int AUTH_STATE_INVALID_CREDENTIALS = 401;

	/**
	 * Authentication is ok
	 */
	static final int AUTH_STATE_AUTHENTICATED = 212;
}
