package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception that is thrown when there is an unexpected exception while obtaining or
 * writing the Air Play Mirroring password.
 * 
 * 
 */
public class AirPlayMirroringException extends SmException {

   /**
    * Serial Version UID
    */
   private static final long serialVersionUID = 7126849462313374391L;

   /**
    * Constructor
    */
   public AirPlayMirroringException() {
      // Delegates to the no-argument SmException constructor, so message and cause stay unset.
      super();
   }

   /**
    * Constructor
    * @param message A message
    * @param cause Underlying cause
    */
   public AirPlayMirroringException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructor
    * @param message A message
    */
   public AirPlayMirroringException(String message) {
      super(message);
   }

   /**
    * Constructor
    * @param cause Underlying cause
    */
   public AirPlayMirroringException(Throwable cause) {
      super(cause);
   }

   /**
    * Overrides the SmException hook so this exception answers false to shallBeSentViaMail.
    */
   @Override
   protected boolean shallBeSentViaMail() {
      return false;
   }

}
