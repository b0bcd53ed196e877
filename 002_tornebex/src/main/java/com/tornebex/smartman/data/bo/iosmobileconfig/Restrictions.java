/*
 * Models the restrictions payload of an iOS configuration profile. Each setting is held as a
 * property-list object, so a setting that was never given (null) can be told apart from one set to
 * false or zero. A profile comes in through initFromDict, which copies each known key of a parsed
 * NSDictionary into its field. It goes out through toDict, which starts from the base properties
 * that Payload appends and then adds only the fields that are not null. In between, callers change
 * settings with the public boolean, int or String setters and read them with getters that return
 * null for unset settings. The constructor fills in type, version, display name and a fresh UUID
 * and identifier, so a new instance can be written out at once.
 */
package com.tornebex.smartman.data.bo.iosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSSet;
import com.dd.plist.NSString;

import java.util.UUID;

/**
 * Extends Payload, which supplies the shared payload properties, appendBasicPropsToDict and the
 * hooks overridden below. Each setting is a key constant plus a nullable field, and the two are
 * linked only by explicit lines in initFromDict and toDict. Adding a setting therefore means
 * adding the constant, the field, a line in each of those two methods, and its accessors; missing
 * any one drops the setting silently on read or on write.
 */
@SuppressWarnings("SpellCheckingInspection")
public class Restrictions extends Payload {
    /**
     * The value the constructor passes to setPayloadType on every new instance and that
     * getSupportedPayloadType reports back to Payload, so the two always agree.
     */
    public final static String PAYLOAD_TYPE = "com.apple.applicationaccess";

    /**
     * Dictionary keys, one per setting, shared by initFromDict and toDict so reading and writing
     * use the same spelling. The string value, not the Java constant or field name, is what
     * appears in the profile. For example, the lock-screen Wi-Fi key spells WiFi, while its field
     * and accessors spell Wifi.
     */
    protected static final String KEY_ALLOWACCOUNTMODIFICATION = "allowAccountModification";
    protected static final String KEY_ALLOWAIRDROP = "allowAirDrop";
    protected static final String KEY_ALLOWADDINGGAMECENTERFRIENDS = "allowAddingGameCenterFriends";
    protected static final String KEY_ALLOWAPPCELLULARDATAMODIFICATION = "allowAppCellularDataModification";
    protected static final String KEY_ALLOWAPPINSTALLATION = "allowAppInstallation";
    protected static final String KEY_ALLOWAPPREMOVAL = "allowAppRemoval";
    protected static final String KEY_ALLOWASSISTANT = "allowAssistant";
    protected static final String KEY_ALLOWASSISTANTUSERGENERATEDCONTENT = "allowAssistantUserGeneratedContent";
    protected static final String KEY_ALLOWASSISTANTWHILELOCKED = "allowAssistantWhileLocked";
    protected static final String KEY_ALLOWBOOKSTORE = "allowBookstore";
    protected static final String KEY_ALLOWBOOKSTOREEROTICA = "allowBookstoreErotica";
    protected static final String KEY_ALLOWCAMERA = "allowCamera";
    protected static final String KEY_ALLOWCHAT = "allowChat";
    protected static final String KEY_ALLOWCLOUDBACKUP = "allowCloudBackup";
    protected static final String KEY_ALLOWCLOUDDOCUMENTSYNC = "allowCloudDocumentSync";
    protected static final String KEY_ALLOWCLOUDKEYCHAINSYNC = "allowCloudKeychainSync";
    protected static final String KEY_ALLOWDIAGNOSTICSUBMISSION = "allowDiagnosticSubmission";
    protected static final String KEY_ALLOWEXPLICITCONTENT = "allowExplicitContent";
    protected static final String KEY_ALLOWFINDMYFRIENDSMODIFICATION = "allowFindMyFriendsModification";
    protected static final String KEY_ALLOWFINGERPRINTFORUNLOCK = "allowFingerprintForUnlock";
    protected static final String KEY_ALLOWGAMECENTER = "allowGameCenter";
    protected static final String KEY_ALLOWGLOBALBACKGROUNDFETCHWHENROAMING = "allowGlobalBackgroundFetchWhenRoaming";
    protected static final String KEY_ALLOWHOSTPAIRING = "allowHostPairing";
    protected static final String KEY_ALLOWINAPPPURCHASES = "allowInAppPurchases";
    protected static final String KEY_ALLOWLOCKSCREENCONTROLCENTER = "allowLockScreenControlCenter";
    protected static final String KEY_ALLOWLOCKSCREENNOTIFICATIONSVIEW = "allowLockScreenNotificationsView";
    protected static final String KEY_ALLOWLOCKSCREENTODAYVIEW = "allowLockScreenTodayView";
    protected static final String KEY_ALLOWLOCKSCREENWIFIMODIFICATION = "allowLockScreenWiFiModification";
    protected static final String KEY_ALLOWMULTIPLAYERGAMING = "allowMultiplayerGaming";
    protected static final String KEY_ALLOWOPENFROMMANAGEDTOUNMANAGED = "allowOpenFromManagedToUnmanaged";
    protected static final String KEY_ALLOWOPENFROMUNMANAGEDTOMANAGED = "allowOpenFromUnmanagedToManaged";
    protected static final String KEY_ALLOWOTAPKIUPDATES = "allowOTAPKIUpdates";
    protected static final String KEY_ALLOWPASSBOOKWHILELOCKED = "allowPassbookWhileLocked";
    protected static final String KEY_ALLOWPHOTOSTREAM = "allowPhotoStream";
    protected static final String KEY_ALLOWSAFARI = "allowSafari";
    protected static final String KEY_ALLOWSCREENSHOT = "allowScreenShot";
    protected static final String KEY_ALLOWSHAREDSTREAM = "allowSharedStream";
    protected static final String KEY_ALLOWTEXTDEFINE = "allowTextDefine";
    protected static final String KEY_ALLOWUICONFIGURATIONPROFILEINSTALLATION = "allowUIConfigurationProfileInstallation";
    protected static final String KEY_ALLOWUNTRUSTEDTLSPROMPT = "allowUntrustedTLSPrompt";
    protected static final String KEY_ALLOWVIDEOCONFERENCING = "allowVideoConferencing";
    protected static final String KEY_ALLOWVOICEDIALING = "allowVoiceDialing";
    protected static final String KEY_ALLOWYOUTUBE = "allowYouTube";
    protected static final String KEY_ALLOWITUNES = "allowiTunes";
    /**
     * The only key whose value is a list of strings rather than a single number or string. It
     * needs the conversion blocks in initFromDict and toDict instead of a plain cast and put.
     */
    protected static final String KEY_AUTONOMOUSSINGLEAPPMODEPERMITTEDAPPIDS = "autonomousSingleAppModePermittedAppIDs";
    protected static final String KEY_FORCEASSISTANTPROFANITYFILTER = "forceAssistantProfanityFilter";
    protected static final String KEY_FORCEENCRYPTEDBACKUP = "forceEncryptedBackup";
    protected static final String KEY_FORCEITUNESSTOREPASSWORDENTRY = "forceITunesStorePasswordEntry";
    protected static final String KEY_FORCELIMITADTRACKING = "forceLimitAdTracking";
    /**
     * The only string-valued key; it is cast to NSString on read, while every other scalar key is
     * cast to NSNumber.
     */
    protected static final String KEY_RATINGREGION = "ratingRegion";
    protected static final String KEY_RATINGAPPS = "ratingApps";
    protected static final String KEY_RATINGMOVIES = "ratingMovies";
    protected static final String KEY_RATINGTVSHOWS = "ratingTVShows";
    /**
     * Carries an integer, unlike the other Safari keys, whose public setters take booleans; the
     * cookie accessors take and return int.
     */
    protected static final String KEY_SAFARIACCEPTCOOKIES = "safariAcceptCookies";
    protected static final String KEY_SAFARIALLOWAUTOFILL = "safariAllowAutoFill";
    protected static final String KEY_SAFARIALLOWJAVASCRIPT = "safariAllowJavaScript";
    protected static final String KEY_SAFARIALLOWPOPUPS = "safariAllowPopups";
    protected static final String KEY_SAFARIFORCEFRAUDWARNING = "safariForceFraudWarning";

