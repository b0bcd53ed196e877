package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception that is thrown when there is an error while locating a device.
 * 
 * 
 */
public class LocateException extends SmException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = 2485140744838323646L;

   /**
    * Constructor
    */
   public LocateException() {
   }

   /**
    * Constructor
    * @param message The exception's message
    * @param cause The exception's cause
    */
   public LocateException(String message, Throwable cause) {
      // Keeps the original failure attached while adding context text.
      super(message, cause);
   }

   /**
    * Constructor
    * @param message The exception's message
    */
   public LocateException(String message) {
      // Only a message is stored here, with no cause in the chain.
      super(message);
   }

   /**
    * Constructor
    * 
    * @param cause The exception's cause
    */
   public LocateException(Throwable cause) {
      // Wraps the underlying failure; per Throwable, the message is taken from the cause.
      super(cause);
   }

}
