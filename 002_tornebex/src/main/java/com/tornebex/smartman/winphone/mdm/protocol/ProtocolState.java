/*
 * Five constants naming the protocol's states, declared from STATE_START to STATE_MANAGEMENT.
 */
package com.tornebex.smartman.winphone.mdm.protocol;

public enum ProtocolState {
	STATE_START,
	STATE_INIT,
	STATE_CREDENTIALS_SENT,
	STATE_RESENDING_CREDENTIALS,
	STATE_MANAGEMENT
}
