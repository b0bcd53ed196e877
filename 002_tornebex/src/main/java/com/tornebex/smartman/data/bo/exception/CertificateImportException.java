package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Exception that is thrown if there was an error when importing a certificate.
 * 
 * 
 */
public class CertificateImportException extends SmException {

   /**
    * Changing this value makes previously serialized instances unreadable by Java deserialization.
    */
   private static final long serialVersionUID = 6481061910047725558L;

   /**
    * Constructor
    */
   public CertificateImportException() {
      super();
   }

   /**
    * Constructor
    * 
    * @param message The exceptions message
    * @param cause The exceptions cause
    */
   public CertificateImportException(String message, Throwable cause) {
      // Keeps the original import failure attached while adding context text.
      super(message, cause);
   }

   /**
    * Constructor
    * 
    * @param message The exceptions message
    */
   public CertificateImportException(String message) {
      super(message);
   }

   /**
    * Constructor
    * 
    * @param cause The exceptions cause
    */
   public CertificateImportException(Throwable cause) {
      // Wraps the underlying failure; per Throwable, the message is taken from the cause.
      super(cause);
   }

}
