/*
 * General checked exception for the Windows Phone MDM code, a thin subclass of SmException with
 * four pass-through constructors.
 */
package com.tornebex.smartman.winphone.mdm.exception;

import com.tornebex.smartman.exception.SmException;

public class WinPhoneMDMException extends SmException {
	private static final long serialVersionUID = 6002362527763432670L;

	public WinPhoneMDMException() {
		super();
	}

	public WinPhoneMDMException(String message, Throwable cause) {
		super(message, cause);
	}

	public WinPhoneMDMException(String message) {
		super(message);
	}

	public WinPhoneMDMException(Throwable cause) {
		super(cause);
	}
}
