/*
 * Models one Wi-Fi payload of an Apple configuration profile as property-list values. The
 * constructor fills in fixed payload metadata and a fresh identifier. initFromDict reads the
 * fields out of a parsed NSDictionary, and toDict writes them into a new one. Each field is held
 * as an NSString or NSNumber: parsed values pass through the private setters unchanged, while the
 * public setters and getters convert to and from plain Java types. A null field is left out of the
 * output, and an optional EAP client configuration is nested as its own dictionary.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.UUID;

public class Wifi extends Payload {

    /**
     * Also returned by getSupportedPayloadType, so it is the type this class declares it handles.
     */
    public static final String PAYLOAD_TYPE = "com.apple.wifi.managed";

    /**
     * Suggested values for setEncryptionType; the setter stores any string without checking it
     * against these.
     */
    public static final String VALUE_ENCRYPTIONTYPE_NONE = "None";
    public static final String VALUE_ENCRYPTIONTYPE_ANY = "Any";
    public static final String VALUE_ENCRYPTIONTYPE_WEP = "WEP";
    public static final String VALUE_ENCRYPTIONTYPE_WPA = "WPA";

    /**
     * Suggested values for setProxyType; like the encryption values, they are not enforced
     * anywhere in this class.
     */
    public static final String VALUE_PROXYTYPE_NONE = "None";
    public static final String VALUE_PROXYTYPE_MANUAL = "Manual";
    public static final String VALUE_PROXYTYPE_AUTO = "Auto";

    /* Parmaeter keys */
    protected static final String KEY_AUTOJOIN = "AutoJoin";
    /**
     * Each key serves both initFromDict and toDict, so renaming one changes what is read and what
     * is written.
     */
    protected static final String KEY_ENCRYPTIONTYPE = "EncryptionType";
    protected static final String KEY_HIDDENNETWORK = "HIDDEN_NETWORK";
    protected static final String KEY_SSIDSTR = "SSID_STR";
    protected static final String KEY_PASSWORD = "Password";
    protected static final String KEY_PROXYTYPE = "ProxyType";
    protected static final String KEY_PROXYUSERNAME = "ProxyUsername";
    protected static final String KEY_PROXYPASSWORD = "ProxyPassword";
    protected static final String KEY_PROXYSERVER = "ProxyServer";
    protected static final String KEY_PROXYSERVERPORT = "ProxyServerPort";
    protected static final String KEY_PROXYPACURL = "ProxyPACURL";
    protected static final String KEY_PAYLOADCERTIFICATEUUID = "PayloadCertificateUUID";
    protected static final String KEY_EAPCLIENTCONFIGURATION = "EAPClientConfiguration";

    /**
     * A null field means the key is absent: toDict skips it, and the getter returns null.
     */
    private NSString ssidStr;
    private NSString password;
    private NSString encryptionType;

    /**
     * Booleans and the port are stored as NSNumber, so their getters return boxed values that are
     * null until set or parsed.
     */
    private NSNumber autoJoin;
    private NSNumber hiddenNetwork;
    private NSString proxyType;
    private NSString proxyUserName;
    private NSString proxyPassword;
    private NSString proxyServer;
    private NSNumber proxyServerPort;
    private NSString proxyPACURL;

    private NSString payloadCertificateUUID;

    /**
     * Held as an object, not as raw plist values, and turned into a nested dictionary only when
     * toDict runs.
     */
    private EAPClientConfiguration eapClientConfiguration;

    public Wifi() {
        super();

        // The metadata is fixed here, so every new instance describes itself the same way until
        // the inherited setters change it.
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("Configures wireless connectivity settings.");
        setPayloadOrganization("");
        setPayloadDisplayName("WiFi");

        // Upper-cased random UUID. For example, "1b4e28ba-2fa1-11d2-883f-0016d3cca427" becomes
        // UUID "1B4E28BA-2FA1-11D2-883F-0016D3CCA427" and identifier
        // "1B4E28BA.2FA1.11D2.883F.0016D3CCA427", with each hyphen turned into a dot.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override
    protected void initFromDict(NSDictionary d) throws Exception {
        // objectForKey gives null for a missing key, which clears the field. A key holding another
        // plist type makes the cast throw ClassCastException out of this method. The cast also
        // makes the call pick the private NSString overload.
        setSsidStr((NSString) d.objectForKey(KEY_SSIDSTR));
        setPassword((NSString) d.objectForKey(KEY_PASSWORD));
        setEncryptionType((NSString) d.objectForKey(KEY_ENCRYPTIONTYPE));
        setAutoJoin((NSNumber) d.objectForKey(KEY_AUTOJOIN));
        setHiddenNetwork((NSNumber) d.objectForKey(KEY_HIDDENNETWORK));
        setProxyType((NSString) d.objectForKey(KEY_PROXYTYPE));
        setProxyUserName((NSString) d.objectForKey(KEY_PROXYUSERNAME));
        setProxyPassword((NSString) d.objectForKey(KEY_PROXYPASSWORD));
        setProxyServer((NSString) d.objectForKey(KEY_PROXYSERVER));
        setProxyServerPort((NSNumber) d.objectForKey(KEY_PROXYSERVERPORT));
        setProxyPACURL((NSString) d.objectForKey(KEY_PROXYPACURL));
        setPayloadCertificateUUID((NSString) d.objectForKey(KEY_PAYLOADCERTIFICATEUUID));

        // Unlike the other fields, a missing EAP key leaves any earlier eapClientConfiguration in
        // place instead of clearing it.
        NSDictionary eapConfigDict = (NSDictionary) d.objectForKey(KEY_EAPCLIENTCONFIGURATION);
        if (eapConfigDict != null) {
            // A fresh object is filled from the nested dictionary, and it is stored only after
            // fromDict returns. A failure there therefore leaves the old value untouched.
            EAPClientConfiguration eapConfig = new EAPClientConfiguration();
            eapConfig.fromDict(eapConfigDict);
            setEapClientConfiguration(eapConfig);
        }
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    @Override
    protected NSDictionary toDict() {
        NSDictionary dict = new NSDictionary();

        // The common payload properties go in first, then this class adds its own keys to the same
        // dictionary.
        appendBasicPropsToDict(dict);

        // Each field is written only when set, so a value that was never set is left out rather
        // than written as an empty entry.
        if (ssidStr != null) {
            dict.put(KEY_SSIDSTR, ssidStr);
        }

        if (password != null) {
            dict.put(KEY_PASSWORD, password);
        }

        if (encryptionType != null) {
            dict.put(KEY_ENCRYPTIONTYPE, encryptionType);
        }

        if (autoJoin != null) {
            dict.put(KEY_AUTOJOIN, autoJoin);
        }

        if (hiddenNetwork != null) {
            dict.put(KEY_HIDDENNETWORK, hiddenNetwork);
        }

        if (proxyType != null) {
            dict.put(KEY_PROXYTYPE, proxyType);
        }

        if (proxyUserName != null) {
            dict.put(KEY_PROXYUSERNAME, proxyUserName);
        }

        if (proxyPassword != null) {
            dict.put(KEY_PROXYPASSWORD, proxyPassword);
        }

        if (proxyServer != null) {
            dict.put(KEY_PROXYSERVER, proxyServer);
        }

        if (proxyServerPort != null) {
            dict.put(KEY_PROXYSERVERPORT, proxyServerPort);
        }

        if (proxyPACURL != null) {
            dict.put(KEY_PROXYPACURL, proxyPACURL);
        }

        if (payloadCertificateUUID != null) {
            dict.put(KEY_PAYLOADCERTIFICATEUUID, payloadCertificateUUID);
        }

        if (eapClientConfiguration != null) {
            // The nested dictionary is built at this moment, so changes made to the EAP object
            // after it was set still show up here.
            dict.put(KEY_EAPCLIENTCONFIGURATION, eapClientConfiguration.toDict());
        }

        return dict;
    }

    /**
     * Used by initFromDict to keep the parsed NSString as-is; null clears the field.
     */
    private void setSsidStr(NSString ssidStr) {
        this.ssidStr = ssidStr;
    }

    /**
     * Passing null clears the field; any other string is wrapped in an NSString.
     */
    public void setSsidStr(String ssidStr) {
        if (ssidStr == null) {
            this.ssidStr = null;
        } else {
            this.ssidStr = new NSString(ssidStr);
        }
    }

    /**
     * Turns the stored NSString back into a Java string, or gives null when the field is absent.
     */
    public String getSsidStr() {
        if (ssidStr != null) {
            return ssidStr.toString();
        }
        return null;
    }

    private void setPassword(NSString password) {
        this.password = password;
    }

    public void setPassword(String password) {
        if (password == null) {
            this.password = null;
        } else {
            this.password = new NSString(password);
        }
    }

    public String getPassword() {
        if (password != null) {
            return password.toString();
        }
        return null;
    }

    private void setEncryptionType(NSString encryptionType) {
        this.encryptionType = encryptionType;
    }

    public void setEncryptionType(String encryptionType) {
        if (encryptionType == null) {
            this.encryptionType = null;
        } else {
            this.encryptionType = new NSString(encryptionType);
        }
    }

    public String getEncryptionType() {
        if (encryptionType != null) {
            return encryptionType.toString();
        }
        return null;
    }

    private void setAutoJoin(NSNumber autoJoin) {
        this.autoJoin = autoJoin;
    }

    /**
     * Takes a primitive, so once autoJoin has been set through this public API it cannot be
     * cleared back to absent.
     */
    public void setAutoJoin(boolean autoJoin) {
        this.autoJoin = new NSNumber(autoJoin);
    }

    /**
     * Returns a boxed Boolean that is null when unset; unboxing it into a boolean would then throw
     * NullPointerException.
     */
    public Boolean getAutoJoin() {
        if (autoJoin != null) {
            return autoJoin.boolValue();
        }
        return null;
    }

    private void setHiddenNetwork(NSNumber hiddenNetwork) {
        this.hiddenNetwork = hiddenNetwork;
    }

    /**
     * Like setAutoJoin, this can set the flag but never remove it from the output.
     */
    public void setHiddenNetwork(boolean hiddenNetwork) {
        this.hiddenNetwork = new NSNumber(hiddenNetwork);
    }

    public Boolean getHiddenNetwork() {
        if (hiddenNetwork != null) {
            return hiddenNetwork.boolValue();
        }
        return null;
    }

    private void setProxyType(NSString proxyType) {
        this.proxyType = proxyType;
    }

    public void setProxyType(String proxyType) {
        if (proxyType == null) {
            this.proxyType = null;
        } else {
            this.proxyType = new NSString(proxyType);
        }
    }

    public String getProxyType() {
        if (proxyType != null) {
            return proxyType.toString();
        }
        return null;
    }

    private void setProxyUserName(NSString proxyUserName) {
        this.proxyUserName = proxyUserName;
    }

    public void setProxyUserName(String proxyUserName) {
        if (proxyUserName == null) {
            this.proxyUserName = null;
        } else {
            this.proxyUserName = new NSString(proxyUserName);
        }
    }

    public String getProxyUserName() {
        if (proxyUserName != null) {
            return proxyUserName.toString();
        }
        return null;
    }

    private void setProxyPassword(NSString proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        if (proxyPassword == null) {
            this.proxyPassword = null;
        } else {
            this.proxyPassword = new NSString(proxyPassword);
        }
    }

    public String getProxyPassword() {
        if (proxyPassword != null) {
            return proxyPassword.toString();
        }
        return null;
    }

    private void setProxyServer(NSString proxyServer) {
        this.proxyServer = proxyServer;
    }

    public void setProxyServer(String proxyServer) {
        if (proxyServer == null) {
            this.proxyServer = null;
        } else {
            this.proxyServer = new NSString(proxyServer);
        }
    }

    public String getProxyServer() {
        if (proxyServer != null) {
            return proxyServer.toString();
        }
        return null;
    }

    private void setProxyServerPort(NSNumber proxyServerPort) {
        this.proxyServerPort = proxyServerPort;
    }

    /**
     * Any int is accepted; there is no range check for valid port numbers.
     */
    public void setProxyServerPort(int proxyServerPort) {
        this.proxyServerPort = new NSNumber(proxyServerPort);
    }

    /**
     * Reads the stored number through intValue, or returns null when no port is set.
     */
    public Integer getProxyServerPort() {
        if (proxyServerPort != null) {
            return proxyServerPort.intValue();
        }
        return null;
    }

    private void setProxyPACURL(NSString proxyPACURL) {
        this.proxyPACURL = proxyPACURL;
    }

    public void setProxyPACURL(String proxyPACURL) {
        if (proxyPACURL == null) {
            this.proxyPACURL = null;
        } else {
            this.proxyPACURL = new NSString(proxyPACURL);
        }
    }

    public String getProxyPACURL() {
        if (proxyPACURL != null) {
            return proxyPACURL.toString();
        }
        return null;
    }

    /**
     * Keeps the caller's reference, not a copy, so later edits to that object affect this payload.
     */
    public void setEapClientConfiguration(EAPClientConfiguration eapClientConfiguration) {
        this.eapClientConfiguration = eapClientConfiguration;
    }

    /**
     * Returns the stored reference itself, so changes made through it reach this payload.
     */
    public EAPClientConfiguration getEapClientConfiguration() {
        if (eapClientConfiguration != null) {
            return eapClientConfiguration;
        }
        return null;
    }

    private void setPayloadCertificateUUID(NSString payloadCertificateUUID) {
        this.payloadCertificateUUID = payloadCertificateUUID;
    }

    /**
     * Passing null removes PayloadCertificateUUID from the output.
     */
    public void setPayloadCertificateUUID(String payloadCertificateUUID) {
        if (payloadCertificateUUID == null) {
            this.payloadCertificateUUID = null;
        } else {
            this.payloadCertificateUUID = new NSString(payloadCertificateUUID);
        }
    }

    public String getPayloadCertificateUUID() {
        if (payloadCertificateUUID != null) {
            return payloadCertificateUUID.toString();
        }
        return null;
    }

}
