/*
 * Holds one mobile encryption configuration payload as property-list values and converts it three
 * ways. initFromDict copies settings out of a parsed NSDictionary. toDict writes the settings that
 * are set back out, after the parent's base properties. getIOSManagedAppConfiguration flattens the
 * same state into a list of typed key and value params. Each setting sits in one private NSNumber
 * or NSString field that starts null; public setters take plain boolean or String values and wrap
 * them, while private overloads that take the plist types serve initFromDict. The KEY_ constants
 * name each setting in all three conversions, so editing one key string changes it everywhere at
 * once.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.tornebex.smartman.iosmdm.managedapp.config.IOSManagedAppConfiguration;
import com.tornebex.smartman.iosmdm.managedapp.config.IOSManagedAppConfigurationParam;

import java.util.UUID;

/**
 * Apart from the base properties set in the constructor, every field of this Payload subclass
 * starts null, which means not set. Boolean settings come in eight groups of five flags that share
 * a key prefix (enable, offline, open with encrypted, open with plain, clipboard), followed by two
 * single flags, text limits and three sets of server credentials. How a null is treated depends on
 * the conversion: toDict skips it, while getIOSManagedAppConfiguration skips some nulls and
 * unboxes others.
 */
public class MobileEncryption extends Payload {

    /**
     * Both the constructor and getSupportedPayloadType use this value, so a new instance always
     * reports the same type it supports.
     */
    public static final String PAYLOAD_TYPE = "com.dalvavio.mobileencryptionconfig";
    public static final String SMC_ENC_APP_IDENTIFIER = "com.dalvavio.mobile.encryption";

    /**
     * Flag keys of the KEY_DROPBOX_ group; each one is read in initFromDict, written by toDict
     * when set, and sent as a bool param by getIOSManagedAppConfiguration.
     */
    public static final String KEY_DROPBOX_ENABLE = "dropbox.enable";
    public static final String KEY_DROPBOX_OFFLINE = "dropbox.offline";
    public static final String KEY_DROPBOX_OPEN_WITH_ENCRYPTED = "dropbox.open.with.encrypted";
    public static final String KEY_DROPBOX_OPEN_WITH_PLAIN = "dropbox.open.with.plain";
    public static final String KEY_DROPBOX_CLIPBOARD = "dropbox.clipboard";

    /**
     * The KEY_GOOGLE_DRIVE_ keys follow the same five-suffix pattern as every other flag group and
     * differ only in their prefix.
     */
    public static final String KEY_GOOGLE_DRIVE_ENABLE = "googledrive.enable";
    public static final String KEY_GOOGLE_DRIVE_OFFLINE = "googledrive.offline";
    public static final String KEY_GOOGLE_DRIVE_OPEN_WITH_ENCRYPTED = "googledrive.open.with.encrypted";
    public static final String KEY_GOOGLE_DRIVE_OPEN_WITH_PLAIN = "googledrive.open.with.plain";
    public static final String KEY_GOOGLE_DRIVE_CLIPBOARD = "googledrive.clipboard";

    /**
     * For the KEY_SKY_DRIVE_ keys, the literal prefix is what appears in the dictionary and in the
     * params; the Java name only labels the constant.
     */
    public static final String KEY_SKY_DRIVE_ENABLE = "skydrive.enable";
    public static final String KEY_SKY_DRIVE_OFFLINE = "skydrive.offline";
    public static final String KEY_SKY_DRIVE_OPEN_WITH_ENCRYPTED = "skydrive.open.with.encrypted";
    public static final String KEY_SKY_DRIVE_OPEN_WITH_PLAIN = "skydrive.open.with.plain";
    public static final String KEY_SKY_DRIVE_CLIPBOARD = "skydrive.clipboard";

    /**
     * Five KEY_MEDIA_CENTER_ flag keys, handled exactly like the other groups in all three
     * conversions.
     */
    public static final String KEY_MEDIA_CENTER_ENABLE = "mediacenter.enable";
    public static final String KEY_MEDIA_CENTER_OFFLINE = "mediacenter.offline";
    public static final String KEY_MEDIA_CENTER_OPEN_WITH_ENCRYPTED = "mediacenter.open.with.encrypted";
    public static final String KEY_MEDIA_CENTER_OPEN_WITH_PLAIN = "mediacenter.open.with.plain";
    public static final String KEY_MEDIA_CENTER_CLIPBOARD = "mediacenter.clipboard";

    /**
     * Flag keys for the group whose server credentials appear under KEY_EGNYTE_SERVER_NAME and the
     * three keys after it.
     */
    public static final String KEY_EGNYTE_ENABLE = "egnyte.enable";
    public static final String KEY_EGNYTE_OFFLINE = "egnyte.offline";
    public static final String KEY_EGNYTE_OPEN_WITH_ENCRYPTED = "egnyte.open.with.encrypted";
    public static final String KEY_EGNYTE_OPEN_WITH_PLAIN = "egnyte.open.with.plain";
    public static final String KEY_EGNYTE_CLIPBOARD = "egnyte.clipboard";

    /**
     * The KEY_WEB_DAV_ flags pair with the KEY_WEB_DAV_ credential keys further down, which share
     * the same literal prefix.
     */
    public static final String KEY_WEB_DAV_ENABLE = "genericwebdav.enable";
    public static final String KEY_WEB_DAV_OFFLINE = "genericwebdav.offline";
    public static final String KEY_WEB_DAV_OPEN_WITH_ENCRYPTED = "genericwebdav.open.with.encrypted";
    public static final String KEY_WEB_DAV_OPEN_WITH_PLAIN = "genericwebdav.open.with.plain";
    public static final String KEY_WEB_DAV_CLIPBOARD = "genericwebdav.clipboard";

    /**
     * KEY_CORP_DOC_ flags; their credential keys use the same prefix, as with the two groups
     * above.
     */
    public static final String KEY_CORP_DOC_ENABLE = "corpdoc.enable";
    public static final String KEY_CORP_DOC_OFFLINE = "corpdoc.offline";
    public static final String KEY_CORP_DOC_OPEN_WITH_ENCRYPTED = "corpdoc.open.with.encrypted";
    public static final String KEY_CORP_DOC_OPEN_WITH_PLAIN = "corpdoc.open.with.plain";
    public static final String KEY_CORP_DOC_CLIPBOARD = "corpdoc.clipboard";

    /**
     * The constants and fields are called local storage, while the literals carry the itunes
     * prefix; the literal is what is read and written, so renaming the Java members alone changes
     * no output.
     */
    public static final String KEY_LOCAL_STORAGE_ENABLE = "itunes.enable";
    public static final String KEY_LOCAL_STORAGE_OFFLINE = "itunes.offline";
    public static final String KEY_LOCAL_STORAGE_OPEN_WITH_ENCRYPTED = "itunes.open.with.encrypted";
    public static final String KEY_LOCAL_STORAGE_OPEN_WITH_PLAIN = "itunes.open.with.plain";
    public static final String KEY_LOCAL_STORAGE_CLIPBOARD = "itunes.clipboard";

    /**
     * A single flag, stored in passwordEnable and sent as a bool param, that sits outside the
     * five-flag groups.
     */
    public static final String KEY_PASSWORD_ENABLE = "app.password.enabled";

    /**
     * The keyring enable flag is boolean, while its partner complexity key holds text and is sent
     * as an integer param.
     */
    public static final String KEY_KEYRING_ENABLE = "keyring.enable";
    /**
     * This literal begins with key. rather than keyring., and all three conversions use it exactly
     * as written, so lookups must go through the constant.
     */
    public static final String KEY_KEYRING_PASSPHRASE_COMPLEXITY = "key.passphrase.complexity";

    /**
     * Both password limits are kept as NSString text and sent with ParamType.integer; nothing in
     * this class checks that the text is numeric.
     */
    public static final String KEY_PASSWORD_COMPLEXITY = "app.password.complexity";
    public static final String KEY_PASSWORD_MAX_GRACE_PERIOD = "app.password.grace.period";

    /** Maximal number of non sync cycles */
    public static final String KEY_SMC_MAX_NO_SYNC_NUMBER = "smc.max.no.sync.number";

    /** Maximal time for non sync */
    public static final String KEY_SMC_MAX_NO_SYNC_MINUTES = "smc.max.no.sync.minutes";

    public static final String KEY_SMC_PROFILE_NAME = "smc.profile.name";

    public static final String KEY_SMC_DEVICE_ID = "smc.device.id";
    public static final String KEY_SMC_URL = "smc.url";
    public static final String KEY_SMC_AUTH_TOKEN = "smc.auth.token";
    public static final String KEY_SMC_PROFILE_TIMESTAMP = "smc.profile.timestamp";

    /**
     * Credentials for one server, four strings each; like the other two credential sets, they go
     * out as string params and only when non-null.
     */
    public static final String KEY_EGNYTE_SERVER_NAME = "egnyte.url";
    public static final String KEY_EGNYTE_USER_NAME = "egnyte.user";
    public static final String KEY_EGNYTE_PASSWORD = "egnyte.password";
    public static final String KEY_EGNYTE_UPLOAD_FOLDER = "egnyte.upload.folder";

    /**
     * Same four-string layout as the set above, under the KEY_WEB_DAV_ prefix.
     */
    public static final String KEY_WEB_DAV_SERVER_NAME = "genericwebdav.url";
    public static final String KEY_WEB_DAV_USER_NAME = "genericwebdav.user";
    public static final String KEY_WEB_DAV_PASSWORD = "genericwebdav.password";
    public static final String KEY_WEB_DAV_UPLOAD_FOLDER = "genericwebdav.upload.folder";

    /**
     * The last credential set; the server, user, password and upload-folder order used here is
     * kept by the fields, by the reads in initFromDict and by the writes in both output methods.
     */
    public static final String KEY_CORP_DOC_SERVER_NAME = "corpdoc.url";
    public static final String KEY_CORP_DOC_USER_NAME = "corpdoc.user";
    public static final String KEY_CORP_DOC_PASSWORD = "corpdoc.password";
    public static final String KEY_CORP_DOC_UPLOAD_FOLDER = "corpdoc.upload.folder";

    /**
     * Flags are NSNumber so that they can go into the plist dictionary without conversion; null
     * means not set, and toDict leaves it out.
     */
    private NSNumber localStorageEnable;
    private NSNumber localStorageOffline;
    private NSNumber localStorageOpenWithEncrypted;
    private NSNumber localStorageOpenWithPlain;
    private NSNumber localStorageClipboard;

    /**
     * Each field in these groups has three accessors: a private NSNumber setter used by
     * initFromDict, a public boolean setter and a Boolean getter.
     */
    private NSNumber dropboxEnable;
    private NSNumber dropboxOffline;
    private NSNumber dropboxOpenWithEncrypted;
    private NSNumber dropboxOpenWithPlain;
    private NSNumber dropboxClipboard;

    /**
     * As with every flag group, all five of these must be set before getIOSManagedAppConfiguration
     * runs, because it unboxes their getters.
     */
    private NSNumber googleDriveEnable;
    private NSNumber googleDriveOffline;
    private NSNumber googleDriveOpenWithEncrypted;
    private NSNumber googleDriveOpenWithPlain;
    private NSNumber googleDriveClipboard;

    private NSNumber skyDriveEnable;
    private NSNumber skyDriveOffline;
    private NSNumber skyDriveOpenWithEncrypted;
    private NSNumber skyDriveOpenWithPlain;
    private NSNumber skyDriveClipboard;

    private NSNumber mediaCenterEnable;
    private NSNumber mediaCenterOffline;
    private NSNumber mediaCenterOpenWithEncrypted;
    private NSNumber mediaCenterOpenWithPlain;
    private NSNumber mediaCenterClipboard;

    private NSNumber egnyteEnable;
    private NSNumber egnyteOffline;
    private NSNumber egnyteOpenWithEncrypted;
    private NSNumber egnyteOpenWithPlain;
    private NSNumber egnyteClipboard;

    private NSNumber webDAVEnable;
    private NSNumber webDAVOffline;
    private NSNumber webDAVOpenWithEncrypted;
    private NSNumber webDAVOpenWithPlain;
    private NSNumber webDAVClipboard;

    /**
     * Last of the eight flag groups; the two single flags below follow the same three-accessor
     * pattern.
     */
    private NSNumber corpDocEnable;
    private NSNumber corpDocOffline;
    private NSNumber corpDocOpenWithEncrypted;
    private NSNumber corpDocOpenWithPlain;
    private NSNumber corpDocClipboard;

    /**
     * Read under KEY_PASSWORD_ENABLE and sent as the first param after the 40 group flags.
     */
    private NSNumber passwordEnable;

    /**
     * keyringEnable is a flag and keyringPassphraseComplexity is text, so initFromDict reads the
     * pair with two different casts.
     */
    private NSNumber keyringEnable;
    private NSString keyringPassphraseComplexity;

    /**
     * Text limits are NSString, not NSNumber, so initFromDict cannot load a plist integer stored
     * under these keys.
     */
    private NSString passwordComplexity;
    private NSString passwordMaxGracePeriod;

