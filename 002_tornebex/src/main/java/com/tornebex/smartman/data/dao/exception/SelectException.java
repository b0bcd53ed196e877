package com.tornebex.smartman.data.dao.exception;

/**
 * This exception is thrown when a list of objects could not be selected.
 */
public class SelectException extends DaoException {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param message A message describing the exception
	 */
	public SelectException(String message) {
		super(message);
	}

	/**
	 * Constructor
	 * 
	 * @param message A message describing the exception
	 * @param cause The cause of the exception
	 */
	public SelectException(String message, Throwable cause) {
		// The select methods turn an IllegalArgumentException into an empty array, but this
		// exception still propagates to their callers.
		super(message, cause);
	}

}
