/*
 * Checked exception signalling that a SyncML response could not be built; its four constructors
 * pass straight through to SmException.
 */
package com.tornebex.smartman.winphone.mdm.exception;

import com.tornebex.smartman.exception.SmException;

public class ResponseCreationException extends SmException {
	private static final long serialVersionUID = 8909162187084749122L;

	public ResponseCreationException() {
		super();
	}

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
