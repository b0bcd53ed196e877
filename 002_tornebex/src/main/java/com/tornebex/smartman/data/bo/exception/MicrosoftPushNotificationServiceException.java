/*
 * Wraps failures as an SmException subtype; each constructor passes its arguments unchanged to the
 * matching SmException constructor.
 */
package com.tornebex.smartman.data.bo.exception;

import com.tornebex.smartman.exception.SmException;

/**
 * Unlike the certificate-expired exception, it does not override shallBeSentViaMail, so
 * SmException's behaviour applies.
 */
public class MicrosoftPushNotificationServiceException extends SmException {

   private static final long serialVersionUID = 1L;

   public MicrosoftPushNotificationServiceException() {
      super();
   }

   public MicrosoftPushNotificationServiceException(String message, Throwable cause) {
      super(message, cause);
   }

   public MicrosoftPushNotificationServiceException(String message) {
      super(message);
   }

   public MicrosoftPushNotificationServiceException(Throwable cause) {
      super(cause);
   }

}
