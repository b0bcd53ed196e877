package com.tornebex.smartman.data.bo.exception;

/**
 * This exception is thrown when a customer could not be found.
 * 
 */
public class CustomerNotFoundException extends ObjectNotFoundException {

   /**
    * Serial Version UID
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    */
   public CustomerNotFoundException() {
      // Extends ObjectNotFoundException, so a handler for that type, or for SmException, also
      // catches a missing customer without naming this class.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public CustomerNotFoundException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public CustomerNotFoundException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public CustomerNotFoundException(Throwable cause) {
      super(cause);
   }

}
