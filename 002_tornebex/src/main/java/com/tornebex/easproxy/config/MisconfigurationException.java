package com.tornebex.easproxy.config;

/**
 * Thrown when a required setting of the EAS proxy is missing or not allowed.
 */
public class MisconfigurationException extends Exception {

	private static final long serialVersionUID = 4316240980113372559L;

	/**
	 * Takes only a message. No constructor keeps a cause.
	 */
	public MisconfigurationException(String message) {
		super(message);
	}

}
