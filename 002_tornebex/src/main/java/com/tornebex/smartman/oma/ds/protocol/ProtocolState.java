package com.tornebex.smartman.oma.ds.protocol;

/**
 * Session states in order, from start through authentication to management.
 */
public enum ProtocolState {
	STATE_START,				// session start
	STATE_INIT,					// before authentication
	STATE_CREDENTIALS_SENT,		// during authentication
	STATE_RESENDING_CREDENTIALS,// authentication failed, waiting for client to resend credentials
	STATE_MANAGEMENT			// after authentication
}
