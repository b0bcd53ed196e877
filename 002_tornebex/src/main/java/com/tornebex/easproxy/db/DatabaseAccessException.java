package com.tornebex.easproxy.db;

/**
 * Thrown when a value cannot be read from the database.
 */
public class DatabaseAccessException extends Exception {

	private static final long serialVersionUID = -2275389126807443151L;

	/**
	 * The cause keeps the underlying failure, so its stack trace is kept with it.
	 */
	public DatabaseAccessException(String message, Throwable cause) {
		super(message, cause);
	}

}
