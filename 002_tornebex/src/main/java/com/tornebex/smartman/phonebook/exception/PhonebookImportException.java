package com.tornebex.smartman.phonebook.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception that is thrown when an error occurs while importing phonebook data from a customer's source.
 */
public class PhonebookImportException extends SmException {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param message Message to add to the exception
	 */
	public PhonebookImportException(String message) {
		// Message only. Use the two-argument constructor when there is an underlying cause.
		super(message);
	}

	/**
	 * Constructor
	 * 
	 * @param message Message to add to the exception
	 * @param cause Cause of the exception
	 */
	public PhonebookImportException(String message, Throwable cause) {
		// Use this form when wrapping another exception, so that the cause stays with the message.
		super(message, cause);
	}
}
