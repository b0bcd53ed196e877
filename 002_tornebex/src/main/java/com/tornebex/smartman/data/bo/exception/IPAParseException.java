package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception that is thrown when there has been an unexpected error while parsing an .ipa file.
 * 
 * 
 */
public class IPAParseException extends SmException {

   /**
    * Serial Version UID
    */
   private static final long serialVersionUID = 3223308476119484869L;

   /**
    * Constructor
    */
   public IPAParseException() {
   }

   /**
    * Constructor
    * @param message Message
    * @param cause The cause for the exception
    */
   public IPAParseException(String message, Throwable cause) {
      // Keeps the underlying parse failure attached while adding context text.
      super(message, cause);
   }

   /**
    * Constructor
    * @param message Message
    */
   public IPAParseException(String message) {
      super(message);
   }

   /**
    * Constructor
    * @param cause The cause for the exception
    */
   public IPAParseException(Throwable cause) {
      // Wraps the underlying failure; per Throwable, the message is taken from the cause.
      super(cause);
   }

   /**
    * Answers false to shallBeSentViaMail, so a bad .ipa upload does not take the mail path.
    */
   @Override
   protected boolean shallBeSentViaMail() {
      return false;
   }

}
