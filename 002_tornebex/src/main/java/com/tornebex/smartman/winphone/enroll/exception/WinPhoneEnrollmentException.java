/*
 * Parent exception for enrollment errors. Its constructors pass an optional message and cause
 * straight to SmException, and it adds no state of its own.
 */
package com.tornebex.smartman.winphone.enroll.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * An umbrella exception for WinPhoneEnrollment related Exceptions. 
 *
 */
public class WinPhoneEnrollmentException extends SmException {


	private static final long serialVersionUID = -2307023205941376005L;

	public WinPhoneEnrollmentException() {
		super();
	}

	public WinPhoneEnrollmentException(String message, Throwable cause) {
		super(message, cause);
	}

	public WinPhoneEnrollmentException(String message) {
		super(message);
	}

	public WinPhoneEnrollmentException(Throwable cause) {
		super(cause);
	}

}
