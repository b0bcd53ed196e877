/*
 * Holds one denied device for the denied-user report, with its device id and the reason text
 * chosen by NACServlet.
 */
package com.tornebex.smartman.restws.nac;

import javax.xml.bind.annotation.XmlElement;

public class RSDeniedDevice {
   /**
    * This field and the reason are marked required and non-nillable for XML binding;
    * getDeniedUsers sets both for every instance it creates.
    */
   @XmlElement(required = true, nillable = false)
   private Integer deviceId;

   @XmlElement(required = true, nillable = false)
   private String deniedReason;

   public Integer getDeviceId() {
      return deviceId;
   }

   public void setDeviceId(final Integer deviceId) {
      this.deviceId = deviceId;
   }

   public String getDeniedReason() {
      return deniedReason;
   }

   public void setDeniedReason(final String deniedReason) {
      this.deniedReason = deniedReason;
   }
}
