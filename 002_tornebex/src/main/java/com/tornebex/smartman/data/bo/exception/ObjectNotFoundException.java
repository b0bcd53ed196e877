package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * This exception is thrown when a requested object could not be found.
 * 
 */
public class ObjectNotFoundException extends SmException {

   /**
    * Serial Version UID
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructor
    */
   public ObjectNotFoundException() {
      // Base of the not-found exceptions in this package, so catching this type also catches
      // missing customers, devices, groups, contacts, publications and transitions.
      super();
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    */
   public ObjectNotFoundException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param message A message describing the exception
    * @param cause The cause of the exception
    */
   public ObjectNotFoundException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param cause The cause of the exception
    */
   public ObjectNotFoundException(Throwable cause) {
      super(cause);
   }

}
