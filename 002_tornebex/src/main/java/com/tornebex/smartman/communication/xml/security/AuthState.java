package com.tornebex.smartman.communication.xml.security;

/**
 * Representation of the current authentication status of
 * a client during communication.
 */
public interface AuthState
{
    // Not authenticated
    static final int AUTH_STATE_UNAUTHENTICATED = 0;

    // Status codes 2xx are ok ("success")
    static final int AUTH_STATE_MISSING_CREDENTIALS = 407;
    /**
     * 401 and 407 reuse HTTP status numbers; only the authenticated state falls in the 2xx success
     * range.
     */
    static final int AUTH_STATE_INVALID_CREDENTIALS = 401;
    static final int AUTH_STATE_AUTHENTICATED = 212;
}
