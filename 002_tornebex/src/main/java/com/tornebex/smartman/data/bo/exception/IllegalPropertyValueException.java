package com.tornebex.smartman.data.bo.exception;

/**
 * This exception is thrown if a property has a value that is not allowed.
 * 
 */
public class IllegalPropertyValueException extends PropertyCheckException {

   /**
    * Serial Version UID
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    */
   public IllegalPropertyValueException() {
      // Extends PropertyCheckException, so a handler written for PropertyCheckException also
      // catches an illegal value without naming this class.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public IllegalPropertyValueException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public IllegalPropertyValueException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public IllegalPropertyValueException(Throwable cause) {
      super(cause);
   }

}
