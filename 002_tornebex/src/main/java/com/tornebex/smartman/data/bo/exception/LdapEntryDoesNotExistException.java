package com.tornebex.smartman.data.bo.exception;

/**
 * Exception which is thrown when an LDAP entry could not be modified because the entry does not exist.
 * 
 * 
 */
public class LdapEntryDoesNotExistException extends LdapModifyException {

	/**
	 * Changing this value makes previously serialized instances unreadable by Java
	 * deserialization.
	 */
	private static final long serialVersionUID = 641491812326070134L;

	/**
	 * Constructor 
	 */
	public LdapEntryDoesNotExistException() {
	}

	/**
	 * Constructor
	 * @param message The exception's message
	 * @param cause The exception's cause
	 */
	public LdapEntryDoesNotExistException(String message, Throwable cause) {
		// Extends LdapModifyException, so handlers for modify failures also catch this case.
		super(message, cause);
	}

	/**
	 * Constructor
	 * @param message The exception's message
	 */
	public LdapEntryDoesNotExistException(String message) {
		// Only a message is stored here, with no cause in the chain.
		super(message);
	}

	/**
	 * Constructor
	 * @param cause The exception's cause
	 */
	public LdapEntryDoesNotExistException(Throwable cause) {
		super(cause);
	}

   /**
    * Answers false to shallBeSentViaMail, although the parent LdapModifyException does not
    * override it.
    */
   @Override
   protected boolean shallBeSentViaMail() {
      return false;
   }
}
