/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.baa.ReturnStatus), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas.baa;

/**
 * The status of a call: its code and a message for the log.
 */
public class ReturnStatus<T> {

	private T code;
	private String message;

	private ReturnStatus() {
	}

	public ReturnStatus(T code, String message) {
		this.code = code;
		this.message = message;
	}

	public T getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
