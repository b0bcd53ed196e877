package com.tornebex.smartman.communication.blackberry;

import com.tornebex.smartman.exception.SmException;

/**
 * Thrown by BESAPIData in two cases: when url, username or password is missing or empty, or when
 * building the core or util service objects fails. In the second case the original Throwable is
 * kept as the cause.
 */
public class BESAPICreateServiceException extends SmException {

	private static final long serialVersionUID = 2058895996832978470L;

	/**
	 * Constructor for the BESAPICreateServiceException exception
	 */
	public BESAPICreateServiceException() {
		super();
	}

	/**
	 * Constructor for the BESAPICreateServiceException exception
	 * 
	 * @param aMessage
	 *            Message of the exception
	 */
	public BESAPICreateServiceException(String aMessage) {
		super(aMessage);
	}

	/**
	 * Constructor for the BESAPICreateServiceException exception
	 * 
	 * @param aMessage
	 *            Message of the exception
	 * @param aCause
	 *            Throwable instance which causes this exception
	 */
	public BESAPICreateServiceException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	/**
	 * Constructor for the BESAPICreateServiceException exception
	 * 
	 * @param aCause
	 *            Throwable instance which causes this exception
	 */
	public BESAPICreateServiceException(Throwable aCause) {
		super(aCause);
	}
		
}
