package com.tornebex.smartman.data.dao.exception;

/**
 * This exception is thrown when an object could not be inserted.
 */
public class InsertException extends DaoException {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param message A message describing the exception
	 */
	public InsertException(String message) {
		super(message);
	}

	/**
	 * Constructor
	 * 
	 * @param message A message describing the exception
	 * @param cause The cause of the exception
	 */
	public InsertException(String message, Throwable cause) {
		// The DAOs use this when the follow-up update that attaches child rows fails after the
		// parent row was inserted.
		super(message, cause);
	}

}