    /**
     * Both are held as text; getIOSManagedAppConfiguration skips smcMaxNoSyncNumber when it is
     * null but always sends smcMaxNoSyncMinutes.
     */
    private NSString smcMaxNoSyncNumber;
    private NSString smcMaxNoSyncMinutes;

    /**
     * Credential text fields; a null one is left out of both the dictionary and the param list.
     */
    private NSString egnyteServerName;
    private NSString egnyteUserName;
    private NSString egnytePassword;
    private NSString egnyteUploadFolder;

    private NSString webDAVServerName;
    private NSString webDAVUserName;
    private NSString webDAVPassword;
    private NSString webDAVUploadFolder;

    private NSString corpDocServerName;
    private NSString corpDocUserName;
    private NSString corpDocPassword;
    private NSString corpDocUploadFolder;

    /**
     * Each instance gets fixed descriptive base properties and a fresh random identity; all
     * settings fields stay null until a setter or initFromDict fills them.
     */
    public MobileEncryption() {
        this.setPayloadType(PAYLOAD_TYPE);
        this.setPayloadVersion(1);
        this.setPayloadDescription("Mobile Encryption configuration");
        // The organization is set explicitly to an empty string rather than left unset.
        this.setPayloadOrganization("");
        this.setPayloadDisplayName("Mobile Encryption configuration");
        // A random UUID in upper case, e.g. 1b4e28ba-2fa1-11d2-883f-0016d3cca427 becomes
        // 1B4E28BA-2FA1-11D2-883F-0016D3CCA427, so two instances with equal settings still differ
        // in UUID.
        final String payloadUUID = UUID.randomUUID().toString()
                .toUpperCase();
        this.setPayloadUUID(payloadUUID);
        // The identifier is the same UUID with each hyphen turned into a dot, e.g.
        // 1B4E28BA.2FA1.11D2.883F.0016D3CCA427; replaceAll reads its first argument as a regex, in
        // which a lone hyphen matches only itself.
        this.setPayloadIdentifier(payloadUUID.replaceAll("-", "."));
    }

    /**
     * Copies each known key from the dictionary, group by group. objectForKey returns null for an
     * absent key, so a missing key resets its field to null rather than keeping an earlier value.
     * Each cast picks the private NSNumber or NSString overload. A value of another plist type
     * makes its cast throw ClassCastException; the fields copied before that point then keep their
     * new values, and the later ones keep their old values.
     */
    @Override
    protected void initFromDict(final NSDictionary dict) throws Exception {
        // Casting a null lookup is legal in Java, so an absent key reaches the setter as null
        // without error.
        setLocalStorageEnable((NSNumber) dict.objectForKey(KEY_LOCAL_STORAGE_ENABLE));
        setLocalStorageOffline((NSNumber) dict.objectForKey(KEY_LOCAL_STORAGE_OFFLINE));
        setLocalStorageOpenWithEncrypted((NSNumber) dict.objectForKey(KEY_LOCAL_STORAGE_OPEN_WITH_ENCRYPTED));
        setLocalStorageOpenWithPlain((NSNumber) dict.objectForKey(KEY_LOCAL_STORAGE_OPEN_WITH_PLAIN));
        setLocalStorageClipboard((NSNumber) dict.objectForKey(KEY_LOCAL_STORAGE_CLIPBOARD));

        // objectForKey returns NSObject, and no setter takes that type; the cast is what routes
        // the value to the private NSNumber overload.
        setDropboxEnable((NSNumber) dict.objectForKey(KEY_DROPBOX_ENABLE));
        setDropboxOffline((NSNumber) dict.objectForKey(KEY_DROPBOX_OFFLINE));
        setDropboxOpenWithEncrypted((NSNumber) dict.objectForKey(KEY_DROPBOX_OPEN_WITH_ENCRYPTED));
        setDropboxOpenWithPlain((NSNumber) dict.objectForKey(KEY_DROPBOX_OPEN_WITH_PLAIN));
        setDropboxClipboard((NSNumber) dict.objectForKey(KEY_DROPBOX_CLIPBOARD));

        // The cast checks only the Java type, so any NSNumber under a flag key is accepted here
        // and interpreted later by boolValue when it is read back.
        setGoogleDriveEnable((NSNumber) dict.objectForKey(KEY_GOOGLE_DRIVE_ENABLE));
        setGoogleDriveOffline((NSNumber) dict.objectForKey(KEY_GOOGLE_DRIVE_OFFLINE));
        setGoogleDriveOpenWithEncrypted((NSNumber) dict.objectForKey(KEY_GOOGLE_DRIVE_OPEN_WITH_ENCRYPTED));
        setGoogleDriveOpenWithPlain((NSNumber) dict.objectForKey(KEY_GOOGLE_DRIVE_OPEN_WITH_PLAIN));
        setGoogleDriveClipboard((NSNumber) dict.objectForKey(KEY_GOOGLE_DRIVE_CLIPBOARD));

        setSkyDriveEnable((NSNumber) dict.objectForKey(KEY_SKY_DRIVE_ENABLE));
        setSkyDriveOffline((NSNumber) dict.objectForKey(KEY_SKY_DRIVE_OFFLINE));
        setSkyDriveOpenWithEncrypted((NSNumber) dict.objectForKey(KEY_SKY_DRIVE_OPEN_WITH_ENCRYPTED));
        setSkyDriveOpenWithPlain((NSNumber) dict.objectForKey(KEY_SKY_DRIVE_OPEN_WITH_PLAIN));
        setSkyDriveClipboard((NSNumber) dict.objectForKey(KEY_SKY_DRIVE_CLIPBOARD));

        setMediaCenterEnable((NSNumber) dict.objectForKey(KEY_MEDIA_CENTER_ENABLE));
        setMediaCenterOffline((NSNumber) dict.objectForKey(KEY_MEDIA_CENTER_OFFLINE));
        setMediaCenterOpenWithEncrypted((NSNumber) dict.objectForKey(KEY_MEDIA_CENTER_OPEN_WITH_ENCRYPTED));
        setMediaCenterOpenWithPlain((NSNumber) dict.objectForKey(KEY_MEDIA_CENTER_OPEN_WITH_PLAIN));
        setMediaCenterClipboard((NSNumber) dict.objectForKey(KEY_MEDIA_CENTER_CLIPBOARD));

        // The flags of this group are read before, and independently of, the credential keys that
        // share its prefix further down.
        setEgnyteEnable((NSNumber) dict.objectForKey(KEY_EGNYTE_ENABLE));
        setEgnyteOffline((NSNumber) dict.objectForKey(KEY_EGNYTE_OFFLINE));
        setEgnyteOpenWithEncrypted((NSNumber) dict.objectForKey(KEY_EGNYTE_OPEN_WITH_ENCRYPTED));
        setEgnyteOpenWithPlain((NSNumber) dict.objectForKey(KEY_EGNYTE_OPEN_WITH_PLAIN));
        setEgnyteClipboard((NSNumber) dict.objectForKey(KEY_EGNYTE_CLIPBOARD));

        setWebDAVEnable((NSNumber) dict.objectForKey(KEY_WEB_DAV_ENABLE));
        setWebDAVOffline((NSNumber) dict.objectForKey(KEY_WEB_DAV_OFFLINE));
        setWebDAVOpenWithEncrypted((NSNumber) dict.objectForKey(KEY_WEB_DAV_OPEN_WITH_ENCRYPTED));
        setWebDAVOpenWithPlain((NSNumber) dict.objectForKey(KEY_WEB_DAV_OPEN_WITH_PLAIN));
        setWebDAVClipboard((NSNumber) dict.objectForKey(KEY_WEB_DAV_CLIPBOARD));

        // Each key is looked up on its own, so the order of these groups does not affect which
        // values are stored.
        setCorpDocEnable((NSNumber) dict.objectForKey(KEY_CORP_DOC_ENABLE));
        setCorpDocOffline((NSNumber) dict.objectForKey(KEY_CORP_DOC_OFFLINE));
        setCorpDocOpenWithEncrypted((NSNumber) dict.objectForKey(KEY_CORP_DOC_OPEN_WITH_ENCRYPTED));
        setCorpDocOpenWithPlain((NSNumber) dict.objectForKey(KEY_CORP_DOC_OPEN_WITH_PLAIN));
        setCorpDocClipboard((NSNumber) dict.objectForKey(KEY_CORP_DOC_CLIPBOARD));

        // The password flag goes through the same NSNumber path as the group flags.
        setPasswordEnable((NSNumber) dict.objectForKey(KEY_PASSWORD_ENABLE));

        // The keyring pair needs two casts, NSNumber for the flag and NSString for the complexity,
        // so a number stored under the complexity key fails here.
        setKeyringEnable((NSNumber) dict.objectForKey(KEY_KEYRING_ENABLE));
        setKeyringPassphraseComplexity((NSString) dict.objectForKey(KEY_KEYRING_PASSPHRASE_COMPLEXITY));

        // Password limits must arrive as strings; a plist integer under either key throws in the
        // cast.
        setPasswordComplexity((NSString) dict.objectForKey(KEY_PASSWORD_COMPLEXITY));
        setPasswordMaxGracePeriod((NSString) dict.objectForKey(KEY_PASSWORD_MAX_GRACE_PERIOD));

        // The same string-only rule holds for both sync limits.
        setSmcMaxNoSyncNumber((NSString) dict.objectForKey(KEY_SMC_MAX_NO_SYNC_NUMBER));
        setSmcMaxNoSyncMinutes((NSString) dict.objectForKey(KEY_SMC_MAX_NO_SYNC_MINUTES));

        // All four credential keys of each set are read as NSString, and a missing one clears its
        // field.
        setEgnyteServerName((NSString) dict.objectForKey(KEY_EGNYTE_SERVER_NAME));
        setEgnyteUserName((NSString) dict.objectForKey(KEY_EGNYTE_USER_NAME));
        setEgnytePassword((NSString) dict.objectForKey(KEY_EGNYTE_PASSWORD));
        setEgnyteUploadFolder((NSString) dict.objectForKey(KEY_EGNYTE_UPLOAD_FOLDER));

        setWebDAVServerName((NSString) dict.objectForKey(KEY_WEB_DAV_SERVER_NAME));
        setWebDAVUserName((NSString) dict.objectForKey(KEY_WEB_DAV_USER_NAME));
        setWebDAVPassword((NSString) dict.objectForKey(KEY_WEB_DAV_PASSWORD));
        setWebDAVUploadFolder((NSString) dict.objectForKey(KEY_WEB_DAV_UPLOAD_FOLDER));

        setCorpDocServerName((NSString) dict.objectForKey(KEY_CORP_DOC_SERVER_NAME));
        setCorpDocUserName((NSString) dict.objectForKey(KEY_CORP_DOC_USER_NAME));
        setCorpDocPassword((NSString) dict.objectForKey(KEY_CORP_DOC_PASSWORD));
        setCorpDocUploadFolder((NSString) dict.objectForKey(KEY_CORP_DOC_UPLOAD_FOLDER));
    }

