package com.tornebex.smartman.communication.blackberry;

import com.tornebex.smartman.exception.SmException;

/**
 * Thrown by BESAPIHandler when setting up the CXF conduits or credentials fails, or when reading
 * the locales fails. Any Throwable from that phase is kept as the cause.
 */
public class BESAPIInitializeServiceException extends SmException {

	private static final long serialVersionUID = -3736988178153138555L;

	/**
	 * Constructor for the BESAPIInitializeServiceException exception
	 */
	public BESAPIInitializeServiceException() {
		super();
	}

	/**
	 * Constructor for the BESAPIInitializeServiceException exception
	 * 
	 * @param aMessage
	 *            Message of the exception
	 */
	public BESAPIInitializeServiceException(String aMessage) {
		super(aMessage);
	}

	/**
	 * Constructor for the BESAPIInitializeServiceException exception
	 * 
	 * @param aMessage
	 *            Message of the exception
	 * @param aCause
	 *            Throwable instance which causes this exception
	 */
	public BESAPIInitializeServiceException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	/**
	 * Constructor for the BESAPIInitializeServiceException exception
	 * 
	 * @param aCause
	 *            Throwable instance which causes this exception
	 */
	public BESAPIInitializeServiceException(Throwable aCause) {
		super(aCause);
	}

}
