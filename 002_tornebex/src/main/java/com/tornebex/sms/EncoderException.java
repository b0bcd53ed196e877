package com.tornebex.sms;

/**
 * Checked exception used when a message cannot be encoded for sending.
 */
public class EncoderException extends Exception {

	/**
	 * The only constructor; it takes a message and the cause.
	 */
	public EncoderException(String message, Throwable cause) {
		super(message, cause);
	}

}