    /**
     * Reports PAYLOAD_TYPE, the same value the constructor stores with setPayloadType.
     */
    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    /**
     * Builds a new dictionary on each call: the parent's base properties first, then every
     * non-null setting under its KEY_ name. A null field is left out entirely rather than written
     * as an empty value, so a payload loaded by initFromDict and written again keeps absent keys
     * absent. Example: on a new instance where only setDropboxEnable(true) was called, the result
     * holds the base properties plus dropbox.enable mapped to a true NSNumber.
     */
    @Override
    protected NSDictionary toDict() {
        final NSDictionary dict = new NSDictionary();
        // Lets the parent add its base properties before any setting key is put.
        appendBasicPropsToDict(dict);

        // Each check below keeps an unset field out of the dictionary; removing one would pass a
        // null value to put.
        if (localStorageEnable != null) {
            dict.put(KEY_LOCAL_STORAGE_ENABLE, localStorageEnable);
        }
        if (localStorageOffline != null) {
            dict.put(KEY_LOCAL_STORAGE_OFFLINE, localStorageOffline);
        }
        if (localStorageOpenWithEncrypted != null) {
            dict.put(KEY_LOCAL_STORAGE_OPEN_WITH_ENCRYPTED, localStorageOpenWithEncrypted);
        }
        if (localStorageOpenWithPlain != null) {
            dict.put(KEY_LOCAL_STORAGE_OPEN_WITH_PLAIN, localStorageOpenWithPlain);
        }
        if (localStorageClipboard != null) {
            dict.put(KEY_LOCAL_STORAGE_CLIPBOARD, localStorageClipboard);
        }

        // Each key stands alone, so the order of these puts does not change which values end up
        // stored.
        if (dropboxEnable != null) {
            dict.put(KEY_DROPBOX_ENABLE, dropboxEnable);
        }
        if (dropboxOffline != null) {
            dict.put(KEY_DROPBOX_OFFLINE, dropboxOffline);
        }
        if (dropboxOpenWithEncrypted != null) {
            dict.put(KEY_DROPBOX_OPEN_WITH_ENCRYPTED, dropboxOpenWithEncrypted);
        }
        if (dropboxOpenWithPlain != null) {
            dict.put(KEY_DROPBOX_OPEN_WITH_PLAIN, dropboxOpenWithPlain);
        }
        if (dropboxClipboard != null) {
            dict.put(KEY_DROPBOX_CLIPBOARD, dropboxClipboard);
        }

        if (googleDriveEnable != null) {
            dict.put(KEY_GOOGLE_DRIVE_ENABLE, googleDriveEnable);
        }
        if (googleDriveOffline != null) {
            dict.put(KEY_GOOGLE_DRIVE_OFFLINE, googleDriveOffline);
        }
        if (googleDriveOpenWithEncrypted != null) {
            dict.put(KEY_GOOGLE_DRIVE_OPEN_WITH_ENCRYPTED, googleDriveOpenWithEncrypted);
        }
        if (googleDriveOpenWithPlain != null) {
            dict.put(KEY_GOOGLE_DRIVE_OPEN_WITH_PLAIN, googleDriveOpenWithPlain);
        }
        if (googleDriveClipboard != null) {
            dict.put(KEY_GOOGLE_DRIVE_CLIPBOARD, googleDriveClipboard);
        }

        if (skyDriveEnable != null) {
            dict.put(KEY_SKY_DRIVE_ENABLE, skyDriveEnable);
        }
        if (skyDriveOffline != null) {
            dict.put(KEY_SKY_DRIVE_OFFLINE, skyDriveOffline);
        }
        if (skyDriveOpenWithEncrypted != null) {
            dict.put(KEY_SKY_DRIVE_OPEN_WITH_ENCRYPTED, skyDriveOpenWithEncrypted);
        }
        if (skyDriveOpenWithPlain != null) {
            dict.put(KEY_SKY_DRIVE_OPEN_WITH_PLAIN, skyDriveOpenWithPlain);
        }
        if (skyDriveClipboard != null) {
            dict.put(KEY_SKY_DRIVE_CLIPBOARD, skyDriveClipboard);
        }

        if (mediaCenterEnable != null) {
            dict.put(KEY_MEDIA_CENTER_ENABLE, mediaCenterEnable);
        }
        if (mediaCenterOffline != null) {
            dict.put(KEY_MEDIA_CENTER_OFFLINE, mediaCenterOffline);
        }
        if (mediaCenterOpenWithEncrypted != null) {
            dict.put(KEY_MEDIA_CENTER_OPEN_WITH_ENCRYPTED, mediaCenterOpenWithEncrypted);
        }
        if (mediaCenterOpenWithPlain != null) {
            dict.put(KEY_MEDIA_CENTER_OPEN_WITH_PLAIN, mediaCenterOpenWithPlain);
        }
        if (mediaCenterClipboard != null) {
            dict.put(KEY_MEDIA_CENTER_CLIPBOARD, mediaCenterClipboard);
        }

        // Only the five flags of this group are written here; its credential strings come later
        // with the other text settings.
        if (egnyteEnable != null) {
            dict.put(KEY_EGNYTE_ENABLE, egnyteEnable);
        }
        if (egnyteOffline != null) {
            dict.put(KEY_EGNYTE_OFFLINE, egnyteOffline);
        }
        if (egnyteOpenWithEncrypted != null) {
            dict.put(KEY_EGNYTE_OPEN_WITH_ENCRYPTED, egnyteOpenWithEncrypted);
        }
        if (egnyteOpenWithPlain != null) {
            dict.put(KEY_EGNYTE_OPEN_WITH_PLAIN, egnyteOpenWithPlain);
        }
        if (egnyteClipboard != null) {
            dict.put(KEY_EGNYTE_CLIPBOARD, egnyteClipboard);
        }

        if (webDAVEnable != null) {
            dict.put(KEY_WEB_DAV_ENABLE, webDAVEnable);
        }
        if (webDAVOffline != null) {
            dict.put(KEY_WEB_DAV_OFFLINE, webDAVOffline);
        }
        if (webDAVOpenWithEncrypted != null) {
            dict.put(KEY_WEB_DAV_OPEN_WITH_ENCRYPTED, webDAVOpenWithEncrypted);
        }
        if (webDAVOpenWithPlain != null) {
            dict.put(KEY_WEB_DAV_OPEN_WITH_PLAIN, webDAVOpenWithPlain);
        }
        if (webDAVClipboard != null) {
            dict.put(KEY_WEB_DAV_CLIPBOARD, webDAVClipboard);
        }

        if (corpDocEnable != null) {
            dict.put(KEY_CORP_DOC_ENABLE, corpDocEnable);
        }
        if (corpDocOffline != null) {
            dict.put(KEY_CORP_DOC_OFFLINE, corpDocOffline);
        }
        if (corpDocOpenWithEncrypted != null) {
            dict.put(KEY_CORP_DOC_OPEN_WITH_ENCRYPTED, corpDocOpenWithEncrypted);
        }
        if (corpDocOpenWithPlain != null) {
            dict.put(KEY_CORP_DOC_OPEN_WITH_PLAIN, corpDocOpenWithPlain);
        }
        if (corpDocClipboard != null) {
            dict.put(KEY_CORP_DOC_CLIPBOARD, corpDocClipboard);
        }

        // The single flags and text settings follow the groups under the same skip-when-null rule.
        if (passwordEnable != null) {
            dict.put(KEY_PASSWORD_ENABLE, passwordEnable);
        }

        if (keyringEnable != null) {
            dict.put(KEY_KEYRING_ENABLE, keyringEnable);
        }
        // The complexity text is put as the stored NSString itself, with no conversion to a
        // number.
        if (keyringPassphraseComplexity != null) {
            dict.put(KEY_KEYRING_PASSPHRASE_COMPLEXITY, keyringPassphraseComplexity);
        }

        if (passwordComplexity != null) {
            dict.put(KEY_PASSWORD_COMPLEXITY, passwordComplexity);
        }

        if (passwordMaxGracePeriod != null) {
            dict.put(KEY_PASSWORD_MAX_GRACE_PERIOD, passwordMaxGracePeriod);
        }

        // Both sync limits are written only when set here, whereas getIOSManagedAppConfiguration
        // always sends the minutes limit.
        if (smcMaxNoSyncNumber != null) {
            dict.put(KEY_SMC_MAX_NO_SYNC_NUMBER, smcMaxNoSyncNumber);
        }

        if (smcMaxNoSyncMinutes != null) {
            dict.put(KEY_SMC_MAX_NO_SYNC_MINUTES, smcMaxNoSyncMinutes);
        }

        // Credential strings are put exactly as stored whenever they are set.
        if (egnyteServerName != null) {
            dict.put(KEY_EGNYTE_SERVER_NAME, egnyteServerName);
        }
        if (egnyteUserName != null) {
            dict.put(KEY_EGNYTE_USER_NAME, egnyteUserName);
        }
        if (egnytePassword != null) {
            dict.put(KEY_EGNYTE_PASSWORD, egnytePassword);
        }
        if (egnyteUploadFolder != null) {
            dict.put(KEY_EGNYTE_UPLOAD_FOLDER, egnyteUploadFolder);
        }

        if (webDAVServerName != null) {
            dict.put(KEY_WEB_DAV_SERVER_NAME, webDAVServerName);
        }
        if (webDAVUserName != null) {
            dict.put(KEY_WEB_DAV_USER_NAME, webDAVUserName);
        }
        if (webDAVPassword != null) {
            dict.put(KEY_WEB_DAV_PASSWORD, webDAVPassword);
        }
        if (webDAVUploadFolder != null) {
            dict.put(KEY_WEB_DAV_UPLOAD_FOLDER, webDAVUploadFolder);
        }

        if (corpDocServerName != null) {
            dict.put(KEY_CORP_DOC_SERVER_NAME, corpDocServerName);
        }
        if (corpDocUserName != null) {
            dict.put(KEY_CORP_DOC_USER_NAME, corpDocUserName);
        }
        if (corpDocPassword != null) {
            dict.put(KEY_CORP_DOC_PASSWORD, corpDocPassword);
        }
        if (corpDocUploadFolder != null) {
            dict.put(KEY_CORP_DOC_UPLOAD_FOLDER, corpDocUploadFolder);
        }

        return dict;
    }

