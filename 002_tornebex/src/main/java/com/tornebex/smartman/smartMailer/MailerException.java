package com.tornebex.smartman.smartMailer;

/**
 * Thrown when a mail cannot be built or sent.
 */
public class MailerException extends Exception {

	private static final long serialVersionUID = -6472091358226581904L;

	public MailerException(String message) {
		super(message);
	}

	public MailerException(String message, Throwable cause) {
		super(message, cause);
	}

}
