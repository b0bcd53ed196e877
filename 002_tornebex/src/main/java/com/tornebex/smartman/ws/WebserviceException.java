package com.tornebex.smartman.ws;

import com.tornebex.smartman.exception.SmException;

/**
 * Thrown when the webservice could not execute an action due to an unexpected error.
 *
 */
public class WebserviceException extends SmException {

	private static final long serialVersionUID = 3719540317520896185L;

	/**
	 * shallBeSentViaMail is not overridden, so the SmException default applies.
	 */
	public WebserviceException(String message, Throwable cause) {
		super(message, cause);
	}

	public WebserviceException(String message) {
		super(message);
	}

}
