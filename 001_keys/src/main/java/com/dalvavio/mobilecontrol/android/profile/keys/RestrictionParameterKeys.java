/*
 * Keys for the restrictions section, one for each device feature a profile can allow or deny. All
 * 34 key strings begin with allow, and no value constants are declared, so this interface fixes
 * names only, not the form of their values.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface RestrictionParameterKeys {
    // ###################################################################
    // restrictions section
    public static final String SECTION_TYPE_RESTRICTIONS = "restrictions";
    /**
     * Each key is an exact, case-sensitive string. Renaming a constant leaves the key unchanged,
     * but editing its literal changes which key it matches.
     */
    public static final String PARAM_RESTRICTION_ALLOW_ANDROID_BROWSER = "allowAndroidBrowser";
    public static final String PARAM_RESTRICTION_ALLOW_ANDROID_MARKET = "allowAndroidMarket";
    public static final String PARAM_RESTRICTION_ALLOW_CRASH_REPORT = "allowCrashReport";
    public static final String PARAM_RESTRICTION_ALLOW_FACTORY_RESET = "allowFactoryReset";
    /**
     * The literal is the plural allowSettingsChanges, not the constant's spelling.
     */
    public static final String PARAM_RESTRICTION_ALLOW_SETTINGSCHANGE = "allowSettingsChanges";
    public static final String PARAM_RESTRICTION_ALLOW_NON_MARKET_APPS = "allowNonMarketApps";
    public static final String PARAM_RESTRICTION_ALLOW_BACKGROUND_DATA = "allowBackgroundData";
    public static final String PARAM_RESTRICTION_ALLOW_BACKUP = "allowBackup";
    /**
     * Bluetooth and Bluetooth tethering are distinct keys, as are Wi-Fi and Wi-Fi tethering, and
     * both differ from the general tethering key.
     */
    public static final String PARAM_RESTRICTION_ALLOW_BLUETOOTH = "allowBluetooth";
    public static final String PARAM_RESTRICTION_ALLOW_BLUETOOTH_TETHERING = "allowBluetoothTethering";
    public static final String PARAM_RESTRICTION_ALLOW_CAMERA = "allowCamera";
    public static final String PARAM_RESTRICTION_ALLOW_CELLULAR_DATA = "allowCellularData";
    public static final String PARAM_RESTRICTION_ALLOW_CLIPBOARD = "allowClipboard";
    public static final String PARAM_RESTRICTION_ALLOW_NFC = "allowNfc";
    public static final String PARAM_RESTRICTION_ALLOW_HOME_KEY = "allowHomeKey";
    public static final String PARAM_RESTRICTION_ALLOW_MICROPHONE = "allowMicrophone";
    public static final String PARAM_RESTRICTION_ALLOW_MOCKLOCATION = "allowMockLocation";
    public static final String PARAM_RESTRICTION_ALLOW_SCREEN_CAPTURE = "allowScreenCapture";
    public static final String PARAM_RESTRICTION_ALLOW_SDCARD = "allowSdCard";
    public static final String PARAM_RESTRICTION_ALLOW_TETHERING = "allowTethering";
    public static final String PARAM_RESTRICTION_ALLOW_USB_DEBUGGING = "allowUsbDebugging";
    /**
     * The literal ends in Availability, which the constant name leaves out.
     */
    public static final String PARAM_RESTRICTION_ALLOW_USB_KIES = "allowUsbKiesAvailability";
    /**
     * The literal says MassStorage, while the constant says only STORAGE.
     */
    public static final String PARAM_RESTRICTION_ALLOW_USB_STORAGE = "allowUsbMassStorage";
    public static final String PARAM_RESTRICTION_ALLOW_USB_MEDIA_PLAYER = "allowUsbMediaPlayer";
    public static final String PARAM_RESTRICTION_ALLOW_USB_TETHERING = "allowUsbTethering";
    public static final String PARAM_RESTRICTION_ALLOW_WIFI = "allowWifi";
    public static final String PARAM_RESTRICTION_ALLOW_WIFI_TETHERING = "allowWifiTethering";
    /**
     * Key strings keep mixed casing, such as KeyGuard here and OTA below; a lower-cased spelling
     * is a different key.
     */
    public static final String PARAM_RESTRICTION_ALLOW_KEYGUARD_SECURE_CAMERA = "allowKeyGuardSecureCamera";
    public static final String PARAM_RESTRICTION_ALLOW_KEYGUARD_WIDGETS = "allowKeyGuardWidgets";
    /**
     * The four roaming keys cover data, push, sync and voice calls as separate settings.
     */
    public static final String PARAM_RESTRICTION_ALLOW_ROAMING_DATA = "allowRoamingData";
    public static final String PARAM_RESTRICTION_ALLOW_ROAMING_PUSH = "allowRoamingPush";
    public static final String PARAM_RESTRICTION_ALLOW_ROAMING_SYNC = "allowRoamingSync";
    public static final String PARAM_RESTRICTION_ALLOW_ROAMING_VOICE_CALLS = "allowRoamingVoiceCalls";
    public static final String PARAM_RESTRICTION_ALLOW_OTA_UPGRADE = "allowOTAUpgrade";
}
