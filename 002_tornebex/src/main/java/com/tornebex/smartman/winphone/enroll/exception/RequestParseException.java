/*
 * An SmException subtype whose four constructors pass their arguments unchanged to the matching
 * superclass constructor.
 */
package com.tornebex.smartman.winphone.enroll.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Thrown when an enrollment request cannot be read.
 */
public class RequestParseException extends SmException {

	private static final long serialVersionUID = 1L;

	public RequestParseException() {
		super();
	}

	/**
	 * Keeps the underlying read error as the cause, so its stack trace travels with this
	 * exception.
	 */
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
