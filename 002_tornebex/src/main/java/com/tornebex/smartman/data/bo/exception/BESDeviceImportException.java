package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception which is thrown when Devices from BES could not be imported.
 * 
 * 
 */
public class BESDeviceImportException extends SmException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = 5984976669066253678L;

   /**
    * Constructor
    */
   public BESDeviceImportException() {
   }

   /**
    * Constructor
    * 
    * @param message The exception's message
    */
   public BESDeviceImportException(String message) {
      // Only a message is stored here, with no cause in the chain.
      super(message);
   }

   /**
    * Constructor
    * 
    * @param cause The exception's cause
    */
   public BESDeviceImportException(Throwable cause) {
      // Wraps the underlying failure; per Throwable, the message is taken from the cause.
      super(cause);
   }

   /**
    * Constructor
    * 
    * @param message The exception's message
    * @param cause The exception's cause
    */
   public BESDeviceImportException(String message, Throwable cause) {
      // Use this form to keep both context text and the original failure.
      super(message, cause);
   }

}
