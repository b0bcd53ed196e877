package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * This exception is thrown when an object is accessed, which the user is not authorized to
 * access.
 * 
 * 
 */
public class IllegalObjectAccessException extends SmException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = -213165205185326705L;

   /**
    * Constructor
    */
   public IllegalObjectAccessException() {
      // Delegates to the no-argument SmException constructor, so message and cause stay unset.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public IllegalObjectAccessException(String message, Throwable cause) {
      // Keeps the original failure attached while adding context text.
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public IllegalObjectAccessException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public IllegalObjectAccessException(Throwable cause) {
      // Wraps the underlying failure; per Throwable, the message is taken from the cause.
      super(cause);
   }

}
