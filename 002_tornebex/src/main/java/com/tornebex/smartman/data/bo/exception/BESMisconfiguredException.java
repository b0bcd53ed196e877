package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception that is thrown if the BES is misconfigured.
 * 
 * 
 */
public class BESMisconfiguredException extends SmException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = -1061976910255389628L;

   /**
    * Constructor
    */
   public BESMisconfiguredException() {
      // Delegates to the no-argument SmException constructor, so message and cause stay unset.
      super();
   }

   /**
    * Constructor
    * 
    * @param message The exception's message
    * @param cause The exception's cause
    */
   public BESMisconfiguredException(String message, Throwable cause) {
      // Keeps the original failure attached while adding context text.
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param message The exception's message
    */
   public BESMisconfiguredException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param cause The exception's cause
    */
   public BESMisconfiguredException(Throwable cause) {
      // Wraps the underlying failure; per Throwable, the message is taken from the cause.
      super(cause);
   }

}
