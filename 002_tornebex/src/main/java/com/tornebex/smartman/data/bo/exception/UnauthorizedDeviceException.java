/*
 * Exception extending SmException for an unauthorized device. It adds no fields and does not
 * override shallBeSentViaMail, so it keeps the inherited mail behaviour.
 */
package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

public class UnauthorizedDeviceException extends SmException {
	private static final long serialVersionUID = 7701726249012095909L;

	public UnauthorizedDeviceException() {
		super();
	}

	public UnauthorizedDeviceException(String message) {
		super(message);
	}

	public UnauthorizedDeviceException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnauthorizedDeviceException(Throwable cause) {
		super(cause);
	}
}
