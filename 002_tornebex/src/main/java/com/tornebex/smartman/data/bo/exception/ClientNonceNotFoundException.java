package com.tornebex.smartman.data.bo.exception;

/**
 * This exception is thrown when a client nonce could not be found.
 * 
 * 
 */
public class ClientNonceNotFoundException extends AuthenticationException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    */
   public ClientNonceNotFoundException() {
      // Delegates to AuthenticationException, so handlers for that type also catch a missing
      // nonce.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public ClientNonceNotFoundException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public ClientNonceNotFoundException(String message, Throwable cause) {
      // Keeps the original failure attached while adding context text.
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public ClientNonceNotFoundException(Throwable cause) {
      // Wraps the underlying failure; per Throwable, the message is taken from the cause.
      super(cause);
   }
}
