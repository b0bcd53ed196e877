package com.tornebex.smartman.scheduler;

/**
 * Notification types and data
 */

public class Notification {

    /**
     * Property key under which one of the TYPE_ values below is stored.
     */
    public static final String KEY_NOTIFICATION_TYPE = "NOTIFICATION_TYPE"; //$NON-NLS-1$

    // The notification types
    public static final String TYPE_NONE = "NONE"; //$NON-NLS-1$
    /**
     * Type values are matched as exact strings, so changing one breaks lookups of values already
     * stored.
     */
    public static final String TYPE_SMS = "SMS"; //$NON-NLS-1$
    public static final String TYPE_EMAIL = "EMAIL"; //$NON-NLS-1$
    public static final String TYPE_APPLE_PUSH_NOTIFICATION = "APNS"; //$NON-NLS-1$
    public static final String TYPE_GOOGLE_C2DM = "C2DM"; //$NON-NLS-1$

    // The Apple push notification key for the push token
    public static final String KEY_APNS_PUSH_TOKEN = "APNS_PUSH_TOKEN";
    /**
     * Stored alongside KEY_APNS_PUSH_TOKEN for Apple push notifications.
     */
    public static final String KEY_APNS_MAGIC_VALUE = "APNS_MAGIC_VALUE";
}