    /**
     * Each field holds the plist value for its key, or null when the setting is unset. Null makes
     * toDict leave the key out entirely, which differs from writing false. Fields start null, and
     * only initFromDict or a setter fills them.
     */
    private NSNumber allowAccountModification;
    private NSNumber allowAirDrop;
    private NSNumber allowAddingGameCenterFriends;
    private NSNumber allowAppCellularDataModification;
    private NSNumber allowAppInstallation;
    private NSNumber allowAppRemoval;
    private NSNumber allowAssistant;
    private NSNumber allowAssistantUserGeneratedContent;
    private NSNumber allowAssistantWhileLocked;
    private NSNumber allowBookstore;
    private NSNumber allowBookstoreErotica;
    private NSNumber allowCamera;
    private NSNumber allowChat;
    private NSNumber allowCloudBackup;
    private NSNumber allowCloudDocumentSync;
    private NSNumber allowCloudKeychainSync;
    private NSNumber allowDiagnosticSubmission;
    private NSNumber allowExplicitContent;
    private NSNumber allowFindMyFriendsModification;
    private NSNumber allowFingerprintForUnlock;
    private NSNumber allowGameCenter;
    private NSNumber allowGlobalBackgroundFetchWhenRoaming;
    private NSNumber allowHostPairing;
    private NSNumber allowInAppPurchases;
    private NSNumber allowLockScreenControlCenter;
    private NSNumber allowLockScreenNotificationsView;
    private NSNumber allowLockScreenTodayView;
    /**
     * Spelled Wifi here, but the profile key comes from KEY_ALLOWLOCKSCREENWIFIMODIFICATION, whose
     * value spells WiFi; renaming this field would not change the written key.
     */
    private NSNumber allowLockScreenWifiModification;
    private NSNumber allowMultiplayerGaming;
    /**
     * This field and the next spell UnManaged with a capital M, while their key constants spell
     * Unmanaged; only the key strings reach the profile.
     */
    private NSNumber allowOpenFromManagedToUnManaged;
    private NSNumber allowOpenFromUnManagedToManaged;
    private NSNumber allowOTAPKIUpdates;
    private NSNumber allowPhotoStream;
    private NSNumber allowSharedStream;
    private NSNumber allowPassbookWhileLocked;
    private NSNumber allowSafari;
    private NSNumber allowScreenShot;
    private NSNumber allowTextDefine;
    private NSNumber allowUIConfigurationProfileInstallation;
    private NSNumber allowUntrustedTLSPrompt;
    private NSNumber allowVideoConferencing;
    private NSNumber allowVoiceDialing;
    private NSNumber allowYouTube;
    /**
     * Lower-case i after allow, matching the key value allowiTunes exactly.
     */
    private NSNumber allowiTunes;
    /**
     * Held as plain Java strings, not plist objects. initFromDict converts the incoming NSArray
     * into this form and toDict converts it back each time it runs. The setter stores the caller's
     * array itself, so later edits to that array show up in the next toDict.
     */
    private String[] autonomousSingleAppModePermittedAppIDs;
    private NSNumber forceAssistantProfanityFilter;
    private NSNumber forceEncryptedBackup;
    private NSNumber forceITunesStorePasswordEntry;
    private NSNumber forceLimitAdTracking;
    /**
     * The three rating fields hold numbers and are read and written with int accessors; nothing in
     * this class limits their range.
     */
    private NSNumber ratingApps;
    private NSNumber ratingMovies;
    /**
     * The one NSString field; its public setter is also the only public one that accepts null and
     * can clear a setting.
     */
    private NSString ratingRegion;
    private NSNumber ratingTVShows;
    /**
     * Integer-valued, although it sits among the Safari fields, all of whose public setters take
     * booleans.
     */
    private NSNumber safariAcceptCookies;
    private NSNumber safariAllowAutoFill;
    private NSNumber safariAllowJavaScript;
    private NSNumber safariAllowPopups;
    private NSNumber safariForceFraudWarning;

