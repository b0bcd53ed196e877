package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * This exception is thrown when values are read before they have been initialized.
 * 
 */
public class NotInitializedException extends SmException {

   /**
    * Serial Version UID
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    */
   public NotInitializedException() {
      // Extends SmException directly, so a handler for ObjectNotFoundException never catches it;
      // only a handler for SmException or a supertype catches it.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public NotInitializedException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public NotInitializedException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public NotInitializedException(Throwable cause) {
      super(cause);
   }

}
