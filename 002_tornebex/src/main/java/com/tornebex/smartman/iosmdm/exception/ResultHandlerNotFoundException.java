package com.tornebex.smartman.iosmdm.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Extends SmException directly and keeps its default shallBeSentViaMail behaviour. Only
 * StatusNotNowException in this package turns that off.
 */
public class ResultHandlerNotFoundException extends SmException {

	/**
	 * Changing this breaks deserialization of instances serialized with the old value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new result handler not found exception.
	 */
	public ResultHandlerNotFoundException() {
		super();
	}

	/**
	 * Instantiates a new result handler not found exception.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public ResultHandlerNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Instantiates a new result handler not found exception.
	 * 
	 * @param message
	 *            the message
	 */
	public ResultHandlerNotFoundException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new result handler not found exception.
	 * 
	 * @param cause
	 *            the cause
	 */
	public ResultHandlerNotFoundException(Throwable cause) {
		super(cause);
	}
}
