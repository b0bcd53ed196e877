package com.tornebex.smartman.data.bo.exception;

/**
 * This exception is thrown when a device could not be found.
 * 
 */
public class DeviceNotFoundException extends ObjectNotFoundException {

   /**
    * Serial Version UID
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    */
   public DeviceNotFoundException() {
      // Extends ObjectNotFoundException, so a handler for that type, or for SmException, also
      // catches a missing device without naming this class.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public DeviceNotFoundException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public DeviceNotFoundException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public DeviceNotFoundException(Throwable cause) {
      super(cause);
   }

}
