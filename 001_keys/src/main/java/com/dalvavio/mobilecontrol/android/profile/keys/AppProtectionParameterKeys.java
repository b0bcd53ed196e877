/*
 * Keys and coded values for the app protection section: an access mode, an app list, a grace
 * period and password rules, with every choice written as a digit string.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface AppProtectionParameterKeys {
    /**
     * It has no modifiers, but as an interface field it is implicitly public, static and final,
     * like the rest.
     */
    static final String SECTION_TYPE_APPPROTECTION = "appProtection";
    // ###################################################################
    // appProtection section
    public static final String APP_PROTECTION_MODE = "ap_mode";
    public static final String VALUE_MODE_NONE = "0";
    public static final String VALUE_MODE_ALLOW = "1";
    public static final String VALUE_MODE_BLOCK = "2";
    public static final String APP_LIST = "appList";
    public static final String GRACE_PERIOD = "gracePeriod";
    public static final String PWD_COMPLEXITY = "pwdComplexity";
    public static final String VALUE_PWD_COMPLEXITY_NONE = "0";
    /**
     * Codes "0" to "5" are text. Here "1" is a four-digit PIN, while the password section's
     * complexity key uses "1" for its own PIN code, so codes from the two sections can't be
     * swapped.
     */
    public static final String VALUE_PWD_COMPLEXITY_4_DIGIT_PIN = "1";
    public static final String VALUE_PWD_COMPLEXITY_6_DIGIT_PIN = "2";
    public static final String VALUE_PWD_COMPLEXITY_6_CHAR_PWD = "3";
    public static final String VALUE_PWD_COMPLEXITY_8_CHAR_PWD = "4";
    public static final String VALUE_PWD_COMPLEXITY_10_CHAR_PWD = "5";
    public static final String PWD_MIN_LENGTH = "pwdMinLength";
    public static final String VALUE_PWD_MIN_LENGTH_NOT_SET = "0"; // Minimum
    // password
    // length
    // will
    // be
    // determined
    // by
    // the
    // password
    // complexity
    // only.
}
