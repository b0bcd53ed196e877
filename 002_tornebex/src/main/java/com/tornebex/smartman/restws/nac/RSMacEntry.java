package com.tornebex.smartman.restws.nac;

/**
 * The mac address of one device; denied devices carry the reason they were denied.
 */
public class RSMacEntry {
   private Long deviceId;

   private String mac;

   private String deniedReason;

   public Long getDeviceId() {
      return deviceId;
   }

   public void setDeviceId(final Long deviceId) {
      this.deviceId = deviceId;
   }

   public String getMac() {
      return mac;
   }

   public void setMac(final String mac) {
      this.mac = mac;
   }

   public String getDeniedReason() {
      return deniedReason;
   }

   public void setDeniedReason(final String deniedReason) {
      this.deniedReason = deniedReason;
   }
}
