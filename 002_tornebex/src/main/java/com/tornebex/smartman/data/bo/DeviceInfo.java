/*
 * Builds a read-only snapshot of one device from its stored property list and, optionally, from
 * data a DeviceBO looks up: the processes the device reports and its installed apps. Every
 * constructor first parses the property list, turning each property whose key starts with the
 * system-process prefix into a named group of expected ProcessItems. When external data is
 * requested, the reported process list is then matched against those groups to mark each group
 * TRUE or FALSE, and the installed app list is scanned for a few known client packages to record
 * whether they are present and their versions. The externalDataInitialized flag is set only at the
 * end of that external step, and most getters throw NotInitializedException until it is set. The
 * many public constants name property keys and fixed property values for other code to share.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.NotInitializedException;
import com.tornebex.smartman.data.bo.exception.ProcessItemsNotFoundException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serializable, so the parsed maps, flags and versions travel with an instance; the logger is
 * static and is not part of that state.
 */
public class DeviceInfo implements Serializable {
    /**
     * Stays false for the constructors that only parse properties; createDeviceExternalData sets
     * it, and the guarded getters check it before returning external data.
     */
    private boolean externalDataInitialized = false;
    private static final long serialVersionUID = 1L;
    private static final Log logger = LogFactory.getLog(DeviceInfo.class);
    
    /**
     * Matched with startsWith rather than equals, so any key that begins with this text, such as
     * "SystemProcess Mail", is parsed as a process group.
     */
    public static final String PROPERTY_SYSTEMPROCESS = "SystemProcess";
    public static final String PROPERTY_MDMAGENT = "MDM Agent";
    public static final String PROPERTY_SUPPORTS_ENCRYPTED_COMMAND_SMS = 
        "SupportsEncryptedCommandSms";
    public static final String PROPERTY_EXPORTMETHOD = "RCS_MCC";
    public static final String PROPERTY_INITIAL_EXPORTMETHOD = "INITIAL_RCS_MCC";
    public static final String PROPERTY_PHONENUMBER = "Phonenumber";    
    public static final String PROPERTY_REPORTED_PHONENUMBER = "Reported phonenumber";    
    public static final String PROPERTY_EMAIL = "Email address";    
    public static final String PROPERTY_IMEI = "IMEI";
    public static final String PROPERTY_OMADM_BOOTSTRAPPED = "OmaDmBootstrapped";
    public static final String PROPERTY_OMADM_TARMESTABLISHED = "OmaDmTarmEstablished";
    public static final String PROPERTY_USER_AGENT = "User Agent";
    public static final String PROPERTY_LDAP_GUID = "LDAP GUID";
    public static final String PROPERTY_LDAP_GUID_FIELD = "LDAP Field GUID";
    public static final String PROPERTY_LDAP_SERVER_ID = "LDAP Server ID";
    public static final String PROPERTY_LDAP_FIELD_USERNAME = "LDAP Field Username";
    public static final String PROPERTY_LDAP_FIELD_PASSWORD = "LDAP Field Password";
    public static final String PROPERTY_LDAP_FIELD_EMAIL_ADDRESS = "LDAP Field Email Address";
    public static final String PROPERTY_LDAP_FIELD_PHONENUMBER = "LDAP Field Phonenumber";
    public static final String PROPERTY_LDAP_DISTINGUISHED_NAME = "LDAP Distinguished Name";
    public static final String PROPERTY_LDAP_SAMACCOUNTNAME = "sAMAccountName";
    
    public static final String PROPERTY_ACTIVESYNC_ID = "ActiveSync ID";
    public static final String PROPERTY_ACTIVESYNC_ID_PROVISION = "ActiveSync ID Provision";
    public static final String PROPERTY_ACTIVESYNC_ID_RESOLVED = "ActiveSync ID Resolved";
    public static final String PROPERTY_ACTIVESYNC_ID_TOUCHDOWN = "ActiveSync ID TouchDown";
    /**
     * A property value, not a key, unlike its neighbours in this group.
     */
    public static final String PROPERTYVALUE_ACTIVESYNC_ID_DECOMMISSIONED = "[decommissioned]";
    public static final String PROPERTY_EAS_TRAFFIC_ALLOWED = "ActiveSync traffic allowed";
    public static final String PROPERTY_EAS_TRAFFIC_AUTO_PERMISSION = "ActiveSync traffic auto permission";
    public static final String PROPERTY_EAS_TRAFFIC_PERMISSION_CHANGED = "ActiveSync traffic permission changed";
    
