/*
 * Integer codes for a client's authentication status: not yet authenticated, authenticated, or
 * rejected because the credentials were invalid or missing.
 */
package com.tornebex.smartman.winphone.mdm.security;

/**
 * Different types of authentication status.
 *
 */


public interface AuthState {

    public static final int AUTH_STATE_UNAUTHENTICATED            = 0;
    public static final int AUTH_STATE_AUTHENTICATED              = 212;
    public static final int AUTH_STATE_INVALID_CREDENTIALS        = 401;
    public static final int AUTH_STATE_MISSING_CREDENTIALS        = 407;

}
