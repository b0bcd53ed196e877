package com.tornebex.smartman.communication.blackberry;

import com.tornebex.smartman.exception.SmException;

/**
 * Thrown when a BES API call answers with a non-success status. The message carries the status
 * message returned by the BES, so the server's reason stays visible to the caller.
 */
public class BESAPIApiCallException extends SmException {

	private static final long serialVersionUID = 2980995091208383250L;

	/**
	 * Constructor for the BESAPIApiCallException exception
	 */
	public BESAPIApiCallException() {
		super();
	}

	/**
	 * Constructor for the BESAPIApiCallException exception
	 * 
	 * @param aMessage
	 *            Message of the exception
	 */
	public BESAPIApiCallException(String aMessage) {
		super(aMessage);
	}

	/**
	 * Constructor for the BESAPIApiCallException exception
	 * 
	 * @param aMessage
	 *            Message of the exception
	 * @param aCause
	 *            Throwable instance which causes this exception
	 */
	public BESAPIApiCallException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	/**
	 * Constructor for the BESAPIApiCallException exception
	 * 
	 * @param aCause
	 *            Throwable instance which causes this exception
	 */
	public BESAPIApiCallException(Throwable aCause) {
		super(aCause);
	}

	/**
	 * returns whether an email shall be sent in case of this exception or not
	 * 
	 * @return true, if an email shall be sent in case of this exception, false
	 *         else
	 */
	protected boolean shallBeSentViaMail() {
		return false;
	}

}
