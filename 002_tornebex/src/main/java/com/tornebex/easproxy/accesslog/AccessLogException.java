/*
 * Checked exception offering the four standard Exception constructors, each forwarding message and
 * cause unchanged to the superclass.
 */
package com.tornebex.easproxy.accesslog;

public class AccessLogException extends Exception {

	private static final long	serialVersionUID	= 9212050733931119782L;

	public AccessLogException() {
		super();
	}

	public AccessLogException(String message, Throwable cause) {
		super(message, cause);
	}

	public AccessLogException(String message) {
		super(message);
	}

	public AccessLogException(Throwable cause) {
		super(cause);
	}

}
