/*
 * Checked exception offering the four standard Exception constructors, each passing message and
 * cause straight to the superclass.
 */
package com.tornebex.easproxy;

public class DeviceIdNotFoundException extends Exception {

	private static final long serialVersionUID = 1904058018278457749L;

	public DeviceIdNotFoundException() {
		super();
	}
	
	public DeviceIdNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public DeviceIdNotFoundException(String message) {
		super(message);
	}

	public DeviceIdNotFoundException(Throwable cause) {
		super(cause);
	}
}
