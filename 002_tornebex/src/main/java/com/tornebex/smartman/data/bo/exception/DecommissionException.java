package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception that is thrown when there is an unexpected error while decommissioning
 * a device.
 * 
 *
 */
public class DecommissionException extends SmException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = -324798313935684136L;

   /**
    * Constructor
    */
   public DecommissionException() {
   }

   /**
    * Constructor
    * @param message Message
    * @param cause The cause for the exception
    */
   public DecommissionException(String message, Throwable cause) {
      // Keeps the original failure attached while adding context text.
      super(message, cause);
   }

   /**
    * Constructor
    * @param message Message
    */
   public DecommissionException(String message) {
      // Only a message is stored here, with no cause in the chain.
      super(message);
   }

   /**
    * Constructor
    * @param cause The cause for the exception
    */
   public DecommissionException(Throwable cause) {
      // Wraps the underlying failure; per Throwable, the message is taken from the cause.
      super(cause);
   }

}
