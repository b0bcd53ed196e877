package com.tornebex.smartman.winphone.enroll.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * An exception that provides information on an unexpected/unknown error: Something went wrong when
 * creating the response for a supplied request.
 *
 */
public class ResponseCreationException extends SmException {


	/**
	 * Keep this value unchanged so serialized instances stay compatible across deployments.
	 */
	private static final long serialVersionUID = -9118929809742236709L;

	public ResponseCreationException() {
		super();
	}

	/**
	 * Thrown when building or serializing a SOAP fault fails, with the original failure kept as
	 * the cause.
	 */
	public ResponseCreationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResponseCreationException(String message) {
		super(message);
	}

	public ResponseCreationException(Throwable cause) {
		super(cause);
	}

}
