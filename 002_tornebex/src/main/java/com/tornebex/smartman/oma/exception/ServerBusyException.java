/*
 * Subclass of SmException whose four constructors pass their message and cause unchanged to the
 * matching parent constructors.
 */
package com.tornebex.smartman.oma.exception;

import com.tornebex.smartman.exception.SmException;

public class ServerBusyException extends SmException {

	private static final long serialVersionUID = 1L;

	public ServerBusyException() {
		super();
	}

	public ServerBusyException(String message) {
		super(message);
	}

	public ServerBusyException(Throwable cause) {
		super(cause);
	}

	public ServerBusyException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * Returns a fixed false for every instance, as RequestParseException does.
	 */
	@Override
	protected boolean shallBeSentViaMail() {
		return false;
	}

}
