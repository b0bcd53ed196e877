package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * This exception is thrown when a new Device Group should be created
 * but there is already a Device Group with the same name.
 * 
 * 
 */
public class DeviceGroupAlreadyExistsException extends SmException {

   /** Serial Version UID */
   private static final long serialVersionUID = 2280323454607952692L;

   /**
    * Constructor
    */
   public DeviceGroupAlreadyExistsException() {
   }

   /**
    * Constructor
    * 
    * @param message The exceptions message
    * @param cause The exceptions cause
    */
   public DeviceGroupAlreadyExistsException(String message, Throwable cause) {
      // Keeps the original failure attached while adding context text.
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param message The exceptions message
    */
   public DeviceGroupAlreadyExistsException(String message) {
      // A message naming the duplicate group is the usual form for this case.
      super(message);
   }

   /**
    * Constructor
    * 
    * @param cause The exceptions cause
    */
   public DeviceGroupAlreadyExistsException(Throwable cause) {
      super(cause);
   }

   /**
    * Answers false to shallBeSentViaMail, because a duplicate name is a user input conflict rather
    * than a system fault.
    */
   @Override
   protected boolean shallBeSentViaMail() {
      return false;
   }

}