    public static final String PROPERTY_NETWORK_ACCESS_ALLOWED = "Network access allowed";
    public static final String PROPERTY_NETWORK_ACCESS_AUTO_PERMISSION = "Network access auto permission";
    
    public static final String PROPERTY_SME_ALLOWED = "SME allowed";
    
    public static final String PROPERTY_DEVICE_WIPED = "Device Wiped";
    
    public static final String PROPERTY_BES_USER_ID = "BES User ID";
    
    public static final String PROPERTY_LAST_MDM_APP_SYNC = "Last MDM App Sync";
    public static final String PROPERTY_LAST_SYNC_TRIGGER = "Last Sync Trigger";
    public static final String PROPERTY_LAST_APP_SYNC_TRIGGER = "Last App Sync Trigger";
    
    public static final String PROPERTY_ROOTED = "Root status";
    public static final String PROPERTY_NONMARKETALLOWED = "Install non-market apps";
    public static final String PROPERTY_ROOTED_VALUE_YES = "rooted";
    public static final String PROPERTY_ROOTED_VALUE_NO = "not rooted";
    public static final String PROPERTY_ROOTED_VALUE_MAYBE = "maybe rooted";
    public static final String PROPERTY_DEVICE_LOCATION = "Location";
    public static final String PROPERTY_DEVICE_LOCATION_TIMESTAMP = "Location timestamp";
    
    public static final String PROPERTY_DATA_ROAMING_ENABLED = "Data roaming enabled";
    public static final String PROPERTY_DATA_ROAMING_ENABLED_2 = "DataRoamingEnabled";
    public static final String PROPERTY_VOICE_ROAMING_ENABLED = "VoiceRoamingEnabled";
    public static final String PROPERTY_ANDROID_ADB_ENABLED = "Android Debug Bridge enabled";
    
    public static final String PROPERTY_ACTIVATION_TOKEN = "Activation token";
    public static final String PROPERTY_INTERNAL_DEVICE_UUID = "Internal Device UUID";
    public static final String PROPERTY_DEVICE_DIR_PREFIX = "Device Dir Prefix";
    public static final String PROPERTY_DEVICE_DIR_PROPERTY = "Device Dir Property";
    /**
     * Ends in a space because it is only a prefix; a full key is this text followed by a suffix.
     */
    public static final String PROPERTY_TRAFFIC_LIMIT_PREFIX = "Traffic limit (MB) for ";
    public static final String PROPERTY_TRAFFIC_WARNING_SENT_PREFIX = "Traffic warning sent for ";    
    /**
     * Held as a String because property values are strings.
     */
    public static final String TRAFFIC_COUNTER_NOLIMIT = "-1";
    /**
     * Both defaults are the same text as PROPERTY_IMEI.
     */
    public static final String DEFAULT_DEVICE_DIR_PREFIX = "IMEI";
    public static final String DEFAULT_DEVICE_DIR_PROPERTY = "IMEI";

    public static final String PROPERTY_MPNS_DEVICE_URI = "MPNS Device URI";
    

    public static final String PROPERTY_OMADM_SERVER_ID = "OmaDmServerId";
    public static final String PROPERTY_OMADM_SERVER_PASSWORD = "OmaDmServerPassword";
    public static final String PROPERTY_OMADM_SERVER_NONCE = "OmaDmServerNonce";
    public static final String PROPERTY_OMADM_CLIENT_USERNAME = "OmaDmClientUsername";
    public static final String PROPERTY_OMADM_CLIENT_PASSWORD = "OmaDmClientPassword";
    public static final String PROPERTY_OMADM_CLIENT_NONCE = "OmaDmClientNonce";
    public static final String PROPERTY_OMADM_ENROLLMENT_PASSWORD = 
        "OmaDmEnrollmentPassword";
    public static final String PROPERTY_OMADM_RETRYINTERVAL = "OmaDmRetryInterval";

    public static final String PROPERTY_OMADS_SERVER_ID = "OmaDsServerId";
    public static final String PROPERTY_OMADS_SERVER_PASSWORD = "OmaDsServerPassword";
    public static final String PROPERTY_OMADS_SERVER_NONCE = "OmaDsServerNonce";
    public static final String PROPERTY_OMADS_CLIENT_USERNAME = "OmaDsClientUsername";
    public static final String PROPERTY_OMADS_CLIENT_PASSWORD = "OmaDsClientPassword";
    public static final String PROPERTY_OMADS_CLIENT_INITIAL_PASSWORD = "OmaDsClientInitialPassword";
    public static final String PROPERTY_OMADS_CLIENT_INITIAL_USERNAME = "OmaDsClientInitialUsername";
    public static final String PROPERTY_OMADS_CLIENT_PREVIOUS_PASSWORD = "OmaDsClientPreviousPassword";
    public static final String PROPERTY_OMADS_CLIENT_PREVIOUS_USERNAME = "OmaDsClientPreviousUsername";
    public static final String PROPERTY_OMADS_CLIENT_NONCE = "OmaDsClientNonce";
    
