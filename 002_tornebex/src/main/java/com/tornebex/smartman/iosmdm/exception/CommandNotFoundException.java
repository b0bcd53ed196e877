package com.tornebex.smartman.iosmdm.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Thrown when no single stored command matches a command UUID or id.
 */
public class CommandNotFoundException extends SmException {

	/**
	 * A plain SmException, so code that catches SmException catches this too.
	 */
	private static final long serialVersionUID = 1L;

	public CommandNotFoundException() {
		super();
	}

	public CommandNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public CommandNotFoundException(String message) {
		super(message);
	}

	public CommandNotFoundException(Throwable cause) {
		super(cause);
	}
}
