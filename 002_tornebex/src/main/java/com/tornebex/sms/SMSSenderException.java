/*
 * Checked exception declared by SMSSender.sendSms, carrying an optional message and cause.
 */
package com.tornebex.sms;

public class SMSSenderException extends Exception {

	public SMSSenderException() {
	}

	public SMSSenderException(String message) {
		super(message);
	}

	public SMSSenderException(String message, Throwable cause) {
		super(message, cause);
	}

	public SMSSenderException(Throwable cause) {
		super(cause);
	}

}
