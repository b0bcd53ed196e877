/*
 * Defines the numeric result codes as short constants: zero signals success and each failure has
 * its own negative value, running without gaps or repeats from -1 to -53. The class has no state
 * and no methods, so codes are read only through its static fields. Each one is a compile-time
 * constant, so its value is built into the classes that use it, and a changed number takes effect
 * there only once they are recompiled too.
 */
package com.tornebex.smartman.scheduler;

/**
 * The class is public with an implicit public constructor, yet every member is static, so an
 * instance carries nothing.
 */
public class ErrorCodes {

    /**
     * Zero is the only non-negative code, so a result can be split into success and failure by its
     * sign alone.
     */
    public static final short NO_ERROR = 0;
    public static final short ERROR_DEVICEBUSY = -1;
    public static final short ERROR_SEND_NOTIFY_TIMEOUT = -2;
    public static final short ERROR_WAIT_FOR_NOTIFICATION_TIMEOUT = -3;
    public static final short ERROR_NOTIFIED_TIMEOUT = -4;

    /**
     * The blank line above does not restart the numbering; codes continue at -5 directly after -4.
     */
    public static final short ERROR_EXPORTED_TIMEOUT = -5;
    public static final short ERROR_MAX_RETRY = -6;
    public static final short ERROR_SMS_SEND_FAILED = -7;
    public static final short ERROR_SMS_PROPERTY_LOAD_FAILED = -8;
    public static final short ERROR_SMS_PROPERTY_FILE_NOT_FOUND = -9;
    public static final short ERROR_PROCESS_TRANSITION = -10;
    public static final short ERROR_PROCESS_UNKNOWN_OBJECTTYPE = -11;
    public static final short ERROR_UNKNOWN_OBJECT = -12;
    /**
     * Lacks the ERROR_ prefix the other failure codes carry, but its value still sits in the same
     * negative sequence.
     */
    public static final short PROCESSOR_WRONG_OBJECTTYPE = -13;
    public static final short ERROR_TRIGGER_NOTIFICATION_PROPERTY_FILE_CREATION = -14;
    public static final short ERROR_DEVICE_PROPERTIES_NOT_FOUND = -15;
    public static final short ERROR_RCSMO_FILES_NOT_FOUND = -16;
    public static final short ERROR_DEVICE_PHONENUMBER_NOT_FOUND = -17;
    public static final short ERROR_ILLEGAL_EXPORTMETHOD_FOR_RCSMO = -18;
    public static final short ERROR_RCSMO_COMMANDS_NOT_FOUND = -19;
    public static final short ERROR_DEVICE_COMMAND_FILE_CREATION = -20;
    public static final short ERROR_SMS_REJECTED = -21;
    public static final short ERROR_SMS_FAILED = -22;
    public static final short ERROR_DEVICE_RESULT_FILE_NOT_FOUND = -23;
    public static final short ERROR_MAX_RESULT_TRIES = -24;
    public static final short ERROR_RESULT_INCONSISTENT = -25;
    public static final short ERROR_RESULT_NOT_FOUND = -26;
    public static final short ERROR_INTERNAL_ERROR = -27;
    public static final short ERROR_COMMAND_UNKNOWN = -28;
    public static final short ERROR_DEVICE_ALREADY_EXISTS = -29;
    public static final short ERROR_OMADM_MAXMSGSIZE_TOO_SMALL = -30;
    public static final short ERROR_OMADM_TARM_FAILED = -31;
    public static final short ERROR_OMADM_POLICY_FAILED = -32;
    public static final short ERROR_IMEI_INVALID = -33;
    public static final short ERROR_LDAP_UNAVAILABLE = -34;
    public static final short ERROR_LDAP_CONFIGURATION_INVALID = -35;
    public static final short ERROR_OMADS_INVALID_CREDENTIALS = -36;
    public static final short ERROR_OMADS_SYNC_ABORTED_BY_CLIENT = -37;
    public static final short ERROR_OMADS_SYNC_ABORTED_BY_SERVER = -38;
    public static final short ERROR_OMADS_PROTOCOL_ERROR = -39;
    public static final short ERROR_OMADS_INTERNAL_SERVER_ERROR = -40;
    public static final short ERROR_OMADS_SYNC_INCOMPLETE = -41;
    public static final short ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING = -42;
    public static final short ERROR_IOS_DEVICE_APNS_NOT_AVAILABLE = -43;
    public static final short ERROR_IOS_APNS_NOTIFICATION_FAILED = -44;
    public static final short ERROR_IOS_MDM_ERROR = -45;
    /**
     * A separate code from the -1 busy code, so a comparison against one of the two does not match
     * the other.
     */
    public static final short ERROR_DEVICE_CLAIMS_TO_BE_BUSY = -46;
    public static final short ERROR_BES_DEVICE_NOT_AVAILABLE = -47;
    public static final short ERROR_TASK_BUNDLE_PREDECESSOR_DELETED = -48;
    public static final short ERROR_CONFIG_VALUE_MISSING = -49;
    public static final short ERROR_C2DM_NOTIFICATION_FAILED = -50;
    public static final short ERROR_C2DM_MISSING_REGISTRATION_ID = -51;
    public static final short ERROR_EMAIL_CONFIG_INCOMPLETE = -52;
    /**
     * The lowest value in use; a new code kept in this scheme takes -54, and a short leaves room
     * far beyond that, down to -32768.
     */
    public static final short ERROR_WINPHONE_MPNS_NOTIFICATION_FAILED = -53;
}
