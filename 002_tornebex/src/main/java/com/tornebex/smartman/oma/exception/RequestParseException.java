/*
 * Subclass of SmException whose four constructors pass their message and cause unchanged to the
 * matching parent constructors.
 */
package com.tornebex.smartman.oma.exception;

import com.tornebex.smartman.exception.SmException;

public class RequestParseException extends SmException {

	private static final long serialVersionUID = 1L;

	public RequestParseException() {
		super();
	}

	public RequestParseException(String message) {
		super(message);
	}

	public RequestParseException(Throwable cause) {
		super(cause);
	}

	public RequestParseException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * Overrides the parent hook with a fixed false, whatever message or cause the instance holds.
	 */
	@Override
	protected boolean shallBeSentViaMail() {
		return false;
	}

}
