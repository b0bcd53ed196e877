/*
 * Keys for an exchange account section, covering identity, sync schedule, server connection and a
 * group of extra restrictions. Coded values are given for the lookback and interval settings, and
 * every key and value is a String constant.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface EASParameterKeys {
    // ###################################################################
    // exchange account section
    public static final String SECTION_TYPE_EAS = "exchangeAccount";
    /**
     * Account identity keys. The address key string is emailAddress, even though the constant is
     * spelled differently.
     */
    public static final String PARAM_EAS_DISPLAYNAME = "displayName";
    public static final String PARAM_EAS_MAILADRESS = "emailAddress";
    public static final String PARAM_EAS_USER = "easUser";
    public static final String PARAM_EAS_DOMAIN = "easDomain";
    public static final String PARAM_EAS_SYNCLOOKBACK = "syncLookback";
    /**
     * Lookback codes are ordinals from "1" to "5", not day counts: "2" means three days and "3"
     * means one week.
     */
    public static final String VALUE_EAS_SYNCLOOKBACK_ONE_DAY = "1";
    public static final String VALUE_EAS_SYNCLOOKBACK_THREE_DAYS = "2";
    public static final String VALUE_EAS_SYNCLOOKBACK_ONE_WEEK = "3";
    public static final String VALUE_EAS_SYNCLOOKBACK_TWO_WEEKS = "4";
    public static final String VALUE_EAS_SYNCLOOKBACK_ONE_MONTH = "5";

    public static final String PARAM_EAS_SYNCINTERVAL = "syncInterval";
    /**
     * Apart from the two negative sentinels, interval values are minute counts; for example, "15"
     * is fifteen minutes. "-2" and "-1" stand for push and never, not for durations.
     */
    public static final String VALUE_EAS_SYNCINTERVAL_AUTOMATIC_PUSH = "-2";
    public static final String VALUE_EAS_SYNCINTERVAL_NEVER = "-1";
    public static final String VALUE_EAS_SYNCINTERVAL_FIVE_MINUTES = "5";
    public static final String VALUE_EAS_SYNCINTERVAL_TEN_MINUTES = "10";
    public static final String VALUE_EAS_SYNCINTERVAL_FIFTEEN_MINUTES = "15";
    public static final String VALUE_EAS_SYNCINTERVAL_THIRTY_MINUTES = "30";
    public static final String VALUE_EAS_SYNCINTERVAL_SIXTY_MINUTES = "60";

    public static final String PARAM_EAS_ISDEFAULT = "isDefault";
    public static final String PARAM_EAS_SENDERNAME = "senderName";
    public static final String PARAM_EAS_PROTOCOLVERSION = "protocolVersion";
    public static final String PARAM_EAS_SIGNATURE = "signature";
    public static final String PARAM_EAS_EMAIL_NOTIFICATION_VIBRATE_ALWAYS = "emailNotificationVibrateAlways";
    public static final String PARAM_EAS_EMAIL_NOTIFICATION_VIBRATE_SILENT = "emailNotificationVibrateWhenSilent";

    /**
     * Server connection keys. useSsl, useTls and acceptAllCertificates are separate settings, and
     * nothing here says how they combine.
     */
    public static final String PARAM_EAS_SERVER_ADDRESS = "serverAddress";
    public static final String PARAM_EAS_USE_SSL = "useSsl";
    public static final String PARAM_EAS_USE_TLS = "useTls";
    public static final String PARAM_EAS_ACCEPT_ALL_CERTIFICATES = "acceptAllCertificates";
    /**
     * The server password key is separate from the client certificate key below, so each
     * credential is its own setting.
     */
    public static final String PARAM_EAS_SERVERPASSWORD = "serverPassword";
    public static final String PARAM_EAS_SERVERPATHPREFIX = "serverPathPrefix";
    public static final String PARAM_EAS_CLIENT_CERTIFICATE = "clientCertificate";

    // Touchdown exchange extras
    public static final String PARAM_EAS_TOUCHDOWN_DISABLE_COPY_TO_PHONEBOOK = "disableCopyToPhoneBook";
    public static final String PARAM_EAS_TOUCHDOWN_DISABLE_COPY_PASTE = "disableCopyPaste";
    public static final String PARAM_EAS_TOUCHDOWN_DISABLE_PRINTING = "disablePrinting";
    public static final String PARAM_EAS_TOUCHDOWN_MANUAL_SYNC_WHEN_ROAMING = "manualSyncWhenRoaming";
    public static final String PARAM_EAS_TOUCHDOWN_LICENSE_KEY = "touchdownLicenseKey";

}
