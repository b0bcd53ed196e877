package com.tornebex.smartman.iosmdm.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Extends SmException directly. It is the one exception here that opts out of mail reporting.
 */
public class StatusNotNowException extends SmException {

	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new status not now exception.
	 */
	public StatusNotNowException() {
		super();
	}

	/**
	 * Instantiates a new status not now exception.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public StatusNotNowException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Instantiates a new status not now exception.
	 * 
	 * @param message
	 *            the message
	 */
	public StatusNotNowException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new status not now exception.
	 * 
	 * @param cause
	 *            the cause
	 */
	public StatusNotNowException(Throwable cause) {
		super(cause);
	}

	/**
	 * Returns false so this condition is never sent by mail, whatever the base class decides for
	 * other SmException subclasses.
	 */
	@Override
	protected boolean shallBeSentViaMail() {
		return false;
	}

}
