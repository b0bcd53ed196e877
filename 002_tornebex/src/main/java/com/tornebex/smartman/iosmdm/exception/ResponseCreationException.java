package com.tornebex.smartman.iosmdm.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Declared by both business methods and the remote interface, so clients must handle it. It keeps
 * SmException's default shallBeSentViaMail behaviour, unlike StatusNotNowException.
 */
public class ResponseCreationException extends SmException {

	/**
	 * Changing this breaks deserialization of instances serialized with the old value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new response creation exception.
	 */
	public ResponseCreationException() {
		super();
	}

	/**
	 * Instantiates a new response creation exception.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public ResponseCreationException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Instantiates a new response creation exception.
	 * 
	 * @param message
	 *            the message
	 */
	public ResponseCreationException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new response creation exception.
	 * 
	 * @param cause
	 *            the cause
	 */
	public ResponseCreationException(Throwable cause) {
		super(cause);
	}

}
