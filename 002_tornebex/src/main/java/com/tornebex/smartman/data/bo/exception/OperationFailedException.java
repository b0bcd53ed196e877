package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * This exception is thrown when an operation could not be carried out.
 * 
 */
public class OperationFailedException extends SmException {

   /**
    * Serial Version UID
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    */
   public OperationFailedException() {
      // Extends SmException directly, so a handler for ObjectNotFoundException never catches it;
      // only a handler for SmException or a supertype catches it.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public OperationFailedException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public OperationFailedException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public OperationFailedException(Throwable cause) {
      super(cause);
   }

}
