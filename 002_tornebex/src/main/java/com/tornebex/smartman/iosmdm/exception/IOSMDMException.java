/*
 * Base exception for this iOS MDM module; each of its four constructors passes its message and/or
 * cause unchanged to SmException.
 */
package com.tornebex.smartman.iosmdm.exception;

import com.tornebex.smartman.exception.SmException;

public class IOSMDMException extends SmException {

	private static final long serialVersionUID = -8230809348910563828L;

	public IOSMDMException() {
		super();
	}

	public IOSMDMException(String message, Throwable cause) {
		super(message, cause);
	}

	public IOSMDMException(String message) {
		super(message);
	}

	public IOSMDMException(Throwable cause) {
		super(cause);
	}
}
