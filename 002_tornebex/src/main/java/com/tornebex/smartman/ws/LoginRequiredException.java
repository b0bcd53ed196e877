package com.tornebex.smartman.ws;

import com.tornebex.smartman.exception.SmException;

/**
 * Thrown when an action requires a login, but no login happened.
 *
 */
public class LoginRequiredException extends SmException {

	private static final long serialVersionUID = -1539412783642069207L;

	/**
	 * Only a message. The override below keeps this exception out of the mails.
	 */
	public LoginRequiredException(String message) {
		super(message);
	}

	/**
	 * A missing login is a request error, so it is not sent by mail.
	 */
	@Override
	protected boolean shallBeSentViaMail() {
		return false;
	}

}
