package com.tornebex.smartman.data.dao.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Base class of all exceptions thrown by the data access objects.
 */
public class DaoException extends SmException {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param message A message describing the exception
	 */
	public DaoException(String message) {
		// Subclasses extend this type, so catching DaoException covers every DAO failure type
		// shown here.
		super(message);
	}

	/**
	 * Constructor
	 * 
	 * @param message A message describing the exception
	 * @param cause The cause of the exception
	 */
	public DaoException(String message, Throwable cause) {
		// Passes the cause up so it appears in the stack trace.
		super(message, cause);
	}

	/**
	 * Constructor
	 * 
	 * @param cause The cause of the exception
	 */
	public DaoException(Throwable cause) {
		// The shown subclasses offer no cause-only constructor; only this base type does.
		super(cause);
	}

}
