package com.tornebex.smartman.winphone.enroll.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Thrown when an enrollment request breaks the protocol, e.g. a missing MessageID or a request out of order.
 */
public class ProtocolException extends SmException {

	private static final long serialVersionUID = 1L;

	/**
	 * Like the other constructors, this only passes its arguments on to SmException.
	 */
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