    /**
     * Gives a new, empty payload its fixed metadata. All setting fields start null, so toDict on
     * an untouched instance writes only what appendBasicPropsToDict adds.
     */
    public Restrictions() {
        super();

        setPayloadType(PAYLOAD_TYPE);
        // Payload version is fixed at 1 for every instance made here.
        setPayloadVersion(1);
        // Description and organization are set to empty strings rather than left unset, so the
        // base properties hold text for them from the start.
        setPayloadDescription("");
        setPayloadOrganization("");
        setPayloadDisplayName("Restrictions");

        // One random UUID is drawn and both identifiers are derived from it, so they stay tied to
        // each other. Upper-casing changes only the hex letters a to f; digits and dashes stay as
        // they are.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        // The identifier is the same text with each dash swapped for a dot. replaceAll takes a
        // regular expression, but a lone dash outside brackets matches itself. For example,
        // A1B2C3D4-E5F6-4711-8899-AABBCCDDEEFF becomes A1B2C3D4.E5F6.4711.8899.AABBCCDDEEFF.
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    /**
     * Copies every known key of a parsed payload dictionary into its field through the private
     * plist-typed setters, so values keep their plist form. An absent key gives null from
     * objectForKey, and that setting stays unset. A key present with a type other than the one
     * cast to throws ClassCastException, which the throws clause passes to the caller and which
     * stops the copy partway. Keys this class does not name are not read here.
     */
    @Override
    protected void initFromDict(NSDictionary payload) throws Exception {
        // Each call reads one key and writes one field, so their order does not matter. A key that
        // is missing overwrites any earlier value of that field with null.
        setAllowAccountModification((NSNumber) payload.objectForKey(KEY_ALLOWACCOUNTMODIFICATION));
        setAllowAirDrop((NSNumber) payload.objectForKey(KEY_ALLOWAIRDROP));
        setAllowAddingGameCenterFriends((NSNumber) payload.objectForKey(KEY_ALLOWADDINGGAMECENTERFRIENDS));
        setAllowAppCellularDataModification((NSNumber) payload.objectForKey(KEY_ALLOWAPPCELLULARDATAMODIFICATION));
        setAllowAppInstallation((NSNumber) payload.objectForKey(KEY_ALLOWAPPINSTALLATION));
        setAllowAppRemoval((NSNumber) payload.objectForKey(KEY_ALLOWAPPREMOVAL));
        setAllowAssistant((NSNumber) payload.objectForKey(KEY_ALLOWASSISTANT));
        setAllowAssistantUserGeneratedContent((NSNumber) payload.objectForKey(KEY_ALLOWASSISTANTUSERGENERATEDCONTENT));
        setAllowAssistantWhileLocked((NSNumber) payload.objectForKey(KEY_ALLOWASSISTANTWHILELOCKED));
        setAllowCamera((NSNumber) payload.objectForKey(KEY_ALLOWCAMERA));
        setAllowChat((NSNumber) payload.objectForKey(KEY_ALLOWCHAT));
        setAllowCloudBackup((NSNumber) payload.objectForKey(KEY_ALLOWCLOUDBACKUP));
        setAllowCloudDocumentSync((NSNumber) payload.objectForKey(KEY_ALLOWCLOUDDOCUMENTSYNC));
        setAllowCloudKeychainSync((NSNumber) payload.objectForKey(KEY_ALLOWCLOUDKEYCHAINSYNC));
        setAllowDiagnosticSubmission((NSNumber) payload.objectForKey(KEY_ALLOWDIAGNOSTICSUBMISSION));
        setAllowExplicitContent((NSNumber) payload.objectForKey(KEY_ALLOWEXPLICITCONTENT));
        setAllowFindMyFriendsModification((NSNumber) payload.objectForKey(KEY_ALLOWFINDMYFRIENDSMODIFICATION));
        setAllowFingerprintForUnlock((NSNumber) payload.objectForKey(KEY_ALLOWFINGERPRINTFORUNLOCK));
        setAllowGlobalBackgroundFetchWhenRoaming((NSNumber) payload.objectForKey(KEY_ALLOWGLOBALBACKGROUNDFETCHWHENROAMING));
        setAllowHostPairing((NSNumber) payload.objectForKey(KEY_ALLOWHOSTPAIRING));
        setAllowInAppPurchases((NSNumber) payload.objectForKey(KEY_ALLOWINAPPPURCHASES));
        setAllowLockScreenControlCenter((NSNumber) payload.objectForKey(KEY_ALLOWLOCKSCREENCONTROLCENTER));
        setAllowLockScreenNotificationsView((NSNumber) payload.objectForKey(KEY_ALLOWLOCKSCREENNOTIFICATIONSVIEW));
        setAllowLockScreenTodayView((NSNumber) payload.objectForKey(KEY_ALLOWLOCKSCREENTODAYVIEW));
        setAllowLockScreenWifiModification((NSNumber) payload.objectForKey(KEY_ALLOWLOCKSCREENWIFIMODIFICATION));
        setAllowMultiplayerGaming((NSNumber) payload.objectForKey(KEY_ALLOWMULTIPLAYERGAMING));
        setAllowOpenFromManagedToUnManaged((NSNumber) payload.objectForKey(KEY_ALLOWOPENFROMMANAGEDTOUNMANAGED));
        setAllowOpenFromUnManagedToManaged((NSNumber) payload.objectForKey(KEY_ALLOWOPENFROMUNMANAGEDTOMANAGED));
        setAllowOTAPKIUpdates((NSNumber) payload.objectForKey(KEY_ALLOWOTAPKIUPDATES));
        setAllowPhotoStream((NSNumber) payload.objectForKey(KEY_ALLOWPHOTOSTREAM));
        setAllowSharedStream((NSNumber) payload.objectForKey(KEY_ALLOWSHAREDSTREAM));
        setAllowPassbookWhileLocked((NSNumber) payload.objectForKey(KEY_ALLOWPASSBOOKWHILELOCKED));
        setAllowSafari((NSNumber) payload.objectForKey(KEY_ALLOWSAFARI));
        setAllowScreenShot((NSNumber) payload.objectForKey(KEY_ALLOWSCREENSHOT));
        setAllowTextDefine((NSNumber) payload.objectForKey(KEY_ALLOWTEXTDEFINE));
        setAllowUntrustedTLSPrompt((NSNumber) payload.objectForKey(KEY_ALLOWUNTRUSTEDTLSPROMPT));
        setAllowVideoConferencing((NSNumber) payload.objectForKey(KEY_ALLOWVIDEOCONFERENCING));
        setAllowVoiceDialing((NSNumber) payload.objectForKey(KEY_ALLOWVOICEDIALING));
        setAllowYouTube((NSNumber) payload.objectForKey(KEY_ALLOWYOUTUBE));
        setAllowiTunes((NSNumber) payload.objectForKey(KEY_ALLOWITUNES));
        // Read after the other allow keys although their fields are declared earlier; as each call
        // is independent, the position has no effect.
        setAllowBookstore((NSNumber) payload.objectForKey(KEY_ALLOWBOOKSTORE));
        setAllowBookstoreErotica((NSNumber) payload.objectForKey(KEY_ALLOWBOOKSTOREEROTICA));
        setAllowGameCenter((NSNumber) payload.objectForKey(KEY_ALLOWGAMECENTER));
        setAllowUIConfigurationProfileInstallation((NSNumber) payload.objectForKey(KEY_ALLOWUICONFIGURATIONPROFILEINSTALLATION));
        // The app ID list needs conversion because the field stores Java strings. The value must
        // be an NSArray or the cast throws. A missing key skips the whole block, leaving the field
        // as it was instead of setting it to null, unlike the scalar keys.
        NSArray autonomousPermittedAppIdsArray = (NSArray) payload.objectForKey(KEY_AUTONOMOUSSINGLEAPPMODEPERMITTEDAPPIDS);
        if (autonomousPermittedAppIdsArray != null) {
            // Each element becomes text through toString; for an NSString that is its content. The
            // new array keeps the same length and order, so an empty plist array gives an empty,
            // non-null String array, which toDict will still write under the key.
            NSObject[] tmp = autonomousPermittedAppIdsArray.getArray();
            String[] autonomousPermittedAppIdsTmp = new String[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                autonomousPermittedAppIdsTmp[i] = tmp[i].toString();
            }
            setAutonomousSingleAppModePermittedAppIDs(autonomousPermittedAppIdsTmp);
        }
        setForceAssistantProfanityFilter((NSNumber) payload.objectForKey(KEY_FORCEASSISTANTPROFANITYFILTER));
        setForceEncryptedBackup((NSNumber) payload.objectForKey(KEY_FORCEENCRYPTEDBACKUP));
        setForceITunesStorePasswordEntry((NSNumber) payload.objectForKey(KEY_FORCEITUNESSTOREPASSWORDENTRY));
        setForceLimitAdTracking((NSNumber) payload.objectForKey(KEY_FORCELIMITADTRACKING));
        setRatingApps((NSNumber) payload.objectForKey(KEY_RATINGAPPS));
        setRatingMovies((NSNumber) payload.objectForKey(KEY_RATINGMOVIES));
        // Region is the one string-valued setting, hence the NSString cast instead of NSNumber.
        setRatingRegion((NSString) payload.objectForKey(KEY_RATINGREGION));
        setRatingTVShows((NSNumber) payload.objectForKey(KEY_RATINGTVSHOWS));
        setSafariAcceptCookies((NSNumber) payload.objectForKey(KEY_SAFARIACCEPTCOOKIES));
        setSafariAllowAutoFill((NSNumber) payload.objectForKey(KEY_SAFARIALLOWAUTOFILL));
        setSafariAllowJavaScript((NSNumber) payload.objectForKey(KEY_SAFARIALLOWJAVASCRIPT));
        setSafariAllowPopups((NSNumber) payload.objectForKey(KEY_SAFARIALLOWPOPUPS));
        setSafariForceFraudWarning((NSNumber) payload.objectForKey(KEY_SAFARIFORCEFRAUDWARNING));
    }

    /**
     * Reports the payload type this subclass handles, the same constant the constructor stamps on
     * new instances.
     */
    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    /**
     * Builds the output dictionary: first the base properties, then one entry per non-null field.
     * Because nulls are skipped, the result holds only settings that were read in or set. A
     * setting set to false is written, while an unset one is omitted. Nothing here checks that
     * values are in range or that settings agree with one another.
     */
    @Override
    protected NSDictionary toDict() {
        // Generic stuff
        NSDictionary dict = new NSDictionary();
        // Called before any setting is added, so the shared payload keys are in place; this class
        // never writes those keys itself.
        appendBasicPropsToDict(dict);

        // Now add our specific stuff to the end
        if (allowAccountModification != null) {
            // Every block below keeps the same rule: a null field adds no key, and a non-null one
            // is put under the key constant that initFromDict reads, so a read followed by a write
            // keeps each scalar setting.
            dict.put(KEY_ALLOWACCOUNTMODIFICATION, allowAccountModification);
        }
        if (allowAirDrop != null) {
            dict.put(KEY_ALLOWAIRDROP, allowAirDrop);
        }
        if (allowAddingGameCenterFriends != null) {
            dict.put(KEY_ALLOWADDINGGAMECENTERFRIENDS, allowAddingGameCenterFriends);
        }
        if (allowAppCellularDataModification != null) {
            dict.put(KEY_ALLOWAPPCELLULARDATAMODIFICATION, allowAppCellularDataModification);
        }
        if (allowAppInstallation != null) {
            dict.put(KEY_ALLOWAPPINSTALLATION, allowAppInstallation);
        }
        if (allowAppRemoval != null) {
            dict.put(KEY_ALLOWAPPREMOVAL, allowAppRemoval);
        }
        if (allowAssistant != null) {
            dict.put(KEY_ALLOWASSISTANT, allowAssistant);
        }
        if (allowAssistantUserGeneratedContent != null) {
            dict.put(KEY_ALLOWASSISTANTUSERGENERATEDCONTENT, allowAssistantUserGeneratedContent);
        }
        if (allowAssistantWhileLocked != null) {
            dict.put(KEY_ALLOWASSISTANTWHILELOCKED, allowAssistantWhileLocked);
        }
        if (allowCamera != null) {
            dict.put(KEY_ALLOWCAMERA, allowCamera);
        }
        if (allowChat != null) {
            dict.put(KEY_ALLOWCHAT, allowChat);
        }
        if (allowCloudBackup != null) {
            dict.put(KEY_ALLOWCLOUDBACKUP, allowCloudBackup);
        }
        if (allowCloudDocumentSync != null) {
            dict.put(KEY_ALLOWCLOUDDOCUMENTSYNC, allowCloudDocumentSync);
        }
        if (allowCloudKeychainSync != null) {
            dict.put(KEY_ALLOWCLOUDKEYCHAINSYNC, allowCloudKeychainSync);
        }
        if (allowDiagnosticSubmission != null) {
            dict.put(KEY_ALLOWDIAGNOSTICSUBMISSION, allowDiagnosticSubmission);
        }
        if (allowExplicitContent != null) {
            dict.put(KEY_ALLOWEXPLICITCONTENT, allowExplicitContent);
        }
        if (allowFindMyFriendsModification != null) {
            dict.put(KEY_ALLOWFINDMYFRIENDSMODIFICATION, allowFindMyFriendsModification);
        }
        if (allowFingerprintForUnlock != null) {
            dict.put(KEY_ALLOWFINGERPRINTFORUNLOCK, allowFingerprintForUnlock);
        }
        if (allowGlobalBackgroundFetchWhenRoaming != null) {
            dict.put(KEY_ALLOWGLOBALBACKGROUNDFETCHWHENROAMING, allowGlobalBackgroundFetchWhenRoaming);
        }
        if (allowHostPairing != null) {
            dict.put(KEY_ALLOWHOSTPAIRING, allowHostPairing);
        }
        if (allowInAppPurchases != null) {
            dict.put(KEY_ALLOWINAPPPURCHASES, allowInAppPurchases);
        }
        if (allowLockScreenControlCenter != null) {
            dict.put(KEY_ALLOWLOCKSCREENCONTROLCENTER, allowLockScreenControlCenter);
        }
        if (allowLockScreenNotificationsView != null) {
            dict.put(KEY_ALLOWLOCKSCREENNOTIFICATIONSVIEW, allowLockScreenNotificationsView);
        }
        if (allowLockScreenTodayView != null) {
            dict.put(KEY_ALLOWLOCKSCREENTODAYVIEW, allowLockScreenTodayView);
        }
        // Written under the WiFi spelling of the key constant even though the field spells Wifi.
        if (allowLockScreenWifiModification != null) {
            dict.put(KEY_ALLOWLOCKSCREENWIFIMODIFICATION, allowLockScreenWifiModification);
        }
        if (allowMultiplayerGaming != null) {
            dict.put(KEY_ALLOWMULTIPLAYERGAMING, allowMultiplayerGaming);
        }
        if (allowOpenFromManagedToUnManaged != null) {
            dict.put(KEY_ALLOWOPENFROMMANAGEDTOUNMANAGED, allowOpenFromManagedToUnManaged);
        }
        if (allowOpenFromUnManagedToManaged != null) {
            dict.put(KEY_ALLOWOPENFROMUNMANAGEDTOMANAGED, allowOpenFromUnManagedToManaged);
        }
        if (allowOTAPKIUpdates != null) {
            dict.put(KEY_ALLOWOTAPKIUPDATES, allowOTAPKIUpdates);
        }
        if (allowPhotoStream != null) {
            dict.put(KEY_ALLOWPHOTOSTREAM, allowPhotoStream);
        }
        if (allowPassbookWhileLocked != null) {
            dict.put(KEY_ALLOWPASSBOOKWHILELOCKED, allowPassbookWhileLocked);
        }
        if (allowSharedStream != null) {
            dict.put(KEY_ALLOWSHAREDSTREAM, allowSharedStream);
        }
        if (allowSafari != null) {
            dict.put(KEY_ALLOWSAFARI, allowSafari);
        }
        if (allowScreenShot != null) {
            dict.put(KEY_ALLOWSCREENSHOT, allowScreenShot);
        }
        if (allowTextDefine != null) {
            dict.put(KEY_ALLOWTEXTDEFINE, allowTextDefine);
        }
        if (allowUntrustedTLSPrompt != null) {
            dict.put(KEY_ALLOWUNTRUSTEDTLSPROMPT, allowUntrustedTLSPrompt);
        }
        if (allowVideoConferencing != null) {
            dict.put(KEY_ALLOWVIDEOCONFERENCING, allowVideoConferencing);
        }
        if (allowVoiceDialing != null) {
            dict.put(KEY_ALLOWVOICEDIALING, allowVoiceDialing);
        }
        if (allowYouTube != null) {
            dict.put(KEY_ALLOWYOUTUBE, allowYouTube);
        }
        if (allowiTunes != null) {
            dict.put(KEY_ALLOWITUNES, allowiTunes);
        }
        // The ID list is rebuilt on every call as an NSSet of NSStrings made from the stored Java
        // strings. Being a set, it holds equal IDs once, so duplicates in the Java array collapse.
        // An empty Java array still writes the key with an empty set, while a null array writes
        // nothing.
        if (autonomousSingleAppModePermittedAppIDs != null) {
            NSSet array = new NSSet();
            for (String ap : autonomousSingleAppModePermittedAppIDs) {
                array.addObject(new NSString(ap));
            }
            dict.put(KEY_AUTONOMOUSSINGLEAPPMODEPERMITTEDAPPIDS, array);
        }
        if (forceAssistantProfanityFilter != null) {
            dict.put(KEY_FORCEASSISTANTPROFANITYFILTER, forceAssistantProfanityFilter);
        }
        if (forceEncryptedBackup != null) {
            dict.put(KEY_FORCEENCRYPTEDBACKUP, forceEncryptedBackup);
        }
        if (forceLimitAdTracking != null) {
            dict.put(KEY_FORCELIMITADTRACKING, forceLimitAdTracking);
        }
        if (forceITunesStorePasswordEntry != null) {
            dict.put(KEY_FORCEITUNESSTOREPASSWORDENTRY, forceITunesStorePasswordEntry);
        }
        // Ratings are put as the stored numbers and the region as its NSString, with no conversion
        // or checking between them.
        if (ratingApps != null) {
            dict.put(KEY_RATINGAPPS, ratingApps);
        }
        if (ratingMovies != null) {
            dict.put(KEY_RATINGMOVIES, ratingMovies);
        }
        if (ratingRegion != null) {
            dict.put(KEY_RATINGREGION, ratingRegion);
        }
        if (ratingTVShows != null) {
            dict.put(KEY_RATINGTVSHOWS, ratingTVShows);
        }
        // Written as whatever integer NSNumber it holds, not as a boolean.
        if (safariAcceptCookies != null) {
            dict.put(KEY_SAFARIACCEPTCOOKIES, safariAcceptCookies);
        }
        if (safariAllowAutoFill != null) {
            dict.put(KEY_SAFARIALLOWAUTOFILL, safariAllowAutoFill);
        }
        if (safariAllowJavaScript != null) {
            dict.put(KEY_SAFARIALLOWJAVASCRIPT, safariAllowJavaScript);
        }
        if (safariAllowPopups != null) {
            dict.put(KEY_SAFARIALLOWPOPUPS, safariAllowPopups);
        }
        if (safariForceFraudWarning != null) {
            dict.put(KEY_SAFARIFORCEFRAUDWARNING, safariForceFraudWarning);
        }
        // These four settings come last in this method although their fields appear earlier.
        // Moving them changes only the order in which entries are added, not which keys are
        // written.
        if (allowBookstore != null) {
            dict.put(KEY_ALLOWBOOKSTORE, allowBookstore);
        }
        if (allowBookstoreErotica != null) {
            dict.put(KEY_ALLOWBOOKSTOREEROTICA, allowBookstoreErotica);
        }
        if (allowGameCenter != null) {
            dict.put(KEY_ALLOWGAMECENTER, allowGameCenter);
        }
        if (allowUIConfigurationProfileInstallation != null) {
            dict.put(KEY_ALLOWUICONFIGURATIONPROFILEINSTALLATION, allowUIConfigurationProfileInstallation);
        }

        // Return payload
        return dict;
    }

    /**
     * Plist-typed setter called only from initFromDict. Unlike the public boolean overload, it
     * accepts null, which marks the setting unset, and it keeps whatever NSNumber the dictionary
     * held. Every NSNumber setter below plays the same role for its own field.
     */
    private void setAllowAccountModification(NSNumber allowAccountModification) {
        this.allowAccountModification = allowAccountModification;
    }

    /**
     * Public setter for callers. It wraps the boolean in a new NSNumber, so the setting becomes
     * explicitly true or false and toDict will write it. As the parameter is a primitive, no
     * public boolean setter can return a setting to unset once a value is given.
     */
    public void setAllowAccountModification(boolean allowAccountModification) {
        this.allowAccountModification = new NSNumber(allowAccountModification);
    }

    /**
     * Returns null when the setting is unset, otherwise the boolValue of the stored number.
     * Callers that unbox the result into a primitive boolean get a NullPointerException for unset
     * settings, so they should check for null first.
     */
    public Boolean getAllowAccountModification() {
        if (allowAccountModification != null) {
            return allowAccountModification.boolValue();
        } else {
            return null;
        }
    }

    /**
     * Keeps the NSNumber exactly as parsed, including null when the key was missing from the
     * dictionary.
     */
    private void setAllowAirDrop(NSNumber allowAirDrop) {
        this.allowAirDrop = allowAirDrop;
    }

    /**
     * Both setter overloads write the same field, so calling this after initFromDict replaces the
     * parsed value.
     */
    public void setAllowAirDrop(boolean allowAirDrop) {
        this.allowAirDrop = new NSNumber(allowAirDrop);
    }

    /**
     * Returns a Boolean rather than a boolean so the unset state survives: null means toDict will
     * omit the key, while false means it will write false.
     */
    public Boolean getAllowAirDrop() {
        if (allowAirDrop != null) {
            return allowAirDrop.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowAddingGameCenterFriends(NSNumber allowAddingGameCenterFriends) {
        this.allowAddingGameCenterFriends = allowAddingGameCenterFriends;
    }

    public void setAllowAddingGameCenterFriends(boolean allowAddingGameCenterFriends) {
        this.allowAddingGameCenterFriends = new NSNumber(allowAddingGameCenterFriends);
    }

    public Boolean getAllowAddingGameCenterFriends() {
        if (allowAddingGameCenterFriends != null) {
            return allowAddingGameCenterFriends.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowAppCellularDataModification(NSNumber allowAppCellularDataModification) {
        this.allowAppCellularDataModification = allowAppCellularDataModification;
    }

    public void setAllowAppCellularDataModification(boolean allowAppCellularDataModification) {
        this.allowAppCellularDataModification = new NSNumber(allowAppCellularDataModification);
    }

    public Boolean getAllowAppCellularDataModification() {
        if (allowAppCellularDataModification != null) {
            return allowAppCellularDataModification.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowAppInstallation(NSNumber allowAppInstallation) {
        this.allowAppInstallation = allowAppInstallation;
    }

    public void setAllowAppInstallation(boolean allowAppInstallation) {
        this.allowAppInstallation = new NSNumber(allowAppInstallation);
    }

    public Boolean getAllowAppInstallation() {
        if (allowAppInstallation != null) {
            return allowAppInstallation.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowAppRemoval(NSNumber allowAppRemoval) {
        this.allowAppRemoval = allowAppRemoval;
    }

    public void setAllowAppRemoval(boolean allowAppRemoval) {
        this.allowAppRemoval = new NSNumber(allowAppRemoval);
    }

    public Boolean getAllowAppRemoval() {
        if (allowAppRemoval != null) {
            return allowAppRemoval.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowAssistant(NSNumber allowAssistant) {
        this.allowAssistant = allowAssistant;
    }

    public void setAllowAssistant(boolean allowAssistant) {
        this.allowAssistant = new NSNumber(allowAssistant);
    }

    public Boolean getAllowAssistant() {
        if (allowAssistant != null) {
            return allowAssistant.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowAssistantUserGeneratedContent(NSNumber allowAssistantUserGeneratedContent) {
        this.allowAssistantUserGeneratedContent = allowAssistantUserGeneratedContent;
    }

    public void setAllowAssistantUserGeneratedContent(boolean allowAssistantUserGeneratedContent) {
        this.allowAssistantUserGeneratedContent = new NSNumber(allowAssistantUserGeneratedContent);
    }

    public Boolean getAllowAssistantUserGeneratedContent() {
        if (allowAssistantUserGeneratedContent != null) {
            return allowAssistantUserGeneratedContent.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowAssistantWhileLocked(NSNumber allowAssistantWhileLocked) {
        this.allowAssistantWhileLocked = allowAssistantWhileLocked;
    }

    public void setAllowAssistantWhileLocked(boolean allowAssistantWhileLocked) {
        this.allowAssistantWhileLocked = new NSNumber(allowAssistantWhileLocked);
    }

    public Boolean getAllowAssistantWhileLocked() {
        if (allowAssistantWhileLocked != null) {
            return allowAssistantWhileLocked.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowCamera(NSNumber allowCamera) {
        this.allowCamera = allowCamera;
    }

    public void setAllowCamera(boolean allowCamera) {
        this.allowCamera = new NSNumber(allowCamera);
    }

    public Boolean getAllowCamera() {
        if (allowCamera != null) {
            return allowCamera.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowChat(NSNumber allowChat) {
        this.allowChat = allowChat;
    }

    public void setAllowChat(boolean allowChat) {
        this.allowChat = new NSNumber(allowChat);
    }

    public Boolean getAllowChat() {
        if (allowChat != null) {
            return allowChat.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowCloudBackup(NSNumber allowCloudBackup) {
        this.allowCloudBackup = allowCloudBackup;
    }

    public void setAllowCloudBackup(boolean allowCloudBackup) {
        this.allowCloudBackup = new NSNumber(allowCloudBackup);
    }

    public Boolean getAllowCloudBackup() {
        if (allowCloudBackup != null) {
            return allowCloudBackup.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowCloudDocumentSync(NSNumber allowCloudDocumentSync) {
        this.allowCloudDocumentSync = allowCloudDocumentSync;
    }

    public void setAllowCloudDocumentSync(boolean allowCloudDocumentSync) {
        this.allowCloudDocumentSync = new NSNumber(allowCloudDocumentSync);
    }

    public Boolean getAllowCloudDocumentSync() {
        if (allowCloudDocumentSync != null) {
            return allowCloudDocumentSync.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowCloudKeychainSync(NSNumber allowCloudKeychainSync) {
        this.allowCloudKeychainSync = allowCloudKeychainSync;
    }

    public void setAllowCloudKeychainSync(boolean allowCloudKeychainSync) {
        this.allowCloudKeychainSync = new NSNumber(allowCloudKeychainSync);
    }

    public Boolean getAllowCloudKeychainSync() {
        if (allowCloudKeychainSync != null) {
            return allowCloudKeychainSync.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowDiagnosticSubmission(NSNumber allowDiagnosticSubmission) {
        this.allowDiagnosticSubmission = allowDiagnosticSubmission;
    }

    public void setAllowDiagnosticSubmission(boolean allowDiagnosticSubmission) {
        this.allowDiagnosticSubmission = new NSNumber(allowDiagnosticSubmission);
    }

    public Boolean getAllowDiagnosticSubmission() {
        if (allowDiagnosticSubmission != null) {
            return allowDiagnosticSubmission.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowExplicitContent(NSNumber allowExplicitContent) {
        this.allowExplicitContent = allowExplicitContent;
    }

    public void setAllowExplicitContent(boolean allowExplicitContent) {
        this.allowExplicitContent = new NSNumber(allowExplicitContent);
    }

    public Boolean getAllowExplicitContent() {
        if (allowExplicitContent != null) {
            return allowExplicitContent.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowFindMyFriendsModification(NSNumber allowFindMyFriendsModification) {
        this.allowFindMyFriendsModification = allowFindMyFriendsModification;
    }

    public void setAllowFindMyFriendsModification(boolean allowFindMyFriendsModification) {
        this.allowFindMyFriendsModification = new NSNumber(allowFindMyFriendsModification);
    }

    public Boolean getAllowFindMyFriendsModification() {
        if (allowFindMyFriendsModification != null) {
            return allowFindMyFriendsModification.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowFingerprintForUnlock(NSNumber allowFingerprintForUnlock) {
        this.allowFingerprintForUnlock = allowFingerprintForUnlock;
    }

    public void setAllowFingerprintForUnlock(boolean allowFingerprintForUnlock) {
        this.allowFingerprintForUnlock = new NSNumber(allowFingerprintForUnlock);
    }

    public Boolean getAllowFingerprintForUnlock() {
        if (allowFingerprintForUnlock != null) {
            return allowFingerprintForUnlock.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowGlobalBackgroundFetchWhenRoaming(NSNumber allowGlobalBackgroundFetchWhenRoaming) {
        this.allowGlobalBackgroundFetchWhenRoaming = allowGlobalBackgroundFetchWhenRoaming;
    }

    public void setAllowGlobalBackgroundFetchWhenRoaming(boolean allowGlobalBackgroundFetchWhenRoaming) {
        this.allowGlobalBackgroundFetchWhenRoaming = new NSNumber(allowGlobalBackgroundFetchWhenRoaming);
    }

    public Boolean getAllowGlobalBackgroundFetchWhenRoaming() {
        if (allowGlobalBackgroundFetchWhenRoaming != null) {
            return allowGlobalBackgroundFetchWhenRoaming.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowHostPairing(NSNumber allowHostPairing) {
        this.allowHostPairing = allowHostPairing;
    }

    public void setAllowHostPairing(boolean allowHostPairing) {
        this.allowHostPairing = new NSNumber(allowHostPairing);
    }

    public Boolean getAllowHostPairing() {
        if (allowHostPairing != null) {
            return allowHostPairing.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowInAppPurchases(NSNumber allowInAppPurchases) {
        this.allowInAppPurchases = allowInAppPurchases;
    }

    public void setAllowInAppPurchases(boolean allowInAppPurchases) {
        this.allowInAppPurchases = new NSNumber(allowInAppPurchases);
    }

    public Boolean getAllowInAppPurchases() {
        if (allowInAppPurchases != null) {
            return allowInAppPurchases.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowLockScreenControlCenter(NSNumber allowLockScreenControlCenter) {
        this.allowLockScreenControlCenter = allowLockScreenControlCenter;
    }

    public void setAllowLockScreenControlCenter(boolean allowLockScreenControlCenter) {
        this.allowLockScreenControlCenter = new NSNumber(allowLockScreenControlCenter);
    }

    public Boolean getAllowLockScreenControlCenter() {
        if (allowLockScreenControlCenter != null) {
            return allowLockScreenControlCenter.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowLockScreenNotificationsView(NSNumber allowLockScreenNotificationsView) {
        this.allowLockScreenNotificationsView = allowLockScreenNotificationsView;
    }

    public void setAllowLockScreenNotificationsView(boolean allowLockScreenNotificationsView) {
        this.allowLockScreenNotificationsView = new NSNumber(allowLockScreenNotificationsView);
    }

    public Boolean getAllowLockScreenNotificationsView() {
        if (allowLockScreenNotificationsView != null) {
            return allowLockScreenNotificationsView.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowLockScreenTodayView(NSNumber allowLockScreenTodayView) {
        this.allowLockScreenTodayView = allowLockScreenTodayView;
    }

    public void setAllowLockScreenTodayView(boolean allowLockScreenTodayView) {
        this.allowLockScreenTodayView = new NSNumber(allowLockScreenTodayView);
    }

    public Boolean getAllowLockScreenTodayView() {
        if (allowLockScreenTodayView != null) {
            return allowLockScreenTodayView.boolValue();
        } else {
            return null;
        }
    }

    /**
     * The method name spells Wifi, but the field it fills is written under the WiFi key constant,
     * so renaming the accessors leaves the profile key unchanged.
     */
    private void setAllowLockScreenWifiModification(NSNumber allowLockScreenWifiModification) {
        this.allowLockScreenWifiModification = allowLockScreenWifiModification;
    }

    public void setAllowLockScreenWifiModification(boolean allowLockScreenWifiModification) {
        this.allowLockScreenWifiModification = new NSNumber(allowLockScreenWifiModification);
    }

    public Boolean getAllowLockScreenWifiModification() {
        if (allowLockScreenWifiModification != null) {
            return allowLockScreenWifiModification.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowMultiplayerGaming(NSNumber allowMultiplayerGaming) {
        this.allowMultiplayerGaming = allowMultiplayerGaming;
    }

    public void setAllowMultiplayerGaming(boolean allowMultiplayerGaming) {
        this.allowMultiplayerGaming = new NSNumber(allowMultiplayerGaming);
    }

    public Boolean getAllowMultiplayerGaming() {
        if (allowMultiplayerGaming != null) {
            return allowMultiplayerGaming.boolValue();
        } else {
            return null;
        }
    }

    /**
     * Capital M in UnManaged here and in the field; the parsed and written key is the lower-case
     * Unmanaged spelling held by the constant.
     */
    private void setAllowOpenFromManagedToUnManaged(NSNumber allowOpenFromManagedToUnManaged) {
        this.allowOpenFromManagedToUnManaged = allowOpenFromManagedToUnManaged;
    }

    public void setAllowOpenFromManagedToUnManaged(boolean allowOpenFromManagedToUnManaged) {
        this.allowOpenFromManagedToUnManaged = new NSNumber(allowOpenFromManagedToUnManaged);
    }

    public Boolean getAllowOpenFromManagedToUnManaged() {
        if (allowOpenFromManagedToUnManaged != null) {
            return allowOpenFromManagedToUnManaged.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowOpenFromUnManagedToManaged(NSNumber allowOpenFromUnManagedToManaged) {
        this.allowOpenFromUnManagedToManaged = allowOpenFromUnManagedToManaged;
    }

    public void setAllowOpenFromUnManagedToManaged(boolean allowOpenFromUnManagedToManaged) {
        this.allowOpenFromUnManagedToManaged = new NSNumber(allowOpenFromUnManagedToManaged);
    }

    public Boolean getAllowOpenFromUnManagedToManaged() {
        if (allowOpenFromUnManagedToManaged != null) {
            return allowOpenFromUnManagedToManaged.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowOTAPKIUpdates(NSNumber allowOTAPKIUpdates) {
        this.allowOTAPKIUpdates = allowOTAPKIUpdates;
    }

    public void setAllowOTAPKIUpdates(boolean allowOTAPKIUpdates) {
        this.allowOTAPKIUpdates = new NSNumber(allowOTAPKIUpdates);
    }

    public Boolean getAllowOTAPKIUpdates() {
        if (allowOTAPKIUpdates != null) {
            return allowOTAPKIUpdates.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowPhotoStream(NSNumber allowPhotoStream) {
        this.allowPhotoStream = allowPhotoStream;
    }

    public void setAllowPhotoStream(boolean allowPhotoStream) {
        this.allowPhotoStream = new NSNumber(allowPhotoStream);
    }

    public Boolean getAllowPhotoStream() {
        if (allowPhotoStream != null) {
            return allowPhotoStream.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowSafari(NSNumber allowSafari) {
        this.allowSafari = allowSafari;
    }

    public void setAllowSafari(boolean allowSafari) {
        this.allowSafari = new NSNumber(allowSafari);
    }

    public Boolean getAllowSafari() {
        if (allowSafari != null) {
            return allowSafari.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowScreenShot(NSNumber allowScreenShot) {
        this.allowScreenShot = allowScreenShot;
    }

    public void setAllowScreenShot(boolean allowScreenShot) {
        this.allowScreenShot = new NSNumber(allowScreenShot);
    }

    public Boolean getAllowScreenShot() {
        if (allowScreenShot != null) {
            return allowScreenShot.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowTextDefine(NSNumber allowTextDefine) {
        this.allowTextDefine = allowTextDefine;
    }

    public void setAllowTextDefine(boolean allowTextDefine) {
        this.allowTextDefine = new NSNumber(allowTextDefine);
    }

    public Boolean getAllowTextDefine() {
        if (allowTextDefine != null) {
            return allowTextDefine.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowUntrustedTLSPrompt(NSNumber allowUntrustedTLSPrompt) {
        this.allowUntrustedTLSPrompt = allowUntrustedTLSPrompt;
    }

    public void setAllowUntrustedTLSPrompt(boolean allowUntrustedTLSPrompt) {
        this.allowUntrustedTLSPrompt = new NSNumber(allowUntrustedTLSPrompt);
    }

    public Boolean getAllowUntrustedTLSPrompt() {
        if (allowUntrustedTLSPrompt != null) {
            return allowUntrustedTLSPrompt.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowVideoConferencing(NSNumber allowVideoConferencing) {
        this.allowVideoConferencing = allowVideoConferencing;
    }

    public void setAllowVideoConferencing(boolean allowVideoConferencing) {
        this.allowVideoConferencing = new NSNumber(allowVideoConferencing);
    }

    public Boolean getAllowVideoConferencing() {
        if (allowVideoConferencing != null) {
            return allowVideoConferencing.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowVoiceDialing(NSNumber allowVoiceDialing) {
        this.allowVoiceDialing = allowVoiceDialing;
    }

    public void setAllowVoiceDialing(boolean allowVoiceDialing) {
        this.allowVoiceDialing = new NSNumber(allowVoiceDialing);
    }

    public Boolean getAllowVoiceDialing() {
        if (allowVoiceDialing != null) {
            return allowVoiceDialing.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowYouTube(NSNumber allowYouTube) {
        this.allowYouTube = allowYouTube;
    }

    public void setAllowYouTube(boolean allowYouTube) {
        this.allowYouTube = new NSNumber(allowYouTube);
    }

    public Boolean getAllowYouTube() {
        if (allowYouTube != null) {
            return allowYouTube.boolValue();
        } else {
            return null;
        }
    }

    /**
     * Lower-case i follows the key value allowiTunes, not the iTunes-first capitalization of
     * forceITunesStorePasswordEntry further down.
     */
    private void setAllowiTunes(NSNumber allowiTunes) {
        this.allowiTunes = allowiTunes;
    }

    public void setAllowiTunes(boolean allowiTunes) {
        this.allowiTunes = new NSNumber(allowiTunes);
    }

    public Boolean getAllowiTunes() {
        if (allowiTunes != null) {
            return allowiTunes.boolValue();
        } else {
            return null;
        }
    }

    /**
     * Public setter with no plist overload. It stores the given array reference as is; passing
     * null clears the list so toDict omits the key. initFromDict also calls this, but only when
     * the key is present.
     */
    public void setAutonomousSingleAppModePermittedAppIDs(String[] autonomousSingleAppModePermittedAppIDs) {
        this.autonomousSingleAppModePermittedAppIDs = autonomousSingleAppModePermittedAppIDs;
    }

    /**
     * Returns the stored array itself, not a copy, so changing its elements changes what the next
     * toDict writes.
     */
    public String[] getAutonomousSingleAppModePermittedAppIDs() {
        return this.autonomousSingleAppModePermittedAppIDs;
    }

    private void setForceAssistantProfanityFilter(NSNumber forceAssistantProfanityFilter) {
        this.forceAssistantProfanityFilter = forceAssistantProfanityFilter;
    }

    public void setForceAssistantProfanityFilter(boolean forceAssistantProfanityFilter) {
        this.forceAssistantProfanityFilter = new NSNumber(forceAssistantProfanityFilter);
    }

    public Boolean getForceAssistantProfanityFilter() {
        if (forceAssistantProfanityFilter != null) {
            return forceAssistantProfanityFilter.boolValue();
        } else {
            return null;
        }
    }

    private void setForceEncryptedBackup(NSNumber forceEncryptedBackup) {
        this.forceEncryptedBackup = forceEncryptedBackup;
    }

    public void setForceEncryptedBackup(boolean forceEncryptedBackup) {
        this.forceEncryptedBackup = new NSNumber(forceEncryptedBackup);
    }

    public Boolean getForceEncryptedBackup() {
        if (forceEncryptedBackup != null) {
            return forceEncryptedBackup.boolValue();
        } else {
            return null;
        }
    }

    private void setForceITunesStorePasswordEntry(NSNumber forceITunesStorePasswordEntry) {
        this.forceITunesStorePasswordEntry = forceITunesStorePasswordEntry;
    }

    public void setForceITunesStorePasswordEntry(boolean forceITunesStorePasswordEntry) {
        this.forceITunesStorePasswordEntry = new NSNumber(forceITunesStorePasswordEntry);
    }

    public Boolean getForceITunesStorePasswordEntry() {
        if (forceITunesStorePasswordEntry != null) {
            return forceITunesStorePasswordEntry.boolValue();
        } else {
            return null;
        }
    }

    private void setForceLimitAdTracking(NSNumber forceLimitAdTracking) {
        this.forceLimitAdTracking = forceLimitAdTracking;
    }

    public void setForceLimitAdTracking(boolean forceLimitAdTracking) {
        this.forceLimitAdTracking = new NSNumber(forceLimitAdTracking);
    }

    public Boolean getForceLimitAdTracking() {
        if (forceLimitAdTracking != null) {
            return forceLimitAdTracking.boolValue();
        } else {
            return null;
        }
    }

    /**
     * Ratings get the same private plist setter as the boolean settings, used by initFromDict and
     * able to store null.
     */
    private void setRatingApps(NSNumber ratingApps) {
        this.ratingApps = ratingApps;
    }

    /**
     * Wraps any int in an NSNumber; there is no range check, so every int value is kept and later
     * written.
     */
    public void setRatingApps(int ratingApps) {
        this.ratingApps = new NSNumber(ratingApps);
    }

    /**
     * Returns intValue of the stored number, or null when the rating is unset; unboxing the null
     * into an int throws NullPointerException.
     */
    public Integer getRatingApps() {
        if (ratingApps != null) {
            return ratingApps.intValue();
        } else {
            return null;
        }
    }

    private void setRatingMovies(NSNumber ratingMovies) {
        this.ratingMovies = ratingMovies;
    }

    public void setRatingMovies(int ratingMovies) {
        this.ratingMovies = new NSNumber(ratingMovies);
    }

    public Integer getRatingMovies() {
        if (ratingMovies != null) {
            return ratingMovies.intValue();
        } else {
            return null;
        }
    }

    /**
     * Used by initFromDict, where the NSString comes straight from the dictionary or is null when
     * the key is absent.
     */
    private void setRatingRegion(NSString ratingRegion) {
        this.ratingRegion = ratingRegion;
    }

    /**
     * The only public setter that handles null: null clears the region so toDict omits it, and any
     * other string, including an empty one, is wrapped in a new NSString and written.
     */
    public void setRatingRegion(String ratingRegion) {
        if (ratingRegion == null) {
            this.ratingRegion = null;
        } else {
            this.ratingRegion = new NSString(ratingRegion);
        }
    }

    /**
     * Returns the text of the stored NSString through toString, or null when no region is set.
     */
    public String getRatingRegion() {
        if (ratingRegion != null) {
            return ratingRegion.toString();
        } else {
            return null;
        }
    }

    private void setRatingTVShows(NSNumber ratingTVShows) {
        this.ratingTVShows = ratingTVShows;
    }

    public void setRatingTVShows(int ratingTVShows) {
        this.ratingTVShows = new NSNumber(ratingTVShows);
    }

    public Integer getRatingTVShows() {
        if (ratingTVShows != null) {
            return ratingTVShows.intValue();
        } else {
            return null;
        }
    }

    /**
     * Parsing path for the cookie setting; the cast in initFromDict is to NSNumber, so a boolean
     * or integer number both fit here.
     */
    private void setSafariAcceptCookies(NSNumber safariAcceptCookies) {
        this.safariAcceptCookies = safariAcceptCookies;
    }

    /**
     * Takes an int, unlike the other Safari setters, and stores it as an integer NSNumber that
     * toDict writes as is.
     */
    public void setSafariAcceptCookies(int safariAcceptCookies) {
        this.safariAcceptCookies = new NSNumber(safariAcceptCookies);
    }

    /**
     * Returns intValue of the stored number, or null when unset.
     */
    public Integer getSafariAcceptCookies() {
        if (safariAcceptCookies != null) {
            return safariAcceptCookies.intValue();
        } else {
            return null;
        }
    }

    private void setSafariAllowAutoFill(NSNumber safariAllowAutoFill) {
        this.safariAllowAutoFill = safariAllowAutoFill;
    }

    /**
     * Back to the boolean pattern: the remaining Safari settings take and return booleans like the
     * allow settings.
     */
    public void setSafariAllowAutoFill(boolean safariAllowAutoFill) {
        this.safariAllowAutoFill = new NSNumber(safariAllowAutoFill);
    }

    public Boolean getSafariAllowAutoFill() {
        if (safariAllowAutoFill != null) {
            return safariAllowAutoFill.boolValue();
        } else {
            return null;
        }
    }

    private void setSafariAllowJavaScript(NSNumber safariAllowJavaScript) {
        this.safariAllowJavaScript = safariAllowJavaScript;
    }

    public void setSafariAllowJavaScript(boolean safariAllowJavaScript) {
        this.safariAllowJavaScript = new NSNumber(safariAllowJavaScript);
    }

    public Boolean getSafariAllowJavaScript() {
        if (safariAllowJavaScript != null) {
            return safariAllowJavaScript.boolValue();
        } else {
            return null;
        }
    }

    private void setSafariAllowPopups(NSNumber safariAllowPopups) {
        this.safariAllowPopups = safariAllowPopups;
    }

    public void setSafariAllowPopups(boolean safariAllowPopups) {
        this.safariAllowPopups = new NSNumber(safariAllowPopups);
    }

    public Boolean getSafariAllowPopups() {
        if (safariAllowPopups != null) {
            return safariAllowPopups.boolValue();
        } else {
            return null;
        }
    }

    private void setSafariForceFraudWarning(NSNumber safariForceFraudWarning) {
        this.safariForceFraudWarning = safariForceFraudWarning;
    }

    public void setSafariForceFraudWarning(boolean safariForceFraudWarning) {
        this.safariForceFraudWarning = new NSNumber(safariForceFraudWarning);
    }

    public Boolean getSafariForceFraudWarning() {
        if (safariForceFraudWarning != null) {
            return safariForceFraudWarning.boolValue();
        } else {
            return null;
        }
    }

    /**
     * These accessors sit after the Safari ones, apart from their field; their position has no
     * link to the order of keys in toDict or initFromDict.
     */
    private void setAllowSharedStream(NSNumber allowSharedStream) {
        this.allowSharedStream = allowSharedStream;
    }

    public void setAllowSharedStream(boolean allowSharedStream) {
        this.allowSharedStream = new NSNumber(allowSharedStream);
    }

    public Boolean getAllowSharedStream() {
        if (allowSharedStream != null) {
            return allowSharedStream.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowPassbookWhileLocked(NSNumber allowPassbookWhileLocked) {
        this.allowPassbookWhileLocked = allowPassbookWhileLocked;
    }

    public void setAllowPassbookWhileLocked(boolean allowPassbookWhileLocked) {
        this.allowPassbookWhileLocked = new NSNumber(allowPassbookWhileLocked);
    }

    public Boolean getAllowPassbookWhileLocked() {
        if (allowPassbookWhileLocked != null) {
            return allowPassbookWhileLocked.boolValue();
        } else {
            return null;
        }
    }

    /**
     * The bookstore, game center and profile installation accessors follow the same three-method
     * pattern as the rest; their fields are read near the end of initFromDict and written at the
     * end of toDict.
     */
    private void setAllowBookstore(NSNumber allowBookstore) {
        this.allowBookstore = allowBookstore;
    }

    public void setAllowBookstore(boolean allowBookstore) {
        this.allowBookstore = new NSNumber(allowBookstore);
    }

    public Boolean getAllowBookstore() {
        if (allowBookstore != null) {
            return allowBookstore.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowBookstoreErotica(NSNumber allowBookstoreErotica) {
        this.allowBookstoreErotica = allowBookstoreErotica;
    }

    public void setAllowBookstoreErotica(boolean allowBookstoreErotica) {
        this.allowBookstoreErotica = new NSNumber(allowBookstoreErotica);
    }

    public Boolean getAllowBookstoreErotica() {
        if (allowBookstoreErotica != null) {
            return allowBookstoreErotica.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowGameCenter(NSNumber allowGameCenter) {
        this.allowGameCenter = allowGameCenter;
    }

    public void setAllowGameCenter(boolean allowGameCenter) {
        this.allowGameCenter = new NSNumber(allowGameCenter);
    }

    public Boolean getAllowGameCenter() {
        if (allowGameCenter != null) {
            return allowGameCenter.boolValue();
        } else {
            return null;
        }
    }

    private void setAllowUIConfigurationProfileInstallation(NSNumber allowUIConfigurationProfileInstallation) {
        this.allowUIConfigurationProfileInstallation = allowUIConfigurationProfileInstallation;
    }

    /**
     * Last boolean setting; like the others, once set through this method it can only be changed
     * between true and false, not cleared, through the public API.
     */
    public void setAllowUIConfigurationProfileInstallation(boolean allowUIConfigurationProfileInstallation) {
        this.allowUIConfigurationProfileInstallation = new NSNumber(allowUIConfigurationProfileInstallation);
    }

    /**
     * Returns null when the key was absent and never set, so callers can tell an unset setting
     * from a false one.
     */
    public Boolean getAllowUIConfigurationProfileInstallation() {
        if (allowUIConfigurationProfileInstallation != null) {
            return allowUIConfigurationProfileInstallation.boolValue();
        } else {
            return null;
        }
    }
}
