/*
 * Signals an expired certificate; extending ApplePushNotificationServiceException lets handlers of
 * that parent catch it too.
 */
package com.tornebex.smartman.data.bo.exception;

public class ApplePushNotificationCertificateExpiredException extends ApplePushNotificationServiceException {

   private static final long serialVersionUID = 1L;

   public ApplePushNotificationCertificateExpiredException(String message) {
      super(message);
   }

   /**
    * Returns false, replacing the value the parent inherits.
    */
   @Override
   protected boolean shallBeSentViaMail() {
      return false;
   }

}
