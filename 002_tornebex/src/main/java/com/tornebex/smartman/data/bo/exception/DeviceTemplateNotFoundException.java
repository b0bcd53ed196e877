package com.tornebex.smartman.data.bo.exception;

/**
 * This exception is thrown when a device template could not be found.
 * 
 * 
 */
public class DeviceTemplateNotFoundException extends ObjectNotFoundException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    */
   public DeviceTemplateNotFoundException() {
      // Extends ObjectNotFoundException, so generic not-found handlers also catch this type.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public DeviceTemplateNotFoundException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public DeviceTemplateNotFoundException(String message, Throwable cause) {
      // Keeps the original failure attached while adding context text.
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public DeviceTemplateNotFoundException(Throwable cause) {
      // Wraps the underlying failure; per Throwable, the message is taken from the cause.
      super(cause);
   }
}
