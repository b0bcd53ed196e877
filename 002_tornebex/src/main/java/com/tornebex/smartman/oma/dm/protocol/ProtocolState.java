package com.tornebex.smartman.oma.dm.protocol;

/**
 * state is used for protocol flow controlling
 */
public enum ProtocolState {
	/*
	 * initial state (= no Alert received)
	 */
	STATE_START,
	/*
	 * Alert received, negotation of basic info & some settings
	 */
	STATE_INIT,
	/*
	 * credentials sent, waiting if devicelogin successful
	 */
	STATE_CREDENTIALS_SENT,
	/*
	 * resending the credentials
	 */
	STATE_RESENDING_CREDENTIALS,
	/*
	 * login successful, we're in the 'system-integrity' zone
	 */
	STATE_MANAGEMENT
}
