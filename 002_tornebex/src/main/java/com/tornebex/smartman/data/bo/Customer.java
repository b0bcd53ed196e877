/*
 * Customer wraps a CustomerDTO and exposes its customer settings as typed accessors over a set of
 * string key/value CustomerPropertyDTO entries. Setting reads go through getPropertyValue, a
 * linear scan for the first entry with a matching key. Setting writes go through setProperty,
 * which updates a matching entry or appends a new one via addProperty and setProperties. Accessors
 * convert values on the way: flags are stored as "1" or "0", counts and ids as decimal strings,
 * dates as epoch-millisecond strings, and secrets pass through BoUtil's encryptValue and
 * decryptValue. LDAP server settings and SSP provisioning configs are stored as numbered key
 * blocks ("ldap.N..." and "ssp.NN...") that the readers walk from index 0 until the first missing
 * marker key.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.communication.googlec2dm.C2DMConnectionManager;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.CustomerPropertyDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Business object that represents a customer, backed by a CustomerDTO and its key/value properties
 */
public class Customer implements Serializable {

    /**
     * The dto field is not transient, so serializing a Customer serializes its CustomerDTO with
     * it, and Java serialization then requires that DTO to be serializable as well.
     */
    static final long serialVersionUID = -1792770403670058995L;

    /**
     * Shared by all instances. Parse failures are logged at error level and the accessor falls
     * back to its default. LDAP blocks that fail to load are logged at warn level and skipped, and
     * each loaded LDAP config is logged at debug level.
     */
    private static final Log logger = LogFactory.getLog(Customer.class);

    public static final Integer MTA_CUSTOMER_ID = Integer.valueOf(0);

    /**
     * Each PROPERTY_ constant is a key into the DTO's property set and is passed as-is to
     * getPropertyValue or setProperty; keys are matched with String.equals, so case and
     * punctuation must be exact.
     */
    public static final String PROPERTY_SMARTCONTROL = "SMARTCONTROL";
    public static final String PROPERTY_PHONEBOOK = "PHONEBOOK";
    public static final String PROPERTY_FILE_EXPORT_DEVICES = "FILE_EXPORT_DEVICES";
    public static final String PROPERTY_PUBLICATIONS = "PUBLICATIONS";
    public static final String PROPERTY_LDAP = "LDAP";
    public static final String PROPERTY_BACKUP_AND_RESTORE = "BACKUP_AND_RESTORE";
    public static final String PROPERTY_EAS_PROXY = "EAS_PROXY";
    public static final String PROPERTY_SERVER_FQDN = "core.ServerFqdn";

    /**
     * Platform switches: each isPlatform...Enabled getter returns true only when the stored value
     * is exactly "1", and a customer with no entry for a platform reads as disabled.
     */
    public static final String PROPERTY_PLATFORM_ANDROID_ENABLED = "PLATFORM_ANDROID_ENABLED";
    public static final String PROPERTY_PLATFORM_BLACKBERRY_ENABLED = "PLATFORM_BLACKBERRY_ENABLED";
    public static final String PROPERTY_PLATFORM_IOS_ENABLED = "PLATFORM_IOS_ENABLED";
    public static final String PROPERTY_PLATFORM_SYMBIAN_ENABLED = "PLATFORM_SYMBIAN_ENABLED";
    public static final String PROPERTY_PLATFORM_WINDOWSMOBILE_ENABLED = "PLATFORM_WINDOWSMOBILE_ENABLED";
    public static final String PROPERTY_PLATFORM_WINDOWSPHONE_ENABLED = "PLATFORM_WINDOWSPHONE_ENABLED";
    public static final String PROPERTY_PLATFORM_OTHER_ENABLED = "PLATFORM_OTHER_ENABLED";
    public static final String PROPERTY_APPLE_PUSHSERVER_PKCS12_KEYSTORE = "APPLE_PUSHSERVER_PKCS12_KEYSTORE";
    public static final String PROPERTY_APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD = "APPLE_PUSHSERVER_PKCS12_KEYSTORE_PASSWORD";
    public static final String PROPERTY_APPLE_PUSHSERVER_APPLEID = "APPLE_PUSHSERVER_APPLEID";
    public static final String PROPERTY_X509_ROOT_CERT = "X509_ROOT_CERT";
    public static final String PROPERTY_X509_ROOT_CERT_PUBLIC_KEY = "X509_ROOT_CERT_PUBLIC_KEY";
    public static final String PROPERTY_X509_ROOT_CERT_PRIVATE_KEY = "X509_ROOT_CERT_PRIVATE_KEY";

    /**
     * Every boolean setter in this class stores one of these two strings. Every boolean reader
     * compares with PROPERTYVALUE_YES.equals, so any other stored text such as "true", " 1" or an
     * empty string reads as false.
     */
    public static final String PROPERTYVALUE_YES = "1";
    public static final String PROPERTYVALUE_NO = "0";

    public static final String PROPERTY_SSP_USERROLE_NAME = "SSP_USERROLE_NAME";
    public static final String PROPERTY_SSP_USERROLE_ID = "SSP_USERROLE_ID";

    // BlackBerry Enterprise Server configuration
    public static final String PROPERTY_BES_URL = "bes.url";
    /**
     * The BES password is stored as the output of BoUtil.encryptValue and read back through
     * decryptValue, while the URL and user name are stored as plain text; all three setters turn
     * null into an empty string.
     */
    public static final String PROPERTY_BES_USERNAME = "bes.username";
    public static final String PROPERTY_BES_PASSWORD = "bes.password";
    public static final String PROPERTY_BES_CONNECT_TIMEOUT = "bes.connectTimeout";
    public static final String PROPERTY_BES_RECEIVE_TIMEOUT = "bes.receiveTimeout";

    // Google C2DM configuration
    public static final String PROPERTY_C2DM_AUTH_TOKEN = "google.c2dm.authToken";
    /**
     * The C2DM account password and auth token are stored encrypted, like the BES password; the
     * account type falls back to DEFAULT_C2DM_ACCOUNT_TYPE when it is missing or empty.
     */
    public static final String PROPERTY_C2DM_ACCOUNT_NAME = "google.c2dm.accountName";
    public static final String PROPERTY_C2DM_ACCOUNT_PASSWORD = "google.c2dm.accountPassword";
    public static final String PROPERTY_C2DM_ACCOUNT_TYPE = "google.c2dm.accountType";
    /**
     * Derived from the enum constant's toString. It is substituted both by getC2DMAccountType on
     * read and by setC2DMAccountType on write whenever the value is null or empty, so a customer
     * never reports an empty account type.
     */
    public static final String DEFAULT_C2DM_ACCOUNT_TYPE = C2DMConnectionManager.AccountType.GOOGLE_OR_HOSTED.toString();

    // SSP Email properties
    public static final String PROPERTY_EMAIL_HREF_ORIGINATOR = "email_href.originator";
    public static final String PROPERTY_EMAIL_HREF_SUBJECT = "email_href.subject";
    public static final String PROPERTY_EMAIL_HREF_CONTENT_ANDROID = "email_href.content.android";
    public static final String PROPERTY_EMAIL_HREF_CONTENT_IOS = "email_href.content.ios";
    public static final String PROPERTY_EMAIL_HREF_CONTENT_WINDOWSPHONE = "email_href.content.windowsphone";

    public static final String PROPERTY_PWD_EMAIL_ORIGINATOR = "pwd.email.originator";

    /**
     * The reset-password content key has two readers: getResetPwdEmailContent returns the stored
     * text unchanged, and getResetPasswordTokenLinkEmailContent substitutes the
     * "_RESET_TOKEN_LINK_" placeholder when the text is missing or empty.
     */
    public static final String PROPERTY_RESET_PWD_EMAIL_SUBJECT = "pwd.reset.email.subject";
    public static final String PROPERTY_RESET_PWD_EMAIL_CONTENT = "pwd.reset.email.content";

    public static final String PROPERTY_NEW_PWD_EMAIL_SUBJECT = "pwd.new.email.subject";
    public static final String PROPERTY_NEW_PWD_EMAIL_CONTENT = "pwd.new.email.content";

    public static final String PROPERTY_WELCOME_EMAIL_ORIGINATOR = "welcome.email.originator";
    public static final String PROPERTY_WELCOME_EMAIL_SUBJECT = "welcome.email.subject";
    public static final String PROPERTY_WELCOME_EMAIL_CONTENT = "welcome.email.content";

    // LDAP server configuration
    public static final String PROPS_LDAPSERVERCONFIG = "ldap";
    /**
     * The LDAP suffixes are appended to "ldap" + "." + index, so server block 2 keeps its primary
     * URL under "ldap.2.Url.Primary". The Fields suffixes take a further "." + position, as in
     * "ldap.0.Fields.EmailAddress.1". Reading walks blocks by the DisplayName key, while deletion
     * and index lookup walk by the Id key, so each block needs both keys for all three walks to
     * agree.
     */
    private static final String PROPS_LDAPSERVERCONFIG_ID = ".Id";
    public static final String PROPS_LDAPSERVERCONFIG_DISPLAYNAME = ".DisplayName";
    public static final String PROPS_LDAPSERVERCONFIG_INTERNALDIRECTORY = ".InternalDirectory";
    private static final String PROPS_LDAPSERVERCONFIG_URL_PRIMARY = ".Url.Primary";
    private static final String PROPS_LDAPSERVERCONFIG_URL_BACKUP = ".Url.Backup";
    private static final String PROPS_LDAPSERVERCONFIG_ALTERNATIVE_LOGIN_FIELD = ".AlternativeLoginField";
    private static final String PROPS_LDAPSERVERCONFIG_ALTERNATIVE_GUID = ".AlternativeGuid";
    private static final String PROPS_LDAPSERVERCONFIG_LOOKUP_SEARCH_BASE = ".Lookup.SearchBase";
    private static final String PROPS_LDAPSERVERCONFIG_LOOKUP_USER = ".Lookup.User";
    private static final String PROPS_LDAPSERVERCONFIG_LOOKUP_PASSWORD = ".Lookup.Password";
    private static final String PROPS_LDAPSERVERCONFIG_FIELDS_PHONENUMBER = ".Fields.Phonenumber";
    private static final String PROPS_LDAPSERVERCONFIG_FIELDS_EMAIL = ".Fields.EmailAddress";
    private static final String PROPS_LDAPSERVERCONFIG_FIELDS_USERNAME = ".Fields.Username";
    private static final String PROPS_LDAPSERVERCONFIG_FIELDS_OTHER = ".Fields.Other";
    private static final String PROPS_LDAPSERVERCONFIG_SSP_LOGIN_GROUP = ".Ssp.LoginGroup";
    private static final String PROPS_LDAPSERVERCONFIG_SSP_LOGIN_NAME_TEMPLATE = ".Ssp.LoginNameTemplate";
    private static final String PROPS_LDAPSERVERCONFIG_TYPE = ".Type";

    // SSP Self Service Portal configuration
    private static final String PROPERTY_SSP_PREFIX = "ssp.";
    /**
     * Resolves to "ssp.Available". It shares the "ssp." prefix with the numbered provisioning
     * blocks, but those continue with two digits (for example "ssp.00"), so the block walkers
     * never match this key.
     */
    public static final String PROPERTY_SSP_AVAILABLE = PROPERTY_SSP_PREFIX + "Available";

    /**
     * Suffixes appended to "ssp." plus a two-digit priority, giving keys such as
     * "ssp.01.groupname" and "ssp.01.displayname". For priority 0 the reader ignores the stored
     * values and uses "*" and "Default".
     */
    private static final String PROPERTY_SSP_GROUPNAME = ".groupname";
    private static final String PROPERTY_SSP_DISPLAYNAME = ".displayname";

    /**
     * Besides holding the Android switch, the ".android.enabled" key marks that a provisioning
     * block exists. Both getSspProvisioningConfigs and the deletion loop in
     * setSspProvisioningConfigs stop at the first priority without it.
     */
    public static final String PROPERTY_SSP_ANDROID_ENABLED = ".android.enabled";
    public static final String PROPERTY_SSP_IOS_ENABLED = ".ios.enabled";
    public static final String PROPERTY_SSP_WINMOBILE_ENABLED = ".winmobile.enabled";
    public static final String PROPERTY_SSP_WINPHONE_ENABLED = ".winphone.enabled";

    public static final String PROPERTY_SSP_TASKBUNDLE_ID_ANDROID = ".android.taskbundleid";
    public static final String PROPERTY_SSP_TASKBUNDLE_ID_IOS = ".ios.taskbundleid";
    public static final String PROPERTY_SSP_TASKBUNDLE_ID_WINMOBILE = ".winmobile.taskbundleid";
    public static final String PROPERTY_SSP_PROFILE_ID_WINPHONE = ".winphone.profileid";

    /**
     * Unlike the suffixes around them, these template id keys are complete keys such as
     * "ssp.ios.devicetemplateid". Their getters return -1 when the value is missing, empty or not
     * a number.
     */
    public static final String PROPERTY_SSP_TEMPLATE_ID_ANDROID = PROPERTY_SSP_PREFIX + "android." + "devicetemplateid";
    public static final String PROPERTY_SSP_TEMPLATE_ID_IOS = PROPERTY_SSP_PREFIX + "ios." + "devicetemplateid";
    public static final String PROPERTY_SSP_TEMPLATE_ID_WINMOBILE = PROPERTY_SSP_PREFIX + "winmobile." + "devicetemplateid";
    public static final String PROPERTY_SSP_TEMPLATE_ID_WINPHONE = PROPERTY_SSP_PREFIX + "winphone." + "devicetemplateid";

