package com.tornebex.smartman.ws;

import com.tornebex.smartman.exception.SmException;

/**
 * Thrown when the logged on user has insufficient rights for a specific action.
 *
 */
public class InsufficientRightsException extends SmException {
	/** The generated serial version UID. */
	private static final long serialVersionUID = -4910687742326238414L;

	public InsufficientRightsException() {
		super();
	}

	public InsufficientRightsException(String message, Throwable cause) {
		super(message, cause);
	}

	public InsufficientRightsException(String message) {
		super(message);
	}

	public InsufficientRightsException(Throwable cause) {
		super(cause);
	}

	/**
	 * These errors are not sent by mail.
	 */
	@Override
	protected boolean shallBeSentViaMail() {
		return false;
	}

}
