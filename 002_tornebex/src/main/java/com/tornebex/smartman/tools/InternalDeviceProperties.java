/*
 * Names the device property keys that are treated as internal, as a fixed set of strings.
 */
package com.tornebex.smartman.tools;

import java.util.HashSet;
import java.util.Set;

/**
 * used to define which device properties are internal
 *
 */
public class InternalDeviceProperties {

  /**
   * Builds a new HashSet on every call, so a caller can add or remove entries without affecting
   * other callers. Lookups against it are exact and case-sensitive, so "imei" would not match
   * "IMEI".
   */
  public static Set<String> getInternalDeviceProperties() {

    final Set<String> result = new HashSet<String>();
    result.add("INITIAL_RCS_MCC");
    result.add("RCS_MCC");
    result.add("Device Dir Prefix");
    result.add("Device Dir Property");
    result.add("IMEI");
    result.add("UDID");
    result.add("LDAP Distinguished Name");
    result.add("LDAP Field Email Address");
    result.add("LDAP Field Password");
    result.add("LDAP Field Phonenumber");
    result.add("LDAP Field Username");
    result.add("LDAP GUID");
    result.add("LDAP Field GUID");
    result.add("LDAP Server ID");
    result.add("OmaDmBootstrapped");
    result.add("OmaDmTarmEstablished");
    result.add("SupportsEncryptedCommandSms");
    result.add("MDM Agent");
    result.add("Phonenumber");
    result.add("Email address");
    result.add("OmaDsClientPreviousPassword");
    result.add("OmaDsClientPreviousUsername");
    result.add("Activation token");
    result.add("Selfprovisioning Device");
    result.add("Selfprovisioning State");
    result.add("sAMAccountName");
    result.add("ActiveSync traffic auto permission");
    result.add("SME autoLock");
    result.add("ImageFile");

    return result;
  }

}
