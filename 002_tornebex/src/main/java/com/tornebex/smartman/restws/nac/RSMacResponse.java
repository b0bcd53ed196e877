/*
 * Carries the two lists built by getMacAddresses, devices with network access and denied devices
 * with a reason, which NACServlet writes as JSON.
 */
package com.tornebex.smartman.restws.nac;

import java.util.List;

/**
 * mac addresses of allowed and denied devices
 */
public class RSMacResponse {
   private List<RSMacEntry> allowed;

   private List<RSMacEntry> denied;

   public List<RSMacEntry> getAllowed() {
      return allowed;
   }

   public void setAllowed(final List<RSMacEntry> allowed) {
      this.allowed = allowed;
   }

   public List<RSMacEntry> getDenied() {
      return denied;
   }

   public void setDenied(final List<RSMacEntry> denied) {
      this.denied = denied;
   }
}