    /**
     * Flattens the settings into params in a fixed order: the 42 boolean flags, then the keyring
     * complexity, then the password and sync limits, then up to twelve credential strings. Each
     * flag getter is unboxed by Boolean.toString, so all 42 flags must be set first; otherwise a
     * NullPointerException ends the call before any result is returned. The keyring complexity and
     * sync-minutes params are added without a null check, and the other text params only when
     * non-null, so the list gains between 44 and 59 params. Example: dropboxEnable true gives key
     * dropbox.enable, type bool, value true.
     */
    public IOSManagedAppConfiguration getIOSManagedAppConfiguration() {
        // Each call starts from a new configuration object and appends to the list its getParams
        // returns.
        IOSManagedAppConfiguration appConfiguration = new IOSManagedAppConfiguration();

        // Each param receives a type, a value and a key before it is added; the three setters do
        // not depend on one another.
        IOSManagedAppConfigurationParam localStorageEnableParam = new IOSManagedAppConfigurationParam();
        localStorageEnableParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        // Boolean.toString takes a primitive, so the Boolean from getLocalStorageEnable is unboxed
        // here: true gives "true", false gives "false", and null throws NullPointerException.
        localStorageEnableParam.setParamValue(Boolean.toString(getLocalStorageEnable()));
        localStorageEnableParam.setParamKey(KEY_LOCAL_STORAGE_ENABLE);
        appConfiguration.getParams().add(localStorageEnableParam);

        IOSManagedAppConfigurationParam localStorageOfflineParam = new IOSManagedAppConfigurationParam();
        localStorageOfflineParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        localStorageOfflineParam.setParamValue(Boolean.toString(getLocalStorageOffline()));
        localStorageOfflineParam.setParamKey(KEY_LOCAL_STORAGE_OFFLINE);
        appConfiguration.getParams().add(localStorageOfflineParam);

        IOSManagedAppConfigurationParam localStorageOpenWithEncryptedParam = new IOSManagedAppConfigurationParam();
        localStorageOpenWithEncryptedParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        localStorageOpenWithEncryptedParam.setParamValue(Boolean.toString(getLocalStorageOpenWithEncrypted()));
        localStorageOpenWithEncryptedParam.setParamKey(KEY_LOCAL_STORAGE_OPEN_WITH_ENCRYPTED);
        appConfiguration.getParams().add(localStorageOpenWithEncryptedParam);

        IOSManagedAppConfigurationParam localStorageOpenWithPlainParam = new IOSManagedAppConfigurationParam();
        localStorageOpenWithPlainParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        localStorageOpenWithPlainParam.setParamValue(Boolean.toString(getLocalStorageOpenWithPlain()));
        localStorageOpenWithPlainParam.setParamKey(KEY_LOCAL_STORAGE_OPEN_WITH_PLAIN);
        appConfiguration.getParams().add(localStorageOpenWithPlainParam);

        IOSManagedAppConfigurationParam localStorageClipboardParam = new IOSManagedAppConfigurationParam();
        localStorageClipboardParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        localStorageClipboardParam.setParamValue(Boolean.toString(getLocalStorageClipboard()));
        localStorageClipboardParam.setParamKey(KEY_LOCAL_STORAGE_CLIPBOARD);
        appConfiguration.getParams().add(localStorageClipboardParam);

        // Every flag uses the same five lines and changes only the getter and the KEY_ constant; a
        // new flag needs all five.
        IOSManagedAppConfigurationParam dropboxEnableParam = new IOSManagedAppConfigurationParam();
        dropboxEnableParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        dropboxEnableParam.setParamValue(Boolean.toString(getDropboxEnable()));
        dropboxEnableParam.setParamKey(KEY_DROPBOX_ENABLE);
        appConfiguration.getParams().add(dropboxEnableParam);

        IOSManagedAppConfigurationParam dropboxOfflineParam = new IOSManagedAppConfigurationParam();
        dropboxOfflineParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        dropboxOfflineParam.setParamValue(Boolean.toString(getDropboxOffline()));
        dropboxOfflineParam.setParamKey(KEY_DROPBOX_OFFLINE);
        appConfiguration.getParams().add(dropboxOfflineParam);

        IOSManagedAppConfigurationParam dropboxOpenWithEncryptedParam = new IOSManagedAppConfigurationParam();
        dropboxOpenWithEncryptedParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        dropboxOpenWithEncryptedParam.setParamValue(Boolean.toString(getDropboxOpenWithEncrypted()));
        dropboxOpenWithEncryptedParam.setParamKey(KEY_DROPBOX_OPEN_WITH_ENCRYPTED);
        appConfiguration.getParams().add(dropboxOpenWithEncryptedParam);

        IOSManagedAppConfigurationParam dropboxOpenWithPlainParam = new IOSManagedAppConfigurationParam();
        dropboxOpenWithPlainParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        dropboxOpenWithPlainParam.setParamValue(Boolean.toString(getDropboxOpenWithPlain()));
        dropboxOpenWithPlainParam.setParamKey(KEY_DROPBOX_OPEN_WITH_PLAIN);
        appConfiguration.getParams().add(dropboxOpenWithPlainParam);

        IOSManagedAppConfigurationParam dropboxClipboardParam = new IOSManagedAppConfigurationParam();
        dropboxClipboardParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        dropboxClipboardParam.setParamValue(Boolean.toString(getDropboxClipboard()));
        dropboxClipboardParam.setParamKey(KEY_DROPBOX_CLIPBOARD);
        appConfiguration.getParams().add(dropboxClipboardParam);

        IOSManagedAppConfigurationParam googleDriveEnableParam = new IOSManagedAppConfigurationParam();
        googleDriveEnableParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        googleDriveEnableParam.setParamValue(Boolean.toString(getGoogleDriveEnable()));
        googleDriveEnableParam.setParamKey(KEY_GOOGLE_DRIVE_ENABLE);
        appConfiguration.getParams().add(googleDriveEnableParam);

        IOSManagedAppConfigurationParam googleDriveOfflineParam = new IOSManagedAppConfigurationParam();
        googleDriveOfflineParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        googleDriveOfflineParam.setParamValue(Boolean.toString(getGoogleDriveOffline()));
        googleDriveOfflineParam.setParamKey(KEY_GOOGLE_DRIVE_OFFLINE);
        appConfiguration.getParams().add(googleDriveOfflineParam);

        // The variable name leaves out Open, but the getter and key are the open-with-encrypted
        // ones.
        IOSManagedAppConfigurationParam googleDriveWithEncryptedParam = new IOSManagedAppConfigurationParam();
        googleDriveWithEncryptedParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        googleDriveWithEncryptedParam.setParamValue(Boolean.toString(getGoogleDriveOpenWithEncrypted()));
        googleDriveWithEncryptedParam.setParamKey(KEY_GOOGLE_DRIVE_OPEN_WITH_ENCRYPTED);
        appConfiguration.getParams().add(googleDriveWithEncryptedParam);

        IOSManagedAppConfigurationParam googleDriveWithPlainParam = new IOSManagedAppConfigurationParam();
        googleDriveWithPlainParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        googleDriveWithPlainParam.setParamValue(Boolean.toString(getGoogleDriveOpenWithPlain()));
        googleDriveWithPlainParam.setParamKey(KEY_GOOGLE_DRIVE_OPEN_WITH_PLAIN);
        appConfiguration.getParams().add(googleDriveWithPlainParam);

        IOSManagedAppConfigurationParam googleDriveClipboardParam = new IOSManagedAppConfigurationParam();
        googleDriveClipboardParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        googleDriveClipboardParam.setParamValue(Boolean.toString(getGoogleDriveClipboard()));
        googleDriveClipboardParam.setParamKey(KEY_GOOGLE_DRIVE_CLIPBOARD);
        appConfiguration.getParams().add(googleDriveClipboardParam);

        IOSManagedAppConfigurationParam skyDriveEnableParam = new IOSManagedAppConfigurationParam();
        skyDriveEnableParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        skyDriveEnableParam.setParamValue(Boolean.toString(getSkyDriveEnable()));
        skyDriveEnableParam.setParamKey(KEY_SKY_DRIVE_ENABLE);
        appConfiguration.getParams().add(skyDriveEnableParam);

        IOSManagedAppConfigurationParam skyDriveOfflineParam = new IOSManagedAppConfigurationParam();
        skyDriveOfflineParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        skyDriveOfflineParam.setParamValue(Boolean.toString(getSkyDriveOffline()));
        skyDriveOfflineParam.setParamKey(KEY_SKY_DRIVE_OFFLINE);
        appConfiguration.getParams().add(skyDriveOfflineParam);

        IOSManagedAppConfigurationParam skyDriveWithEncryptedParam = new IOSManagedAppConfigurationParam();
        skyDriveWithEncryptedParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        skyDriveWithEncryptedParam.setParamValue(Boolean.toString(getSkyDriveOpenWithEncrypted()));
        skyDriveWithEncryptedParam.setParamKey(KEY_SKY_DRIVE_OPEN_WITH_ENCRYPTED);
        appConfiguration.getParams().add(skyDriveWithEncryptedParam);

        IOSManagedAppConfigurationParam skyDriveWithPlainParam = new IOSManagedAppConfigurationParam();
        skyDriveWithPlainParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        skyDriveWithPlainParam.setParamValue(Boolean.toString(getSkyDriveOpenWithPlain()));
        skyDriveWithPlainParam.setParamKey(KEY_SKY_DRIVE_OPEN_WITH_PLAIN);
        appConfiguration.getParams().add(skyDriveWithPlainParam);

        IOSManagedAppConfigurationParam skyDriveClipboardParam = new IOSManagedAppConfigurationParam();
        skyDriveClipboardParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        skyDriveClipboardParam.setParamValue(Boolean.toString(getSkyDriveClipboard()));
        skyDriveClipboardParam.setParamKey(KEY_SKY_DRIVE_CLIPBOARD);
        appConfiguration.getParams().add(skyDriveClipboardParam);

        // Same bool pattern for the KEY_MEDIA_CENTER_ flags; their values likewise come out as the
        // strings true or false.
        IOSManagedAppConfigurationParam mediaCenterEnableParam = new IOSManagedAppConfigurationParam();
        mediaCenterEnableParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        mediaCenterEnableParam.setParamValue(Boolean.toString(getMediaCenterEnable()));
        mediaCenterEnableParam.setParamKey(KEY_MEDIA_CENTER_ENABLE);
        appConfiguration.getParams().add(mediaCenterEnableParam);

        IOSManagedAppConfigurationParam mediaCenterOfflineParam = new IOSManagedAppConfigurationParam();
        mediaCenterOfflineParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        mediaCenterOfflineParam.setParamValue(Boolean.toString(getMediaCenterOffline()));
        mediaCenterOfflineParam.setParamKey(KEY_MEDIA_CENTER_OFFLINE);
        appConfiguration.getParams().add(mediaCenterOfflineParam);

        IOSManagedAppConfigurationParam mediaCenterWithEncryptedParam = new IOSManagedAppConfigurationParam();
        mediaCenterWithEncryptedParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        mediaCenterWithEncryptedParam.setParamValue(Boolean.toString(getMediaCenterOpenWithEncrypted()));
        mediaCenterWithEncryptedParam.setParamKey(KEY_MEDIA_CENTER_OPEN_WITH_ENCRYPTED);
        appConfiguration.getParams().add(mediaCenterWithEncryptedParam);

        IOSManagedAppConfigurationParam mediaCenterWithPlainParam = new IOSManagedAppConfigurationParam();
        mediaCenterWithPlainParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        mediaCenterWithPlainParam.setParamValue(Boolean.toString(getMediaCenterOpenWithPlain()));
        mediaCenterWithPlainParam.setParamKey(KEY_MEDIA_CENTER_OPEN_WITH_PLAIN);
        appConfiguration.getParams().add(mediaCenterWithPlainParam);

        IOSManagedAppConfigurationParam mediaCenterClipboardParam = new IOSManagedAppConfigurationParam();
        mediaCenterClipboardParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        mediaCenterClipboardParam.setParamValue(Boolean.toString(getMediaCenterClipboard()));
        mediaCenterClipboardParam.setParamKey(KEY_MEDIA_CENTER_CLIPBOARD);
        appConfiguration.getParams().add(mediaCenterClipboardParam);

        IOSManagedAppConfigurationParam egnyteEnableParam = new IOSManagedAppConfigurationParam();
        egnyteEnableParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        egnyteEnableParam.setParamValue(Boolean.toString(getEgnyteEnable()));
        egnyteEnableParam.setParamKey(KEY_EGNYTE_ENABLE);
        appConfiguration.getParams().add(egnyteEnableParam);

        IOSManagedAppConfigurationParam egnyteOfflineParam = new IOSManagedAppConfigurationParam();
        egnyteOfflineParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        egnyteOfflineParam.setParamValue(Boolean.toString(getEgnyteOffline()));
        egnyteOfflineParam.setParamKey(KEY_EGNYTE_OFFLINE);
        appConfiguration.getParams().add(egnyteOfflineParam);

        IOSManagedAppConfigurationParam egnyteWithEncryptedParam = new IOSManagedAppConfigurationParam();
        egnyteWithEncryptedParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        egnyteWithEncryptedParam.setParamValue(Boolean.toString(getEgnyteOpenWithEncrypted()));
        egnyteWithEncryptedParam.setParamKey(KEY_EGNYTE_OPEN_WITH_ENCRYPTED);
        appConfiguration.getParams().add(egnyteWithEncryptedParam);

        IOSManagedAppConfigurationParam egnyteWithPlainParam = new IOSManagedAppConfigurationParam();
        egnyteWithPlainParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        egnyteWithPlainParam.setParamValue(Boolean.toString(getEgnyteOpenWithPlain()));
        egnyteWithPlainParam.setParamKey(KEY_EGNYTE_OPEN_WITH_PLAIN);
        appConfiguration.getParams().add(egnyteWithPlainParam);

        IOSManagedAppConfigurationParam egnyteClipboardParam = new IOSManagedAppConfigurationParam();
        egnyteClipboardParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        egnyteClipboardParam.setParamValue(Boolean.toString(getEgnyteClipboard()));
        egnyteClipboardParam.setParamKey(KEY_EGNYTE_CLIPBOARD);
        appConfiguration.getParams().add(egnyteClipboardParam);

        // The KEY_WEB_DAV_ flags are sent here, while the credentials that share their prefix are
        // sent near the end, only if set.
        IOSManagedAppConfigurationParam webDAVEnableParam = new IOSManagedAppConfigurationParam();
        webDAVEnableParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        webDAVEnableParam.setParamValue(Boolean.toString(getWebDAVEnable()));
        webDAVEnableParam.setParamKey(KEY_WEB_DAV_ENABLE);
        appConfiguration.getParams().add(webDAVEnableParam);

        IOSManagedAppConfigurationParam webDAVOfflineParam = new IOSManagedAppConfigurationParam();
        webDAVOfflineParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        webDAVOfflineParam.setParamValue(Boolean.toString(getWebDAVOffline()));
        webDAVOfflineParam.setParamKey(KEY_WEB_DAV_OFFLINE);
        appConfiguration.getParams().add(webDAVOfflineParam);

        IOSManagedAppConfigurationParam webDAVWithEncryptedParam = new IOSManagedAppConfigurationParam();
        webDAVWithEncryptedParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        webDAVWithEncryptedParam.setParamValue(Boolean.toString(getWebDAVOpenWithEncrypted()));
        webDAVWithEncryptedParam.setParamKey(KEY_WEB_DAV_OPEN_WITH_ENCRYPTED);
        appConfiguration.getParams().add(webDAVWithEncryptedParam);

        IOSManagedAppConfigurationParam webDAVWithPlainParam = new IOSManagedAppConfigurationParam();
        webDAVWithPlainParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        webDAVWithPlainParam.setParamValue(Boolean.toString(getWebDAVOpenWithPlain()));
        webDAVWithPlainParam.setParamKey(KEY_WEB_DAV_OPEN_WITH_PLAIN);
        appConfiguration.getParams().add(webDAVWithPlainParam);

        IOSManagedAppConfigurationParam webDAVClipboardParam = new IOSManagedAppConfigurationParam();
        webDAVClipboardParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        webDAVClipboardParam.setParamValue(Boolean.toString(getWebDAVClipboard()));
        webDAVClipboardParam.setParamKey(KEY_WEB_DAV_CLIPBOARD);
        appConfiguration.getParams().add(webDAVClipboardParam);

        IOSManagedAppConfigurationParam corpDocEnableParam = new IOSManagedAppConfigurationParam();
        corpDocEnableParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        corpDocEnableParam.setParamValue(Boolean.toString(getCorpDocEnable()));
        corpDocEnableParam.setParamKey(KEY_CORP_DOC_ENABLE);
        appConfiguration.getParams().add(corpDocEnableParam);

        IOSManagedAppConfigurationParam corpDocOfflineParam = new IOSManagedAppConfigurationParam();
        corpDocOfflineParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        corpDocOfflineParam.setParamValue(Boolean.toString(getCorpDocOffline()));
        corpDocOfflineParam.setParamKey(KEY_CORP_DOC_OFFLINE);
        appConfiguration.getParams().add(corpDocOfflineParam);

        IOSManagedAppConfigurationParam corpDocWithEncryptedParam = new IOSManagedAppConfigurationParam();
        corpDocWithEncryptedParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        corpDocWithEncryptedParam.setParamValue(Boolean.toString(getCorpDocOpenWithEncrypted()));
        corpDocWithEncryptedParam.setParamKey(KEY_CORP_DOC_OPEN_WITH_ENCRYPTED);
        appConfiguration.getParams().add(corpDocWithEncryptedParam);

        IOSManagedAppConfigurationParam corpDocWithPlainParam = new IOSManagedAppConfigurationParam();
        corpDocWithPlainParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        corpDocWithPlainParam.setParamValue(Boolean.toString(getCorpDocOpenWithPlain()));
        corpDocWithPlainParam.setParamKey(KEY_CORP_DOC_OPEN_WITH_PLAIN);
        appConfiguration.getParams().add(corpDocWithPlainParam);

        IOSManagedAppConfigurationParam corpDocClipboardParam = new IOSManagedAppConfigurationParam();
        corpDocClipboardParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        corpDocClipboardParam.setParamValue(Boolean.toString(getCorpDocClipboard()));
        corpDocClipboardParam.setParamKey(KEY_CORP_DOC_CLIPBOARD);
        appConfiguration.getParams().add(corpDocClipboardParam);

        // The password flag is sent as bool like the group flags and likewise has to be set
        // beforehand.
        IOSManagedAppConfigurationParam passwordEnableParam = new IOSManagedAppConfigurationParam();
        passwordEnableParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        passwordEnableParam.setParamValue(Boolean.toString(getPasswordEnable()));
        passwordEnableParam.setParamKey(KEY_PASSWORD_ENABLE);
        appConfiguration.getParams().add(passwordEnableParam);

        // Last of the 42 unboxed flags; every param after this one carries text rather than a
        // converted Boolean.
        IOSManagedAppConfigurationParam keyringEnableParam = new IOSManagedAppConfigurationParam();
        keyringEnableParam.setType(IOSManagedAppConfigurationParam.ParamType.bool);
        keyringEnableParam.setParamValue(Boolean.toString(getKeyringEnable()));
        keyringEnableParam.setParamKey(KEY_KEYRING_ENABLE);
        appConfiguration.getParams().add(keyringEnableParam);

        // Unlike the text params that follow, this one is added with no null check, so it is
        // always present, and its value is whatever getKeyringPassphraseComplexity returns, null
        // included.
        IOSManagedAppConfigurationParam keyringPassphraseComplexityParam = new IOSManagedAppConfigurationParam();
        // The type says integer, but the value is the stored text, passed on without parsing; a
        // stored 3 arrives as the string 3.
        keyringPassphraseComplexityParam.setType(IOSManagedAppConfigurationParam.ParamType.integer);
        keyringPassphraseComplexityParam.setParamValue(getKeyringPassphraseComplexity());
        keyringPassphraseComplexityParam.setParamKey(KEY_KEYRING_PASSPHRASE_COMPLEXITY);
        appConfiguration.getParams().add(keyringPassphraseComplexityParam);

        // Skipped when unset, so a payload without this key leaves it out of the app configuration
        // entirely.
        if (getPasswordComplexity() != null) {
            IOSManagedAppConfigurationParam passwordComplexityParam = new IOSManagedAppConfigurationParam();
            passwordComplexityParam.setType(IOSManagedAppConfigurationParam.ParamType.integer);
            passwordComplexityParam.setParamValue(getPasswordComplexity());
            passwordComplexityParam.setParamKey(KEY_PASSWORD_COMPLEXITY);
            appConfiguration.getParams().add(passwordComplexityParam);
        }

        if (getPasswordMaxGracePeriod() != null) {
            IOSManagedAppConfigurationParam passwordMaxGracePeriodParam = new IOSManagedAppConfigurationParam();
            passwordMaxGracePeriodParam.setType(IOSManagedAppConfigurationParam.ParamType.integer);
            passwordMaxGracePeriodParam.setParamValue(getPasswordMaxGracePeriod());
            passwordMaxGracePeriodParam.setParamKey(KEY_PASSWORD_MAX_GRACE_PERIOD);
            appConfiguration.getParams().add(passwordMaxGracePeriodParam);
        }

        // Only the count limit is guarded; the minutes limit below is added regardless.
        if (getSmcMaxNoSyncNumber() != null) {
            IOSManagedAppConfigurationParam smcMaxNoSyncNumberParam = new IOSManagedAppConfigurationParam();
            smcMaxNoSyncNumberParam.setType(IOSManagedAppConfigurationParam.ParamType.integer);
            smcMaxNoSyncNumberParam.setParamValue(getSmcMaxNoSyncNumber());
            smcMaxNoSyncNumberParam.setParamKey(KEY_SMC_MAX_NO_SYNC_NUMBER);
            appConfiguration.getParams().add(smcMaxNoSyncNumberParam);
        }

        // Always added, like the keyring complexity; when no value is set, setParamValue receives
        // null.
        IOSManagedAppConfigurationParam smcMaxNoSyncMinutesParam = new IOSManagedAppConfigurationParam();
        smcMaxNoSyncMinutesParam.setType(IOSManagedAppConfigurationParam.ParamType.integer);
        smcMaxNoSyncMinutesParam.setParamValue(getSmcMaxNoSyncMinutes());
        smcMaxNoSyncMinutesParam.setParamKey(KEY_SMC_MAX_NO_SYNC_MINUTES);
        appConfiguration.getParams().add(smcMaxNoSyncMinutesParam);

        // Credential text goes out as ParamType.string, and each param is present only when its
        // getter returns non-null.
        if (getEgnyteServerName() != null) {
            IOSManagedAppConfigurationParam egnyteServerNameParam = new IOSManagedAppConfigurationParam();
            egnyteServerNameParam.setType(IOSManagedAppConfigurationParam.ParamType.string);
            egnyteServerNameParam.setParamValue(getEgnyteServerName());
            egnyteServerNameParam.setParamKey(KEY_EGNYTE_SERVER_NAME);
            appConfiguration.getParams().add(egnyteServerNameParam);
        }

        if (getEgnyteUserName() != null) {
            IOSManagedAppConfigurationParam egnyteUserNameParam = new IOSManagedAppConfigurationParam();
            egnyteUserNameParam.setType(IOSManagedAppConfigurationParam.ParamType.string);
            egnyteUserNameParam.setParamValue(getEgnyteUserName());
            egnyteUserNameParam.setParamKey(KEY_EGNYTE_USER_NAME);
            appConfiguration.getParams().add(egnyteUserNameParam);
        }

        if (getEgnytePassword() != null) {
            IOSManagedAppConfigurationParam egnytePasswordParam = new IOSManagedAppConfigurationParam();
            egnytePasswordParam.setType(IOSManagedAppConfigurationParam.ParamType.string);
            egnytePasswordParam.setParamValue(getEgnytePassword());
            egnytePasswordParam.setParamKey(KEY_EGNYTE_PASSWORD);
            appConfiguration.getParams().add(egnytePasswordParam);
        }

        if (getEgnyteUploadFolder() != null) {
            IOSManagedAppConfigurationParam egnyteUploadFolderParam = new IOSManagedAppConfigurationParam();
            egnyteUploadFolderParam.setType(IOSManagedAppConfigurationParam.ParamType.string);
            egnyteUploadFolderParam.setParamValue(getEgnyteUploadFolder());
            egnyteUploadFolderParam.setParamKey(KEY_EGNYTE_UPLOAD_FOLDER);
            appConfiguration.getParams().add(egnyteUploadFolderParam);
        }

        // Same guarded string pattern for the second credential set.
        if (getWebDAVServerName() != null) {
            IOSManagedAppConfigurationParam webDAVServerNameParam = new IOSManagedAppConfigurationParam();
            webDAVServerNameParam.setType(IOSManagedAppConfigurationParam.ParamType.string);
            webDAVServerNameParam.setParamValue(getWebDAVServerName());
            webDAVServerNameParam.setParamKey(KEY_WEB_DAV_SERVER_NAME);
            appConfiguration.getParams().add(webDAVServerNameParam);
        }

        if (getWebDAVUserName() != null) {
            IOSManagedAppConfigurationParam webDAVUserNameParam = new IOSManagedAppConfigurationParam();
            webDAVUserNameParam.setType(IOSManagedAppConfigurationParam.ParamType.string);
            webDAVUserNameParam.setParamValue(getWebDAVUserName());
            webDAVUserNameParam.setParamKey(KEY_WEB_DAV_USER_NAME);
            appConfiguration.getParams().add(webDAVUserNameParam);
        }

        if (getWebDAVPassword() != null) {
            IOSManagedAppConfigurationParam webDAVPasswordParam = new IOSManagedAppConfigurationParam();
            webDAVPasswordParam.setType(IOSManagedAppConfigurationParam.ParamType.string);
            webDAVPasswordParam.setParamValue(getWebDAVPassword());
            webDAVPasswordParam.setParamKey(KEY_WEB_DAV_PASSWORD);
            appConfiguration.getParams().add(webDAVPasswordParam);
        }

        if (getWebDAVUploadFolder() != null) {
            IOSManagedAppConfigurationParam webDAVUploadFolderParam = new IOSManagedAppConfigurationParam();
            webDAVUploadFolderParam.setType(IOSManagedAppConfigurationParam.ParamType.string);
            webDAVUploadFolderParam.setParamValue(getWebDAVUploadFolder());
            webDAVUploadFolderParam.setParamKey(KEY_WEB_DAV_UPLOAD_FOLDER);
            appConfiguration.getParams().add(webDAVUploadFolderParam);
        }

        // The third credential set closes the list, and each of its four params is added only when
        // its getter returns non-null.
        if (getCorpDocServerName() != null) {
            IOSManagedAppConfigurationParam corpDocServerNameParam = new IOSManagedAppConfigurationParam();
            corpDocServerNameParam.setType(IOSManagedAppConfigurationParam.ParamType.string);
            corpDocServerNameParam.setParamValue(getCorpDocServerName());
            corpDocServerNameParam.setParamKey(KEY_CORP_DOC_SERVER_NAME);
            appConfiguration.getParams().add(corpDocServerNameParam);
        }

        if (getCorpDocUserName() != null) {
            IOSManagedAppConfigurationParam corpDocUserNameParam = new IOSManagedAppConfigurationParam();
            corpDocUserNameParam.setType(IOSManagedAppConfigurationParam.ParamType.string);
            corpDocUserNameParam.setParamValue(getCorpDocUserName());
            corpDocUserNameParam.setParamKey(KEY_CORP_DOC_USER_NAME);
            appConfiguration.getParams().add(corpDocUserNameParam);
        }

        if (getCorpDocPassword() != null) {
            IOSManagedAppConfigurationParam corpDocPasswordParam = new IOSManagedAppConfigurationParam();
            corpDocPasswordParam.setType(IOSManagedAppConfigurationParam.ParamType.string);
            corpDocPasswordParam.setParamValue(getCorpDocPassword());
            corpDocPasswordParam.setParamKey(KEY_CORP_DOC_PASSWORD);
            appConfiguration.getParams().add(corpDocPasswordParam);
        }

        if (getCorpDocUploadFolder() != null) {
            IOSManagedAppConfigurationParam corpDocUploadFolderParam = new IOSManagedAppConfigurationParam();
            corpDocUploadFolderParam.setType(IOSManagedAppConfigurationParam.ParamType.string);
            corpDocUploadFolderParam.setParamValue(getCorpDocUploadFolder());
            corpDocUploadFolderParam.setParamKey(KEY_CORP_DOC_UPLOAD_FOLDER);
            appConfiguration.getParams().add(corpDocUploadFolderParam);
        }

        return appConfiguration;
    }


