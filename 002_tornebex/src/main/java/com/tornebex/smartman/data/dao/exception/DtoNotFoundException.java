package com.tornebex.smartman.data.dao.exception;

/**
 * This exception is thrown when no object with the given id exists.
 */
public class DtoNotFoundException extends DaoException {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param message A message describing the exception
	 */
	public DtoNotFoundException(String message) {
		// Message only: unlike FindException, this exception takes no cause, so no underlying
		// error is attached.
		super(message);
	}

}