    public static final String PROPERTY_XMLCOMM_CLIENT_USERNAME = "XmlCommunicationClientUsername";
    public static final String PROPERTY_XMLCOMM_CLIENT_PASSWORD = "XmlCommunicationClientPassword";
    public static final String PROPERTY_XMLCOMM_CLIENT_NONCE = "XmlCommunicationClientNonce";
    
    public static final String PROPERTY_WINPHONE_DEVICEID = "Unique device id";
    public static final String PROPERTY_WINPHONE_CURRENT_MANAGEMENT_CLIENT_REVISION = "Management client revision";
    public static final String PROPERTY_WINPHONE_DEVICE_LANGUAGE = "Device language";
    public static final String PROPERTY_WINPHONE_DEVICE_MODEL_NAME = "Device model name";
    public static final String PROPERTY_WINPHONE_OEM = "OEM";
    public static final String PROPERTY_WINPHONE_FIRMWARE_VERSION = "Firmware version";
    public static final String PROPERTY_WINPHONE_OS_SOFTWARE_VERSION = "Windows Phone OS software version";
    public static final String PROPERTY_WINPHONE_HARDWARE_VERSION = "Hardware version";
    public static final String PROPERTY_WINPHONE_DEVICE_OMADM_LARGE_OBJECTHANDLING = "Supports OMADM large object handling";
    public static final String PROPERTY_WINPHONE_MAC_ADDRESS = "MAC address";
    public static final String PROPERTY_WINPHONE_MOBILE_DEVICE_ID = "Mobile device id";
    public static final String PROPERTY_WINPHONE_CLIENT_LOCAL_TIME = "Client local time";
    public static final String PROPERTY_WINPHONE_OS_PLATFORM = "OS platform";
    public static final String PROPERTY_WINPHONE_PROCESSOR_TYPE = "Processor type";
    public static final String PROPERTY_WINPHONE_RADIO_STACK_SOFTWARE_VERSION = "Radiostack software version number";
    public static final String PROPERTY_WINPHONE_RESOLUTION = "Display resolution";
    public static final String PROPERTY_WINPHONE_MOBILE_OPERATOR_NAME = "Mobile operator name";
    public static final String PROPERTY_WINPHONE_PROCESSOR_ARCHITECTURE = "Processor architecture";
    public static final String PROPERTY_WINPHONE_USER_SPECIFIED_DEVICENAME = "User specified device name";
    public static final String PROPERTY_WINPHONE_AET_VALID_TO = "WP AET Expiry";
    public static final String PROPERTY_ANDROID_DEVICE_ADMIN_ACTIVE = "Device admin active";
    public static final String PROPERTY_ANDROID_ENCRYPTION_STATUS = "Device admin encryption status";
    public static final String PROPERTY_ANDROID_ENCRYPTION_STATUS_ACTIVE = "Active";
    public static final String PROPERTY_SMS_PROTO_LEVEL 
        = "smsProtoLevel";

    
    public static final String PROPERTY_APPLE_PUSH_SERVER_TOKEN = "Apple push server token";
    
    public static final String PROPERTY_IOS_APP_APNS_TOKEN = "APNS Device Token";
    public static final String PROPERTY_IOS_MDM_MAGIC_VALUE = "iOS MDM Magic Value";
    public static final String PROPERTY_IOS_MDM_CONFIGURED = "iOS MDM configured";
    public static final String PROPERTY_IOS_MDM_PROFILE_IDENTIFIER = "iOS MDM profile identifier";
    public static final String PROPERTY_IOS_MDM_UNLOCK_TOKEN = "iOS MDM unlock token";
    public static final String PROPERTY_IOS_MDM_NOTNOW_TIMESTAMP = "iOS MDM NotNow timestamp";
    public static final String PROPERTY_IOS_MDM_NOTNOW_RETRIES = "iOS MDM NotNow retries";
    public static final String PROPERTY_IOS_MDM_ACCESS_RIGHTS = "iOS MDM access rights";
    public static final String PROPERTY_IOS_MDM_CHECKEDOUT = "iOS MDM checked out";
    
