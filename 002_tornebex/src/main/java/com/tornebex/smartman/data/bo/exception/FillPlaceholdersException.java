package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception that is thrown when an error occurs of filling placeholders in messages.
 * 
 *
 */
public class FillPlaceholdersException extends SmException {

   /**
    * Serial Version
    */
   private static final long serialVersionUID = 1L;

   /**
    * Default constructor
    */
   public FillPlaceholdersException() {
      // Delegates to the no-argument SmException constructor, so message and cause stay unset.
      super();
   }

   /**
    * Constructor that takes a message describing the error
    * @param message Error message
    */
   public FillPlaceholdersException(String message) {
      super(message);
   }

   /**
    * Constructor that takes a message describing the error and the underlying cause
    * @param message Error message
    * @param cause Underlying cause
    */
   public FillPlaceholdersException(String message, Throwable cause) {
      // Keeps the original failure attached while adding context text.
      super(message, cause);
   }

   /**
    * Constructor that takes the underlying cause
    * @param cause Underlying cause
    */
   public FillPlaceholdersException(Throwable cause) {
      // Wraps the underlying failure; per Throwable, the message is taken from the cause.
      super(cause);
   }

   /**
    * Answers false to shallBeSentViaMail, so a placeholder failure does not take the mail path.
    */
   @Override
   protected boolean shallBeSentViaMail() {
      return false;
   }

}