    public static final String PROPERTY_SSP_DEVICE_GROUP_ID_ANDROID = ".android.devicegroupid";
    public static final String PROPERTY_SSP_DEVICE_GROUP_ID_IOS = ".ios.devicegroupid";
    public static final String PROPERTY_SSP_DEVICE_GROUP_ID_WINMOBILE = ".winmobile.devicegroupid";
    public static final String PROPERTY_SSP_DEVICE_GROUP_ID_WINPHONE = ".winphone.devicegroupid";

    public static final String PROPERTY_SSP_AGREEMENT_TEXT = PROPERTY_SSP_PREFIX + "agreementtext";
    public static final String PROPERTY_SSP_HELPDOCUMENT_URL = PROPERTY_SSP_PREFIX + "helpdocumenturl";
    public static final String PROPERTY_SSP_MAXALLOWED_DEVICES = PROPERTY_SSP_PREFIX + "maxalloweddevices";

    /**
     * isLocateForAdminAllowed and isSspLocateDevice both also require general.locate to be "1", so
     * the locate switch gates the other two.
     */
    public static final String PROPERTY_GENERAL_ALLOW_ADMIN_LOCATE = "general.allowAdminLocate";
    public static final String PROPERTY_GENERAL_LOCATE = "general.locate";

    /**
     * Recipients are kept as one semicolon-separated string.
     * isComplianceAdminMailConfiguredForDate searches the timetable for the "HH:00" text of a
     * given hour.
     */
    public static final String PROPERTY_COMPLIANCESETTINGS_ADMINMAIL_RECIPIENTS = "compliance.adminmail.recipients";
    public static final String PROPERTY_COMPLIANCESETTINGS_ADMINMAIL_TIMETABLE = "compliance.adminmail.timetable";

    /**
     * Self-service action switches, each read by the matching isSsp... getter and written by its
     * setter as "1" or "0"; locatedevice is additionally gated by general.locate.
     */
    public static final String PROPERTY_SSP_SYNC_DEVICE = PROPERTY_SSP_PREFIX + "syncdevice";
    public static final String PROPERTY_SSP_LOCK_DEVICE = PROPERTY_SSP_PREFIX + "lockdevice";
    public static final String PROPERTY_SSP_LOCK_DEVICE_WITH_CODE = PROPERTY_SSP_PREFIX + "lockdeviceWithCode";
    public static final String PROPERTY_SSP_UN_LOCK_DEVICE = PROPERTY_SSP_PREFIX + "unLockdevice";
    public static final String PROPERTY_SSP_WIPE_DEVICE = PROPERTY_SSP_PREFIX + "wipedevice";
    public static final String PROPERTY_SSP_LOCATE_DEVICE = PROPERTY_SSP_PREFIX + "locatedevice";
    public static final String PROPERTY_SSP_RECONFIGURE_DEVICE = PROPERTY_SSP_PREFIX + "reconfiguredevice";
    public static final String PROPERTY_SSP_SHOW_VIOLATIONS = PROPERTY_SSP_PREFIX + "showviolations";
    public static final String PROPERTY_SSP_DELETE_DEVICE = PROPERTY_SSP_PREFIX + "deletedevice";
    public static final String PROPERTY_SSP_DECOMMISSION_DEVICE = PROPERTY_SSP_PREFIX + "decommissiondevice";
    public static final String PROPERTY_SSP_IOS_APP_ACTIVATE = PROPERTY_SSP_PREFIX + "iosappactivate";

    public static final String PROPERTY_SSP_RESET_APP_PROTECTION_PWD = PROPERTY_SSP_PREFIX + "resetAppProtectionPwd";
    public static final String PROPERTY_SSP_RESET_SME_PWD = PROPERTY_SSP_PREFIX + "resetSMEPwd";

    public static final String PROPERTY_SSP_POST_INSTALL_MESSAGE = PROPERTY_SSP_PREFIX + "postinstallmessage";

    // General settings
    public static final String PROPERTY_GENERAL_LICENSES = "general.maxDevices";
    /**
     * general.validUntil holds a Date as its millisecond value in decimal, and an empty string
     * stands for unlimited validity. general.maxDevices is parsed by getNumberOfLicenses with
     * Integer.MAX_VALUE as its default.
     */
    public static final String PROPERTY_GENERAL_VALID_UNTIL = "general.validUntil";
    public static final String PROPERTY_GENERAL_DISABLED = "general.disabled";

    // Password policy
    public static final String PROPERTY_PWDPOLICY_MIN_LENGTH = "pwdpolicy.minLength";
    /**
     * Password policy values are decimal strings. Each getter returns null when the key is
     * missing, empty or not an integer, and the log message treats null as no restriction.
     */
    public static final String PROPERTY_PWDPOLICY_MIN_LOWERCASE = "pwdpolicy.minLowerCase";
    public static final String PROPERTY_PWDPOLICY_MIN_UPPERCASE = "pwdpolicy.minUpperCase";
    public static final String PROPERTY_PWDPOLICY_MIN_DIGITS = "pwdpolicy.minDigits";
    public static final String PROPERTY_PWDPOLICY_MIN_SYMBOLS = "pwdpolicy.minSymbols";
    public static final String PROPERTY_PWDPOLICY_CHANGE_INTERVAL_DAYS = "pwdpolicy.changeIntervalDays";
    public static final String PROPERTY_PWDPOLICY_HISTORY_LENGTH = "pwdpolicy.historyLength";
    public static final String PROPERTY_PWDPOLICY_MAX_FAILED_LOGINS = "pwdpolicy.maxFailedLogins";

    // Client data
    public static final String PROPERTY_CLIENT_BRANDING_TITLE = "client.branding.title";

    public static final String PROPERTY_CLIENT_IOS_MONITOR_LOCATION_CHANGES = "client.ios.monitorLocationChanges";
    public static final String PROPERTY_CLIENT_IOS_LOCATE_ACCURACY_METERS = "client.ios.locateAccuracyMeters";
    public static final String PROPERTY_CLIENT_IOS_FORCE_MONITOR_LOCATION_CHANGES = "client.ios.forceMonitorLocationChanges";
    public static final String PROPERTY_CLIENT_IOS_XMLCOMM_MIN_SYNC_GAP_SECONDS = "client.ios.xmlCommMinSyncGapSeconds";
    public static final String PROPERTY_CLIENT_IOS_PROPCOMM_MIN_SYNC_GAP_SECONDS = "client.ios.propCommMinSyncGapSeconds";
    
    public static final String PROPERTY_CLIENT_WINPHONE_MONITOR_LOCATION_CHANGES = "client.winphone.monitorLocationChanges";
    public static final String PROPERTY_CLIENT_WINPHONE_LOCATE_ACCURACY_METERS = "client.winphone.locateAccuracyMeters";
    public static final String PROPERTY_CLIENT_WINPHONE_XMLCOMM_MIN_SYNC_GAP_SECONDS = "client.winphone.xmlCommMinSyncGapSeconds";
    public static final String PROPERTY_CLIENT_WINPHONE_PROPCOMM_MIN_SYNC_GAP_SECONDS = "client.winphone.propCommMinSyncGapSeconds";
    public static final String PROPERTY_CLIENT_WINPHONE_APP_ACTIVATION_ORIGINATOR = "client.winphone.appactivation.originator";
    public static final String PROPERTY_CLIENT_WINPHONE_APP_ACTIVATION_SUBJECT = "client.winphone.appactivation.subject";
    public static final String PROPERTY_CLIENT_WINPHONE_APP_ACTIVATION_CONTENT = "client.winphone.appactivation.content";
    
    public static final String PROPERTY_DMCLIENT_WINPHONE_OMADM_SYNC_INTERVAL = "dmclient.winphone.omaDmSyncInterval";

    // SMSec settings for Android
    public static final String PROPERTY_SMSEC_ANDROID_SCAN_SYSTEM_APPS = "smsec.android.scanSystemApplications";
    public static final String PROPERTY_SMSEC_ANDROID_DETECT_PUAS = "smsec.android.detectPUAs";
    public static final String PROPERTY_SMSEC_ANDROID_SCAN_SDCARD = "smsec.android.scanSDCard";
    public static final String PROPERTY_SMSEC_ANDROID_SCAN_ON_INSTALL = "smsec.android.scanOnInstall";
    public static final String PROPERTY_SMSEC_ANDROID_VERBOSE_TRACING = "smsec.android.verboseTracing";
    public static final String PROPERTY_SMSEC_ANDROID_ALLOW_USER_TO_IGNORE_APPS = "smsec.android.allowUserToIgnoreApps";
    public static final String PROPERTY_SMSEC_ANDROID_SCAN_INTERVAL = "smsec.android.scanInterval";
    public static final String PROPERTY_SMSEC_ANDROID_ONLINE_SCAN_MODE = "smsec.android.onlineScanMode";
    public static final String PROPERTY_SMSEC_ANDROID_WEBFILTERING_MODE = "smsec.android.webfilteringMode";
    public static final String PROPERTY_SMSEC_ANDROID_SCAN_NOTIFICATIONS = "smsec.android.scanNotifications";
    public static final String PROPERTY_SMSEC_ANDROID_STORAGE_OBSERVER = "smsec.android.storageObserver";
    public static final String PROPERTY_SMSEC_ANDROID_BLOCK_THREATS = "smsec.android.blockThreats";
    public static final String PROPERTY_SMSEC_ANDROID_BLOCK_PUAS = "smsec.android.blockPUAs";
    public static final String PROPERTY_SMSEC_ANDROID_BLOCK_SUSPICIOUS_APPS = "smsec.android.blockSuspiciousApps";
    public static final String PROPERTY_SMSEC_ANDROID_APP_REPUTATION_MODE = "smsec.android.appReputationMode";
    public static final String PROPERTY_SMSEC_ANDROID_APP_REPUTATION_SYSTEM_WHITELIST = "smsec.android.appReputation.systemWhitelist";
    public static final String PROPERTY_SMSEC_ANDROID_APP_REPUTATION_ADMIN_WHITELIST = "smsec.android.appReputation.adminWhitelist";
    
    // License data
    public static final String PROPERTY_ADVANCED_LICENSE_NUMBER_OF_LICENSES = "advancedLicense.number";
    /**
     * The advanced license count defaults to 0 when missing or unparsable, which makes
     * isAdvancedLicenseAvailable false. The validity is an epoch-millisecond string, like
     * general.validUntil.
     */
    public static final String PROPERTY_ADVANCED_LICENSE_LICENSE_VALID_UNTIL = "advancedLicense.validUntil";
    public static final String PROPERTY_ADVANCED_LICENSE_ACTIVE_LICENSEKEY = "advancedLicense.activeKey";

    // Android SMSec Web filtering configuration
    public static final String PROPERTY_SMSEC_ANDROID_WEBFILTER_ALCOHOL_AND_TOBACCO = "smsec.android.webfilter.alcoholAndTobacco";
    public static final String PROPERTY_SMSEC_ANDROID_WEBFILTER_ANONYMIZER_PROXIES = "smsec.android.webfilter.anonymizerProxies";
    public static final String PROPERTY_SMSEC_ANDROID_WEBFILTER_TASTELESS_AND_OFFENSIVE = "smsec.android.webfilter.tastelessAndOffensive";
    public static final String PROPERTY_SMSEC_ANDROID_WEBFILTER_VIOLENCE = "smsec.android.webfilter.violence";
    public static final String PROPERTY_SMSEC_ANDROID_WEBFILTER_GAMBLING = "smsec.android.webfilter.gambling";
    public static final String PROPERTY_SMSEC_ANDROID_WEBFILTER_HACKING = "smsec.android.webfilter.hacking";
    public static final String PROPERTY_SMSEC_ANDROID_WEBFILTER_ILLEGAL_DRUGS = "smsec.android.webfilter.illegalDrugs";
    public static final String PROPERTY_SMSEC_ANDROID_WEBFILTER_INTOLERANCE_AND_HATE = "smsec.android.webfilter.intoleranceAndHate";
    public static final String PROPERTY_SMSEC_ANDROID_WEBFILTER_CRIMINAL_ACTIVITY = "smsec.android.webfilter.criminalActivity";
    public static final String PROPERTY_SMSEC_ANDROID_WEBFILTER_PHISHING_AND_FRAUD = "smsec.android.webfilter.phishingAndFraud";
    public static final String PROPERTY_SMSEC_ANDROID_WEBFILTER_ADULT_SEXUALLY_EXPLICIT = "smsec.android.webfilter.adultSexuallyExplicit";
    public static final String PROPERTY_SMSEC_ANDROID_WEBFILTER_SPAM_URLS = "smsec.android.webfilter.spamUrls";
    public static final String PROPERTY_SMSEC_ANDROID_WEBFILTER_SPYWARE = "smsec.android.webfilter.spyware";
    public static final String PROPERTY_SMSEC_ANDROID_WEBFILTER_WEAPONS = "smsec.android.webfilter.weapons";
    public static final String PROPERTY_SMSEC_ANDROID_WEBFILTER_WHITELIST = "smsec.android.webfilter.whitelist";
    public static final String PROPERTY_SMSEC_ANDROID_WEBFILTER_BLACKLIST = "smsec.android.webfilter.blacklist";

    // SCEP properties
    public static final String PROPERTY_SCEP_SERVERURL = "scep.serverURL";
    public static final String PROPERTY_SCEP_SERVERCHALLENGEURL = "scep.serverChallengeURL";
    public static final String PROPERTY_SCEP_CHALLENGEUSER = "scep.challengeUsr";
    public static final String PROPERTY_SCEP_CHALLENGEPASSWORD = "scep.challengePwd";
    public static final String PROPERTY_SCEP_CHALLENGELENGTH = "scep.challengeLength";