    public static final String PROPERTY_X509_CLIENT_CERT = "Client X.509 certificate";
    public static final String PROPERTY_X509_CLIENT_CERT_PUBLIC_KEY = "Client X.509 certificate public key";
    public static final String PROPERTY_X509_CLIENT_CERT_FINGERPRINT = "Client X.509 certificate SHA-1 fingerprint";
    public static final String PROPERTY_X509_CLIENT_KEYSTORE = "Client PKCS12 keystore";
    public static final String PROPERTY_X509_CLIENT_KEYSTORE_PASSWORD = "Client PKCS12 keystore password";
    
    public static final String PROPERTY_UDID = "UDID";
    
    public static final String PROPERTY_VERSION_ANDROID = "env_build_version_RELEASE";
    public static final String PROPERTY_VERSION_IOS = "OSVersion";
    public static final String PROPERTY_VERSION_SYMBIAN = "S60 Version";
    public static final String PROPERTY_VERSION_WINMOBILE = "WMVersion";
    public static final String PROPERTY_VERSION_WINPHONE = "WinPhoneVersion";
    public static final String PROPERTY_VERSION_BLACKBERRY = "BlackBerryVersion";

    /**
     * Boolean property values are stored as the strings "1" and "0", not as "true" and "false".
     */
    public static final String PROPERTYVALUE_TRUE = "1";
    public static final String PROPERTYVALUE_FALSE = "0";
    
    
    /**
     * A process property value is split on this first into segments; the first segment is the
     * group name and each later one is a pair.
     */
    private static final String DELIMITER_PROCESSES = ";";
    /**
     * Splits one pair segment into exactly two parts; the two index constants below pick the uid
     * and the process name from it.
     */
    private static final String DELIMITER_PROCESSDATA = ",";
    private static final int PROCESS_INDEX_UID = 0;
    private static final int PROCESS_INDEX_PROCESSNAME = 1;
    /**
     * These names are compared case-insensitively by collectInstalledProductsInfo, some against an
     * app's name and others against its identifier; the phonebook ones are private because only
     * that method uses them.
     */
    public static final String SMARTCONTROL_SYMBIAN_PACKAGENAME = "smartControl";
    public static final String SMARTCONTROL_WINMOBILE_PACKAGENAME = "smartphone solutions smartControl";
    private static final String SMARTPHONEBOOK_SYMBIAN_PACKAGENAME = "smartPhonebook";
    private static final String SMARTPHONEBOOK_WINMOBILE_PACKAGENAME = "smartphone solutions smartPhonebook";
    private static final String SMARTPHONEBOOK_ANDROID_PACKAGENAME = "de.dialogs.smartphonebook";
    public static final String SMARTMANCLIENT_SYMBIAN_PACKAGENAME = "SmartManager";
    public static final String SMARTMANCLIENT_WINMOBILE_PACKAGENAME = "smartphone solutions smartMan";
    public static final String SMARTMANCLIENT_ANDROID_PACKAGENAME = "de.dialogs.smartman.client.android";
    public static final String SMARTMANCLIENT_IOS_PACKAGENAME = "de.dialogs.smartman.iphone";
    public static final String SMCCLIENT_WINMOBILE_PACKAGENAME = "Dalvavio Mobile Control";
    public static final String SMCCLIENT_ANDROID_PACKAGENAME = "com.dalvavio.mobilecontrol.client.android";
    public static final String SMCCLIENT_IOS_PACKAGENAME = "com.dalvavio.mobilecontrol.mdmclient";

    public static final String PROPERTY_KEY_SELFPROVISIONING_DEVICE = "Selfprovisioning Device";
    public static final String PROPERTY_KEY_SELFPROVISIONING_STATE = "Selfprovisioning State";
    public static final String PROPERTY_KEY_SELFPROVISIONING_TRANSITIONID = "Selfprovisioning Transition Id";
    public static final String PROPERTY_KEY_SELFPROVISIONING_CREATED_TRANSITIONID = "SSP created transition id";
    public static final String PROPERTY_KEY_SELFPROVISIONING_CREATED_TRANSITIONTYPE = "SSP created transition type";
    public static final String PROPERTY_VALUE_SELFPROVISIONING_NOTCONFIGURED = "Not Configured";
    public static final String PROPERTY_VALUE_SELFPROVISIONING_INPROGRESS = "In Progress";
    public static final String PROPERTY_VALUE_SELFPROVISIONING_FINISHED = "Finished";
    public static final String PROPERTY_VALUE_SELFPROVISIONING_FAILED = "Failed";
    public static final String PROPERTY_VALUE_SEFLPROVISIONING_DECOMMISSIONED = "Decommissioned";

