package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception that is thrown if the LDAP is misconfigured.
 * 
 * 
 */
public class LdapMisconfiguredException extends SmException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    */
   public LdapMisconfiguredException() {
   }

   /**
    * Constructor
    * @param message A message describing the reason for this exception
    * @param cause The cause for this exception
    */
   public LdapMisconfiguredException(String message, Throwable cause) {
      // Keeps the original failure attached while adding context text.
      super(message, cause);
   }

   /**
    * Constructor
    * @param message A message describing the reason for this exception
    */
   public LdapMisconfiguredException(String message) {
      super(message);
   }

   /**
    * Constructor
    * @param cause The cause for this exception
    */
   public LdapMisconfiguredException(Throwable cause) {
      // Wraps the underlying failure; per Throwable, the message is taken from the cause.
      super(cause);
   }

   /**
    * Answers false to shallBeSentViaMail, so a misconfigured LDAP does not take the mail path.
    */
   @Override
   protected boolean shallBeSentViaMail() {
      return false;
   }

}
