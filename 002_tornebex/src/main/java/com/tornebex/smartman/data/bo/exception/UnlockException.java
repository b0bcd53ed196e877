/*
 * Exception for a failed unlock, extending SmException with four forwarding constructors; unlike
 * several exceptions beside it, it leaves the mail hook as inherited.
 */
package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

public class UnlockException extends SmException {
	private static final long serialVersionUID = 2069136832180450916L;

	public UnlockException() {
		super();
	}

	public UnlockException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnlockException(String message) {
		super(message);
	}

	public UnlockException(Throwable cause) {
		super(cause);
	}
}
