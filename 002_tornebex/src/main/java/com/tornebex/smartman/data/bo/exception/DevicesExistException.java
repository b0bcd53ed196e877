package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception that is thrown upon storing the BES Configuration if there exist
 * imported devices from a different authentication method.
 * 
 *
 */
public class DevicesExistException extends SmException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = -3191959582497008328L;

   public DevicesExistException() {
   }

   /**
    * Keeps the original failure attached while adding context text.
    */
   public DevicesExistException(String message, Throwable cause) {
      super(message, cause);
   }

   public DevicesExistException(String message) {
      super(message);
   }

   public DevicesExistException(Throwable cause) {
      super(cause);
   }

   /**
    * Answers false to shallBeSentViaMail, because existing imported devices block saving the
    * configuration.
    */
   @Override
   protected boolean shallBeSentViaMail() {
      return false;
   }
}
