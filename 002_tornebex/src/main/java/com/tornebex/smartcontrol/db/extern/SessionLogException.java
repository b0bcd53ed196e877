/*
 * Checked exception whose four constructors hand a message, a cause, both or neither unchanged to
 * Exception.
 */
package com.tornebex.smartcontrol.db.extern;

/**
 * sessionLogger exception
 */
public class SessionLogException extends Exception {

	public SessionLogException() {
		super();
	}

	public SessionLogException(String message, Throwable cause) {
		super(message, cause);
	}

	public SessionLogException(String message) {
		super(message);
	}

	public SessionLogException(Throwable cause) {
		super(cause);
	}

}
