package com.tornebex.smartman.data.bo.exception;

/**
 * Exception which is thrown when an LDAP entry could not be created because there is already an entry.
 * 
 * 
 */
public class LdapEntryAlreadyExistsException extends LdapModifyException {

	/**
	 * Changing this value makes previously serialized instances unreadable by Java
	 * deserialization.
	 */
	private static final long serialVersionUID = 8871749664542485908L;

	/**
	 * Constructor 
	 */
	public LdapEntryAlreadyExistsException() {
	}

	/**
	 * Constructor
	 * @param message The exception's message
	 * @param cause The exception's cause
	 */
	public LdapEntryAlreadyExistsException(String message, Throwable cause) {
		// Extends LdapModifyException, so handlers for modify failures also catch this case.
		super(message, cause);
	}

	/**
	 * Constructor
	 * @param message The exception's message
	 */
	public LdapEntryAlreadyExistsException(String message) {
		// Only a message is stored here, with no cause in the chain.
		super(message);
	}

	/**
	 * Constructor
	 * @param cause The exception's cause
	 */
	public LdapEntryAlreadyExistsException(Throwable cause) {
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
