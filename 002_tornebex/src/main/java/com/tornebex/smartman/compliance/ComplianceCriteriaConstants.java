/*
 * Holds only static string constants that name compliance criteria. Each key string is the
 * constant name in lower case without KEY_, except that the OS and client version keys drop the
 * underscore before "version". The keys fall into general, android, ios and wp groups by prefix,
 * and two constants give the strings "1" and "0" used as true and false.
 */
package com.tornebex.smartman.compliance;

public abstract class ComplianceCriteriaConstants
{
    /**
     * These repeat the values in ComplianceCriteriaActionConstants, but the two classes are
     * independent, so a change here does not carry over there.
     */
    public static final String VALUE_TRUE = "1";

    public static final String VALUE_FALSE = "0";

    public static final String KEY_GENERAL_MANAGED = "general_managed";

    /**
     * The stored text is "osversion" with no underscore, so a key built from the constant name
     * would not match this one or the two that follow.
     */
    public static final String KEY_GENERAL_MIN_OS_VERSION = "general_min_osversion";

    public static final String KEY_GENERAL_MAX_OS_VERSION = "general_max_osversion";

    public static final String KEY_GENERAL_MIN_CLIENT_VERSION = "general_min_clientversion";

    public static final String KEY_GENERAL_MAX_CLIENT_SYNC_GAP = "general_max_client_sync_gap";

    public static final String KEY_GENERAL_BLACKLISTED_APPS = "general_blacklisted_apps";

    public static final String KEY_GENERAL_WHITELISTED_APPS = "general_whitelisted_apps";

    public static final String KEY_GENERAL_MANDATORY_APPS = "general_mandatory_apps";

    public static final String KEY_GENERAL_PASSCODE_PRESENT = "general_passcode_present";

    public static final String KEY_GENERAL_DATA_ROAMING_ENABLED = "general_data_roaming_enabled";

    public static final String KEY_GENERAL_VOICE_ROAMING_ENABLED = "general_voice_roaming_enabled";

    public static final String KEY_GENERAL_SMSEC_MAX_SCAN_GAP = "general_smsec_max_scan_gap";

    public static final String KEY_GENERAL_SMSEC_MALWARE_ALLOWED = "general_smsec_malware_allowed";

    public static final String KEY_GENERAL_SMSEC_SUSPICIOUS_ALLOWED = "general_smsec_suspicious_allowed";

    public static final String KEY_GENERAL_SMSEC_UNWANTED_ALLOWED = "general_smsec_unwanted_allowed";

    public static final String KEY_ANDROID_ROOT_ALLOWED = "android_root_allowed";

    public static final String KEY_ANDROID_NONMARKET_ALLOWED = "android_nonmarket_allowed";

    public static final String KEY_ANDROID_ENCRYPTION_ACTIVE = "android_encryption_active";

    public static final String KEY_ANDROID_ADB_ALLOWED = "android_adb_allowed";

    public static final String KEY_IOS_JAILBREAK_ALLOWED = "ios_jailbreak_allowed";

    public static final String KEY_IOS_MAX_APP_SYNC_GAP = "ios_max_app_sync_gap";

    public static final String KEY_IOS_MANDATORY_PROFILES = "ios_mandatory_profiles";

    public static final String KEY_IOS_ENCRYPTION_ACTIVE = "ios_encryption_active";

    public static final String KEY_IOS_APP_LOCATE_ACTIVE = "ios_app_locate_active";

    public static final String KEY_WP_MAX_APP_SYNC_GAP = "wp_max_app_sync_gap";

    public static final String KEY_WP_ENCRYPTION_ACTIVE = "wp_encryption_active";
}
