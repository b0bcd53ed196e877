/*
 * Checked exception that IosAppSearch throws for non-200 responses, bad links, failed lookups and
 * I/O errors.
 */
package com.tornebex.smartman.tools.appsearch;

public class AppSearchException extends Exception {
	private static final long serialVersionUID = -3598756596031735492L;

	public AppSearchException() {
		super();
	}

	public AppSearchException(String message, Throwable cause) {
		super(message, cause);
	}

	public AppSearchException(String message) {
		super(message);
	}

	public AppSearchException(Throwable cause) {
		super(cause);
	}
}
