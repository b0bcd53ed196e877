/*
 * Subclass of SmException whose four constructors (empty, message, cause, and message with cause)
 * pass their arguments unchanged to the matching parent constructors; nothing is overridden.
 */
package com.tornebex.smartman.oma.exception;

import com.tornebex.smartman.exception.SmException;

public class ResponseCreationException extends SmException {

	private static final long serialVersionUID = 1L;

	public ResponseCreationException() {
		super();
	}

	public ResponseCreationException(String message) {
		super(message);
	}

	public ResponseCreationException(Throwable cause) {
		super(cause);
	}

	public ResponseCreationException(String message, Throwable cause) {
		super(message, cause);
	}

}
