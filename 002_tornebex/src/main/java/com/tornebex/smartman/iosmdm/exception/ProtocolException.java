package com.tornebex.smartman.iosmdm.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Thrown when a request breaks the MDM protocol, e.g. a missing or unknown message part or a wrong signature.
 */
public class ProtocolException extends SmException {

	/**
	 * IOSMDMServlet answers this with 400 Bad Request; subclasses get the same answer.
	 */
	private static final long serialVersionUID = 1L;

	public ProtocolException() {
		super();
	}

	public ProtocolException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProtocolException(String message) {
		super(message);
	}

	public ProtocolException(Throwable cause) {
		super(cause);
	}
}