    public static final String PROPERTY_KEY_DEVICE_OWNER = "Device owner";
    public static final String PROPERTY_VALUE_CORPORATE_DEVICE = "Corporate device";
    public static final String PROPERTY_VALUE_EMPLOYEE_DEVICE = "Employee device";

    public static final String PROPERTY_KEY_C2DM_REGISTRATION_ID = "C2DM Registration ID";
    public static final String PROPERTY_KEY_C2DM_REGISTRATION_STATUS = "C2DM Registration Status";
    public static final String PROPERTY_VALUE_C2DM_STATUS_REGISTERED = "REGISTERED";
    public static final String PROPERTY_VALUE_C2DM_STATUS_INVALIDATED = "INVALIDATED";
    
    public static final String PROPERTY_KEY_EMAIL_ADDRESS = "Email";
    
    public static final String PROPERTY_KEY_LOCATION = "location";
    public static final String PROPERTY_KEY_LOCATION_AGE = "locationAge";
    public static final String PROPERTY_KEY_LOCATION_SYNC_DATE = "locationSyncDate";
    public static final String PROPERTY_KEY_LOCATE_ALLOWED = "locateAllowed";
    public static final String PROPERTY_SMSEC_MANAGED = "SMSec managed";

    public static final String PROPERTY_CLIENT_SUPPORTED_COMMANDS = "Supported client commands";
    
    public static final String PROPERTY_KEY_UPDATE_BOOTSTRAP_TRANSITION = "update bootstrap transition";

    public static final String PROPERTY_KEY_SMSEC_SCANSTATE = "SMSec scanState";
    public static final String PROPERTY_KEY_SMSEC_TIMESTAMP = "SMSec timeStamp";
    public static final String PROPERTY_KEY_SMSEC_CLOUDSCAN = "SMSec cloudscan";
    public static final String PROPERTY_KEY_SMSEC_CLEANAPPS_COUNT = "SMSec cleanAppsCount";
    public static final String PROPERTY_KEY_SMSEC_TOTAL_SCANNED_APPS = "SMSec totalScannedApps";
    public static final String PROPERTY_KEY_SMSEC_SUSPICIOUSAPPS_COUNT = "SMSec suspiciousAppsCount";
    public static final String PROPERTY_KEY_SMSEC_PUAAPPS_COUNT = "SMSec puaAppsCount";
    public static final String PROPERTY_KEY_SMSEC_LOWREPAPPS_COUNT = "SMSec lowRepAppsCount";
    public static final String PROPERTY_KEY_SMSEC_MALICIOUSAPPS_COUNT = "SMSec maliciousAppsCount";
    public static final String PROPERTY_KEY_SMSEC_LAST_FINISHED_TIMESTAMP = "SMSec last finished timeStamp";
    
    public static final String PROPERTY_KEY_SME_AUTO_LOCK = "SME autoLock";
    public static final String PROPERTY_KEY_SME_LOCK = "SME lock";
    public static final String PROPERTY_KEY_SME_RESET = "SME reset";
    public static final String PROPERTY_KEY_SME_UNMANAGE = "SME unmanage";
    public static final String PROPERTY_KEY_SME_PROFILE_NAME = "SME profileName";

    /**
     * Network access control states as strings; the first two share their text with
     * PROPERTYVALUE_FALSE and PROPERTYVALUE_TRUE.
     */
    public static final String PROPERTY_VALUE_NAC_DENIED_BY_ADMIN = "0";
    public static final String PROPERTY_VALUE_NAC_ALLOWED_BY_ADMIN = "1";
    public static final String PROPERTY_VALUE_NAC_ALLOWED_BY_COMPLIANCE = "2";
    public static final String PROPERTY_VALUE_NAC_DENIED_BY_COMPLIANCE = "3";
    
    public static final String PROPERTY_KEY_SYNCHRONISATION_TIMESTAMP = "synchronisation timestamp";
    public static final String PROPERTY_KEY_TIME_DIFFERENCE = "Time difference";
    
    public static final String PROPERTY_KEY_MDM_APP_VERSION = "MDM App Version";
    