    /**
     * Private overload used only by initFromDict; it stores the plist object as given, null
     * included, which is the only way a flag can return to unset.
     */
    private void setKeyringEnable(NSNumber keyringEnable) {
        this.keyringEnable = keyringEnable;
    }

    /**
     * A primitive argument cannot be null, so this overload always leaves the field set.
     */
    public void setKeyringEnable(boolean keyringEnable) {
        this.keyringEnable = new NSNumber(keyringEnable);
    }

    /**
     * Returns null, not false, when unset; getIOSManagedAppConfiguration unboxes this result and
     * so needs it set.
     */
    public Boolean getKeyringEnable() {
        if (keyringEnable != null) {
            return keyringEnable.boolValue();
        }
        return null;
    }

    /**
     * The plist path used by initFromDict; a null lookup clears the field.
     */
    private void setKeyringPassphraseComplexity(NSString keyringPassphraseComplexity) {
        this.keyringPassphraseComplexity = keyringPassphraseComplexity;
    }

    /**
     * Null clears the field so that toDict omits the key; any other text is wrapped in a new
     * NSString.
     */
    public void setKeyringPassphraseComplexity(String keyringPassphraseComplexity) {
        if (keyringPassphraseComplexity == null) {
            this.keyringPassphraseComplexity = null;
        } else {
            this.keyringPassphraseComplexity = new NSString(keyringPassphraseComplexity);
        }
    }

    /**
     * Reads the text back through NSString.toString, or returns null when unset; that null reaches
     * setParamValue unguarded.
     */
    public String getKeyringPassphraseComplexity() {
        if (keyringPassphraseComplexity != null) {
            return keyringPassphraseComplexity.toString();
        }
        return null;
    }

    /**
     * Called from initFromDict with the raw lookup result, which is null when the key is absent.
     */
    private void setPasswordEnable(NSNumber passwordEnable) {
        this.passwordEnable = passwordEnable;
    }

