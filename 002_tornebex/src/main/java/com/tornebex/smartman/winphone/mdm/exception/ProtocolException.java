/*
 * Thin subclass of SmException that adds no state. Its four constructors pass nothing, a message,
 * a cause, or both straight to the matching super constructor.
 */
package com.tornebex.smartman.winphone.mdm.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Checked exception for a SyncML message that breaks the protocol.
 */
public class ProtocolException extends SmException {

	private static final long serialVersionUID = 1L;

	public ProtocolException() {
		super();
	}

	public ProtocolException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProtocolException(String message) {
		super(message);
	}

	public ProtocolException(Throwable cause) {
		super(cause);
	}
}
