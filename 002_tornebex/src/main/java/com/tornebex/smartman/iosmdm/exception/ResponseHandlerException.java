package com.tornebex.smartman.iosmdm.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Thrown by a result handler that could not process the result of a command.
 */
public class ResponseHandlerException extends SmException {

	/**
	 * Not a ProtocolException: if it reaches IOSMDMServlet, the general catch answers 500 and
	 * drops the handler.
	 */
	private static final long serialVersionUID = 1L;

	public ResponseHandlerException() {
		super();
	}

	public ResponseHandlerException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResponseHandlerException(String message) {
		super(message);
	}

	public ResponseHandlerException(Throwable cause) {
		super(cause);
	}
}
