package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * This exception is thrown when a client could not be authenticated.
 * 
 */
public class AuthenticationException extends SmException {

   /**
    * Serial Version UID
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    */
   public AuthenticationException() {
      // Every constructor passes straight to SmException, which decides how the message and cause
      // are kept.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public AuthenticationException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public AuthenticationException(String message, Throwable cause) {
      // Keeping the cause preserves the underlying failure in the stack trace.
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public AuthenticationException(Throwable cause) {
      super(cause);
   }

}
