package com.tornebex.smartman.communication.blackberry;

import com.tornebex.smartman.exception.SmException;

/**
 * Thrown by lockDevice when the BES answers INVALID_PASSWORD. This lets callers tell a rejected
 * lock code apart from a missing device or other API errors.
 */
public class BESAPIInvalidLockCodeException extends SmException {

	private static final long serialVersionUID = 7328955929287794676L;

	/**
	 * Constructor for the BESAPIInvalidLockCodeException exception
	 */
	public BESAPIInvalidLockCodeException() {
		super();
	}

	/**
	 * Constructor for the BESAPIInvalidLockCodeException exception
	 * 
	 * @param aMessage
	 *            Message of the exception
	 */
	public BESAPIInvalidLockCodeException(String aMessage) {
		super(aMessage);
	}

	/**
	 * Constructor for the BESAPIInvalidLockCodeException exception
	 * 
	 * @param aMessage
	 *            Message of the exception
	 * @param aCause
	 *            Throwable instance which causes this exception
	 */
	public BESAPIInvalidLockCodeException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	/**
	 * Constructor for the BESAPIInvalidLockCodeException exception
	 * 
	 * @param aCause
	 *            Throwable instance which causes this exception
	 */
	public BESAPIInvalidLockCodeException(Throwable aCause) {
		super(aCause);
	}

	/**
	 * returns whether an email shall be sent in case of this exception or not
	 * 
	 * @return true, if an email shall be sent in case of this exception, false
	 *         else
	 */
	protected boolean shallBeSentViaMail() {
		// no email necessary for this exception
		return false;
	}

}