    /**
     * These two keys contain a space; lookups use exact string equality, so the key must be
     * written with the space.
     */
    public static final String PROPERTY_APNS_EXPIRED = "APNS expired";
    public static final String PROPERTY_APNS_REVOKED = "APNS revoked";

    public static final String PROPERTY_REAP_CERT_FINGERTPRINT = "reap.cert.fingerprint.";
    public static final String PROPERTY_REAP_CERT_DATA = "reap.cert.b64data.";

    public static final String PROPERTY_NAC_CERT_FINGERTPRINT = "nac.cert.fingerprint.";

    public static final String PROPERTY_NAC_CERT_DATA = "nac.cert.b64data.";
    
    
    /**
     * isNac treats any of the four values other than PROPERTY_VALUE_NAC_TYPE_NONE as NAC being
     * available. "none", a missing key or an unknown value falls through to
     * BoUtil.isNacMtaConfigured.
     */
    public static final String PROPERTY_NAC_TYPE = "nac.type";
    public static final String PROPERTY_VALUE_NAC_TYPE_NONE = "none";
    public static final String PROPERTY_VALUE_NAC_TYPE_CHECKPOINT = "checkpoint";
    public static final String PROPERTY_VALUE_NAC_TYPE_CISCO_ISE = "cisco_ise";
    public static final String PROPERTY_VALUE_NAC_TYPE_DALVAVIO_UTM = "dalvavio_utm";
    public static final String PROPERTY_VALUE_NAC_TYPE_CUSTOM = "custom";
    
    public static final String PROPERTY_CISCO_ISE_USER_NAME = "nac.ciscoise.username";
    public static final String PROPERTY_CISCO_ISE_PASSWORD = "nac.ciscoise.password";
    public static final String PROPERTY_CISCO_ISE_REDIRECT_URL = "nac.ciscoise.redirectUrl";
    
    public static final String PROPERTY_CHECKPOINT_USER_NAME= "nac.checkpoint.username";
    public static final String PROPERTY_CHECKPOINT_PASSWORD= "nac.checkpoint.password";
    
    
    /**
     * The defaults differ: a missing systemapps.disabled reads as false, whereas a missing or
     * empty csvexport.apps.enabled reads as true.
     */
    public static final String PROPERTY_SYSTEM_APPS_DISABLED = "clientdata.systemapps.disabled";
    public static final String PROPERTY_EXPORT_INSTALLED_APPS = "csvexport.apps.enabled";
    
    
    /**
     * The VPP token is stored encrypted through BoUtil, the Apple ID as plain text, and the upload
     * date as an epoch-millisecond string that the setter stores without checking.
     */
    public static final String PROPERTY_APPLE_VPP_STOKEN = "apple.vpp.stoken";
    public static final String PROPERTY_APPLE_VPP_STOKEN_APPLEID = "apple.vpp.stoken.appleid";
    public static final String PROPERTY_APPLE_VPP_STOKEN_UPLOADDATE = "apple.vpp.stoken.uploaddate";    
    public static final String PROPERTY_APPLE_INIVITATION_EMAIL_ORIGINATOR = "apple.vpp.invitation.originator"; 
    public static final String PROPERTY_APPLE_INIVITATION_EMAIL_SUBJECT = "apple.vpp.invitation.subject"; 
    public static final String PROPERTY_APPLE_INIVITATION_EMAIL_CONTENT = "apple.vpp.invitation.content"; 
    /**
     * placeholder used in the invitation email for the vpp invitation url
     */
    public static final String PLACEHOLDER_VPP_INVITATION_URL = "_VPP_INVITATION_URL_";   
    
    /**
     * Stored and returned as one raw string; nothing in this class parses or validates the
     * destinations text.
     */
    public static final String PROPERTY_APPLE_AIRPLAY_DESTINATIONS = "apple.airplay.destinations";
    
    
    /**
     * All state of a Customer lives in this DTO: the plain fields are delegated directly, and
     * every setting is an entry in its property set. Its package-private access lets classes in
     * the same package reach it without the getter.
     */
    CustomerDTO dto;

    /**
     * Uses a fresh DTO created by BoUtil's core DTO factory instead of wrapping an existing one.
     */
    public Customer() {
        dto = BoUtil.getInstance().getCoreDtoFactory().createCustomerDTO();
    }

    /**
     * Wraps an existing DTO without copying it, so changes made through this Customer are visible
     * to anyone else holding the same DTO. A null DTO is rejected up front because every accessor
     * dereferences it.
     */
    Customer(final CustomerDTO customerDto) throws IllegalArgumentException {
        if (customerDto == null) {
            throw new IllegalArgumentException("CustomerDto cannot be null");
        }
        this.dto = customerDto;
    }

    /**
     * Returns the backing DTO itself, not a copy; changing it changes this Customer.
     */
    public CustomerDTO getCustomerDTO() {
        return dto;
    }

    public Integer getId() {
        return dto.getId();
    }

    public String getName() {
        return dto.getName();
    }

    public String getDescription() {
        return dto.getDescription();
    }

    public void setDescription(final String description) {
        dto.setDescription(description);
    }

    public String getExternalId() {
        return dto.getExternalId();
    }

    public String getTechnicalContactForename() {
        return dto.getTechnicalContactForename();
    }

    public String getTechnicalContactSurname() {
        return dto.getTechnicalContactSurname();
    }

    public String getTechnicalContactEmail() {
        return dto.getTechnicalContactEmail();
    }

    public String getTechnicalContactPhoneNumber() {
        return dto.getTechnicalContactPhoneNumber();
    }

    public String getTechnicalContactMobilePhoneNumber() {
        return dto.getTechnicalContactMobilePhoneNumber();
    }

    public String getTechnicalContactAdditionalInfo() {
        return dto.getTechnicalContactAdditionalInfo();
    }

    public void setName(final String name) {
        dto.setName(name);
    }

    public void setExternalId(final String id) {
        dto.setExternalId(id);
    }

    /**
     * Builds a new array on each call, wrapping every DTO in the property set in a fresh
     * CustomerProperty, in the set's iteration order. A null set yields an empty array, so callers
     * can always iterate the result.
     */
    public CustomerProperty[] getProperties() {
        final Set<CustomerPropertyDTO> propertySet = dto.getProperties();
        if (propertySet == null) {
            return new CustomerProperty[0];
        }
        final CustomerProperty[] result = new CustomerProperty[propertySet.size()];
        final Iterator<CustomerPropertyDTO> iter = propertySet.iterator();
        int i = 0;
        while (iter.hasNext()) {
            result[i++] = new CustomerProperty(iter.next());
        }
        return result;
    }

    /**
     * Replaces the whole property set with the DTOs behind the given wrappers. An existing set is
     * cleared and refilled in place rather than replaced, so any code holding that set sees the
     * new contents. A null set is first created as a HashSet and attached to the DTO.
     */
    public void setProperties(final CustomerProperty[] properties) {
        Set<CustomerPropertyDTO> propertySet = dto.getProperties();
        if (propertySet == null) {
            propertySet = new HashSet<CustomerPropertyDTO>();
            dto.setProperties(propertySet);
        } else {
            propertySet.clear();
        }
        for (int i = 0; i < properties.length; i++) {
            propertySet.add(properties[i].getCustomerPropertyDTO());
        }
    }

    /**
     * Sets the value on the first property whose key equals propName, or appends a new property
     * when none matches, so a known key is updated instead of being added a second time. For
     * example, setProperty("general.locate", "1") on a customer without that key adds it, and a
     * second call with "0" goes to the existing entry.
     */
    public void setProperty(final String propName, final String propValue) {
        CustomerProperty propToUpdate = null;
        for (final CustomerProperty prop : getProperties()) {
            if (prop.getPropertyKey().equals(propName)) {
                propToUpdate = prop;
                break;
            }
        }
        if (propToUpdate != null) {
            propToUpdate.setValue(propValue);
        } else {
            // Property does not yet exist
            final CustomerProperty prop = new CustomerProperty();
            prop.setPropertyKey(propName);
            prop.setValue(propValue);
            addProperty(prop);
        }
    }

    /**
     * Builds a snapshot array one slot longer than the current properties, copies the current
     * wrappers into it, puts the new property last and hands the whole array to setProperties. The
     * snapshot is taken before setProperties clears the set, which is why the existing entries
     * survive the clear-and-refill. Each getProperties call here builds a fresh wrapper array, so
     * the cost grows with the number of properties.
     */
    public void addProperty(final CustomerProperty property) {
        final CustomerProperty[] temp = new CustomerProperty[getProperties().length + 1];
        System.arraycopy(getProperties(), 0, temp, 0, getProperties().length);
        temp[temp.length - 1] = property;
        setProperties(temp);
    }

    /**
     * Removes only the first entry whose key equals propName. The match is found first and removed
     * after the loop, so the set is not modified while it is being iterated. A name that is not
     * present leaves the set unchanged.
     */
    public void removePropertyByName(final String propName) {
        final Set<CustomerPropertyDTO> propertySet = dto.getProperties();
        CustomerPropertyDTO propToDelete = null;
        for (final CustomerPropertyDTO prop : propertySet) {
            if (prop.getPropertyKey().equals(propName)) {
                propToDelete = prop;
                break;
            }
        }
        if (propToDelete != null) {
            propertySet.remove(propToDelete);
        }
    }

