package com.tornebex.smartman.oma.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Reports a message that breaks the protocol, e.g. an unknown device or an unexpected message.
 */
public class ProtocolException extends SmException {

	/**
	 * Fixed id; changing it breaks reading instances serialized with the current value.
	 */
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