    public static final String PROPERTY_KEY_PASSCODE_PRESENT = "PasscodePresent";
    public static final String PROPERTY_KEY_PASSCODE_MIN_PASSWORD_COMPLEX_CHARACTERS = "PasscodeMinPasswordComplexCharacters";
    public static final String PROPERTY_KEY_PASSCODE_INACTIVITY_TIME_LOCK_DEVICE = "PasscodeInactivityTimeLockDevice";
    public static final String PROPERTY_KEY_PASSCODE_FAILED_ATTEMPTS = "PasscodeFailedAttempts";
    public static final String PROPERTY_KEY_PASSCODE_HISTORY = "PasscodeHistory";
    public static final String PROPERTY_KEY_PASSCODE_EXPIRATION = "PasscodeExpiration";
    public static final String PROPERTY_KEY_PASSCODE_ALPHANUMERIC_PASSWORD_REQUIRED = "PasscodeAlphanumericPasswordRequired";
    public static final String PROPERTY_KEY_PASSCODE_MIN_DEVICE_PASSWORD_LENGTH = "PasscodeMinDevicePasswordLength";
    public static final String PROPERTY_KEY_PASSCODE_SIMPLE_DEVICE_PASSWORD = "PasscodeSimpleDevicePassword";
    
    public static final String PROPERTY_KEY_DEVICE_ENCRYPTION_STATUS = "Device encryption status";
    
    public static final String PROPERTY_KEY_STORAGE_CARD_STATUS = "Storage card status";
    public static final String PROPERTY_VALUE_STORAGE_CARD_STATUS_UNAVAILABLE = "unavailable";
    public static final String PROPERTY_VALUE_STORAGE_CARD_STATUS_ENABLED = "enabled";
    public static final String PROPERTY_VALUE_STORAGE_CARD_STATUS_DISABLED = "disabled";

    public static final String PROPERTY_KEY_ENROLLMENT_TIMESTAMP = "EnrollmentTimestamp";
    
    public static final String PROPERTY_KEY_SKIP_COMPLIANCE_CHECK = "SkipComplianceCheck";
    
    public static final String PROPERTY_KEY_LAST_COMPLIANCE_CHECK = "LastComplianceCheck";
    
    public static final String PROPERTY_KEY_WIFI_MAC_ADDRESS = "Wi-Fi MAC address";
    
    public static final String PROPERTY_KEY_ANDROID_MANUFACTURER = "env_build_MANUFACTURER";
    
    public static final String PROPERTY_KEY_ANDROID_MODEL = "env_build_MODEL";
    
    public static final String PROPERTY_KEY_ANDROID_SERIAL = "env_build_SERIAL";

    
    /**
     * Set by either client family in collectInstalledProductsInfo; stays null when no matching app
     * is found or external data is never collected.
     */
    private String smartManClientVersion;
    /**
     * The two installed flags default to false and only become true when a matching app is seen.
     */
    private boolean smartControlInstalled;
    private String smartControlVersion;
    private boolean smartPhonebookInstalled;
    private String smartPhonebookVersion;

    /**
     * Group name to expected process items, filled by createDeviceInternalData; TreeMap keeps
     * group names in natural String order.
     */
    private SortedMap<String, ProcessItem[]> systemProcessMap = 
        new TreeMap<String, ProcessItem[]>();

    /**
     * Group name to state, filled only by collectProcessInfo, so it has the same keys as
     * systemProcessMap once external data exists and is empty before.
     */
    private SortedMap<String, Boolean> systemProcessStateMap = 
        new TreeMap<String, Boolean>();

    /**
     * Package-private constructor that always collects external data with the DeviceBO supplied by
     * the caller.
     */
    DeviceInfo(DeviceBO bo, Device device) {
        // Properties must be parsed before the external step, because collectProcessInfo walks the
        // groups in systemProcessMap; in the other order the state map would stay empty.
        createDeviceInternalData(device.getDeviceDTO());
        createDeviceExternalData(bo, device.dto);
    }

    /**
     * Only device-related data filled. 
     */
    public DeviceInfo(DeviceDTO device) {
        createDeviceInternalData(device);
    }

    /**
     * Only device-related data filled. 
     */
    public DeviceInfo(Device device) {
        this(device.dto);
    }

    /**
     * With createExternalData false this matches DeviceInfo(DeviceDTO); with true it makes its own
     * DeviceBO instead of taking one from the caller.
     */
    public DeviceInfo(DeviceDTO device, boolean createExternalData) {
        createDeviceInternalData(device);
        if (createExternalData) {
            DeviceBO bo = new DeviceBO();
            // The new DeviceBO receives only the device's customer id before it is used for the
            // lookups.
            bo.setCustomerId(device.getCustomerId());
            createDeviceExternalData(bo, device);
        }
    }
    
