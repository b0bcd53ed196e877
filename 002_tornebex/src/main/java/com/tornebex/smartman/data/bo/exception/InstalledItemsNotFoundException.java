package com.tornebex.smartman.data.bo.exception;

/**
 * This exception is thrown when a list of installed items could not be found.
 * 
 * 
 */
public class InstalledItemsNotFoundException extends ObjectNotFoundException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    */
   public InstalledItemsNotFoundException() {
      // Extends ObjectNotFoundException, so generic not-found handlers also catch this type.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public InstalledItemsNotFoundException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public InstalledItemsNotFoundException(String message, Throwable cause) {
      // Keeps the original failure attached while adding context text.
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public InstalledItemsNotFoundException(Throwable cause) {
      super(cause);
   }

   /**
    * Answers false to shallBeSentViaMail, overriding whatever the parent classes decide.
    */
   @Override
   protected boolean shallBeSentViaMail() {
      return false;
   }

}
