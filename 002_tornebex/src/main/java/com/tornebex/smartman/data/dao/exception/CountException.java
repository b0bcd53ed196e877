package com.tornebex.smartman.data.dao.exception;

/**
 * This exception is thrown when the number of objects could not be counted.
 */
public class CountException extends DaoException {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param message A message describing the exception
	 */
	public CountException(String message) {
		// Message only; no cause is kept.
		super(message);
	}

	/**
	 * Constructor
	 * 
	 * @param message A message describing the exception
	 * @param cause The cause of the exception
	 */
	public CountException(String message, Throwable cause) {
		// Keeps the cause, so the underlying failure stays in the stack trace.
		super(message, cause);
	}

}