    /**
     * Reads the device's dto field and passes it on, so the result is the same as calling the
     * DeviceDTO form with that object.
     */
    public DeviceInfo(Device device, boolean createExternalData) {
        this(device.dto, createExternalData);
    }

    /**
     * Runs process matching and then the app scan, and marks external data as available.
     */
    private void createDeviceExternalData(DeviceBO bo, DeviceDTO device) {
        collectProcessInfo(bo, device);
        collectInstalledProductsInfo(bo, device);
        // Reached even when the app lookup failed, since collectInstalledProductsInfo logs and
        // returns; the installed flags and versions then keep their defaults of false and null.
        externalDataInitialized = true;
    }

    /**
     * Scans the device's installed apps and records the version of each known client package it
     * recognises.
     */
    private void collectInstalledProductsInfo(DeviceBO bo, DeviceDTO device) {
        InstalledApp[] items = null;
        try {
            // Any exception from the lookup is caught below, so a failed lookup never aborts
            // construction.
            items = bo.getInstalledApps(device);
        }
        catch (Exception e) {
            logger.error(
                    "could not get installed apps of device \"" + device + "\"", e);
            // Returning here leaves every field this method sets at its default value.
            return;
        }

        // Checks each app in turn; when more than one app matches a branch, the version seen last
        // is the one kept.
        for (InstalledApp item : items) {
            // The first two names are matched against the app name and the last two against its
            // identifier, all ignoring case.
            if (SMARTMANCLIENT_SYMBIAN_PACKAGENAME.equalsIgnoreCase(item.getName()) ||
                SMARTMANCLIENT_WINMOBILE_PACKAGENAME.equalsIgnoreCase(item.getName()) ||
                SMARTMANCLIENT_ANDROID_PACKAGENAME.equalsIgnoreCase(item.getIdentifier()) ||
                SMARTMANCLIENT_IOS_PACKAGENAME.equalsIgnoreCase(item.getIdentifier())) {
                smartManClientVersion = item.getVersion();
            } 
            else if (SMCCLIENT_WINMOBILE_PACKAGENAME.equalsIgnoreCase(item.getName()) ||
                SMCCLIENT_ANDROID_PACKAGENAME.equalsIgnoreCase(item.getIdentifier()) || 
                SMCCLIENT_IOS_PACKAGENAME.equalsIgnoreCase(item.getIdentifier())) {
                smartManClientVersion = item.getVersion();
            } 
            else if (SMARTCONTROL_SYMBIAN_PACKAGENAME.equalsIgnoreCase(item.getName()) ||
                SMARTCONTROL_WINMOBILE_PACKAGENAME.equalsIgnoreCase(item.getName())) {
                smartControlInstalled = true;
                smartControlVersion = item.getVersion();
            }
            else if (SMARTPHONEBOOK_SYMBIAN_PACKAGENAME.equalsIgnoreCase(item.getName()) || 
                SMARTPHONEBOOK_WINMOBILE_PACKAGENAME.equalsIgnoreCase(item.getName()) ||
                SMARTPHONEBOOK_ANDROID_PACKAGENAME.equalsIgnoreCase(item.getIdentifier())) {
                smartPhonebookInstalled = true;
                smartPhonebookVersion = item.getVersion();
            }
        }
    }

