package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception that is thrown when the backup configuration has not been selected.
 * 
 * 
 */
public class BackupConfigException extends SmException {

   /**
    * Serial Version UID
    */
   private static final long serialVersionUID = 7602134462447647877L;

   /**
    *  Constructor
    */
   public BackupConfigException() {
   }

   /**
    * Constructor
    * 
    * @param message A message
    */
   public BackupConfigException(String message) {
      // Only a message is stored here, with no cause in the chain.
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message
    * @param cause Underlying cause
    */
   public BackupConfigException(String message, Throwable cause) {
      // Keeps the original failure attached while adding context text.
      super(message, cause);
   }

   /**
    * Constructor 
    * 
    * @param cause Underlying cause
    */
   public BackupConfigException(Throwable cause) {
      // Wraps the underlying failure; per Throwable, the message is taken from the cause.
      super(cause);
   }
}
