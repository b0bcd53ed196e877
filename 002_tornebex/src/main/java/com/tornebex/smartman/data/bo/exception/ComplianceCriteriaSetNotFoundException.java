package com.tornebex.smartman.data.bo.exception;

/**
 * Exception that is thrown if a compliance criteria set could not be found.
 * 
 *
 */
public class ComplianceCriteriaSetNotFoundException extends ObjectNotFoundException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = 6778663745502266712L;

   /**
    * Extends ObjectNotFoundException, so generic not-found handlers also catch this type.
    */
   public ComplianceCriteriaSetNotFoundException() {
   }

   /**
    * Keeps the original failure attached while adding context text.
    */
   public ComplianceCriteriaSetNotFoundException(String message, Throwable cause) {
      super(message, cause);
   }

   public ComplianceCriteriaSetNotFoundException(String message) {
      super(message);
   }

   /**
    * Wraps the underlying failure; per Throwable, the message is taken from the cause.
    */
   public ComplianceCriteriaSetNotFoundException(Throwable cause) {
      super(cause);
   }

}
