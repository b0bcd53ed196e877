package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception that is thrown when there is an unexpected error while calling
 * Customer Management.
 * 
 * 
 */
public class CustomerManagementException extends SmException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = 7859798117785967357L;

   /**
    * Constructor
    */
   public CustomerManagementException() {
      super();
   }

   /**
    * Constructor
    * 
    * @param message The exceptions message
    * @param cause The exceptions cause
    */
   public CustomerManagementException(String message, Throwable cause) {
      // Keeps the original failure attached while adding context text.
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param message The exceptions message
    */
   public CustomerManagementException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param cause The exceptions cause
    */
   public CustomerManagementException(Throwable cause) {
      // Wraps the underlying failure; per Throwable, the message is taken from the cause.
      super(cause);
   }

   /**
    * Answers false to shallBeSentViaMail, even though this type signals an unexpected error.
    */
   @Override
   protected boolean shallBeSentViaMail() {
      return false;
   }

}
