package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception that is thrown when there is an error while querying LDAP.
 * 
 * 
 */
public class LdapLookupException extends SmException {

	/**
	 * Changing this value makes previously serialized instances unreadable by Java
	 * deserialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public LdapLookupException() {
	}

	/**
	 * Constructor
	 * @param message A message describing the reason for this exception
	 * @param cause The cause for this exception
	 */
	public LdapLookupException(String message, Throwable cause) {
		// Keeps the original LDAP failure attached while adding context text.
		super(message, cause);
	}

	/**
	 * Constructor
	 * @param message A message describing the reason for this exception
	 */
	public LdapLookupException(String message) {
		// Only a message is stored here, with no cause in the chain.
		super(message);
	}

	/**
	 * Constructor
	 * @param cause The cause for this exception
	 */
	public LdapLookupException(Throwable cause) {
		// Wraps the underlying failure; per Throwable, the message is taken from the cause.
		super(cause);
	}

}
