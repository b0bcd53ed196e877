/*
 * Mirrors ProtocolException but marks an unparseable SyncML message instead. It adds no state, and
 * each constructor hands its message and cause unchanged to the matching SmException constructor.
 */
package com.tornebex.smartman.winphone.mdm.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Checked exception for a SyncML message that cannot be parsed.
 */
public class RequestParseException extends SmException {

	private static final long serialVersionUID = 1L;

	public RequestParseException() {
		super();
	}

	public RequestParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public RequestParseException(String message) {
		super(message);
	}

	public RequestParseException(Throwable cause) {
		super(cause);
	}
}
