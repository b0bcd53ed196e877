package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * This exception denotes that a compliance check is in progress for the queried
 * source object. In order to prevent concurrent compliance checks on the same
 * object, an exception of this class is thrown. To resolve this exception, wait
 * for the compliance check to finish.
 * 
 *
 */
public class ComplianceCheckInProgressException extends SmException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = -8144747091190619101L;

   /**
    * Implicitly calls the no-argument SmException constructor.
    */
   public ComplianceCheckInProgressException() {
   }

   /**
    * Keeps the original failure attached while adding context text.
    */
   public ComplianceCheckInProgressException(String message, Throwable cause) {
      super(message, cause);
   }

   public ComplianceCheckInProgressException(String message) {
      super(message);
   }

   public ComplianceCheckInProgressException(Throwable cause) {
      super(cause);
   }

   /**
    * Answers false to shallBeSentViaMail, because a check already running is a waiting condition
    * rather than a fault.
    */
   @Override
   protected boolean shallBeSentViaMail() {
      return false;
   }
}
