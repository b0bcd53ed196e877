/*
 * Groups the denied devices of one user under that user's account name; getDeniedUsers creates one
 * instance per account and appends devices to it through the getter.
 */
package com.tornebex.smartman.restws.nac;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * a user with its denied devices (admin action or compliance violation)
 */
@XmlRootElement
public class RSDeniedNacUserResponse {
   @XmlElement(required = true, nillable = false)
   private String userIdentifier;

   /**
    * The list starts empty, so callers can add to getDeniedDevices() straight away without calling
    * the setter first.
    */
   @XmlElement(required = true, nillable = false)
   private List<RSDeniedDevice> deniedDevices = new ArrayList<RSDeniedDevice>();

   public String getUserIdentifier() {
      return userIdentifier;
   }

   public void setUserIdentifier(final String userIdentifier) {
      this.userIdentifier = userIdentifier;
   }

   public List<RSDeniedDevice> getDeniedDevices() {
      return deniedDevices;
   }

   public void setDeniedDevices(final List<RSDeniedDevice> deniedDevices) {
      this.deniedDevices = deniedDevices;
   }

   /**
    * The hash depends only on userIdentifier, so two instances for the same account hash alike
    * whatever devices they list, and a null identifier hashes to 31.
    */
   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result
                     + ((userIdentifier == null) ? 0 : userIdentifier.hashCode());
      return result;
   }
}
