package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * An exception denoting that an unexpected error occurred while checking for
 * compliance with criteria. For example if the information could not be gathered,
 * or the criteria is not supported by this installation.
 * 
 *
 */
public class ComplianceCheckException extends SmException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = 6992022635625796524L;

   /**
    * Implicitly calls the no-argument SmException constructor.
    */
   public ComplianceCheckException() {
   }

   /**
    * Keeps the original failure attached while adding context text.
    */
   public ComplianceCheckException(String message, Throwable cause) {
      super(message, cause);
   }

   public ComplianceCheckException(String message) {
      super(message);
   }

   /**
    * Wraps the underlying failure; per Throwable, the message is taken from the cause.
    */
   public ComplianceCheckException(Throwable cause) {
      super(cause);
   }

}
