package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * This exception is thrown if a check of an object's values fails.
 * 
 */
public class CheckException extends SmException {

   /**
    * Serial Version UID
    */
   private static final long serialVersionUID = 1L;

   /**
    * The element that failed the check
    */
   protected Object element;

   /**
    * Constructor
    */
   public CheckException() {
      // None of the constructors set element, so getElement returns null unless a subclass assigns
      // the protected field before the exception is thrown.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public CheckException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public CheckException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public CheckException(Throwable cause) {
      super(cause);
   }

   /**
    * get the element that failed the check
    * 
    * @return element
    */
   public Object getElement() {
      return element;
   }

}
