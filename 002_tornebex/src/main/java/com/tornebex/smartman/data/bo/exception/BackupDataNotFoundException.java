package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * This exception is thrown when information about a backup is
 * requested but there is no such information
 * 
 *
 */
public class BackupDataNotFoundException extends SmException {

   /**
    * Serial Version
    */
   private static final long serialVersionUID = 6486813428270274631L;

   /**
    * Constructor
    */
   public BackupDataNotFoundException() {
      // Delegates to the no-argument SmException constructor, so message and cause stay unset.
      super();
   }

   /**
    * Constructor
    * @param message A message
    * @param cause Underlying cause
    */
   public BackupDataNotFoundException(String message, Throwable cause) {
      // Keeps the original failure attached while adding context text.
      super(message, cause);
   }

   /**
    * Constructor 
    * @param message A message
    */
   public BackupDataNotFoundException(String message) {
      super(message);
   }

   /**
    * Constructor
    * @param cause Underlying cause
    */
   public BackupDataNotFoundException(Throwable cause) {
      super(cause);
   }

   /**
    * Answers false to shallBeSentViaMail, so a missing backup record does not take the mail path.
    */
   @Override
   protected boolean shallBeSentViaMail() {
      return false;
   }
}
