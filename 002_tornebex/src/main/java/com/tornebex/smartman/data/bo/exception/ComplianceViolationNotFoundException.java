package com.tornebex.smartman.data.bo.exception;

/**
 * Exception that is thrown if a compliance violation could not be found.
 * 
 *
 */
public class ComplianceViolationNotFoundException extends ObjectNotFoundException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = -4565469666346845141L;

   /**
    * Extends ObjectNotFoundException, so generic not-found handlers also catch this type.
    */
   public ComplianceViolationNotFoundException() {
   }

   /**
    * Keeps the original failure attached while adding context text.
    */
   public ComplianceViolationNotFoundException(String message, Throwable cause) {
      super(message, cause);
   }

   public ComplianceViolationNotFoundException(String message) {
      super(message);
   }

   /**
    * Wraps the underlying failure; per Throwable, the message is taken from the cause.
    */
   public ComplianceViolationNotFoundException(Throwable cause) {
      super(cause);
   }

}
