/*
 * Keys for a Wi-Fi section: the network name, the security mode, credentials for pre-shared-key,
 * WEP and EAP setups, and the WEP key slot settings.
 */
package com.dalvavio.mobilecontrol.android.profile.keys;

public interface WiFiParameterKeys {
    // ###################################################################
    // wifi section
    public static final String SECTION_TYPE_WIFI = "wifi";
    public static final String PARAM_WIFI_ANONYMOUS_IDENTITY = "anonymousIdentity";
    public static final String PARAM_WIFI_CACERTIFICATE = "caCertificate";
    /**
     * The key string is clientCertification, not clientCertificate as in the exchange account
     * section.
     */
    public static final String PARAM_WIFI_CLIENT_CERTIFICATE = "clientCertification";
    public static final String PARAM_WIFI_PASSWORD = "password";
    public static final String PARAM_WIFI_PHASE2 = "phase2";
    public static final String PARAM_WIFI_PRIVATEKEY = "privateKey";
    /**
     * The literal psk is both this key and the PSK security value, so its role depends on whether
     * it is read as a key or as the security setting's value.
     */
    public static final String PARAM_WIFI_PSK = "psk";

    public static final String PARAM_WIFI_SECURITY = "security";
    public static final String VALUE_WIFI_SECURITY_NONE = "none";
    public static final String VALUE_WIFI_SECURITY_WEP = "wep";
    public static final String VALUE_WIFI_SECURITY_PSK = "psk";
    public static final String VALUE_WIFI_SECURITY_EAP_PEAP = "eap-peap";
    public static final String VALUE_WIFI_SECURITY_EAP_LEAP = "eap-leap";
    public static final String VALUE_WIFI_SECURITY_EAP_TLS = "eap-tls";
    public static final String VALUE_WIFI_SECURITY_EAP_TTLS = "eap-ttls";
    public static final String VALUE_WIFI_SECURITY_EAP_FAST = "eap-fast";

    public static final String PARAM_WIFI_SSID = "ssid";
    public static final String PARAM_WIFI_USERIDENTITY = "userIdentity";

    /**
     * There are four WEP key slots, plus wepKeyId for the default; the range of the id value is
     * not fixed here.
     */
    public static final String PARAM_WIFI_WEPKEY1 = "wepKey1";
    public static final String PARAM_WIFI_WEPKEY2 = "wepKey2";
    public static final String PARAM_WIFI_WEPKEY3 = "wepKey3";
    public static final String PARAM_WIFI_WEPKEY4 = "wepKey4";
    public static final String PARAM_WIFI_DEFAULT_WEBKEY = "wepKeyId";
}
