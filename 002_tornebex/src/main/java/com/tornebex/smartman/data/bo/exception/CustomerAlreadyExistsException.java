package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * This exception is thrown when a new customer should be created
 * but there is already a customer with the same name.
 * 
 */
public class CustomerAlreadyExistsException extends SmException {

   /**
    * Serial Version UID
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    */
   public CustomerAlreadyExistsException() {
      // Extends SmException, not ObjectNotFoundException, so handlers written for the not-found
      // family never catch it; a handler for SmException or a supertype is needed.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public CustomerAlreadyExistsException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public CustomerAlreadyExistsException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public CustomerAlreadyExistsException(Throwable cause) {
      super(cause);
   }

}
