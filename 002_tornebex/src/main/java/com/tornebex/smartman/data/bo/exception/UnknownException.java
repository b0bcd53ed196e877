package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * This exception is thrown when an unexpected error occurs.
 * 
 */
public class UnknownException extends SmException {

   /**
    * Serial Version UID
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    */
   public UnknownException() {
      // Extends SmException directly, so a handler for ObjectNotFoundException never catches it;
      // only a handler for SmException or a supertype does.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public UnknownException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public UnknownException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public UnknownException(Throwable cause) {
      super(cause);
   }

}
