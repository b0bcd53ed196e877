package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * An exception denoting that a problem occured while checking for compliance with
 * a specific compliance criterion. A single instance of this exception is usually
 * not a problem, because the compliance check can still be performed.
 * 
 *
 */
public class ComplianceCriterionCheckException extends SmException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = 1356183385411585544L;

   public ComplianceCriterionCheckException() {
   }

   /**
    * Keeps the original failure attached while adding context text.
    */
   public ComplianceCriterionCheckException(String message, Throwable cause) {
      super(message, cause);
   }

   public ComplianceCriterionCheckException(String message) {
      super(message);
   }

   public ComplianceCriterionCheckException(Throwable cause) {
      super(cause);
   }

   /**
    * Answers false to shallBeSentViaMail, because a single failed criterion does not stop the
    * overall check.
    */
   @Override
   protected boolean shallBeSentViaMail() {
      return false;
   }
}
