/*
 * Keys for a password policy section: a wipe threshold, a complexity code, a minimum length, lock
 * and expiry timings, minimums for each character class, and a history length.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface PasswordParameterKeys {
    // ###################################################################
    // password section
    public static final String SECTION_TYPE_PASSWORD = "passwordPolicy";
    public static final String PARAM_PASSWORD_WIPE_THRESHOLD = "deviceWipeThreshold";
    public static final String PARAM_PASSWORD_COMPLEXITY = "complexity";
    /**
     * Codes run from "-1" to "4" and are labels, not a strength scale. Alphanumeric is "0" while
     * PIN is "1", so comparing codes as numbers says nothing about strictness.
     */
    public static final String VALUE_PASSWORD_COMPLEXITY_NONE = "-1";
    public static final String VALUE_PASSWORD_COMPLEXITY_ALPHANUMERIC = "0";
    public static final String VALUE_PASSWORD_COMPLEXITY_PIN = "1";
    public static final String VALUE_PASSWORD_COMPLEXITY_ANY = "2";
    public static final String VALUE_PASSWORD_COMPLEXITY_ALPHABETIC = "3";
    public static final String VALUE_PASSWORD_COMPLEXITY_COMPLEX = "4";

    /**
     * These are keys only; the units of the lock and expiration timings and the ranges of the
     * minimums are not fixed here.
     */
    public static final String PARAM_PASSWORD_MINIMUM_LENGTH = "minimumLength";
    public static final String PARAM_PASSWORD_MAXIMUM_TIME_TO_LOCK = "maximumTimeToLock";
    public static final String PARAM_PASSWORD_EXPIRATION_TIME = "expirationTimeout";
    public static final String PARAM_PASSWORD_MINIMUM_LETTER = "minimumLetters";
    public static final String PARAM_PASSWORD_MINIMUM_LOWER_CASE = "minimumLowerCase";
    public static final String PARAM_PASSWORD_MINIMUM_NON_LETTER = "minimumNonLetter";
    public static final String PARAM_PASSWORD_MINIMUM_NUMERIC = "minimumNumeric";
    public static final String PARAM_PASSWORD_MINIMUM_SYMBOLS = "minimumSymbols";
    public static final String PARAM_PASSWORD_MINIMUM_UPPER_CASE = "minimumUpperCase";
    public static final String PARAM_PASSWORD_HISTORY_LENGTH = "historyLength";

}
