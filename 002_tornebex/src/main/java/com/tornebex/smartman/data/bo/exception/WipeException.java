/*
 * Exception for a failed wipe, extending SmException; its constructors only forward message and
 * cause, and the mail hook is not overridden.
 */
package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

public class WipeException extends SmException {
	private static final long serialVersionUID = 4831909859490189991L;

	public WipeException() {
		super();
	}

	public WipeException(String message, Throwable cause) {
		super(message, cause);
	}

	public WipeException(String message) {
		super(message);
	}

	public WipeException(Throwable cause) {
		super(cause);
	}
}