    /**
     * Reads as false both when the key is missing and when it holds anything other than "1".
     */
    public boolean isBackupAndRestore() {
        final String value = getPropertyValue(PROPERTY_BACKUP_AND_RESTORE);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public boolean isPhonebook() {
        final String value = getPropertyValue(PROPERTY_PHONEBOOK);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    /**
     * Writes "1" for true and "0" for false through setProperty, creating the key when it does not
     * exist yet; every boolean setter in this class follows the same pattern.
     */
    public void setPhonebook(final boolean phonebook) {
        setProperty(PROPERTY_PHONEBOOK, phonebook ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public boolean isPublications() {
        final String value = getPropertyValue(PROPERTY_PUBLICATIONS);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public void setPublications(final boolean publications) {
        setProperty(PROPERTY_PUBLICATIONS, publications ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    /**
     * Scans the property set linearly and returns the value of the first entry whose key equals
     * name, or null when the set is null or no key matches. A stored empty string is returned as
     * is, so callers that treat empty like missing check the length themselves. The name is the
     * receiver of equals, so it must not be null.
     */
    public String getPropertyValue(final String name) {
        final Set<CustomerPropertyDTO> propertySet = dto.getProperties();
        if (propertySet != null) {
            final Iterator<CustomerPropertyDTO> iter = propertySet.iterator();
            while (iter.hasNext()) {
                final CustomerPropertyDTO prop = iter.next();
                if (name.equals(prop.getPropertyKey())) {
                    return prop.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Treats an empty stored value the same as a missing one: with a stored "" and default "-1"
     * the result is "-1", while a stored "7" is returned as "7".
     */
    private String getPropertyValueOrDefault(final String name, final String defaultValue) {
        final String tmp = getPropertyValue(name);
        if (tmp != null && tmp.length() > 0) {
            return tmp;
        } else {
            return defaultValue;
        }
    }

    public boolean isSmartControl() {
        final String value = getPropertyValue(PROPERTY_SMARTCONTROL);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public boolean isEasProxy() {
        final String value = getPropertyValue(PROPERTY_EAS_PROXY);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    /**
     * Returns true when the stored nac.type is checkpoint, cisco_ise, dalvavio_utm or custom;
     * otherwise the result comes from BoUtil's isNacMtaConfigured.
     */
    public boolean isNac() {
        boolean nacAvailable = false;
        
        final String nacType = getPropertyValue(PROPERTY_NAC_TYPE);
        
        // The || chain short-circuits, so BoUtil is consulted only when the stored type matches
        // none of the four values.
        if (PROPERTY_VALUE_NAC_TYPE_CISCO_ISE.equals(nacType)
        		||PROPERTY_VALUE_NAC_TYPE_DALVAVIO_UTM.equals(nacType)
        		||PROPERTY_VALUE_NAC_TYPE_CUSTOM.equals(nacType)
        		||PROPERTY_VALUE_NAC_TYPE_CHECKPOINT.equals(nacType)
        		||BoUtil.getInstance().isNacMtaConfigured()
        		) {
        	nacAvailable = true;
        }
        
        return nacAvailable;
    }

    public boolean isPlatformAndroidEnabled() {
        final String value = getPropertyValue(PROPERTY_PLATFORM_ANDROID_ENABLED);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public void setPlatformAndroidEnabled(final boolean enabled) {
        setProperty(PROPERTY_PLATFORM_ANDROID_ENABLED, enabled ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public boolean isPlatformIOSEnabled() {
        final String value = getPropertyValue(PROPERTY_PLATFORM_IOS_ENABLED);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public void setPlatformIOSEnabled(final boolean enabled) {
        setProperty(PROPERTY_PLATFORM_IOS_ENABLED, enabled ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public boolean isPlatformBlackberryEnabled() {
        final String value = getPropertyValue(PROPERTY_PLATFORM_BLACKBERRY_ENABLED);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public void setPlatformBlackberryEnabled(final boolean enabled) {
        setProperty(PROPERTY_PLATFORM_BLACKBERRY_ENABLED, enabled ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public boolean isPlatformWindowsMobileEnabled() {
        final String value = getPropertyValue(PROPERTY_PLATFORM_WINDOWSMOBILE_ENABLED);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public void setPlatformWindowsMobileEnabled(final boolean enabled) {
        setProperty(PROPERTY_PLATFORM_WINDOWSMOBILE_ENABLED, enabled ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }
    
    public boolean isPlatformWindowsPhoneEnabled() {
        final String value = getPropertyValue(PROPERTY_PLATFORM_WINDOWSPHONE_ENABLED);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public void setPlatformWindowsPhoneEnabled(final boolean enabled) {
        setProperty(PROPERTY_PLATFORM_WINDOWSPHONE_ENABLED, enabled ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public boolean isPlatformSymbianEnabled() {
        final String value = getPropertyValue(PROPERTY_PLATFORM_SYMBIAN_ENABLED);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public void setPlatformSymbianEnabled(final boolean enabled) {
        setProperty(PROPERTY_PLATFORM_SYMBIAN_ENABLED, enabled ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public boolean isPlatformOtherEnabled() {
        final String value = getPropertyValue(PROPERTY_PLATFORM_OTHER_ENABLED);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public void setPlatformOtherEnabled(final boolean enabled) {
        setProperty(PROPERTY_PLATFORM_OTHER_ENABLED, enabled ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public void setSmartControl(final boolean smartControl) {
        setProperty(PROPERTY_SMARTCONTROL, smartControl ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public boolean isLdap() {
        final String value = getPropertyValue(PROPERTY_LDAP);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public void setLdap(final boolean ldap) {
        setProperty(PROPERTY_LDAP, ldap ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    /**
     * Missing or empty values yield Integer.MAX_VALUE, and so do values that fail to parse, which
     * are also logged. For example, "25" returns 25, "" returns 2147483647, and "25 devices" is
     * logged and returns 2147483647.
     */
    public Integer getNumberOfLicenses() {
        Integer maxDevices = Integer.MAX_VALUE;
        final String asString = getPropertyValue(PROPERTY_GENERAL_LICENSES);
        if (asString != null && asString.length() > 0) {
            try {
                maxDevices = Integer.parseInt(asString);
            } catch (final NumberFormatException e) {
                logger.error("could not parse maximum number of devices \"" + asString + "\", number of devices will be unlimited", e);
                maxDevices = Integer.MAX_VALUE;
            }
        }
        return maxDevices;
    }

    /**
     * A null count is stored as "2147483647", the same value the getter uses for a missing key, so
     * both read back as Integer.MAX_VALUE.
     */
    public void setNumberOfLicenses(final Integer licenses) {
        if (licenses == null) {
            setProperty(PROPERTY_GENERAL_LICENSES, String.valueOf(Integer.MAX_VALUE));
        } else {
            setProperty(PROPERTY_GENERAL_LICENSES, String.valueOf(licenses));
        }
    }
    
    // Advanced license handling

    public String getAdvancedLicenseActiveLicenseKey() {
    	
    	// Returns the stored key text unchanged, or null when none has been set.
    	return getPropertyValue(PROPERTY_ADVANCED_LICENSE_ACTIVE_LICENSEKEY);
    }
    
    
    /**
     * True only for a count above zero; missing, empty, unparsable and negative counts all read as
     * no advanced license.
     */
    public boolean isAdvancedLicenseAvailable() {
    	
    	Integer licenseCount = getNumberOfAdvancedLicenses();
    	
    	if (licenseCount.intValue() > 0) {
    		
    		return true;
    	}
    	
    	return false;
    	
    }
    
    public void setAdvancedActiveLicenseKey(final String licensekey) {

    	setProperty(PROPERTY_ADVANCED_LICENSE_ACTIVE_LICENSEKEY, licensekey);
    }
    
    /**
     * Same parsing as getNumberOfLicenses but with 0 as the fallback: "10" gives 10, while a
     * missing, empty or non-numeric value gives 0, and the non-numeric case is also logged.
     */
    public Integer getNumberOfAdvancedLicenses() {
    	
        Integer licenses = 0;
        
        final String asString = getPropertyValue(PROPERTY_ADVANCED_LICENSE_NUMBER_OF_LICENSES);
        if (asString != null && asString.length() > 0) {
            try {
                licenses = Integer.parseInt(asString);
            } catch (final NumberFormatException e) {
                logger.error("could not parse number of SMSec licenses \"" + asString + "\", will be 0", e);
                licenses = 0;
            }
        }
        return licenses;
    }
    
    /**
     * A null count is stored as "0", matching the getter's fallback.
     */
    public void setNumberOfAdvancedLicenses(final Integer licenses) {
    	
        if (licenses == null) {
            setProperty(PROPERTY_ADVANCED_LICENSE_NUMBER_OF_LICENSES, String.valueOf(0));
        } else {
            setProperty(PROPERTY_ADVANCED_LICENSE_NUMBER_OF_LICENSES, String.valueOf(licenses));
        }
    }
    
    /**
     * Parses the stored text as milliseconds since the epoch, so "86400000" becomes a Date one day
     * after the epoch. Missing, empty and unparsable values all return null, which the log message
     * treats as unlimited validity.
     */
    public Date getAdvancedLicenseValidUntil() {
        final String asString = getPropertyValue(PROPERTY_ADVANCED_LICENSE_LICENSE_VALID_UNTIL);
        if (asString != null && asString.length() > 0) {
            try {
                final long tmp = Long.parseLong(asString);
                return new Date(tmp);
            } catch (final NumberFormatException e) {
                logger.error("could not parse advanced license validity \"" + asString + "\", validity will be unlimited", e);
                return null;
            }
        } else {
            // License has unlimited validity
            return null;
        }
    }
    
    /**
     * Stores the given text unchanged, or "" for null. The text is not checked here, so only a
     * decimal millisecond string reads back as a Date; anything else makes the getter log an error
     * and return null.
     */
    public void setAdvancedLicenseValidUntil(final String date) {
        if (date == null) {
            setProperty(PROPERTY_ADVANCED_LICENSE_LICENSE_VALID_UNTIL, "");
        } else {
            setProperty(PROPERTY_ADVANCED_LICENSE_LICENSE_VALID_UNTIL, date);
        }
    }
    
    /**
     * Same parsing as getAdvancedLicenseValidUntil, applied to general.validUntil: a decimal
     * millisecond count becomes a Date, and anything else returns null.
     */
    public Date getValidUntil() {
        final String asString = getPropertyValue(PROPERTY_GENERAL_VALID_UNTIL);
        if (asString != null && asString.length() > 0) {
            try {
                final long tmp = Long.parseLong(asString);
                return new Date(tmp);
            } catch (final NumberFormatException e) {
                logger.error("could not parse account validity \"" + asString + "\", validity will be unlimited", e);
                return null;
            }
        } else {
            // Account has unlimited validity
            return null;
        }
    }

    /**
     * Round trip with getValidUntil: a Date is stored via getTime, so new Date(1000) is saved as
     * "1000" and read back as an equal Date. Null is saved as "", which reads back as null.
     */
    public void setValidUntil(final Date date) {
        if (date == null) {
            setProperty(PROPERTY_GENERAL_VALID_UNTIL, "");
        } else {
            setProperty(PROPERTY_GENERAL_VALID_UNTIL, String.valueOf(date.getTime()));
        }
    }

    public boolean isAccountDisabled() {
        final String value = getPropertyValue(PROPERTY_GENERAL_DISABLED);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public void setAccountDisabled(final boolean disabled) {
        setProperty(PROPERTY_GENERAL_DISABLED, disabled ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    /**
     * Returns -1 for a missing, empty or unparsable id, and logs the unparsable case. The iOS,
     * Windows Mobile and Windows Phone variants below follow the same rules with their own keys.
     */
    public Integer getSspAndroidTemplateId() {
        Integer id = Integer.valueOf(-1);
        final String idAsString = getPropertyValue(PROPERTY_SSP_TEMPLATE_ID_ANDROID);
        if (idAsString != null && idAsString.length() > 0) {
            try {
                id = Integer.parseInt(idAsString);
            } catch (final NumberFormatException e) {
                logger.error("could not parse ssp android template id \"" + idAsString + "\", ssp for android will not be available", e);
            }
        }
        return id;
    }

    /**
     * Null is stored as "-1", the same value the getter returns when nothing usable is stored, so
     * null and an explicit -1 read back alike.
     */
    public void setSspAndroidTemplateId(final Integer id) {
        if (id == null) {
            setProperty(PROPERTY_SSP_TEMPLATE_ID_ANDROID, "-1");
        } else {
            setProperty(PROPERTY_SSP_TEMPLATE_ID_ANDROID, id.toString());
        }
    }

    public Integer getSspIosTemplateId() {
        Integer id = Integer.valueOf(-1);
        final String idAsString = getPropertyValue(PROPERTY_SSP_TEMPLATE_ID_IOS);
        if (idAsString != null && idAsString.length() > 0) {
            try {
                id = Integer.parseInt(idAsString);
            } catch (final NumberFormatException e) {
                logger.error("could not parse ssp ios template id \"" + idAsString + "\", ssp for ios will not be available", e);
            }
        }
        return id;
    }

    public void setSspIosTemplateId(final Integer id) {
        if (id == null) {
            setProperty(PROPERTY_SSP_TEMPLATE_ID_IOS, "-1");
        } else {
            setProperty(PROPERTY_SSP_TEMPLATE_ID_IOS, id.toString());
        }
    }

    public Integer getSspWinMobileTemplateId() {
        Integer id = Integer.valueOf(-1);
        final String idAsString = getPropertyValue(PROPERTY_SSP_TEMPLATE_ID_WINMOBILE);
        if (idAsString != null && idAsString.length() > 0) {
            try {
                id = Integer.parseInt(idAsString);
            } catch (final NumberFormatException e) {
                logger.error("could not parse ssp winmobile template id \"" + idAsString + "\", ssp for winmobile will not be available", e);
            }
        }
        return id;
    }

    public void setSspWinMobileTemplateId(final Integer id) {
        if (id == null) {
            setProperty(PROPERTY_SSP_TEMPLATE_ID_WINMOBILE, "-1");
        } else {
            setProperty(PROPERTY_SSP_TEMPLATE_ID_WINMOBILE, id.toString());
        }
    }

    public Integer getSspWinPhoneTemplateId() {
        Integer id = Integer.valueOf(-1);
        final String idAsString = getPropertyValue(PROPERTY_SSP_TEMPLATE_ID_WINPHONE);
        if (idAsString != null && idAsString.length() > 0) {
            try {
                id = Integer.parseInt(idAsString);
            } catch (final NumberFormatException e) {
                logger.error("could not parse ssp winmphone template id \"" + idAsString + "\", ssp for winmobile will not be available", e);
            }
        }
        return id;
    }

    public void setSspWinPhoneTemplateId(final Integer id) {
        if (id == null) {
            setProperty(PROPERTY_SSP_TEMPLATE_ID_WINPHONE, "-1");
        } else {
            setProperty(PROPERTY_SSP_TEMPLATE_ID_WINPHONE, id.toString());
        }
    }

    /**
     * Returns null when the key was never written, and "" after the setter was given null; callers
     * see these as different values.
     */
    public String getSspAgreementText() {
        return getPropertyValue(PROPERTY_SSP_AGREEMENT_TEXT);
    }

    public void setSspAgreementText(final String agreementText) {
        if (agreementText == null) {
            setProperty(PROPERTY_SSP_AGREEMENT_TEXT, "");
        } else {
            setProperty(PROPERTY_SSP_AGREEMENT_TEXT, agreementText);
        }
    }

    public String getSspHelpDocumentUrl() {
        return getPropertyValue(PROPERTY_SSP_HELPDOCUMENT_URL);
    }

    public void setSspHelpDocumentUrl(final String helpDocumentUrl) {
        if (helpDocumentUrl == null) {
            setProperty(PROPERTY_SSP_HELPDOCUMENT_URL, "");
        } else {
            setProperty(PROPERTY_SSP_HELPDOCUMENT_URL, helpDocumentUrl);
        }
    }

    /**
     * Splits the stored text on ";" without trimming the parts, so "first;second" gives two
     * entries and "first; second" keeps the leading space on the second. Null is returned for a
     * missing key and for blank text.
     */
    public String[] getComplianceViolationAdminMailRecipients() {
        final String rcpts = getPropertyValue(PROPERTY_COMPLIANCESETTINGS_ADMINMAIL_RECIPIENTS);
        if (rcpts == null || rcpts.trim().length() == 0) {
            return null;
        } else {
            // String.split drops trailing empty strings, so a value of ";" gives an empty array
            // and the method returns null, while ";;x" gives three parts, the first two empty.
            final String[] ret = rcpts.split(";");
            if (ret.length == 0) {
                return null;
            } else {
                return ret;
            }
        }
    }

    /**
     * Truncates the given time to its hour and checks whether that hour, formatted as 24-hour
     * "HH:MM", appears anywhere in the stored timetable text. For 14:37 the probe is "14:00", so a
     * timetable containing "08:00;14:00" matches, while one with only "14:30" does not. A missing
     * timetable returns false.
     */
    public boolean isComplianceAdminMailConfiguredForDate(final Date date) {
        boolean result = false;

        final Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        // Only the minute is zeroed; seconds and milliseconds are left, which does not matter
        // because %tR prints hours and minutes only. The calendar uses the JVM's default time
        // zone, so the hour compared depends on it.
        cal.set(Calendar.MINUTE, 0);

        final String formatTemplate = "%tR";

        final String adminMailTimeTable = getPropertyValue(PROPERTY_COMPLIANCESETTINGS_ADMINMAIL_TIMETABLE);

        if (adminMailTimeTable != null) {
            // %tR formats as hours and minutes, zero-padded, so 9 o'clock yields "09:00", and a
            // timetable entry written as "9:00" does not contain that probe.
            result = adminMailTimeTable.contains(String.format(formatTemplate, cal.getTime()));
        }

        return result;
    }

    public String getServerFqdn() {
        return getPropertyValue(PROPERTY_SERVER_FQDN);
    }

    /**
     * Admin locate counts as allowed only when its own flag and general.locate are both "1".
     * Turning locate off therefore disables admin locate without touching its stored flag.
     */
    public boolean isLocateForAdminAllowed() {
        if (PROPERTYVALUE_YES.equals(getPropertyValue(PROPERTY_GENERAL_ALLOW_ADMIN_LOCATE))
                && isLocateAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    public void setLocateForAdminAllowed(final boolean enabled) {
        setProperty(PROPERTY_GENERAL_ALLOW_ADMIN_LOCATE, enabled ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public boolean isLocateAvailable() {
        return PROPERTYVALUE_YES.equals(getPropertyValue(PROPERTY_GENERAL_LOCATE));
    }

    public void setLocateAvailable(final boolean enabled) {
        setProperty(PROPERTY_GENERAL_LOCATE, enabled ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    /**
     * True only when "ssp.Available" holds exactly "1".
     */
    public boolean isSspAvailable() {
        final String value = getPropertyValue(PROPERTY_SSP_AVAILABLE);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public String getBESUrl() {
        return getPropertyValue(PROPERTY_BES_URL);
    }

    public String getBESUserName() {
        return getPropertyValue(PROPERTY_BES_USERNAME);
    }

    /**
     * Passes the stored text, which may be null or the "" written for a null password, to
     * BoUtil.decryptValue and returns its result.
     */
    public String getBESPassword() {
        final String encryptedValue = getPropertyValue(PROPERTY_BES_PASSWORD);
        return BoUtil.getInstance().decryptValue(encryptedValue);
    }

    /**
     * Null is stored as "", so getBESUrl returns "" rather than null after a null was set; before
     * any set, it returns null.
     */
    public void setBESUrl(String url) {
        if (url == null) {
            url = "";
        }
        setProperty(Customer.PROPERTY_BES_URL, url);
    }

    public void setBESUserName(String userName) {
        if (userName == null) {
            userName = "";
        }
        setProperty(Customer.PROPERTY_BES_USERNAME, userName);
    }

    /**
     * A non-null password is encrypted with BoUtil.encryptValue before storing; null is stored as
     * "" without going through encryption. The same pattern is used for the C2DM password and auth
     * token, the SCEP challenge password and the VPP token.
     */
    public void setBESPassword(String password) {
        if (password == null) {
            password = "";
        } else {
            password = BoUtil.getInstance().encryptValue(password);
        }
        setProperty(Customer.PROPERTY_BES_PASSWORD, password);
        password = null;
    }

    public String getC2DMAccountName() {
        return getPropertyValue(PROPERTY_C2DM_ACCOUNT_NAME);
    }

    public void setC2DMAccountName(String accountName) {
        if (accountName == null) {
            accountName = "";
        }
        setProperty(Customer.PROPERTY_C2DM_ACCOUNT_NAME, accountName);
    }

    public String getC2DMAccountPassword() {
        final String encryptedValue = getPropertyValue(PROPERTY_C2DM_ACCOUNT_PASSWORD);
        return BoUtil.getInstance().decryptValue(encryptedValue);
    }

    public void setC2DMAccountPassword(String accountPassword) {
        if (accountPassword == null) {
            accountPassword = "";
        } else {
            accountPassword = BoUtil.getInstance().encryptValue(accountPassword);
        }
        setProperty(Customer.PROPERTY_C2DM_ACCOUNT_PASSWORD, accountPassword);
        accountPassword = null;
    }

    /**
     * Substitutes DEFAULT_C2DM_ACCOUNT_TYPE for a missing or empty value, so the result is never
     * null or empty.
     */
    public String getC2DMAccountType() {
        String accountType = getPropertyValue(PROPERTY_C2DM_ACCOUNT_TYPE);
        if (accountType == null || accountType.length() <= 0) {
            accountType = DEFAULT_C2DM_ACCOUNT_TYPE;
        }
        return accountType;
    }

    /**
     * Stores the default instead of null or an empty string, which keeps the stored value
     * consistent with what the getter reports.
     */
    public void setC2DMAccountType(String accountType) {
        if (accountType == null || accountType.length() <= 0) {
            accountType = DEFAULT_C2DM_ACCOUNT_TYPE;
        }
        setProperty(Customer.PROPERTY_C2DM_ACCOUNT_TYPE, accountType);
    }

    /**
     * Decrypts the stored auth token through BoUtil; the setter stores an encrypted value, or ""
     * for null.
     */
    public String getC2DMAuthToken() {
        final String encryptedValue = getPropertyValue(PROPERTY_C2DM_AUTH_TOKEN);
        return BoUtil.getInstance().decryptValue(encryptedValue);
    }

    public void setC2DMAuthToken(String authToken) {
        if (authToken == null) {
            authToken = "";
        } else {
            authToken = BoUtil.getInstance().encryptValue(authToken);
        }
        setProperty(Customer.PROPERTY_C2DM_AUTH_TOKEN, authToken);
        authToken = null;
    }

    /**
     * Rebuilds every LDAP server config from the numbered "ldap.N" blocks, starting at N = 0 and
     * stopping at the first N whose DisplayName key is missing. The result is keyed by server id,
     * so two blocks with the same id leave only the later one, and the HashMap gives no particular
     * iteration order. A block that throws while being read is logged and left out, but the walk
     * goes on to the next index.
     */
    public Map<Integer, LdapServerConfig> getLdapServerConfigs() {
        int i = 0;
        final Map<Integer, LdapServerConfig> propertyListLdap = new HashMap<Integer, LdapServerConfig>();
        String propertyValue = null;
        do {
            // The DisplayName key doubles as the end marker: if blocks 0 and 2 exist but 1 does
            // not, block 2 is never read.
            propertyValue = getPropertyValue(PROPS_LDAPSERVERCONFIG + "." + i + PROPS_LDAPSERVERCONFIG_DISPLAYNAME);
            if (propertyValue != null) {
                try {
                    final LdapServerConfig cfg = new LdapServerConfig();
                    final String prefix = PROPS_LDAPSERVERCONFIG + "." + i;
                    cfg.setDisplayName(propertyValue);
                    // A missing or non-numeric Id makes Integer.parseInt throw
                    // NumberFormatException, which the catch below turns into a warning and a
                    // skipped block.
                    cfg.setServerId(Integer.parseInt(getPropertyValue(prefix + PROPS_LDAPSERVERCONFIG_ID)));
                    // Boolean.parseBoolean gives true only for "true" in any letter case, and
                    // false for null, "1" or anything else. setLdapConfig writes this key with
                    // String.valueOf, which gives "true" or "false" for a boolean.
                    cfg.setInternalDirectory(Boolean.parseBoolean(getPropertyValue(prefix + PROPS_LDAPSERVERCONFIG_INTERNALDIRECTORY)));
                    cfg.setPrimaryUrl(getPropertyValue(prefix + PROPS_LDAPSERVERCONFIG_URL_PRIMARY));
                    cfg.setBackupUrl(getPropertyValue(prefix + PROPS_LDAPSERVERCONFIG_URL_BACKUP));
                    cfg.setLookupSearchBase(getPropertyValue(prefix + PROPS_LDAPSERVERCONFIG_LOOKUP_SEARCH_BASE));
                    cfg.setLookupUser(getPropertyValue(prefix + PROPS_LDAPSERVERCONFIG_LOOKUP_USER));
                    cfg.setSspLoginGroup(getPropertyValue(prefix + PROPS_LDAPSERVERCONFIG_SSP_LOGIN_GROUP));
                    cfg.setAlternativeGUID(getPropertyValue(prefix + PROPS_LDAPSERVERCONFIG_ALTERNATIVE_GUID));
                    cfg.setAlternativeLoginField(getPropertyValue(prefix + PROPS_LDAPSERVERCONFIG_ALTERNATIVE_LOGIN_FIELD));
                    cfg.setSspLoginUserNameTemplate(getPropertyValue(prefix + PROPS_LDAPSERVERCONFIG_SSP_LOGIN_NAME_TEMPLATE));

                    // The lookup password is stored encrypted by setLdapConfig and is decrypted
                    // here through BoUtil before it is put on the config.
                    String tmp = getPropertyValue(prefix + PROPS_LDAPSERVERCONFIG_LOOKUP_PASSWORD);
                    tmp = BoUtil.getInstance().decryptValue(tmp);
                    cfg.setLookupPassword(tmp);

                    tmp = getPropertyValue(prefix + PROPS_LDAPSERVERCONFIG_TYPE);
                    // A missing or empty type becomes Unknown. Any other text goes to
                    // LdapServerType.valueOf, and text it rejects throws into the catch below,
                    // dropping the whole block.
                    if (tmp == null || tmp.isEmpty()) {
                        cfg.setType(LdapServerConfig.LdapServerType.Unknown);
                    } else {
                        cfg.setType(LdapServerConfig.LdapServerType.valueOf(tmp));
                    }

                    // Parse phonenumber fields
                    int j = 0;
                    // Each field list is read from position 0 upward until the first missing
                    // entry, in stored order. With Fields.Phonenumber.0 and .1 present and .2
                    // absent, two phone fields are added; a gap ends the list early, just as it
                    // does for the blocks.
                    String fieldValue = null;
                    do {
                        fieldValue = getPropertyValue(prefix + PROPS_LDAPSERVERCONFIG_FIELDS_PHONENUMBER + "." + j);
                        if (fieldValue != null) {
                            cfg.addFieldForPhonenumber(fieldValue);
                        }
                        j++;
                    } while (fieldValue != null);

                    // Parse emailaddresses fields
                    j = 0;
                    fieldValue = null;
                    do {
                        fieldValue = getPropertyValue(prefix + PROPS_LDAPSERVERCONFIG_FIELDS_EMAIL + "." + j);
                        if (fieldValue != null) {
                            cfg.addFieldForEmailAdresses(fieldValue);
                        }
                        j++;
                    } while (fieldValue != null);

                    // Parse username field
                    j = 0;
                    fieldValue = null;
                    do {
                        fieldValue = getPropertyValue(prefix + PROPS_LDAPSERVERCONFIG_FIELDS_USERNAME + "." + j);
                        if (fieldValue != null) {
                            cfg.addFieldForUsername(fieldValue);
                        }
                        j++;
                    } while (fieldValue != null);

                    // Parse other field
                    j = 0;
                    fieldValue = null;
                    do {
                        fieldValue = getPropertyValue(prefix + PROPS_LDAPSERVERCONFIG_FIELDS_OTHER + "." + j);
                        if (fieldValue != null) {
                            cfg.addFieldForOther(fieldValue);
                        }
                        j++;
                    } while (fieldValue != null);

                    // The config is put only after every field has been read, so a block that
                    // fails part way never appears in the result.
                    propertyListLdap.put(cfg.getServerId(), cfg);
                } catch (final Exception e) {
                    // Catches any exception from one block, logs it and moves on, so one malformed
                    // block does not stop the others from loading.
                    logger.warn("could not parse ldap server config", e);
                }
            }
            i++;
        } while (propertyValue != null);
        // Logs each loaded config at debug level through its toString.
        for (final LdapServerConfig cfg : propertyListLdap.values()) {
            logger.debug("found ldap config=\"" + cfg + "\"");
        }
        return propertyListLdap;
    }

    /**
     * Reads provisioning configs from "ssp.NN" blocks, with NN the priority padded to two digits,
     * starting at priority 0 and stopping at the first priority without an android.enabled key.
     * The returned list always holds exactly one priority-0 config: either the stored one or, when
     * priority 0 is absent, a fallback with every platform disabled. The list is then sorted by
     * SSPProvisioningConfig's natural ordering.
     */
    public List<SSPProvisioningConfig> getSspProvisioningConfigs() {

        final List<SSPProvisioningConfig> sspProvisioningConfigs = new ArrayList<SSPProvisioningConfig>();
        int priority = 0;
        String testPropertyValue = null;

        do {
            // Priority 3 gives the prefix "ssp.03"; from 100 on the number simply has three
            // digits, as in "ssp.100".
            final String keyPrefix = PROPERTY_SSP_PREFIX + String.format("%02d", new Integer(priority));
            testPropertyValue = getPropertyValue(keyPrefix + PROPERTY_SSP_ANDROID_ENABLED);
            if (testPropertyValue != null) {
                // Config has been found for a priority
                SSPProvisioningConfig config = new SSPProvisioningConfig();
                config.setPriority(priority);

                // If priority == 0 then set specific group and name
                if (priority == 0) {
                    // The priority-0 config always uses group "*" and name "Default", whatever is
                    // stored under its groupname and displayname keys.
                    config.setGroupName("*");
                    config.setDisplayName("Default");
                } else {
                    config.setGroupName(getPropertyValue(keyPrefix + PROPERTY_SSP_GROUPNAME));
                    config.setDisplayName(getPropertyValue(keyPrefix + PROPERTY_SSP_DISPLAYNAME));
                }

                // Parse other settings
                String tmp = getPropertyValue(keyPrefix + PROPERTY_SSP_ANDROID_ENABLED);
                config.setAndroidEnabled(PROPERTYVALUE_YES.equals(tmp));

                // Missing or empty ids become "-1" before parsing. A stored non-numeric id makes
                // Integer.parseInt throw NumberFormatException, which is not caught here and ends
                // the whole call; the same holds for every id parsed below.
                tmp = getPropertyValueOrDefault(keyPrefix + PROPERTY_SSP_TASKBUNDLE_ID_ANDROID, "-1");
                config.setAndroidTaskBundleId(Integer.parseInt(tmp));

                tmp = getPropertyValueOrDefault(keyPrefix + PROPERTY_SSP_DEVICE_GROUP_ID_ANDROID, "-1");
                config.setAndroidDeviceGroupId(Integer.parseInt(tmp));

                tmp = getPropertyValue(keyPrefix + PROPERTY_SSP_IOS_ENABLED);
                config.setIosEnabled(PROPERTYVALUE_YES.equals(tmp));

                tmp = getPropertyValueOrDefault(keyPrefix + PROPERTY_SSP_TASKBUNDLE_ID_IOS, "-1");
                config.setIosTaskBundleId(Integer.parseInt(tmp));

                tmp = getPropertyValueOrDefault(keyPrefix + PROPERTY_SSP_DEVICE_GROUP_ID_IOS, "-1");
                config.setIosDeviceGroupId(Integer.parseInt(tmp));

                tmp = getPropertyValue(keyPrefix + PROPERTY_SSP_WINMOBILE_ENABLED);
                config.setWinMobileEnabled(PROPERTYVALUE_YES.equals(tmp));

                tmp = getPropertyValueOrDefault(keyPrefix + PROPERTY_SSP_TASKBUNDLE_ID_WINMOBILE, "-1");
                config.setWinMobileTaskBundleId(Integer.parseInt(tmp));

                tmp = getPropertyValueOrDefault(keyPrefix + PROPERTY_SSP_DEVICE_GROUP_ID_WINMOBILE, "-1");
                config.setWinMobileDeviceGroupId(Integer.parseInt(tmp));

                tmp = getPropertyValue(keyPrefix + PROPERTY_SSP_WINPHONE_ENABLED);
                config.setWinPhoneEnabled(PROPERTYVALUE_YES.equals(tmp));

                tmp = getPropertyValueOrDefault(keyPrefix + PROPERTY_SSP_PROFILE_ID_WINPHONE, "-1");
                config.setWinPhoneProfileId(Integer.parseInt(tmp));

                tmp = getPropertyValueOrDefault(keyPrefix + PROPERTY_SSP_DEVICE_GROUP_ID_WINPHONE, "-1");
                config.setWinPhoneDeviceGroupId(Integer.parseInt(tmp));

                sspProvisioningConfigs.add(config);

            }
            priority++;
        } while (testPropertyValue != null);

        // If no ssp provisioning configs exist, add a default one
        if (sspProvisioningConfigs.size() == 0) {
            // Used only when no priority-0 block is stored, because the walk stops at the first
            // missing priority. All platforms are disabled, and the ids set here are -1.
            SSPProvisioningConfig config = new SSPProvisioningConfig();

            config.setPriority(0);
            config.setAndroidDeviceGroupId(-1);
            config.setAndroidEnabled(false);
            config.setAndroidTaskBundleId(-1);
            config.setIosDeviceGroupId(-1);
            config.setIosEnabled(false);
            config.setIosTaskBundleId(-1);
            config.setWinMobileDeviceGroupId(-1);
            config.setWinMobileEnabled(false);
            config.setWinMobileTaskBundleId(-1);
            config.setGroupName("*");
            config.setDisplayName("Default");
            config.setWinPhoneDeviceGroupId(-1);
            config.setWinPhoneEnabled(false);
            sspProvisioningConfigs.add(config);

        }

        // Sorting uses compareTo of SSPProvisioningConfig; getSSPProvisioningConfigForGroups
        // relies on this order when it reverses the list.
        Collections.sort(sspProvisioningConfigs);
        return sspProvisioningConfigs;
    }

    /**
     * Writes each config into the block for its own priority, overwriting existing keys through
     * setProperty. It then removes stored blocks above the highest priority written, walking
     * upward until the first priority without an android.enabled key. For example, with blocks 0
     * to 4 stored and a list holding priorities 0, 1 and 2, blocks 0 to 2 are rewritten and blocks
     * 3 and 4 are removed. An empty list writes nothing and starts removal at priority 1, leaving
     * block 0 in place.
     */
    public void setSspProvisioningConfigs(final List<SSPProvisioningConfig> sspProvisioningConfigs) {

        int highestPriority = 0;
        // sort sspProvisioningConfigs
        Collections.sort(sspProvisioningConfigs);
        Collections.reverse(sspProvisioningConfigs);
        for (final SSPProvisioningConfig config : sspProvisioningConfigs) {
            // Tracks the largest priority seen. It starts at 0, so negative priorities never lower
            // the starting point of the removal loop.
            if (highestPriority < config.getPriority()) {
                highestPriority = config.getPriority();
            }
            final String keyPrefix = PROPERTY_SSP_PREFIX + String.format("%02d", new Integer(config.getPriority()));

            // Group and display name are written for priority 0 as well, but
            // getSspProvisioningConfigs ignores them for that priority.
            setProperty(keyPrefix + PROPERTY_SSP_GROUPNAME, config.getGroupName());
            setProperty(keyPrefix + PROPERTY_SSP_DISPLAYNAME, config.getDisplayName());

            setProperty(keyPrefix + PROPERTY_SSP_ANDROID_ENABLED, config.isAndroidEnabled() ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
            setProperty(keyPrefix + PROPERTY_SSP_TASKBUNDLE_ID_ANDROID, String.valueOf(config.getAndroidTaskBundleId()));
            setProperty(keyPrefix + PROPERTY_SSP_DEVICE_GROUP_ID_ANDROID, String.valueOf(config.getAndroidDeviceGroupId()));

            setProperty(keyPrefix + PROPERTY_SSP_IOS_ENABLED, config.isIosEnabled() ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
            setProperty(keyPrefix + PROPERTY_SSP_TASKBUNDLE_ID_IOS, String.valueOf(config.getIosTaskBundleId()));
            setProperty(keyPrefix + PROPERTY_SSP_DEVICE_GROUP_ID_IOS, String.valueOf(config.getIosDeviceGroupId()));

            setProperty(keyPrefix + PROPERTY_SSP_WINMOBILE_ENABLED, config.isWinMobileEnabled() ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
            setProperty(keyPrefix + PROPERTY_SSP_TASKBUNDLE_ID_WINMOBILE, String.valueOf(config.getWinMobileTaskBundleId()));
            setProperty(keyPrefix + PROPERTY_SSP_DEVICE_GROUP_ID_WINMOBILE, String.valueOf(config.getWinMobileDeviceGroupId()));

            setProperty(keyPrefix + PROPERTY_SSP_WINPHONE_ENABLED, config.isWinPhoneEnabled() ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
            setProperty(keyPrefix + PROPERTY_SSP_PROFILE_ID_WINPHONE, String.valueOf(config.getWinPhoneProfileId()));
            setProperty(keyPrefix + PROPERTY_SSP_DEVICE_GROUP_ID_WINPHONE, String.valueOf(config.getWinPhoneDeviceGroupId()));
        }

        // Now delete all stored ssp provisioning configs starting with
        // priority+1
        highestPriority++;

        // Removal stops at the first priority with no android.enabled key, so blocks stored beyond
        // a gap are left alone.
        String testPropValue = null;
        do {
            final String keyPrefix = PROPERTY_SSP_PREFIX + String.format("%02d", new Integer(highestPriority));

            testPropValue = getPropertyValue(keyPrefix + PROPERTY_SSP_ANDROID_ENABLED);
            if (testPropValue != null) {
                removePropertyByName(keyPrefix + PROPERTY_SSP_GROUPNAME);
                removePropertyByName(keyPrefix + PROPERTY_SSP_DISPLAYNAME);

                removePropertyByName(keyPrefix + PROPERTY_SSP_ANDROID_ENABLED);
                removePropertyByName(keyPrefix + PROPERTY_SSP_TASKBUNDLE_ID_ANDROID);
                removePropertyByName(keyPrefix + PROPERTY_SSP_DEVICE_GROUP_ID_ANDROID);

                removePropertyByName(keyPrefix + PROPERTY_SSP_IOS_ENABLED);
                removePropertyByName(keyPrefix + PROPERTY_SSP_TASKBUNDLE_ID_IOS);
                removePropertyByName(keyPrefix + PROPERTY_SSP_DEVICE_GROUP_ID_IOS);

                removePropertyByName(keyPrefix + PROPERTY_SSP_WINMOBILE_ENABLED);
                removePropertyByName(keyPrefix + PROPERTY_SSP_TASKBUNDLE_ID_WINMOBILE);
                removePropertyByName(keyPrefix + PROPERTY_SSP_DEVICE_GROUP_ID_WINMOBILE);

                removePropertyByName(keyPrefix + PROPERTY_SSP_WINPHONE_ENABLED);
                removePropertyByName(keyPrefix + PROPERTY_SSP_PROFILE_ID_WINPHONE);
                removePropertyByName(keyPrefix + PROPERTY_SSP_DEVICE_GROUP_ID_WINPHONE);
            }
            highestPriority++;
        } while (testPropValue != null);

    }

    /**
     * Picks the configuration for a user from that user's group names. The non-default configs are
     * tried in the reversed order of getSspProvisioningConfigs, and the first one whose group name
     * pattern matches any of the groups is returned. If none matches, including when groups is
     * null or empty, the priority-0 config is returned; because getSspProvisioningConfigs always
     * includes one, the result is never null.
     */
    public SSPProvisioningConfig getSSPProvisioningConfigForGroups(final Collection<String> groups) {

        // Null and empty groups only log a warning here. An empty collection then matches nothing
        // in the loop below, and null is skipped explicitly.
        if (groups == null || groups.size() == 0) {
            logger.warn("lookup of matching ssp provisioning config impossible because ldap user has no groups, default config will be used");
        }

        SSPProvisioningConfig matchingConfig = null;
        SSPProvisioningConfig defaultConfig = null;
        final List<SSPProvisioningConfig> configs = getSspProvisioningConfigs();
        // reverse so that the default priority 0 config is found as last one
        Collections.reverse(configs);
        for (final SSPProvisioningConfig config : configs) {
            // Skip default config
            if (config.getPriority() == 0) {
                defaultConfig = config;
                continue;
            }

            // without groups only the default config can match
            if (groups == null) {
                continue;
            }

            for (final String group : groups) {
                // Matching is case-insensitive and ignores any run of asterisks at either end of
                // the pattern, so "*Sales*" and "SALES" both reduce to "sales".
                String configGroupName = config.getGroupName().toLowerCase();

                // cut of leading asterixes
                while (configGroupName.startsWith("*")) {
                    configGroupName = configGroupName.substring(1);
                }
                // cut of trailing asterixes
                while (configGroupName.endsWith("*")) {
                    configGroupName = configGroupName.substring(0, configGroupName.length() - 1);
                }
                // The pattern is a plain substring test on the group name: "sales" matches
                // "eu-sales-team". A pattern made only of asterisks, such as "*", reduces to "",
                // which every string contains, so such a config matches any user who has at least
                // one group.
                if (group.toLowerCase().contains(configGroupName)) {
                    matchingConfig = config;
                    // found a specific matching config by a case-insensitive
                    // substring match of the group name
                    break;
                }
            }
            if (matchingConfig != null) {
                // found a specific matching config
                break;
            }
        }
        // if no other config is found, use the default one
        if (matchingConfig == null) {
            matchingConfig = defaultConfig;
        }
        return matchingConfig;
    }

    /**
     * The technical contact setters write straight to DTO fields, not to the property set.
     */
    public void setTechnicalContactForename(final String forename) {
        dto.setTechnicalContactForename(forename);
    }

    public void setTechnicalContactSurname(final String surname) {
        dto.setTechnicalContactSurname(surname);
    }

    public void setTechnicalContactEmail(final String email) {
        dto.setTechnicalContactEmail(email);
    }

    public void setTechnicalContactMobilePhoneNumber(final String number) {
        dto.setTechnicalContactMobilePhoneNumber(number);
    }

    public void setTechnicalContactPhoneNumber(final String number) {
        dto.setTechnicalContactPhoneNumber(number);
    }

    public void setTechnicalContactAdditionalInfo(final String info) {
        dto.setTechnicalContactAdditionalInfo(info);
    }

    /**
     * Each SSP action getter below reads its switch as true only for exactly "1"; the matching
     * setters further down write "1" or "0".
     */
    public boolean isSspIosAppActivate() {
        final String value = getPropertyValue(PROPERTY_SSP_IOS_APP_ACTIVATE);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public boolean isSspResetAppProtectionPwd() {
        final String value = getPropertyValue(PROPERTY_SSP_RESET_APP_PROTECTION_PWD);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public boolean isSspResetSMEPwd() {
        final String value = getPropertyValue(PROPERTY_SSP_RESET_SME_PWD);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public boolean isSspSyncDevice() {
        final String value = getPropertyValue(PROPERTY_SSP_SYNC_DEVICE);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public boolean isSspLockDevice() {
        final String value = getPropertyValue(PROPERTY_SSP_LOCK_DEVICE);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public boolean isSspLockDeviceWithCode() {
        final String value = getPropertyValue(PROPERTY_SSP_LOCK_DEVICE_WITH_CODE);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public boolean isSspUnLockDevice() {
        final String value = getPropertyValue(PROPERTY_SSP_UN_LOCK_DEVICE);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public boolean isSspWipeDevice() {
        final String value = getPropertyValue(PROPERTY_SSP_WIPE_DEVICE);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    /**
     * Self-service locate requires both its own switch and general.locate to be "1"; a stored "1"
     * for locatedevice still reads false while locate is unavailable.
     */
    public boolean isSspLocateDevice() {
        final String value = getPropertyValue(PROPERTY_SSP_LOCATE_DEVICE);
        if (value == null) {
            return false;
        } else {
            if (PROPERTYVALUE_YES.equals(value) && isLocateAvailable()) {
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean isSspReconfigureDevice() {
        final String value = getPropertyValue(PROPERTY_SSP_RECONFIGURE_DEVICE);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public boolean isSspShowViolations() {
        final String value = getPropertyValue(PROPERTY_SSP_SHOW_VIOLATIONS);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public boolean isSspDeleteDevice() {
        final String value = getPropertyValue(PROPERTY_SSP_DELETE_DEVICE);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public boolean isSspDecommissionDevice() {
        final String value = getPropertyValue(PROPERTY_SSP_DECOMMISSION_DEVICE);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }

    public void setSspIosAppActivate(final boolean iosAppActivate) {
        setProperty(PROPERTY_SSP_IOS_APP_ACTIVATE, iosAppActivate ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public void setSspResetAppProptectionPwd(final boolean resetAppProptectionPwd) {
        setProperty(PROPERTY_SSP_RESET_APP_PROTECTION_PWD, resetAppProptectionPwd ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public void setSspResetSMEPwd(final boolean resetSMEPwd) {
        setProperty(PROPERTY_SSP_RESET_SME_PWD, resetSMEPwd ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public void setSspSyncDevice(final boolean syncDevice) {
        setProperty(PROPERTY_SSP_SYNC_DEVICE, syncDevice ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public void setSspLockDevice(final boolean lockDevice) {
        setProperty(PROPERTY_SSP_LOCK_DEVICE, lockDevice ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public void setSspLockDeviceWithCode(final boolean lockDeviceWithCode) {
        setProperty(PROPERTY_SSP_LOCK_DEVICE_WITH_CODE, lockDeviceWithCode ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public void setSspUnLockDevice(final boolean unLockDevice) {
        setProperty(PROPERTY_SSP_UN_LOCK_DEVICE, unLockDevice ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public void setSspWipeDevice(final boolean wipeDevice) {
        setProperty(PROPERTY_SSP_WIPE_DEVICE, wipeDevice ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public void setSspLocateDevice(final boolean locateDevice) {
        setProperty(PROPERTY_SSP_LOCATE_DEVICE, locateDevice ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public void setSspReconfigureDevice(final boolean reconfigureDevice) {
        setProperty(PROPERTY_SSP_RECONFIGURE_DEVICE, reconfigureDevice ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public void setSspShowViolations(final boolean showViolations) {
        setProperty(PROPERTY_SSP_SHOW_VIOLATIONS, showViolations ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public void setSspDeleteDevice(final boolean deleteDevice) {
        setProperty(PROPERTY_SSP_DELETE_DEVICE, deleteDevice ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    public void setSspDecommissionDevice(final boolean decomissionDevice) {
        setProperty(PROPERTY_SSP_DECOMMISSION_DEVICE, decomissionDevice ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }

    /**
     * Each password-policy getter returns the stored integer, or null when the value is missing,
     * empty or not a number, and logs the last case with the key name. A stored "0" returns 0,
     * which is distinct from null.
     */
    public Integer getPwdPolicyMinLength() {
        final String tmp = getPropertyValue(PROPERTY_PWDPOLICY_MIN_LENGTH);
        if (tmp == null || tmp.length() == 0) {
            return null;
        } else {
            try {
                return Integer.parseInt(tmp);
            } catch (final NumberFormatException e) {
                logger.error("could not parse value \"" + tmp + "\" of key " + PROPERTY_PWDPOLICY_MIN_LENGTH + "\", returning no restriction", e);
                return null;
            }
        }
    }

    public Integer getPwdPolicyMinLowerCase() {
        final String tmp = getPropertyValue(PROPERTY_PWDPOLICY_MIN_LOWERCASE);
        if (tmp == null || tmp.length() == 0) {
            return null;
        } else {
            try {
                return Integer.parseInt(tmp);
            } catch (final NumberFormatException e) {
                logger.error("could not parse value \"" + tmp + "\" of key " + PROPERTY_PWDPOLICY_MIN_LOWERCASE + "\", returning no restriction", e);
                return null;
            }
        }
    }

    public Integer getPwdPolicyMinUpperCase() {
        final String tmp = getPropertyValue(PROPERTY_PWDPOLICY_MIN_UPPERCASE);
        if (tmp == null || tmp.length() == 0) {
            return null;
        } else {
            try {
                return Integer.parseInt(tmp);
            } catch (final NumberFormatException e) {
                logger.error("could not parse value \"" + tmp + "\" of key " + PROPERTY_PWDPOLICY_MIN_UPPERCASE + "\", returning no restriction", e);
                return null;
            }
        }
    }

    public Integer getPwdPolicyMinDigits() {
        final String tmp = getPropertyValue(PROPERTY_PWDPOLICY_MIN_DIGITS);
        if (tmp == null || tmp.length() == 0) {
            return null;
        } else {
            try {
                return Integer.parseInt(tmp);
            } catch (final NumberFormatException e) {
                logger.error("could not parse value \"" + tmp + "\" of key " + PROPERTY_PWDPOLICY_MIN_DIGITS + "\", returning no restriction", e);
                return null;
            }
        }
    }

    public Integer getPwdPolicyMinSymbols() {
        final String tmp = getPropertyValue(PROPERTY_PWDPOLICY_MIN_SYMBOLS);
        if (tmp == null || tmp.length() == 0) {
            return null;
        } else {
            try {
                return Integer.parseInt(tmp);
            } catch (final NumberFormatException e) {
                logger.error("could not parse value \"" + tmp + "\" of key " + PROPERTY_PWDPOLICY_MIN_SYMBOLS + "\", returning no restriction", e);
                return null;
            }
        }
    }

    public Integer getPwdPolicyChangeIntervalDays() {
        final String tmp = getPropertyValue(PROPERTY_PWDPOLICY_CHANGE_INTERVAL_DAYS);
        if (tmp == null || tmp.length() == 0) {
            return null;
        } else {
            try {
                return Integer.parseInt(tmp);
            } catch (final NumberFormatException e) {
                logger.error("could not parse value \"" + tmp + "\" of key " + PROPERTY_PWDPOLICY_CHANGE_INTERVAL_DAYS + "\", returning no restriction",
                        e);
                return null;
            }
        }
    }

    public Integer getPwdPolicyMaxFailedLogins() {
        final String tmp = getPropertyValue(PROPERTY_PWDPOLICY_MAX_FAILED_LOGINS);
        if (tmp == null || tmp.length() == 0) {
            return null;
        } else {
            try {
                return Integer.parseInt(tmp);
            } catch (final NumberFormatException e) {
                logger.error("could not parse value \"" + tmp + "\" of key " + PROPERTY_PWDPOLICY_MAX_FAILED_LOGINS + "\", returning no restriction", e);
                return null;
            }
        }
    }

    public Integer getPwdPolicyHistoryLength() {
        final String tmp = getPropertyValue(PROPERTY_PWDPOLICY_HISTORY_LENGTH);
        if (tmp == null || tmp.length() == 0) {
            return null;
        } else {
            try {
                return Integer.parseInt(tmp);
            } catch (final NumberFormatException e) {
                logger.error("could not parse value \"" + tmp + "\" of key " + PROPERTY_PWDPOLICY_HISTORY_LENGTH + "\", returning no restriction", e);
                return null;
            }
        }
    }

    /**
     * Stores the decimal text of the given value through String.valueOf, so 8 is saved as "8" and
     * read back as 8 by the getter; the other policy setters work the same way.
     */
    public void setPwdPolicyMinLength(final Integer minLength) {
        setProperty(PROPERTY_PWDPOLICY_MIN_LENGTH, String.valueOf(minLength));
    }

    public void setPwdPolicyMinLowerCase(final Integer minLowerCase) {
        setProperty(PROPERTY_PWDPOLICY_MIN_LOWERCASE, String.valueOf(minLowerCase));
    }

    public void setPwdPolicyMinUpperCase(final Integer minUpperCase) {
        setProperty(PROPERTY_PWDPOLICY_MIN_UPPERCASE, String.valueOf(minUpperCase));
    }

    public void setPwdPolicyMinDigits(final Integer minDigits) {
        setProperty(PROPERTY_PWDPOLICY_MIN_DIGITS, String.valueOf(minDigits));
    }

    public void setPwdPolicyMinSymbols(final Integer minSymbols) {
        setProperty(PROPERTY_PWDPOLICY_MIN_SYMBOLS, String.valueOf(minSymbols));
    }

    public void setPwdPolicyChangeIntervalDays(final Integer changeIntervalDays) {
        setProperty(PROPERTY_PWDPOLICY_CHANGE_INTERVAL_DAYS, String.valueOf(changeIntervalDays));
    }

    public void setPwdPolicyMaxFailedLogins(final Integer maxFailedLogins) {
        setProperty(PROPERTY_PWDPOLICY_MAX_FAILED_LOGINS, String.valueOf(maxFailedLogins));
    }

    public void setPwdPolicyHistoryLength(final Integer historyLength) {
        setProperty(PROPERTY_PWDPOLICY_HISTORY_LENGTH, String.valueOf(historyLength));
    }

    /**
     * Passing null removes every "ldap.N" block, walking N from 0 until the first missing ".Id"
     * key. A non-null config is written into the block that already holds its server id, or else
     * into the first free index, and only its current values are set. Field list entries with a
     * higher index than the new list reaches are not removed.
     */
    public void setLdapConfig(final LdapServerConfig config) {
        if (config == null) {
            String propertyValue = null;
            int i = 0;
            do {
                propertyValue = getPropertyValue(PROPS_LDAPSERVERCONFIG + "." + i + PROPS_LDAPSERVERCONFIG_ID);
                if (propertyValue != null) {
                    // Only delete existing values
                    final String prefix = PROPS_LDAPSERVERCONFIG + "." + i;
                    removePropertyByName(prefix + PROPS_LDAPSERVERCONFIG_ID);
                    removePropertyByName(prefix + PROPS_LDAPSERVERCONFIG_ALTERNATIVE_GUID);
                    removePropertyByName(prefix + PROPS_LDAPSERVERCONFIG_DISPLAYNAME);
                    removePropertyByName(prefix + PROPS_LDAPSERVERCONFIG_ALTERNATIVE_LOGIN_FIELD);
                    // Remove field.email.*
                    int j = 0;
                    String tmpPropValue = null;
                    do {
                        final String propName = prefix + PROPS_LDAPSERVERCONFIG_FIELDS_EMAIL + "." + j;
                        tmpPropValue = getPropertyValue(propName);
                        if (tmpPropValue != null) {
                            removePropertyByName(propName);
                        }
                        j++;
                    } while (tmpPropValue != null);
                    // Remove field.other.*
                    j = 0;
                    tmpPropValue = null;
                    do {
                        final String propName = prefix + PROPS_LDAPSERVERCONFIG_FIELDS_OTHER + "." + j;
                        tmpPropValue = getPropertyValue(propName);
                        if (tmpPropValue != null) {
                            removePropertyByName(propName);
                        }
                        j++;
                    } while (tmpPropValue != null);
                    // Remove field.phonenumber.*
                    j = 0;
                    tmpPropValue = null;
                    do {
                        final String propName = prefix + PROPS_LDAPSERVERCONFIG_FIELDS_PHONENUMBER + "." + j;
                        tmpPropValue = getPropertyValue(propName);
                        if (tmpPropValue != null) {
                            removePropertyByName(propName);
                        }
                        j++;
                    } while (tmpPropValue != null);
                    // Remove field.username.*
                    j = 0;
                    tmpPropValue = null;
                    do {
                        final String propName = prefix + PROPS_LDAPSERVERCONFIG_FIELDS_USERNAME + "." + j;
                        tmpPropValue = getPropertyValue(propName);
                        if (tmpPropValue != null) {
                            removePropertyByName(propName);
                        }
                        j++;
                    } while (tmpPropValue != null);
                    removePropertyByName(prefix + PROPS_LDAPSERVERCONFIG_INTERNALDIRECTORY);
                    removePropertyByName(prefix + PROPS_LDAPSERVERCONFIG_LOOKUP_PASSWORD);
                    removePropertyByName(prefix + PROPS_LDAPSERVERCONFIG_LOOKUP_SEARCH_BASE);
                    removePropertyByName(prefix + PROPS_LDAPSERVERCONFIG_LOOKUP_USER);
                    removePropertyByName(prefix + PROPS_LDAPSERVERCONFIG_SSP_LOGIN_GROUP);
                    removePropertyByName(prefix + PROPS_LDAPSERVERCONFIG_SSP_LOGIN_NAME_TEMPLATE);
                    removePropertyByName(prefix + PROPS_LDAPSERVERCONFIG_URL_BACKUP);
                    removePropertyByName(prefix + PROPS_LDAPSERVERCONFIG_URL_PRIMARY);
                    removePropertyByName(prefix + PROPS_LDAPSERVERCONFIG_TYPE);
                }
                i++;
            } while (propertyValue != null);
        }
        else {
            // findLdapConfigIndex reuses the block already holding this server id, or else the
            // first index without an Id key, so updating an existing server overwrites its block
            // in place.
            final String prefix = PROPS_LDAPSERVERCONFIG + "." + findLdapConfigIndex(String.valueOf(config.getServerId()));
            // ID
            setProperty(prefix + PROPS_LDAPSERVERCONFIG_ID, String.valueOf(config.getServerId()));
            // Alternative GUID
            setProperty(prefix + PROPS_LDAPSERVERCONFIG_ALTERNATIVE_GUID, config.getAlternativeGUID());
            // Display name
            setProperty(prefix + PROPS_LDAPSERVERCONFIG_DISPLAYNAME, config.getDisplayName());
            // Alternative login field
            setProperty(prefix + PROPS_LDAPSERVERCONFIG_ALTERNATIVE_LOGIN_FIELD, config.getAlternativeLoginField());
            // Fields.Email.*
            int i = 0;
            // Each list is written from position 0 in iteration order; a null list writes nothing
            // for that field.
            if (config.getFieldsEmailAdresses() != null) {
                for (final String s : config.getFieldsEmailAdresses()) {
                    setProperty(prefix + PROPS_LDAPSERVERCONFIG_FIELDS_EMAIL + "." + i, s);
                    i++;
                }
            }
            // Fields.Other.*
            i = 0;
            if (config.getFieldsOther() != null) {
                for (final String s : config.getFieldsOther()) {
                    setProperty(prefix + PROPS_LDAPSERVERCONFIG_FIELDS_OTHER + "." + i, s);
                    i++;
                }
            }
            // Fields.Phonenumber.*
            i = 0;
            if (config.getFieldsPhonenumbers() != null) {
                for (final String s : config.getFieldsPhonenumbers()) {
                    setProperty(prefix + PROPS_LDAPSERVERCONFIG_FIELDS_PHONENUMBER + "." + i, s);
                    i++;
                }
            }
            // Fields.Username.*
            i = 0;
            if (config.getFieldsUsernames() != null) {
                for (final String s : config.getFieldsUsernames()) {
                    setProperty(prefix + PROPS_LDAPSERVERCONFIG_FIELDS_USERNAME + "." + i, s);
                    i++;
                }
            }
            // InternalDirectory
            setProperty(prefix + PROPS_LDAPSERVERCONFIG_INTERNALDIRECTORY, String.valueOf(config.isInternalDirectory()));
            // Lookup
            final String pwdEncrypted = BoUtil.getInstance().encryptValue(config.getLookupPassword());
            setProperty(prefix + PROPS_LDAPSERVERCONFIG_LOOKUP_PASSWORD, pwdEncrypted);
            setProperty(prefix + PROPS_LDAPSERVERCONFIG_LOOKUP_SEARCH_BASE, config.getLookupSearchBase());
            setProperty(prefix + PROPS_LDAPSERVERCONFIG_LOOKUP_USER, config.getLookupUser());
            // SSP
            setProperty(prefix + PROPS_LDAPSERVERCONFIG_SSP_LOGIN_GROUP, config.getSspLoginGroup());
            setProperty(prefix + PROPS_LDAPSERVERCONFIG_SSP_LOGIN_NAME_TEMPLATE, config.getSspLoginUserNameTemplate());
            // Urls
            setProperty(prefix + PROPS_LDAPSERVERCONFIG_URL_BACKUP, config.getBackupUrl());
            setProperty(prefix + PROPS_LDAPSERVERCONFIG_URL_PRIMARY, config.getPrimaryUrl());

            // Type
            setProperty(prefix + PROPS_LDAPSERVERCONFIG_TYPE, String.valueOf(config.getType()));

        }
    }

    /**
     * Walks "ldap.i.Id" from i = 0 and returns the first index whose stored id equals serverId, or
     * the first index with no Id key. With ids "5" at 0 and "9" at 1, serverId "9" gives 1 and "7"
     * gives 2. The comparison is exact string equality on the text form of the id.
     */
    private int findLdapConfigIndex(final String serverId) {
        int i = 0;
        String storedId = getPropertyValue(PROPS_LDAPSERVERCONFIG + "." + i + PROPS_LDAPSERVERCONFIG_ID);
        while (storedId != null && !storedId.equals(serverId)) {
            i++;
            storedId = getPropertyValue(PROPS_LDAPSERVERCONFIG + "." + i + PROPS_LDAPSERVERCONFIG_ID);
        }
        return i;
    }

    /**
     * Falls back to the "_NEW_PASSWORD_" placeholder when no content or empty content is stored,
     * so the result is never null or empty.
     */
    public String getNewPasswordEmailContent() {
        String tmp = getPropertyValue(Customer.PROPERTY_NEW_PWD_EMAIL_CONTENT);
        if (tmp == null || tmp.length() == 0) {
            tmp = "_NEW_PASSWORD_";
        }
        return tmp;
    }

    /**
     * Same fallback pattern, with the "_RESET_TOKEN_LINK_" placeholder; getResetPwdEmailContent
     * below returns the raw stored value instead.
     */
    public String getResetPasswordTokenLinkEmailContent() {
        String tmp = getPropertyValue(Customer.PROPERTY_RESET_PWD_EMAIL_CONTENT);
        if (tmp == null || tmp.length() == 0) {
            tmp = "_RESET_TOKEN_LINK_";
        }
        return tmp;
    }

    /**
     * The welcome-email getters return the stored text or null, and the setters store their
     * argument unchanged through setProperty.
     */
    public String getWelcomeEmailOriginator() {
        return getPropertyValue(Customer.PROPERTY_WELCOME_EMAIL_ORIGINATOR);
    }

    public void setWelcomeEmailOriginator(final String originator) {
        setProperty(Customer.PROPERTY_WELCOME_EMAIL_ORIGINATOR, originator);
    }

    public String getWelcomeEmailSubject() {
        return getPropertyValue(Customer.PROPERTY_WELCOME_EMAIL_SUBJECT);
    }

    public void setWelcomeEmailSubject(final String subject) {
        setProperty(Customer.PROPERTY_WELCOME_EMAIL_SUBJECT, subject);
    }

    public String getWelcomeEmailContent() {
        return getPropertyValue(Customer.PROPERTY_WELCOME_EMAIL_CONTENT);
    }

    public void setWelcomeEmailContent(final String content) {
        setProperty(Customer.PROPERTY_WELCOME_EMAIL_CONTENT, content);
    }

    public void setNewPwdEmailContent(final String newPwdEmailContent) {
        setProperty(Customer.PROPERTY_NEW_PWD_EMAIL_CONTENT, newPwdEmailContent);
    }

    public String getResetPwdEmailContent() {
        return getPropertyValue(Customer.PROPERTY_RESET_PWD_EMAIL_CONTENT);
    }

    public void setResetPwdEmailContent(final String resetPwdEmailContent) {
        setProperty(Customer.PROPERTY_RESET_PWD_EMAIL_CONTENT, resetPwdEmailContent);
    }

    /**
     * Windows Phone app activation email templates are plain reads and writes without defaults.
     */
    public String getWinPhoneAppActivationSubject() {
        return getPropertyValue(PROPERTY_CLIENT_WINPHONE_APP_ACTIVATION_SUBJECT);
    }
    
    public String getWinPhoneAppActivationContent() {
        return getPropertyValue(PROPERTY_CLIENT_WINPHONE_APP_ACTIVATION_CONTENT);
    }

    public void setWinPhoneAppActivationSubject(final String subject) {
        setProperty(PROPERTY_CLIENT_WINPHONE_APP_ACTIVATION_SUBJECT, subject);
    }

    public void setWinPhoneAppActivationContent(final String content) {
        setProperty(PROPERTY_CLIENT_WINPHONE_APP_ACTIVATION_CONTENT, content);
    }
    
    public String getWinPhoneAppActivationOriginator() {
        return getPropertyValue(PROPERTY_CLIENT_WINPHONE_APP_ACTIVATION_ORIGINATOR);
    }
    
    public void setWinPhoneAppActivationOriginator(final String originator) {
        setProperty(PROPERTY_CLIENT_WINPHONE_APP_ACTIVATION_ORIGINATOR, originator);
    }
    
    /**
     * Comes directly from the DTO, not from the property set.
     */
    public Date getInsertDate() {
        return dto.getInsertDate();
    }
    
    
    /**
     * Returns the challenge password decrypted through BoUtil; the setter below stores it
     * encrypted, or "" for null.
     */
    public String getSCEPPassword() {
    	final String encryptedValue = getPropertyValue(PROPERTY_SCEP_CHALLENGEPASSWORD);
    	return BoUtil.getInstance().decryptValue(encryptedValue);
    }

    public void setSCEPPassword(String password) {
        if (password == null) {
            password = "";
        } else {
            password = BoUtil.getInstance().encryptValue(password);
        }
        setProperty(Customer.PROPERTY_SCEP_CHALLENGEPASSWORD, password);
        password = null;
    }
    
    
    /**
     * Expired and revoked are stored as "1" or "0" under their space-containing keys, and a
     * missing key reads as false.
     */
    public boolean isAPNSExpired() {
        return PROPERTYVALUE_YES.equals(getPropertyValue(PROPERTY_APNS_EXPIRED));
    }
    
    public void setAPNSExpired(final boolean expired) {
        setProperty(PROPERTY_APNS_EXPIRED, expired ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }    
    
    
    public boolean isAPNSRevoked() {
        return PROPERTYVALUE_YES.equals(getPropertyValue(PROPERTY_APNS_REVOKED));
    }
    
    public void setAPNSRevoked(final boolean revoked) {
        setProperty(PROPERTY_APNS_REVOKED, revoked ? PROPERTYVALUE_YES : PROPERTYVALUE_NO);
    }
    

    /**
     * A missing key means system apps are not disabled.
     */
    public boolean isClientDataSystemAppsDisabled() {
        final String value = getPropertyValue(PROPERTY_SYSTEM_APPS_DISABLED);
        if (value == null) {
            return false;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }
    
    /**
     * A missing or empty value reads as true, so the CSV export includes apps unless the key holds
     * something other than "1", such as "0".
     */
    public boolean isCsvExportWithAppsEnabled() {
        final String value = getPropertyValue(PROPERTY_EXPORT_INSTALLED_APPS);
        if (value == null || value.isEmpty()) {
            return true;
        } else {
            return PROPERTYVALUE_YES.equals(value);
        }
    }


    /**
     * Encrypts a non-null token with BoUtil before storing. Null is stored as "", which
     * getAppleVppSToken passes to decryptValue as is.
     */
    public void setAppleVppSToken(String sToken) {
        if (sToken == null) {
            sToken = "";
        } else {
            sToken = BoUtil.getInstance().encryptValue(sToken);
        }
        setProperty(PROPERTY_APPLE_VPP_STOKEN, sToken);
        sToken = null;
    }
    
    public String getAppleVppSToken(){
    	final String encryptedValue = getPropertyValue(PROPERTY_APPLE_VPP_STOKEN);
    	return BoUtil.getInstance().decryptValue(encryptedValue);
    }

    public String getAppleVppSTokenAppleId(){
    	return getPropertyValue(PROPERTY_APPLE_VPP_STOKEN_APPLEID);
    }
    
    public void setAppleVppSTokenAppleId(String appleid){
        setProperty(PROPERTY_APPLE_VPP_STOKEN_APPLEID, appleid);
    }         
    
    /**
     * Parses the stored upload date as epoch milliseconds; missing, empty or non-numeric text
     * returns null, and the non-numeric case is logged.
     */
    public Date getAppleVppSTokenUploadDate() {
        final String asString = getPropertyValue(PROPERTY_APPLE_VPP_STOKEN_UPLOADDATE);
        if (asString != null && asString.length() > 0) {
            try {
                final long tmp = Long.parseLong(asString);
                return new Date(tmp);
            } catch (final NumberFormatException e) {
                logger.error("could not parse smsec license validity \"" + asString + "\", validity will be unlimited", e);
                return null;
            }
        } else {
            return null;
        }
    } 
    
    /**
     * Stores the text unchanged, or "" for null; the getter can turn only a decimal millisecond
     * string back into a Date.
     */
    public void setAppleVppSTokenUploadDate(final String date) {
        if (date == null) {
            setProperty(PROPERTY_APPLE_VPP_STOKEN_UPLOADDATE, "");
        } else {
            setProperty(PROPERTY_APPLE_VPP_STOKEN_UPLOADDATE, date);
        }
    }    

    public String getAppleVppInvitationEmailSubject() {
        return getPropertyValue(PROPERTY_APPLE_INIVITATION_EMAIL_SUBJECT);
    }

    public void setAppleVppInvitationEmailSubject(final String subject) {
        setProperty(PROPERTY_APPLE_INIVITATION_EMAIL_SUBJECT, subject);
    }

    public String getAppleVppInvitationEmailContent() {
        return getPropertyValue(PROPERTY_APPLE_INIVITATION_EMAIL_CONTENT);
    }

    public void setAppleVppInvitationEmailContent(final String content) {
        setProperty(PROPERTY_APPLE_INIVITATION_EMAIL_CONTENT, content);
    }

    public String getAppleVppInvitationEmailOriginator() {
        return getPropertyValue(PROPERTY_APPLE_INIVITATION_EMAIL_ORIGINATOR);
    }

    public void setAppleVppInvitationEmailOriginator(final String originator) {
        setProperty(PROPERTY_APPLE_INIVITATION_EMAIL_ORIGINATOR, originator);
    }

    /**
     * Plain read of the AirPlay destination text; the setter stores whatever string it is given.
     */
    public String getAppleAirPlayDestinationConfiguration() {
        return getPropertyValue(PROPERTY_APPLE_AIRPLAY_DESTINATIONS);
    }
    
    public void setAppleAirPlayDestinationConfiguration(String destinationsJson) {
        setProperty(PROPERTY_APPLE_AIRPLAY_DESTINATIONS, destinationsJson);
    }

    /**
     * Prints only id and name, for example "id=7, name=Demo"; properties are left out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("id=" + getId());
        sb.append(", name=" + getName());
        return sb.toString();
    }
}