    /**
     * For each parsed group, counts how many of its expected items appear among the processes the
     * device reports, comparing with ProcessItem.equals. A group whose count equals its size gets
     * FALSE and any other group gets TRUE. For example, a group with items A and B against
     * reported processes A and C gives a count of 1, not 2, so the group gets TRUE.
     */
    private void collectProcessInfo(DeviceBO bo, DeviceDTO device) {
        ProcessItem[] processItems = null;
        try {
            processItems = bo.getProcessItems(device);
        }
        catch (ProcessItemsNotFoundException e) {
            // A missing process list is treated as empty, so every group with at least one item
            // gets TRUE.
            processItems = new ProcessItem[0];
        }

        // Walks only the groups parsed from the properties; reported processes that belong to no
        // group are ignored.
        Iterator<String> iter = systemProcessMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            ProcessItem[] item = systemProcessMap.get(key);
            // The count grows by one for each pair of an expected item and a reported process that
            // are equal.
            int found = 0;
            for (int i = 0; i < processItems.length; i++) {
                for (int j = 0; j < item.length; j++) {
                    if (item[j].equals(processItems[i])) {
                        found++;
                        if (item.length == found) {
                            break;
                        }
                    }
                }
            }
            // A group parsed with an empty item array has size 0 and a count of 0, so it always
            // gets FALSE.
            if (item.length == found) {
                systemProcessStateMap.put(key, Boolean.FALSE);
            }
            else {
                systemProcessStateMap.put(key, Boolean.TRUE);
            }
        }
    }

    /**
     * Turns each system-process property into a group. The value "Mail;100,mail.exe;101,sync.exe"
     * splits on ";" into "Mail" and two pairs; each pair splits on "," into uid and name. The
     * result is the key "Mail" mapped to two ProcessItems.
     */
    private void createDeviceInternalData(DeviceDTO device) {
        Iterator<DevicePropertyDTO> iter = 
            device.getDeviceProperties().iterator();
        while (iter.hasNext()) {
            DevicePropertyDTO property = iter.next();
            // Only the key prefix is checked; the group name comes from the value, not from the
            // key.
            if (property.getPropertyKey().startsWith(PROPERTY_SYSTEMPROCESS)) {
                String[] process = 
                    property.getValue().split(DELIMITER_PROCESSES);
                // A value with no ";" yields a single segment and is skipped. String.split also
                // drops trailing empty strings, so "Mail;" is skipped as well.
                if (process != null && process.length > 1) {
                    // Items that are equal under ProcessItem's equals and hashCode are kept once.
                    // The array built from the set has no defined order.
                    Set<ProcessItem> itemSet = new HashSet<ProcessItem>();
                    // Starts at 1 because segment 0 is the group name.
                    for (int i = 1; i < process.length; i++) {
                        String[] value = process[i].split(DELIMITER_PROCESSDATA);
                        // A segment that does not split into exactly two parts, such as "100" or
                        // "100,a,b", is dropped without an error. A group whose pairs are all
                        // dropped is still stored with an empty array.
                        if (value != null && value.length == 2) {
                            itemSet.add(new ProcessItem(
                                    value[PROCESS_INDEX_UID], 
                                    value[PROCESS_INDEX_PROCESSNAME],
                                    Boolean.TRUE));
                        }
                    }

                    ProcessItem[] item = 
                        itemSet.toArray(new ProcessItem[itemSet.size()]);
                    
                    // If two properties carry the same group name, put replaces the earlier group,
                    // so the one met last while iterating wins.
                    systemProcessMap.put(process[0], item);
                }
            }
        }
    }

    /**
     * Not guarded by the flag, so it works after any constructor. The view cannot be changed
     * through this map, but the arrays it holds are the same ones stored here.
     */
    public SortedMap<String, ProcessItem[]> getSystemProcessMap() {
        return Collections.unmodifiableSortedMap(systemProcessMap);
    }

    /**
     * This getter and the three guarded ones below throw until an external-data constructor has
     * finished; after that they return the values collectInstalledProductsInfo left.
     */
    public boolean isSmartPhonebookInstalled() throws NotInitializedException {
        if (!externalDataInitialized) {
            throw new NotInitializedException(
                "values not intialized, createDeviceExternalData() has not been called");
        }
        return smartPhonebookInstalled;
    }

    public boolean isSmartControlInstalled() throws NotInitializedException {
        if (!externalDataInitialized) {
            throw new NotInitializedException(
                "values not intialized, createDeviceExternalData() has not been called");
        }
        return smartControlInstalled;
    }

    /**
     * Performs no initialization check: it returns null both when external data was never
     * collected and when no client app matched.
     */
    public String getSmartManClientVersion() {
        return smartManClientVersion;
    }
    
    public String getSmartControlVersion() throws NotInitializedException {
        if (!externalDataInitialized) {
            throw new NotInitializedException(
            		"values not intialized, createDeviceExternalData() has not been called");
        }
        return smartControlVersion;
    }    

    public String getSmartPhonebookVersion() throws NotInitializedException {
        if (!externalDataInitialized) {
            throw new NotInitializedException(
            		"values not intialized, createDeviceExternalData() has not been called");
        }
        return smartPhonebookVersion;
    }

    /**
     * Guarded like the other external getters. The returned view reflects this instance's map and
     * cannot be modified through it.
     */
    public SortedMap<String, Boolean> getSystemProcessStateMap() 
    throws NotInitializedException {
        if (!externalDataInitialized) {
            throw new NotInitializedException(
            		"values not intialized, createDeviceExternalData() has not been called");
        }
        return Collections.unmodifiableSortedMap(systemProcessStateMap);
    }
}
