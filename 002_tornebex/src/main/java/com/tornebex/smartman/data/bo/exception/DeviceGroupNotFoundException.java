package com.tornebex.smartman.data.bo.exception;

/**
 * This exception is thrown when a device group could not be found.
 * 
 */
public class DeviceGroupNotFoundException extends ObjectNotFoundException {

   /**
    * Serial Version UID
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    */
   public DeviceGroupNotFoundException() {
      // Extends ObjectNotFoundException, so a handler for that type, or for SmException, also
      // catches a missing device group without naming this class.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public DeviceGroupNotFoundException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public DeviceGroupNotFoundException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public DeviceGroupNotFoundException(Throwable cause) {
      super(cause);
   }

}
