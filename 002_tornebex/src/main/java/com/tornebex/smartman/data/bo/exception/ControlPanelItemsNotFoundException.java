package com.tornebex.smartman.data.bo.exception;

/**
 * This exception is thrown when the control panel items could not be found.
 * 
 * 
 */
public class ControlPanelItemsNotFoundException extends ObjectNotFoundException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    */
   public ControlPanelItemsNotFoundException() {
      // Extends ObjectNotFoundException, so generic not-found handlers also catch this type.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public ControlPanelItemsNotFoundException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public ControlPanelItemsNotFoundException(String message, Throwable cause) {
      // Keeps the original failure attached while adding context text.
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public ControlPanelItemsNotFoundException(Throwable cause) {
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