    /**
     * Replaces the field with a new NSNumber each time rather than changing the old object.
     */
    public void setPasswordEnable(boolean passwordEnable) {
        this.passwordEnable = new NSNumber(passwordEnable);
    }

    /**
     * Example: after setPasswordEnable(false) this returns FALSE, toDict writes
     * app.password.enabled, and the app configuration gets the value "false".
     */
    public Boolean getPasswordEnable() {
        if (passwordEnable != null) {
            return passwordEnable.boolValue();
        }
        return null;
    }

    /**
     * Stores the NSString cast in initFromDict unchanged, so the text is kept exactly as the
     * dictionary held it.
     */
    private void setPasswordComplexity(NSString passwordComplexity) {
        this.passwordComplexity = passwordComplexity;
    }

    /**
     * The text is not checked or trimmed here, although getIOSManagedAppConfiguration labels it as
     * an integer.
     */
    public void setPasswordComplexity(String passwordComplexity) {
        if (passwordComplexity == null) {
            this.passwordComplexity = null;
        } else {
            this.passwordComplexity = new NSString(passwordComplexity);
        }
    }

    /**
     * The null from this getter is what makes getIOSManagedAppConfiguration skip the password
     * complexity param.
     */
    public String getPasswordComplexity() {
        if (passwordComplexity != null) {
            return passwordComplexity.toString();
        }
        return null;
    }

    /**
     * Private, so outside callers can set this limit only as a String.
     */
    private void setPasswordMaxGracePeriod(NSString passwordMaxGracePeriod) {
        this.passwordMaxGracePeriod = passwordMaxGracePeriod;
    }

    /**
     * Null clears the limit; otherwise the text is wrapped as given, for example "5" stays "5".
     */
    public void setPasswordMaxGracePeriod(String passwordMaxGracePeriod) {
        if (passwordMaxGracePeriod == null) {
            this.passwordMaxGracePeriod = null;
        } else {
            this.passwordMaxGracePeriod = new NSString(passwordMaxGracePeriod);
        }
    }

    /**
     * A null result here drops KEY_PASSWORD_MAX_GRACE_PERIOD from both toDict and the app
     * configuration.
     */
    public String getPasswordMaxGracePeriod() {
        if (passwordMaxGracePeriod != null) {
            return passwordMaxGracePeriod.toString();
        }
        return null;
    }

    /**
     * Receives the NSString from initFromDict, or null when the key was absent.
     */
    private void setSmcMaxNoSyncNumber(NSString smcMaxNoSyncNumber) {
        this.smcMaxNoSyncNumber = smcMaxNoSyncNumber;
    }

    /**
     * The count is stored as text; no range or numeric check happens here.
     */
    public void setSmcMaxNoSyncNumber(String smcMaxNoSyncNumber) {
        if (smcMaxNoSyncNumber == null) {
            this.smcMaxNoSyncNumber = null;
        } else {
            this.smcMaxNoSyncNumber = new NSString(smcMaxNoSyncNumber);
        }
    }

    /**
     * A null result makes getIOSManagedAppConfiguration skip this param, unlike the minutes limit.
     */
    public String getSmcMaxNoSyncNumber() {
        if (smcMaxNoSyncNumber != null) {
            return smcMaxNoSyncNumber.toString();
        }
        return null;
    }

    /**
     * Receives the NSString from initFromDict; an absent key leaves this null.
     */
    private void setSmcMaxNoSyncMinutes(NSString smcMaxNoSyncMinutes) {
        this.smcMaxNoSyncMinutes = smcMaxNoSyncMinutes;
    }

    /**
     * Passing null clears the field, which removes the key from toDict but still yields an
     * always-added param with a null value.
     */
    public void setSmcMaxNoSyncMinutes(String smcMaxNoSyncMinutes) {
        if (smcMaxNoSyncMinutes == null) {
            this.smcMaxNoSyncMinutes = null;
        } else {
            this.smcMaxNoSyncMinutes = new NSString(smcMaxNoSyncMinutes);
        }
    }

    /**
     * Its result goes to setParamValue without a null check in getIOSManagedAppConfiguration.
     */
    public String getSmcMaxNoSyncMinutes() {
        if (smcMaxNoSyncMinutes != null) {
            return smcMaxNoSyncMinutes.toString();
        }
        return null;
    }

    /**
     * The first credential reader target in initFromDict; the stored object is kept as it was
     * cast.
     */
    private void setEgnyteServerName(NSString egnyteServerName) {
        this.egnyteServerName = egnyteServerName;
    }

    /**
     * Null clears the server name; other text, such as a host name, is wrapped as it is.
     */
    public void setEgnyteServerName(String egnyteServerName) {
        if (egnyteServerName == null) {
            this.egnyteServerName = null;
        } else {
            this.egnyteServerName = new NSString(egnyteServerName);
        }
    }

    /**
     * Decides whether the KEY_EGNYTE_SERVER_NAME param is added: it is skipped when this returns
     * null.
     */
    public String getEgnyteServerName() {
        if (egnyteServerName != null) {
            return egnyteServerName.toString();
        }
        return null;
    }

    /**
     * Used only by initFromDict; stores null when the user key is absent.
     */
    private void setEgnyteUserName(NSString egnyteUserName) {
        this.egnyteUserName = egnyteUserName;
    }

    public void setEgnyteUserName(String egnyteUserName) {
        if (egnyteUserName == null) {
            this.egnyteUserName = null;
        } else {
            this.egnyteUserName = new NSString(egnyteUserName);
        }
    }

    /**
     * A null result keeps the user name out of both outputs.
     */
    public String getEgnyteUserName() {
        if (egnyteUserName != null) {
            return egnyteUserName.toString();
        }
        return null;
    }

    /**
     * Stores the cast NSString as given; there is no other processing of the value in this class.
     */
    private void setEgnytePassword(NSString egnytePassword) {
        this.egnytePassword = egnytePassword;
    }

    /**
     * Null removes the password from later output; other text is wrapped without change.
     */
    public void setEgnytePassword(String egnytePassword) {
        if (egnytePassword == null) {
            this.egnytePassword = null;
        } else {
            this.egnytePassword = new NSString(egnytePassword);
        }
    }

    /**
     * The returned text goes unchanged into a string param when non-null.
     */
    public String getEgnytePassword() {
        if (egnytePassword != null) {
            return egnytePassword.toString();
        }
        return null;
    }

    /**
     * Set from initFromDict; an absent key clears any folder set earlier.
     */
    private void setEgnyteUploadFolder(NSString egnyteUploadFolder) {
        this.egnyteUploadFolder = egnyteUploadFolder;
    }

    public void setEgnyteUploadFolder(String egnyteUploadFolder) {
        if (egnyteUploadFolder == null) {
            this.egnyteUploadFolder = null;
        } else {
            this.egnyteUploadFolder = new NSString(egnyteUploadFolder);
        }
    }

    /**
     * Last field of this credential set; a null result skips its param.
     */
    public String getEgnyteUploadFolder() {
        if (egnyteUploadFolder != null) {
            return egnyteUploadFolder.toString();
        }
        return null;
    }

    /**
     * Receives the cast value in initFromDict, which is null when the key is missing.
     */
    private void setCorpDocServerName(NSString corpDocServerName) {
        this.corpDocServerName = corpDocServerName;
    }

    /**
     * Null clears it; otherwise a new NSString holds the given text.
     */
    public void setCorpDocServerName(String corpDocServerName) {
        if (corpDocServerName == null) {
            this.corpDocServerName = null;
        } else {
            this.corpDocServerName = new NSString(corpDocServerName);
        }
    }

    /**
     * Checked before the KEY_CORP_DOC_SERVER_NAME param is built, so a null result means no param.
     */
    public String getCorpDocServerName() {
        if (corpDocServerName != null) {
            return corpDocServerName.toString();
        }
        return null;
    }

    /**
     * Private plist setter, reachable only through initFromDict.
     */
    private void setCorpDocUserName(NSString corpDocUserName) {
        this.corpDocUserName = corpDocUserName;
    }

    public void setCorpDocUserName(String corpDocUserName) {
        if (corpDocUserName == null) {
            this.corpDocUserName = null;
        } else {
            this.corpDocUserName = new NSString(corpDocUserName);
        }
    }

    /**
     * A null result leaves KEY_CORP_DOC_USER_NAME out of both the dictionary and the params.
     */
    public String getCorpDocUserName() {
        if (corpDocUserName != null) {
            return corpDocUserName.toString();
        }
        return null;
    }

    /**
     * Stores the cast object from initFromDict, null included.
     */
    private void setCorpDocPassword(NSString corpDocPassword) {
        this.corpDocPassword = corpDocPassword;
    }

    public void setCorpDocPassword(String corpDocPassword) {
        if (corpDocPassword == null) {
            this.corpDocPassword = null;
        } else {
            this.corpDocPassword = new NSString(corpDocPassword);
        }
    }

    /**
     * A non-null result is passed on unchanged as a string param.
     */
    public String getCorpDocPassword() {
        if (corpDocPassword != null) {
            return corpDocPassword.toString();
        }
        return null;
    }

    /**
     * An absent upload-folder key in the source dictionary resets this field through here.
     */
    private void setCorpDocUploadFolder(NSString corpDocUploadFolder) {
        this.corpDocUploadFolder = corpDocUploadFolder;
    }

    public void setCorpDocUploadFolder(String corpDocUploadFolder) {
        if (corpDocUploadFolder == null) {
            this.corpDocUploadFolder = null;
        } else {
            this.corpDocUploadFolder = new NSString(corpDocUploadFolder);
        }
    }

    /**
     * A null result skips the last param that getIOSManagedAppConfiguration can add.
     */
    public String getCorpDocUploadFolder() {
        if (corpDocUploadFolder != null) {
            return corpDocUploadFolder.toString();
        }
        return null;
    }

    /**
     * Set from initFromDict; a null lookup clears the server name.
     */
    private void setWebDAVServerName(NSString webDAVServerName) {
        this.webDAVServerName = webDAVServerName;
    }

    public void setWebDAVServerName(String webDAVServerName) {
        if (webDAVServerName == null) {
            this.webDAVServerName = null;
        } else {
            this.webDAVServerName = new NSString(webDAVServerName);
        }
    }

    /**
     * The guard for the KEY_WEB_DAV_SERVER_NAME param: null means the param is left out.
     */
    public String getWebDAVServerName() {
        if (webDAVServerName != null) {
            return webDAVServerName.toString();
        }
        return null;
    }

    /**
     * Used by initFromDict alone; stores the value as cast.
     */
    private void setWebDAVUserName(NSString webDAVUserName) {
        this.webDAVUserName = webDAVUserName;
    }

    public void setWebDAVUserName(String webDAVUserName) {
        if (webDAVUserName == null) {
            this.webDAVUserName = null;
        } else {
            this.webDAVUserName = new NSString(webDAVUserName);
        }
    }

    /**
     * Returns the user text, or null so that both outputs omit it.
     */
    public String getWebDAVUserName() {
        if (webDAVUserName != null) {
            return webDAVUserName.toString();
        }
        return null;
    }

    /**
     * Private, so outside code sets this only through the String overload below.
     */
    private void setWebDAVPassword(NSString webDAVPassword) {
        this.webDAVPassword = webDAVPassword;
    }

    public void setWebDAVPassword(String webDAVPassword) {
        if (webDAVPassword == null) {
            this.webDAVPassword = null;
        } else {
            this.webDAVPassword = new NSString(webDAVPassword);
        }
    }

    /**
     * A non-null result is sent unchanged as a string param.
     */
    public String getWebDAVPassword() {
        if (webDAVPassword != null) {
            return webDAVPassword.toString();
        }
        return null;
    }

    /**
     * Reset to null by initFromDict when the folder key is absent.
     */
    private void setWebDAVUploadFolder(NSString webDAVUploadFolder) {
        this.webDAVUploadFolder = webDAVUploadFolder;
    }

    public void setWebDAVUploadFolder(String webDAVUploadFolder) {
        if (webDAVUploadFolder == null) {
            this.webDAVUploadFolder = null;
        } else {
            this.webDAVUploadFolder = new NSString(webDAVUploadFolder);
        }
    }

    /**
     * The null check on this result decides whether KEY_WEB_DAV_UPLOAD_FOLDER is added.
     */
    public String getWebDAVUploadFolder() {
        if (webDAVUploadFolder != null) {
            return webDAVUploadFolder.toString();
        }
        return null;
    }

    /**
     * The first flag setter that initFromDict calls for the KEY_DROPBOX_ group; it stores the
     * lookup result unchanged.
     */
    private void setDropboxEnable(NSNumber dropboxEnable) {
        this.dropboxEnable = dropboxEnable;
    }

    /**
     * Wraps the primitive, so this flag can no longer be null afterwards.
     */
    public void setDropboxEnable(boolean dropboxEnable) {
        this.dropboxEnable = new NSNumber(dropboxEnable);
    }

