package com.tornebex.smartman.data.bo.exception;

/**
 * This exception is thrown when a device's icon could not be found.
 * 
 * 
 */
public class DeviceIconNotFoundException extends ObjectNotFoundException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    */
   public DeviceIconNotFoundException() {
      // Extends ObjectNotFoundException, so generic not-found handlers also catch this type.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public DeviceIconNotFoundException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public DeviceIconNotFoundException(String message, Throwable cause) {
      // Keeps the original failure attached while adding context text.
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public DeviceIconNotFoundException(Throwable cause) {
      // Wraps the underlying failure; per Throwable, the message is taken from the cause.
      super(cause);
   }

}
