package com.tornebex.smartman.iosmdm.exception;

/**
 * Thrown when a request carries no signature or client certificate to check.
 */
public class SignatureNotFoundException extends ProtocolException {

	/**
	 * As a ProtocolException, IOSMDMServlet answers it with 400, not 401.
	 */
	private static final long serialVersionUID = 1L;

	public SignatureNotFoundException() {
		super();
	}

	public SignatureNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public SignatureNotFoundException(String message) {
		super(message);
	}

	public SignatureNotFoundException(Throwable cause) {
		super(cause);
	}
}
