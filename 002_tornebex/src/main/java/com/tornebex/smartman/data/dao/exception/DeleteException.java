package com.tornebex.smartman.data.dao.exception;

/**
 * This exception is thrown when an object could not be deleted.
 */
public class DeleteException extends DaoException {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param message A message describing the exception
	 */
	public DeleteException(String message) {
		// Message only; no cause is kept.
		super(message);
	}

	/**
	 * Constructor
	 * 
	 * @param message A message describing the exception
	 * @param cause The cause of the exception
	 */
	public DeleteException(String message, Throwable cause) {
		// Keeps the cause, so the underlying failure stays in the stack trace.
		super(message, cause);
	}

}
