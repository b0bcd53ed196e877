package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception that is thrown when an error occurs when activating the licences with the HTTP application.
 * 
 * 
 */
public class HttpLicenseActivatorException extends SmException {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public HttpLicenseActivatorException() {
		// Delegates to the no-argument SmException constructor, so message and cause stay unset.
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param message Message to add to the exception
	 */
	public HttpLicenseActivatorException(String message) {
		super(message);
	}

	/**
	 * Constructor
	 * 
	 * @param message Message to add to the exception
	 * @param cause Cause of the exception
	 */
	public HttpLicenseActivatorException(String message, Throwable cause) {
		// Keeps the original failure attached while adding context text.
		super(message, cause);
	}

	/**
	 * Constructor
	 * 
	 * @param cause Cause of the exception
	 */
	public HttpLicenseActivatorException(Throwable cause) {
		// Wraps the underlying failure; per Throwable, the message is taken from the cause.
		super(cause);
	}

	/**
	 * Unlike most exceptions here, this type explicitly answers true to shallBeSentViaMail.
	 */
	@Override
	protected boolean shallBeSentViaMail() {
		// Keep this true if license activation failures must keep taking the mail path.
		return true;
	}

}
