package com.tornebex.smartman.data.bo.exception;

/**
 * This exception is thrown when a contact could not be found.
 * 
 */
public class ContactNotFoundException extends ObjectNotFoundException {

   /**
    * Serial Version UID
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    */
   public ContactNotFoundException() {
      // Extends ObjectNotFoundException, so a handler for that type, or for SmException, also
      // catches a missing contact without naming this class.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public ContactNotFoundException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public ContactNotFoundException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public ContactNotFoundException(Throwable cause) {
      super(cause);
   }

}