    /**
     * A null here makes getIOSManagedAppConfiguration throw when it unboxes the value for
     * KEY_DROPBOX_ENABLE.
     */
    public Boolean getDropboxEnable() {
        if (dropboxEnable != null) {
            return dropboxEnable.boolValue();
        }
        return null;
    }

    /**
     * An absent offline key in the source dictionary makes this store null.
     */
    private void setDropboxOffline(NSNumber dropboxOffline) {
        this.dropboxOffline = dropboxOffline;
    }

    public void setDropboxOffline(boolean dropboxOffline) {
        this.dropboxOffline = new NSNumber(dropboxOffline);
    }

    /**
     * Returns the wrapped value through boolValue, or null when nothing has been set.
     */
    public Boolean getDropboxOffline() {
        if (dropboxOffline != null) {
            return dropboxOffline.boolValue();
        }
        return null;
    }

    /**
     * Stores the NSNumber cast in initFromDict, null included.
     */
    private void setDropboxOpenWithEncrypted(NSNumber dropboxOpenWithEncrypted) {
        this.dropboxOpenWithEncrypted = dropboxOpenWithEncrypted;
    }

    public void setDropboxOpenWithEncrypted(boolean dropboxOpenWithEncrypted) {
        this.dropboxOpenWithEncrypted = new NSNumber(dropboxOpenWithEncrypted);
    }

    /**
     * Unboxed in getIOSManagedAppConfiguration, so this must return non-null there.
     */
    public Boolean getDropboxOpenWithEncrypted() {
        if (dropboxOpenWithEncrypted != null) {
            return dropboxOpenWithEncrypted.boolValue();
        }
        return null;
    }

    /**
     * Only initFromDict calls this overload.
     */
    private void setDropboxOpenWithPlain(NSNumber dropboxOpenWithPlain) {
        this.dropboxOpenWithPlain = dropboxOpenWithPlain;
    }

    public void setDropboxOpenWithPlain(boolean dropboxOpenWithPlain) {
        this.dropboxOpenWithPlain = new NSNumber(dropboxOpenWithPlain);
    }

    /**
     * Returns null until a value is loaded or set, never a default.
     */
    public Boolean getDropboxOpenWithPlain() {
        if (dropboxOpenWithPlain != null) {
            return dropboxOpenWithPlain.boolValue();
        }
        return null;
    }

    /**
     * Receives the clipboard flag straight from the dictionary lookup.
     */
    private void setDropboxClipboard(NSNumber dropboxClipboard) {
        this.dropboxClipboard = dropboxClipboard;
    }

    public void setDropboxClipboard(boolean dropboxClipboard) {
        this.dropboxClipboard = new NSNumber(dropboxClipboard);
    }

    /**
     * Last flag of its group; it is unboxed like the other four when params are built.
     */
    public Boolean getDropboxClipboard() {
        if (dropboxClipboard != null) {
            return dropboxClipboard.boolValue();
        }
        return null;
    }

    /**
     * Stores the value read under the itunes-prefixed key, even though the field is named local
     * storage.
     */
    private void setLocalStorageEnable(NSNumber localStorageEnable) {
        this.localStorageEnable = localStorageEnable;
    }

    /**
     * Replaces any previous value with a new non-null NSNumber.
     */
    public void setLocalStorageEnable(boolean localStorageEnable) {
        this.localStorageEnable = new NSNumber(localStorageEnable);
    }

    /**
     * The first getter that getIOSManagedAppConfiguration unboxes, so a null here stops the call
     * before any param is added.
     */
    public Boolean getLocalStorageEnable() {
        if (localStorageEnable != null) {
            return localStorageEnable.boolValue();
        }
        return null;
    }

    /**
     * A null from an absent key is stored as is.
     */
    private void setLocalStorageOffline(NSNumber localStorageOffline) {
        this.localStorageOffline = localStorageOffline;
    }

    public void setLocalStorageOffline(boolean localStorageOffline) {
        this.localStorageOffline = new NSNumber(localStorageOffline);
    }

    /**
     * Returns null when unset, so callers must check it before unboxing.
     */
    public Boolean getLocalStorageOffline() {
        if (localStorageOffline != null) {
            return localStorageOffline.boolValue();
        }
        return null;
    }

    /**
     * Private plist path; initFromDict is its only caller.
     */
    private void setLocalStorageOpenWithEncrypted(NSNumber localStorageOpenWithEncrypted) {
        this.localStorageOpenWithEncrypted = localStorageOpenWithEncrypted;
    }

    public void setLocalStorageOpenWithEncrypted(boolean localStorageOpenWithEncrypted) {
        this.localStorageOpenWithEncrypted = new NSNumber(localStorageOpenWithEncrypted);
    }

    /**
     * Example: when the key was absent on load, this returns null, and toDict omits
     * itunes.open.with.encrypted.
     */
    public Boolean getLocalStorageOpenWithEncrypted() {
        if (localStorageOpenWithEncrypted != null) {
            return localStorageOpenWithEncrypted.boolValue();
        }
        return null;
    }

    /**
     * Stores the lookup result without conversion.
     */
    private void setLocalStorageOpenWithPlain(NSNumber localStorageOpenWithPlain) {
        this.localStorageOpenWithPlain = localStorageOpenWithPlain;
    }

    public void setLocalStorageOpenWithPlain(boolean localStorageOpenWithPlain) {
        this.localStorageOpenWithPlain = new NSNumber(localStorageOpenWithPlain);
    }

    /**
     * A null result is skipped by toDict but unboxed by getIOSManagedAppConfiguration.
     */
    public Boolean getLocalStorageOpenWithPlain() {
        if (localStorageOpenWithPlain != null) {
            return localStorageOpenWithPlain.boolValue();
        }
        return null;
    }

    /**
     * Loaded from KEY_LOCAL_STORAGE_CLIPBOARD; null when that key is absent.
     */
    private void setLocalStorageClipboard(NSNumber localStorageClipboard) {
        this.localStorageClipboard = localStorageClipboard;
    }

    public void setLocalStorageClipboard(boolean localStorageClipboard) {
        this.localStorageClipboard = new NSNumber(localStorageClipboard);
    }

    /**
     * Unboxed to the string true or false when params are built, so it must be set by then.
     */
    public Boolean getLocalStorageClipboard() {
        if (localStorageClipboard != null) {
            return localStorageClipboard.boolValue();
        }
        return null;
    }

    /**
     * The initFromDict target for KEY_GOOGLE_DRIVE_ENABLE.
     */
    private void setGoogleDriveEnable(NSNumber googleDriveEnable) {
        this.googleDriveEnable = googleDriveEnable;
    }

    /**
     * After this call the flag is always set, so it is written by toDict and safe to unbox.
     */
    public void setGoogleDriveEnable(boolean googleDriveEnable) {
        this.googleDriveEnable = new NSNumber(googleDriveEnable);
    }

    /**
     * Returns null, not false, for a flag that was never set.
     */
    public Boolean getGoogleDriveEnable() {
        if (googleDriveEnable != null) {
            return googleDriveEnable.boolValue();
        }
        return null;
    }

    /**
     * An absent key clears this through initFromDict.
     */
    private void setGoogleDriveOffline(NSNumber googleDriveOffline) {
        this.googleDriveOffline = googleDriveOffline;
    }

    public void setGoogleDriveOffline(boolean googleDriveOffline) {
        this.googleDriveOffline = new NSNumber(googleDriveOffline);
    }

    /**
     * Its value goes through Boolean.toString, which needs it non-null.
     */
    public Boolean getGoogleDriveOffline() {
        if (googleDriveOffline != null) {
            return googleDriveOffline.boolValue();
        }
        return null;
    }

    /**
     * Private; outside code uses the boolean overload below.
     */
    private void setGoogleDriveOpenWithEncrypted(NSNumber googleDriveOpenWithEncrypted) {
        this.googleDriveOpenWithEncrypted = googleDriveOpenWithEncrypted;
    }

    public void setGoogleDriveOpenWithEncrypted(boolean googleDriveOpenWithEncrypted) {
        this.googleDriveOpenWithEncrypted = new NSNumber(googleDriveOpenWithEncrypted);
    }

    /**
     * Read into the param that uses the variable named googleDriveWithEncryptedParam.
     */
    public Boolean getGoogleDriveOpenWithEncrypted() {
        if (googleDriveOpenWithEncrypted != null) {
            return googleDriveOpenWithEncrypted.boolValue();
        }
        return null;
    }

    /**
     * Stores the cast NSNumber, or null.
     */
    private void setGoogleDriveOpenWithPlain(NSNumber googleDriveOpenWithPlain) {
        this.googleDriveOpenWithPlain = googleDriveOpenWithPlain;
    }

    public void setGoogleDriveOpenWithPlain(boolean googleDriveOpenWithPlain) {
        this.googleDriveOpenWithPlain = new NSNumber(googleDriveOpenWithPlain);
    }

    /**
     * A null result is left out by toDict but throws when unboxed for the params.
     */
    public Boolean getGoogleDriveOpenWithPlain() {
        if (googleDriveOpenWithPlain != null) {
            return googleDriveOpenWithPlain.boolValue();
        }
        return null;
    }

    /**
     * Set only from the dictionary lookup in initFromDict.
     */
    private void setGoogleDriveClipboard(NSNumber googleDriveClipboard) {
        this.googleDriveClipboard = googleDriveClipboard;
    }

    public void setGoogleDriveClipboard(boolean googleDriveClipboard) {
        this.googleDriveClipboard = new NSNumber(googleDriveClipboard);
    }

    /**
     * Example: setGoogleDriveClipboard(true) makes this return TRUE and the param value "true".
     */
    public Boolean getGoogleDriveClipboard() {
        if (googleDriveClipboard != null) {
            return googleDriveClipboard.boolValue();
        }
        return null;
    }

    /**
     * The initFromDict target for KEY_SKY_DRIVE_ENABLE; null when absent.
     */
    private void setSkyDriveEnable(NSNumber skyDriveEnable) {
        this.skyDriveEnable = skyDriveEnable;
    }

    /**
     * A new NSNumber replaces whatever object the field held before.
     */
    public void setSkyDriveEnable(boolean skyDriveEnable) {
        this.skyDriveEnable = new NSNumber(skyDriveEnable);
    }

    /**
     * Returns null until set, and getIOSManagedAppConfiguration relies on it being set.
     */
    public Boolean getSkyDriveEnable() {
        if (skyDriveEnable != null) {
            return skyDriveEnable.boolValue();
        }
        return null;
    }

    /**
     * Stores the plist value unchanged, null included.
     */
    private void setSkyDriveOffline(NSNumber skyDriveOffline) {
        this.skyDriveOffline = skyDriveOffline;
    }

    public void setSkyDriveOffline(boolean skyDriveOffline) {
        this.skyDriveOffline = new NSNumber(skyDriveOffline);
    }

    /**
     * Unboxed when the offline param is built.
     */
    public Boolean getSkyDriveOffline() {
        if (skyDriveOffline != null) {
            return skyDriveOffline.boolValue();
        }
        return null;
    }

    /**
     * Called only by initFromDict.
     */
    private void setSkyDriveOpenWithEncrypted(NSNumber skyDriveOpenWithEncrypted) {
        this.skyDriveOpenWithEncrypted = skyDriveOpenWithEncrypted;
    }

    public void setSkyDriveOpenWithEncrypted(boolean skyDriveOpenWithEncrypted) {
        this.skyDriveOpenWithEncrypted = new NSNumber(skyDriveOpenWithEncrypted);
    }

    /**
     * A null result makes the skyDriveWithEncryptedParam step throw when it unboxes.
     */
    public Boolean getSkyDriveOpenWithEncrypted() {
        if (skyDriveOpenWithEncrypted != null) {
            return skyDriveOpenWithEncrypted.boolValue();
        }
        return null;
    }

    /**
     * A null lookup resets the flag to unset.
     */
    private void setSkyDriveOpenWithPlain(NSNumber skyDriveOpenWithPlain) {
        this.skyDriveOpenWithPlain = skyDriveOpenWithPlain;
    }

    public void setSkyDriveOpenWithPlain(boolean skyDriveOpenWithPlain) {
        this.skyDriveOpenWithPlain = new NSNumber(skyDriveOpenWithPlain);
    }

    /**
     * Returns the stored flag through boolValue, or null.
     */
    public Boolean getSkyDriveOpenWithPlain() {
        if (skyDriveOpenWithPlain != null) {
            return skyDriveOpenWithPlain.boolValue();
        }
        return null;
    }

    /**
     * Receives the clipboard flag from the dictionary.
     */
    private void setSkyDriveClipboard(NSNumber skyDriveClipboard) {
        this.skyDriveClipboard = skyDriveClipboard;
    }

    public void setSkyDriveClipboard(boolean skyDriveClipboard) {
        this.skyDriveClipboard = new NSNumber(skyDriveClipboard);
    }

    /**
     * Last of the KEY_SKY_DRIVE_ flags unboxed for the params.
     */
    public Boolean getSkyDriveClipboard() {
        if (skyDriveClipboard != null) {
            return skyDriveClipboard.boolValue();
        }
        return null;
    }

