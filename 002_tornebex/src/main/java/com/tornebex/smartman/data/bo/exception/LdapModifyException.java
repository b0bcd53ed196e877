package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception that is thrown when something goes wrong when modifying LDAP entries.
 * 
 * 
 */
public class LdapModifyException extends SmException {

	/**
	 * Parent of the entry-exists and entry-missing exceptions, which override shallBeSentViaMail
	 * while this class does not.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public LdapModifyException() {
	}

	/**
	 * Constructor
	 * @param message A message describing the reason for this exception
	 * @param cause The cause for this exception
	 */
	public LdapModifyException(String message, Throwable cause) {
		// Keeps the original LDAP failure attached while adding context text.
		super(message, cause);
	}

	/**
	 * Constructor
	 * @param message A message describing the reason for this exception
	 */
	public LdapModifyException(String message) {
		// Only a message is stored here, with no cause in the chain.
		super(message);
	}

	/**
	 * Constructor
	 * @param cause The cause for this exception
	 */
	public LdapModifyException(Throwable cause) {
		// Wraps the underlying failure; per Throwable, the message is taken from the cause.
		super(cause);
	}

}
