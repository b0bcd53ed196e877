/*
 * Wraps failures as an SmException subtype with four constructor forms, each passing its arguments
 * unchanged to the matching superclass constructor.
 */
package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Not final, because the certificate-expired exception extends it.
 */
public class ApplePushNotificationServiceException extends SmException {

   private static final long serialVersionUID = 1L;

   public ApplePushNotificationServiceException() {
      super();
   }

   public ApplePushNotificationServiceException(String message, Throwable cause) {
      super(message, cause);
   }

   public ApplePushNotificationServiceException(String message) {
      super(message);
   }

   public ApplePushNotificationServiceException(Throwable cause) {
      super(cause);
   }

}