    /**
     * Stores the value found under KEY_MEDIA_CENTER_ENABLE, or null.
     */
    private void setMediaCenterEnable(NSNumber mediaCenterEnable) {
        this.mediaCenterEnable = mediaCenterEnable;
    }

    /**
     * The public path; it cannot clear the flag, since the argument is primitive.
     */
    public void setMediaCenterEnable(boolean mediaCenterEnable) {
        this.mediaCenterEnable = new NSNumber(mediaCenterEnable);
    }

    /**
     * A null result is omitted by toDict and throws when params are built.
     */
    public Boolean getMediaCenterEnable() {
        if (mediaCenterEnable != null) {
            return mediaCenterEnable.boolValue();
        }
        return null;
    }

    /**
     * Set by initFromDict alone.
     */
    private void setMediaCenterOffline(NSNumber mediaCenterOffline) {
        this.mediaCenterOffline = mediaCenterOffline;
    }

    public void setMediaCenterOffline(boolean mediaCenterOffline) {
        this.mediaCenterOffline = new NSNumber(mediaCenterOffline);
    }

    /**
     * Returns null when the offline key was never loaded or set.
     */
    public Boolean getMediaCenterOffline() {
        if (mediaCenterOffline != null) {
            return mediaCenterOffline.boolValue();
        }
        return null;
    }

    /**
     * Stores the cast value unchanged.
     */
    private void setMediaCenterOpenWithEncrypted(NSNumber mediaCenterOpenWithEncrypted) {
        this.mediaCenterOpenWithEncrypted = mediaCenterOpenWithEncrypted;
    }

    public void setMediaCenterOpenWithEncrypted(boolean mediaCenterOpenWithEncrypted) {
        this.mediaCenterOpenWithEncrypted = new NSNumber(mediaCenterOpenWithEncrypted);
    }

    /**
     * Feeds mediaCenterWithEncryptedParam, which needs a non-null value.
     */
    public Boolean getMediaCenterOpenWithEncrypted() {
        if (mediaCenterOpenWithEncrypted != null) {
            return mediaCenterOpenWithEncrypted.boolValue();
        }
        return null;
    }

    /**
     * A null from an absent key is kept.
     */
    private void setMediaCenterOpenWithPlain(NSNumber mediaCenterOpenWithPlain) {
        this.mediaCenterOpenWithPlain = mediaCenterOpenWithPlain;
    }

    public void setMediaCenterOpenWithPlain(boolean mediaCenterOpenWithPlain) {
        this.mediaCenterOpenWithPlain = new NSNumber(mediaCenterOpenWithPlain);
    }

    /**
     * Returns boolValue of the stored NSNumber, or null.
     */
    public Boolean getMediaCenterOpenWithPlain() {
        if (mediaCenterOpenWithPlain != null) {
            return mediaCenterOpenWithPlain.boolValue();
        }
        return null;
    }

    /**
     * Private, so only the dictionary load can leave this null after a public set.
     */
    private void setMediaCenterClipboard(NSNumber mediaCenterClipboard) {
        this.mediaCenterClipboard = mediaCenterClipboard;
    }

    public void setMediaCenterClipboard(boolean mediaCenterClipboard) {
        this.mediaCenterClipboard = new NSNumber(mediaCenterClipboard);
    }

    /**
     * Unboxed for KEY_MEDIA_CENTER_CLIPBOARD when params are built.
     */
    public Boolean getMediaCenterClipboard() {
        if (mediaCenterClipboard != null) {
            return mediaCenterClipboard.boolValue();
        }
        return null;
    }

    /**
     * Loaded from KEY_EGNYTE_ENABLE in initFromDict.
     */
    private void setEgnyteEnable(NSNumber egnyteEnable) {
        this.egnyteEnable = egnyteEnable;
    }

    /**
     * Wraps the primitive; the credential fields of this group are set separately and are not
     * touched here.
     */
    public void setEgnyteEnable(boolean egnyteEnable) {
        this.egnyteEnable = new NSNumber(egnyteEnable);
    }

    /**
     * Returns null when unset; a null result here stops getIOSManagedAppConfiguration.
     */
    public Boolean getEgnyteEnable() {
        if (egnyteEnable != null) {
            return egnyteEnable.boolValue();
        }
        return null;
    }

    /**
     * Stores the lookup result unchanged.
     */
    private void setEgnyteOffline(NSNumber egnyteOffline) {
        this.egnyteOffline = egnyteOffline;
    }

    public void setEgnyteOffline(boolean egnyteOffline) {
        this.egnyteOffline = new NSNumber(egnyteOffline);
    }

    /**
     * Unboxed when egnyteOfflineParam is built.
     */
    public Boolean getEgnyteOffline() {
        if (egnyteOffline != null) {
            return egnyteOffline.boolValue();
        }
        return null;
    }

    /**
     * initFromDict is the only caller of this overload.
     */
    private void setEgnyteOpenWithEncrypted(NSNumber egnyteOpenWithEncrypted) {
        this.egnyteOpenWithEncrypted = egnyteOpenWithEncrypted;
    }

    public void setEgnyteOpenWithEncrypted(boolean egnyteOpenWithEncrypted) {
        this.egnyteOpenWithEncrypted = new NSNumber(egnyteOpenWithEncrypted);
    }

    /**
     * Null until loaded or set, and it must be set before params are built.
     */
    public Boolean getEgnyteOpenWithEncrypted() {
        if (egnyteOpenWithEncrypted != null) {
            return egnyteOpenWithEncrypted.boolValue();
        }
        return null;
    }

    /**
     * A null lookup clears the flag.
     */
    private void setEgnyteOpenWithPlain(NSNumber egnyteOpenWithPlain) {
        this.egnyteOpenWithPlain = egnyteOpenWithPlain;
    }

    public void setEgnyteOpenWithPlain(boolean egnyteOpenWithPlain) {
        this.egnyteOpenWithPlain = new NSNumber(egnyteOpenWithPlain);
    }

    /**
     * Read into egnyteWithPlainParam through Boolean.toString.
     */
    public Boolean getEgnyteOpenWithPlain() {
        if (egnyteOpenWithPlain != null) {
            return egnyteOpenWithPlain.boolValue();
        }
        return null;
    }

    /**
     * Receives the clipboard flag value from the dictionary.
     */
    private void setEgnyteClipboard(NSNumber egnyteClipboard) {
        this.egnyteClipboard = egnyteClipboard;
    }

    public void setEgnyteClipboard(boolean egnyteClipboard) {
        this.egnyteClipboard = new NSNumber(egnyteClipboard);
    }

    /**
     * Last flag of this group; it is unboxed like the others.
     */
    public Boolean getEgnyteClipboard() {
        if (egnyteClipboard != null) {
            return egnyteClipboard.boolValue();
        }
        return null;
    }

    /**
     * Stores the value under KEY_WEB_DAV_ENABLE, or null if the key is absent.
     */
    private void setWebDAVEnable(NSNumber webDAVEnable) {
        this.webDAVEnable = webDAVEnable;
    }

    /**
     * Once called, toDict always writes KEY_WEB_DAV_ENABLE.
     */
    public void setWebDAVEnable(boolean webDAVEnable) {
        this.webDAVEnable = new NSNumber(webDAVEnable);
    }

    /**
     * Returns null for an unset flag rather than false.
     */
    public Boolean getWebDAVEnable() {
        if (webDAVEnable != null) {
            return webDAVEnable.boolValue();
        }
        return null;
    }

    /**
     * Set from initFromDict only.
     */
    private void setWebDAVOffline(NSNumber webDAVOffline) {
        this.webDAVOffline = webDAVOffline;
    }

    public void setWebDAVOffline(boolean webDAVOffline) {
        this.webDAVOffline = new NSNumber(webDAVOffline);
    }

    /**
     * Its result is unboxed when the offline param is built.
     */
    public Boolean getWebDAVOffline() {
        if (webDAVOffline != null) {
            return webDAVOffline.boolValue();
        }
        return null;
    }

    /**
     * Stores the cast NSNumber as given.
     */
    private void setWebDAVOpenWithEncrypted(NSNumber webDAVOpenWithEncrypted) {
        this.webDAVOpenWithEncrypted = webDAVOpenWithEncrypted;
    }

    public void setWebDAVOpenWithEncrypted(boolean webDAVOpenWithEncrypted) {
        this.webDAVOpenWithEncrypted = new NSNumber(webDAVOpenWithEncrypted);
    }

    /**
     * Feeds webDAVWithEncryptedParam and must be non-null by then.
     */
    public Boolean getWebDAVOpenWithEncrypted() {
        if (webDAVOpenWithEncrypted != null) {
            return webDAVOpenWithEncrypted.boolValue();
        }
        return null;
    }

    /**
     * A null from an absent key resets the flag.
     */
    private void setWebDAVOpenWithPlain(NSNumber webDAVOpenWithPlain) {
        this.webDAVOpenWithPlain = webDAVOpenWithPlain;
    }

    public void setWebDAVOpenWithPlain(boolean webDAVOpenWithPlain) {
        this.webDAVOpenWithPlain = new NSNumber(webDAVOpenWithPlain);
    }

    /**
     * Returns boolValue, or null when unset.
     */
    public Boolean getWebDAVOpenWithPlain() {
        if (webDAVOpenWithPlain != null) {
            return webDAVOpenWithPlain.boolValue();
        }
        return null;
    }

    /**
     * Private overload used only by initFromDict.
     */
    private void setWebDAVClipboard(NSNumber webDAVClipboard) {
        this.webDAVClipboard = webDAVClipboard;
    }

    public void setWebDAVClipboard(boolean webDAVClipboard) {
        this.webDAVClipboard = new NSNumber(webDAVClipboard);
    }

    /**
     * Unboxed for KEY_WEB_DAV_CLIPBOARD during param building.
     */
    public Boolean getWebDAVClipboard() {
        if (webDAVClipboard != null) {
            return webDAVClipboard.boolValue();
        }
        return null;
    }

    /**
     * Stores the value read under KEY_CORP_DOC_ENABLE.
     */
    private void setCorpDocEnable(NSNumber corpDocEnable) {
        this.corpDocEnable = corpDocEnable;
    }

    /**
     * Sets the flag to a new non-null NSNumber.
     */
    public void setCorpDocEnable(boolean corpDocEnable) {
        this.corpDocEnable = new NSNumber(corpDocEnable);
    }

    /**
     * A null result is skipped by toDict but breaks param building.
     */
    public Boolean getCorpDocEnable() {
        if (corpDocEnable != null) {
            return corpDocEnable.boolValue();
        }
        return null;
    }

    /**
     * initFromDict's only path into this field.
     */
    private void setCorpDocOffline(NSNumber corpDocOffline) {
        this.corpDocOffline = corpDocOffline;
    }

    public void setCorpDocOffline(boolean corpDocOffline) {
        this.corpDocOffline = new NSNumber(corpDocOffline);
    }

    /**
     * Returns null when the offline key was never provided.
     */
    public Boolean getCorpDocOffline() {
        if (corpDocOffline != null) {
            return corpDocOffline.boolValue();
        }
        return null;
    }

    /**
     * Stores the cast value, null included.
     */
    private void setCorpDocOpenWithEncrypted(NSNumber corpDocOpenWithEncrypted) {
        this.corpDocOpenWithEncrypted = corpDocOpenWithEncrypted;
    }

    public void setCorpDocOpenWithEncrypted(boolean corpDocOpenWithEncrypted) {
        this.corpDocOpenWithEncrypted = new NSNumber(corpDocOpenWithEncrypted);
    }

    /**
     * Unboxed for corpDocWithEncryptedParam.
     */
    public Boolean getCorpDocOpenWithEncrypted() {
        if (corpDocOpenWithEncrypted != null) {
            return corpDocOpenWithEncrypted.boolValue();
        }
        return null;
    }

    /**
     * A null lookup clears this flag.
     */
    private void setCorpDocOpenWithPlain(NSNumber corpDocOpenWithPlain) {
        this.corpDocOpenWithPlain = corpDocOpenWithPlain;
    }

    public void setCorpDocOpenWithPlain(boolean corpDocOpenWithPlain) {
        this.corpDocOpenWithPlain = new NSNumber(corpDocOpenWithPlain);
    }

    /**
     * Returns the stored flag, or null when it is unset.
     */
    public Boolean getCorpDocOpenWithPlain() {
        if (corpDocOpenWithPlain != null) {
            return corpDocOpenWithPlain.boolValue();
        }
        return null;
    }

    /**
     * Stores the last flag that initFromDict reads for the eight groups.
     */
    private void setCorpDocClipboard(NSNumber corpDocClipboard) {
        this.corpDocClipboard = corpDocClipboard;
    }

    public void setCorpDocClipboard(boolean corpDocClipboard) {
        this.corpDocClipboard = new NSNumber(corpDocClipboard);
    }

    /**
     * The last group flag unboxed in getIOSManagedAppConfiguration, and like the others it needs a
     * set value.
     */
    public Boolean getCorpDocClipboard() {
        if (corpDocClipboard != null) {
            return corpDocClipboard.boolValue();
        }
        return null;
    }
}
