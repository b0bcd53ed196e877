package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception that is thrown if something goes wrong when communicating with BES.
 * 
 * 
 */
public class BESLookupException extends SmException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = -7745980005159577764L;

   /**
    * Constructor
    */
   public BESLookupException() {
      // Delegates to the no-argument SmException constructor, so message and cause stay unset.
      super();
   }

   /**
    * Constructor
    * 
    * @param message The exception's message
    * @param cause The exception's cause
    */
   public BESLookupException(String message, Throwable cause) {
      // Keeps the original failure attached while adding context text.
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param message The exception's message
    */
   public BESLookupException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param cause The exception's cause
    */
   public BESLookupException(Throwable cause) {
      // Wraps the underlying failure; per Throwable, the message is taken from the cause.
      super(cause);
   }

}
