package com.tornebex.smartman.data.bo.exception;

/**
 * This exception is thrown when a publication could not be found.
 * 
 */
public class PublicationNotFoundException extends ObjectNotFoundException {

   /**
    * Serial Version UID
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    */
   public PublicationNotFoundException() {
      // Extends ObjectNotFoundException, so a handler for that type, or for SmException, also
      // catches a missing publication without naming this class.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public PublicationNotFoundException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public PublicationNotFoundException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public PublicationNotFoundException(Throwable cause) {
      super(cause);
   }

}
