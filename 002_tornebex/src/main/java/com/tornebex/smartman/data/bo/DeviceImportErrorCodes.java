/*
 * Defines the result codes for device import entries: OK is 0 and each failure is a distinct
 * negative short.
 */
package com.tornebex.smartman.data.bo;

public class DeviceImportErrorCodes {

    /**
     * Equals the int default of DeviceImportEntry.errorCode, so an entry that was never given a
     * code reads as OK.
     */
    public static final short OK = 0;

    /**
     * DeviceImportParser gives each entry this code first and replaces it once the line is
     * handled.
     */
    public static final short UNKNOWN_ERROR = -1;

    public static final short TOKEN_COUNT_INVALID = -2;

    public static final short MANDATORY_VALUE_MISSING = -3;

    public static final short TEMPLATE_NOT_FOUND = -4;

    public static final short DEVICEGROUP_NOT_FOUND = -5;

    public static final short PHONENUMBER_INVALID = -6;

    public static final short NAME_ALREADY_EXISTS = -7;

    public static final short DUPLICATE_NAME_IN_IMPORT = -8;

    public static final short LDAP_SERVERID_INVALID = -9;

    public static final short LDAP_GUID_INVALID = -10;

    public static final short LDAP_FIELD_EMAIL_INVALID = -11;

    public static final short LDAP_FIELD_USERNAME_INVALID = -12;

    public static final short LICENSE_TOO_SMALL = -13;

    public static final short LDAP_ENTRY_NOT_FOUND = -14;

    public static final short OWNERSHIP_INVALID = -15;

}
