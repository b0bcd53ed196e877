/*
 * Keeps the mdm_system key/value rows in one in-memory map and serves them through typed readers:
 * text as stored, integers parsed after trimming, flags true for "1", "true" or "yes" in any case,
 * lists split at ";", and URLs with the server-name placeholder filled in. reloadConfig builds a
 * new map and swaps it in with one assignment, then reloads the SSL key and trust stores, whose
 * file names and passwords come from that new map. saveValue writes only to the table, so readers
 * see a saved value after the next successful reload. Besides settings, it hands out the DAO, DTO
 * and file factories, the sync connector and an SMS sender configured from the settings.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.communication.SyncConnector;
import com.tornebex.smartman.communication.oma.ds.OmaDsManager;
import com.tornebex.smartman.data.bo.exception.DecryptionException;
import com.tornebex.smartman.data.bo.exception.EncryptionException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.ReflectionException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.FileSystemDataDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.data.dao.hibernate.SmHibernateDAOFactory;
import com.tornebex.smartman.data.dao.hibernate.SmHibernateDTOFactory;
import com.tornebex.smartman.tools.aes.AES;
import com.tornebex.sms.SMSSender;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the global settings of the server, the rows of table mdm_system (paramkey, value) with
 * keys of the form "config.&lt;area&gt;.&lt;name&gt;", and hands out the core DAO and DTO
 * factories, the file data DAO, the default sync connector and the SMS sender.
 * <p>
 * The settings are read once, when the instance is created, and again on {@link #reloadConfig()}.
 * A missing text setting reads as "", a missing number as 0 and a missing flag as false.
 */
public class BoUtil {

	private static final Log logger = LogFactory.getLog(BoUtil.class);

	/**
	 * Placeholder in URL settings that is replaced by the server name of the customer, or by the
	 * core server name if the customer has none.
	 */
	public static final String SERVER_FQDN_PLACEHOLDER = "_SERVERFQDN_";

	/** Values that count as true for a flag */
	private static final String VALUE_ENABLED = "1";
	private static final String VALUE_TRUE = "true";
	private static final String VALUE_YES = "yes";

	/** Separator of list settings */
	private static final String LIST_SEPARATOR = ";";

	/**
	 * Assigned only inside the synchronized getInstance.
	 */
	private static BoUtil instance;

	/**
	 * One DTO factory is shared by all callers, unlike the DAO factory, which is created per call.
	 */
	private final SmDTOFactory dtoFactory = new SmHibernateDTOFactory();

	/**
	 * volatile so a map replaced by reloadConfig on one thread is seen by readers on others; a map
	 * is never changed after it is assigned, so a reader sees either the old or the new set of
	 * settings as a whole.
	 */
	private volatile Map<String, String> values = new HashMap<String, String>();
	/**
	 * Both stores are replaced together after each successful settings load; each is null when no
	 * file is set or loading it failed.
	 */
	private volatile KeyStore sslKeyStore;
	private volatile KeyStore sslTrustStore;

	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private BoUtil() {
	}

	/**
	 * The instance is set before the settings are loaded, so a call made while loading (e.g. by
	 * an exception raised there) gets this instance, still without settings.
	 */
	public static synchronized BoUtil getInstance() {
		if (instance == null) {
			instance = new BoUtil();
			// This runs while the class lock is held, so other threads calling getInstance wait
			// until the first load has finished or failed.
			instance.reloadConfig();
		}
		return instance;
	}

	/**
	 * Reads all settings from table mdm_system again. If they cannot be read, the settings
	 * loaded before stay in place.
	 */
	public void reloadConfig() {
		// Filled aside and published only on success, so no reader ever sees a half-filled map.
		final Map<String, String> newValues = new HashMap<String, String>();
		try {
			final SmartManSystemParam[] params = new SmartManSystemBO().getList(null);
			for (int i = 0; i < params.length; i++) {
				// If two rows share a key, the later one in the array wins.
				newValues.put(params[i].getKey(), params[i].getValue());
			}
		} catch (Exception e) {
			logger.error("could not load settings from table mdm_system", e);
			// Returning here also skips reloading the key stores, so they keep matching the
			// settings still in use.
			return;
		}
		values = newValues;
		// Must follow the assignment of values, because loadKeyStore reads the file name and
		// password through getString from that map.
		sslKeyStore = loadKeyStore("config.core.sslKeyStore", "config.core.sslKeyStorePassword");
		sslTrustStore = loadKeyStore("config.core.sslTrustStore", "config.core.sslTrustStorePassword");
		logger.info(newValues.size() + " settings loaded");
	}

	/**
	 * Stores a setting in table mdm_system, as a new row if none has the key yet. The value
	 * read through the getters changes with the next {@link #reloadConfig()}.
	 */
	public void saveValue(String key, String value, String savedBy) throws PersistenceException, UnknownException {
		final SmartManSystemBO systemBo = new SmartManSystemBO();
		final SmartManSystemParamSortFilter filter = new SmartManSystemParamSortFilter();
		filter.setKey(key);
		final SmartManSystemParam[] params = systemBo.getList(filter);
		// The first row found for the key is updated; with none, a new row is created.
		final SmartManSystemParam param = params.length > 0 ? params[0] : new SmartManSystemParam();
		param.setKey(key);
		param.setValue(value);
		systemBo.setDetailed(param, savedBy);
	}

	/**
	 * Encrypts a value for storing, e.g. a password in a customer property.
	 * 
	 * @return the encrypted value, Base64 encoded, or null if value is null or cannot be encrypted
	 */
	public String encryptValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			// getBytes("UTF-8") may throw UnsupportedEncodingException, an IOException, which is
			// why that exception is caught as well.
			return new AES().encryptAndEncode(value.getBytes("UTF-8"));
		} catch (EncryptionException e) {
			logger.error("could not encrypt value", e);
		} catch (IOException e) {
			logger.error("could not encrypt value", e);
		}
		// Reached only after one of the catch blocks logged a failure.
		return null;
	}

	/**
	 * Decrypts a value encrypted by {@link #encryptValue(String)}. A value that is not encrypted
	 * is returned as it is.
	 * 
	 * @return the decrypted value, or null if value is null or cannot be decrypted
	 */
	public String decryptValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			final AES aes = new AES();
			// Lets callers pass a stored value whether or not encryptValue produced it; such plain
			// values come back unchanged.
			if (!aes.isEncrypted(value)) {
				return value;
			}
			// Decoded as UTF-8 to match the bytes encryptValue encrypted.
			return new String(aes.decodeAndDecrypt(value), "UTF-8");
		} catch (DecryptionException e) {
			logger.error("could not decrypt value", e);
		} catch (IOException e) {
			logger.error("could not decrypt value", e);
		}
		return null;
	}

	/**
	 * A new factory for every call, as one factory serves one unit of work.
	 */
	public SmDAOFactory getCoreDaoFactory() {
		return new SmHibernateDAOFactory();
	}

	public SmDTOFactory getCoreDtoFactory() {
		return dtoFactory;
	}

	public FileDataDAO getCoreFileDataDAO() {
		// A new file data DAO for every call.
		return new FileSystemDataDAO();
	}

	/**
	 * The default sync connector, the one of OMA DS.
	 */
	public SyncConnector getCoreSyncConnector() {
		// A new manager for every call.
		return new OmaDsManager();
	}

	/**
	 * Creates the SMS sender of the class named by setting config.core.smsSender and sets the
	 * gateway, mail, SSL and proxy settings on it.
	 */
	public SMSSender getCoreSmsSender() throws ReflectionException {
		// A missing setting yields "", for which Class.forName fails, so the caller gets a
		// ReflectionException rather than a sender.
		final String className = getString("config.core.smsSender");
		final SMSSender sender;
		try {
			// The class needs a public no-argument constructor; a class that is not an SMSSender
			// fails the cast inside the try, so it too becomes a ReflectionException.
			sender = (SMSSender) Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new ReflectionException("could not create sms sender, class=\"" + className + "\"", e);
		}
		sender.setSmsdcUrl(getString("config.core.smsdcUrl"));
		sender.setSmsOutFolder(getString("config.core.smsOutFolder"));
		sender.setSmsFilePattern(getString("config.core.smsFilePattern"));
		sender.setSmtpHost(getCoreEmailSmtpHost());
		sender.setSmtpOriginator(getCoreEmailSmtpOriginator());
		sender.setSmtpUser(getCoreEmailSmtpUsername());
		sender.setSmtpPassword(getCoreEmailSmtpPassword());
		// Hands over the stores loaded at the last reload, which may be null.
		sender.setSSLKeyStore(getCoreSSLKeyStore());
		sender.setSSLKeyStorePassword(getCoreSSLKeyStorePassword());
		sender.setSSLTrustStore(getCoreSSLTrustStore());
		sender.setHttpProxyHost(getCoreHttpProxyHost());
		sender.setHttpProxyPort(getCoreHttpProxyPort());
		return sender;
	}

	public KeyStore getCoreSSLKeyStore() {
		// Null when config.core.sslKeyStore is unset or the file could not be loaded.
		return sslKeyStore;
	}

	public KeyStore getCoreSSLTrustStore() {
		return sslTrustStore;
	}

	public String getCoreServerFqdn() {
		return getString("config.core.serverFqdn");
	}

	/**
	 * @return the server name of the customer, or the core server name if the customer has none
	 */
	public String getCoreServerFqdn(String customerServerFqdn) {
		// Null and "" both fall back, e.g. "" with core name "core1" gives "core1".
		if (customerServerFqdn == null || customerServerFqdn.length() == 0) {
			return getCoreServerFqdn();
		}
		return customerServerFqdn;
	}

	public String getCoreWebsiteCaCertificateBase64() {
		return getString(SmartManSystemParam.PROPERTY_WEBSITE_CA_CERT);
	}

	public long getCoreUsageReportLastCall() {
		// Read from the map directly and parsed as long, so a value beyond int range such as
		// 5000000000 is kept; blank or unparsable gives 0.
		final String value = values.get("config.core.usageReport.lastCall");
		if (value == null || value.trim().length() == 0) {
			return 0;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			logger.error("setting \"config.core.usageReport.lastCall\" is not a number, value=\"" + value + "\"");
			return 0;
		}
	}

	public String[] getCoreEmailExceptionsRecipients() {
		// Entries are trimmed and empty ones dropped, e.g. "a; ;b;" gives ["a", "b"].
		return getList("config.core.emailExceptionsRecipients");
	}

	/**
	 * @return the interval in milliseconds of each query of the scheduler
	 */
	public Integer[] getCoreQueryInterval() {
		final String[] list = getList("config.core.queryInterval");
		final Integer[] result = new Integer[list.length];
		try {
			for (int i = 0; i < list.length; i++) {
				// No trimming is needed here, as getList already trimmed each entry.
				result[i] = Integer.valueOf(list[i]);
			}
		} catch (NumberFormatException e) {
			logger.error("setting \"config.core.queryInterval\" is not a list of numbers, value=\""
					+ getString("config.core.queryInterval") + "\"");
			// One bad entry discards the whole list: "1000;abc" gives an empty array, not [1000].
			return new Integer[0];
		}
		return result;
	}

	/**
	 * @return the time of day at which the maintenance starts, from a setting "HH:mm", or null if
	 * the setting is not such a time
	 */
	public Date getCoreMaintenanceStart() {
		// A missing setting yields "", which fails to parse and gives null.
		final String value = getString("config.core.maintenanceStart");
		try {
			// Only the hour and minute of the result carry meaning; the date part is the epoch day
			// in the default time zone, and text after a valid "HH:mm" prefix is ignored by
			// parse(String).
			return new SimpleDateFormat("HH:mm").parse(value);
		} catch (java.text.ParseException e) {
			logger.error("setting \"config.core.maintenanceStart\" is not a time \"HH:mm\", value=\"" + value + "\"");
			return null;
		}
	}

	public String getCoreAppApnsUrl() {
		return getString("config.core.appApnsUrl");
	}

	public String getCoreApplePushServerDevelopmentHost() {
		return getString("config.core.applePushServerDevelopmentHost");
	}

	public int getCoreApplePushServerDevelopmentPort() {
		// Ports and intervals read this way are 0 when the setting is missing or not a number.
		return getInt("config.core.applePushServerDevelopmentPort");
	}

	public String getCoreApplePushServerProductionHost() {
		return getString("config.core.applePushServerProductionHost");
	}

	public int getCoreApplePushServerProductionPort() {
		return getInt("config.core.applePushServerProductionPort");
	}

	public boolean getCoreApplePushServerProxyEnabled() {
		return getBoolean("config.core.applePushServerProxyEnabled");
	}

	public String getCoreApplePushServerProxyUrl() {
		return getString("config.core.applePushServerProxyUrl");
	}

	public int getCoreApplePushServerSocketInactivityTimeout() {
		return getInt("config.core.applePushServerSocketInactivityTimeout");
	}

	public String getCoreAuditLogWhiteListCustomerProperties() {
		return getString("config.core.auditLogWhiteListCustomerProperties");
	}

	public String getCoreAuditLogWhiteListDeviceProperties() {
		return getString("config.core.auditLogWhiteListDeviceProperties");
	}

	public String getCoreAuditLogWhiteListObjects() {
		return getString("config.core.auditLogWhiteListObjects");
	}

	public int getCoreBESDeviceUpdateInterval() {
		return getInt("config.core.besDeviceUpdateInterval");
	}

	public String getCoreCertificateFingerprint() {
		return getString("config.core.certificateFingerprint");
	}

	public int getCoreCiscoISEQuerySize() {
		return getInt("config.core.ciscoISEQuerySize");
	}

	public int getCoreComplianceCheckInterval() {
		return getInt("config.core.complianceCheckInterval");
	}

	public String getCoreComplianceViolationReportSubject() {
		return getString("config.core.complianceViolationReportSubject");
	}

	public String getCoreDataSourceJndiName() {
		return getString("config.core.dataSourceJndiName");
	}

	public int getCoreDelayedComplianceCheckerInterval() {
		return getInt("config.core.delayedComplianceCheckerInterval");
	}

	public String getCoreDownloadServletUrl(String customerServerFqdn) {
		// Like every getter taking customerServerFqdn, this fills the placeholder through getUrl.
		return getUrl("config.core.downloadServletUrl", customerServerFqdn);
	}

	public String getCoreEasIdServletUrl(String customerServerFqdn) {
		return getUrl("config.core.easIdServletUrl", customerServerFqdn);
	}

	public boolean getCoreEmailExceptionsEnabled() {
		return getBoolean("config.core.emailExceptionsEnabled");
	}

	public String getCoreEmailSmtpHost() {
		return getString("config.core.emailSmtpHost");
	}

	public String getCoreEmailSmtpOriginator() {
		return getString("config.core.emailSmtpOriginator");
	}

	public String getCoreEmailSmtpPassword() {
		return getString("config.core.emailSmtpPassword");
	}

	public String getCoreEmailSmtpUsername() {
		return getString("config.core.emailSmtpUsername");
	}

	public String getCoreFileServletUrl(String customerServerFqdn) {
		return getUrl("config.core.fileServletUrl", customerServerFqdn);
	}

	public String getCoreGoogleC2DMServerUrl() {
		return getString("config.core.googleC2DMServerUrl");
	}

	public String getCoreGoogleClientLoginUrl() {
		return getString("config.core.googleClientLoginUrl");
	}

	public String getCoreGoogleCMProjectId() {
		return getString("config.core.googleCMProjectId");
	}

	public String getCoreGoogleCMServerKey() {
		return getString("config.core.googleCMServerKey");
	}

	public int getCoreHistoryDeletionInterval() {
		return getInt("config.core.historyDeletionInterval");
	}

	public String getCoreHttpProxyHost() {
		return getString("config.core.httpProxyHost");
	}

	public int getCoreHttpProxyPort() {
		return getInt("config.core.httpProxyPort");
	}

	public String getCoreIOSAppActivationUrl(String customerServerFqdn) {
		return getUrl("config.core.iosAppActivationUrl", customerServerFqdn);
	}

	public int getCoreIOSAppDeviceUpdateInterval() {
		return getInt("config.core.iosAppDeviceUpdateInterval");
	}

	public int getCoreIOSAppDeviceUpdateTimerInterval() {
		return getInt("config.core.iosAppDeviceUpdateTimerInterval");
	}

	public int getCoreIOSDeviceInfoUpdateThreshold() {
		return getInt("config.core.iosDeviceInfoUpdateThreshold");
	}

	public int getCoreIOSMDMBootstrapCheckInterval() {
		return getInt("config.core.iosmdmBootstrapCheckInterval");
	}

	public int getCoreIOSMDMBootstrapCheckMaxAge() {
		return getInt("config.core.iosmdmBootstrapCheckMaxAge");
	}

	public int getCoreIOSMDMBootstrapCheckMinAge() {
		return getInt("config.core.iosmdmBootstrapCheckMinAge");
	}

	public int getCoreIOSMDMCheckinApnsDelay() {
		return getInt("config.core.iosmdmCheckinApnsDelay");
	}

	public String getCoreIOSMDMCheckinServletUrl(String customerServerFqdn) {
		return getUrl("config.core.iosmdmCheckinServletUrl", customerServerFqdn);
	}

	public int getCoreIOSMDMClientCertValidityDays() {
		return getInt("config.core.iosmdmClientCertValidityDays");
	}

	public int getCoreIOSMDMDeviceUpdateInterval() {
		return getInt("config.core.iosmdmDeviceUpdateInterval");
	}

	public int getCoreIOSMDMDeviceUpdateTimerInterval() {
		return getInt("config.core.iosmdmDeviceUpdateTimerInterval");
	}

	public String getCoreIOSMDMServletUrl(String customerServerFqdn) {
		return getUrl("config.core.iosmdmServletUrl", customerServerFqdn);
	}

	public int getCoreIOSMDMSessionTimeout() {
		return getInt("config.core.iosmdmSessionTimeout");
	}

	public String getCoreInitialClientPassword() {
		return getString("config.core.initialClientPassword");
	}

	public String getCoreInitialClientUsername() {
		return getString("config.core.initialClientUsername");
	}

	public String getCoreInitTimestamp() {
		return getString("config.core.initTimestamp");
	}

	public String getCoreInternalLdapUrl() {
		return getString("config.core.internalLdapUrl");
	}

	public String getCoreInternalLdapUser() {
		return getString("config.core.internalLdapUser");
	}

	public String getCoreInternalLdapUserPassword() {
		return getString("config.core.internalLdapUserPassword");
	}

	public String getCoreItunesAppSearchUrl() {
		return getString("config.core.itunesAppSearchUrl");
	}

	public String getCoreLicenseId() {
		return getString("config.core.licenseId");
	}

	public int getCoreLocateTransitionTimeout() {
		return getInt("config.core.locateTransitionTimeout");
	}

	public String getCoreLogArchiverArchiveDir() {
		return getString("config.core.logArchiverArchiveDir");
	}

	public String getCoreLogArchiverLogDir() {
		return getString("config.core.logArchiverLogDir");
	}

	public int getCoreMaxActiveTransitionCount() {
		return getInt("config.core.maxActiveTransitionCount");
	}

	public int getCoreMaxConcurrentOmaDsSessions() {
		return getInt("config.core.maxConcurrentOmaDsSessions");
	}

	public int getCoreMaxExportedDuration() {
		return getInt("config.core.maxExportedDuration");
	}

	public int getCoreMaxNotifiedDuration() {
		return getInt("config.core.maxNotifiedDuration");
	}

	public int getCoreMaxNumberOfDelays() {
		return getInt("config.core.maxNumberOfDelays");
	}

	public int getCoreMaxNumberOfRetry() {
		return getInt("config.core.maxNumberOfRetry");
	}

	public int getCoreMaxResultTries() {
		// The only integer setting with a non-zero fallback: missing, blank or unparsable gives
		// 10.
		return getInt("config.core.maxResultTries", 10);
	}

	public int getCoreMaxSendNotifyDuration() {
		return getInt("config.core.maxSendNotifyDuration");
	}

	public int getCoreMaxSmsLength() {
		return getInt("config.core.maxSmsLength");
	}

	public int getCoreMaxWaitNotifyDuration() {
		return getInt("config.core.maxWaitNotifyDuration");
	}

	public int getCoreMinApnsTriggerAttemptAgeToForceTriggerAfterXmlComm() {
		return getInt("config.core.minApnsTriggerAttemptAgeToForceTriggerAfterXmlComm");
	}

	public int getCoreMinApnsTriggerAttemptGap() {
		return getInt("config.core.minApnsTriggerAttemptGap");
	}

	public String getCoreMpnsUrl() {
		return getString("config.core.mpnsUrl");
	}

	public String getCoreObjectBasePath() {
		return getString("config.core.objectBasePath");
	}

	public String getCoreOmaDmServerIdentifier() {
		return getString("config.core.omaDmServerIdentifier");
	}

	public String getCoreOmaDmServletUrl(String customerServerFqdn) {
		return getUrl("config.core.omaDmServletUrl", customerServerFqdn);
	}

	public int getCoreOmaDsSessionTimeout() {
		return getInt("config.core.omaDsSessionTimeout");
	}

	public String getCorePasswordResetServletUrl(String customerServerFqdn) {
		return getUrl("config.core.passwordResetServletUrl", customerServerFqdn);
	}

	public int getCorePhonebookTransitionDeletionInterval() {
		return getInt("config.core.phonebookTransitionDeletionInterval");
	}

	public String getCorePublicationBasePath() {
		return getString("config.core.publicationBasePath");
	}

	public int getCorePublicationCheckInterval() {
		return getInt("config.core.publicationCheckInterval");
	}

	public int getCorePublicationMaxFilesizeKb() {
		return getInt("config.core.publicationMaxFilesizeKb");
	}

	public int getCorePublicationTransitionDeletionInterval() {
		return getInt("config.core.publicationTransitionDeletionInterval");
	}

	public boolean getCoreReceivingSmsNotifications() {
		return getBoolean("config.core.receivingSmsNotifications");
	}

	public int getCoreRetryDelayedInterval() {
		return getInt("config.core.retryDelayedInterval");
	}

	public int getCoreRetryInterval() {
		return getInt("config.core.retryInterval");
	}

	public String getCoreSMEServletUrl(String customerServerFqdn) {
		return getUrl("config.core.smeServletUrl", customerServerFqdn);
	}

	public String getCoreSmcModuleLicenseServerUrl() {
		return getString("config.core.smcModuleLicenseServerUrl");
	}

	public String getCoreSmsOriginator() {
		return getString("config.core.smsOriginator");
	}

	public int getCoreSspTransitionObserverInterval() {
		return getInt("config.core.sspTransitionObserverInterval");
	}

	public String getCoreSSLKeyStorePassword() {
		// The same key that loadKeyStore uses to open the key store file.
		return getString("config.core.sslKeyStorePassword");
	}

	public String getCoreSSLSyncURL(String customerServerFqdn) {
		return getUrl("config.core.sslSyncURL", customerServerFqdn);
	}

	public String getCoreSyncBasePath() {
		return getString("config.core.syncBasePath");
	}

	public String getCoreSyncURL(String customerServerFqdn) {
		return getUrl("config.core.syncURL", customerServerFqdn);
	}

	public String getCoreTempfileDir() {
		return getString("config.core.tempfileDir");
	}

	public int getCoreUsageReportIntervalHours() {
		return getInt("config.core.usageReport.intervalHours");
	}

	public String getCoreUsageReportUrl() {
		return getString("config.core.usageReport.url");
	}

	public String getCoreWapPushLinkUrl(String customerServerFqdn) {
		return getUrl("config.core.wapPushLinkUrl", customerServerFqdn);
	}

	public String getCoreWinPhoneEnrollmentAppMgmntStoreProductId() {
		return getString("config.core.winPhoneEnrollmentAppMgmntStoreProductId");
	}

	public String getCoreWinPhoneEnrollmentAppMgmntStoreUri() {
		return getString("config.core.winPhoneEnrollmentAppMgmntStoreUri");
	}

	public int getCoreWinPhoneEnrollmentSessionTimeout() {
		return getInt("config.core.winPhoneEnrollmentSessionTimeout");
	}

	public int getCoreWinphoneCertRenewalPeriod() {
		return getInt("config.core.winphoneCertRenewalPeriod");
	}

	public int getCoreWinphoneCertValidity() {
		return getInt("config.core.winphoneCertValidity");
	}

	public int getCoreWinphoneDalvavioEnrollmentTokenCacheTimeout() {
		return getInt("config.core.winphoneDalvavioEnrollmentTokenCacheTimeout");
	}

	public String getCoreWinphoneDalvavioEnrollmentTokenUrl() {
		return getString("config.core.winphoneDalvavioEnrollmentTokenUrl");
	}

	public String getCoreWinphoneEnrollmentServerUrl(String customerServerFqdn) {
		return getUrl("config.core.winphoneEnrollmentServerUrl", customerServerFqdn);
	}

	public String getCoreWinphoneServiceName() {
		return getString("config.core.winphoneServiceName");
	}

	public String getCoreWinphoneServiceUrl(String customerServerFqdn) {
		return getUrl("config.core.winphoneServiceUrl", customerServerFqdn);
	}

	public int getCoreWsMaxFileUploadMBytes() {
		return getInt("config.core.wsMaxFileUploadMBytes");
	}

	public String getGuiAbsoluteRedirectUrl() {
		return getString("config.gui.absoluteRedirectUrl");
	}

	public String getGuiSimplifiedChineseManualUrl() {
		return getString("config.gui.simplifiedChineseManualUrl");
	}

	public String getGuiTimezoneForDisplay() {
		return getString("config.gui.timezoneForDisplay");
	}

	public String getSspAccessIpWhitelist() {
		return getString("config.ssp.accessIpWhitelist");
	}

	public String getSspDefaultCustomer() {
		return getString("config.ssp.defaultCustomer");
	}

	public String getSspHelpUrl(String customerServerFqdn) {
		return getUrl("config.ssp.helpUrl", customerServerFqdn);
	}

	public String getSspPreselectedCustomer() {
		return getString("config.ssp.preselectedCustomer");
	}

	public int getSspSessionTimeout() {
		return getInt("config.ssp.sessionTimeout");
	}

	public int getWsSessionTimeout() {
		return getInt("config.ws.sessionTimeout");
	}

	public boolean isCoreAuditLogEnabled() {
		return getBoolean("config.core.auditLogEnabled");
	}

	public boolean isCoreAuditLogFilterEnabled() {
		return getBoolean("config.core.auditLogFilterEnabled");
	}

	public boolean isCorePerformanceTestModeEnabled() {
		return getBoolean("config.core.performanceTestModeEnabled");
	}

	public boolean isCoreSecureCookiesEnabled() {
		return getBoolean("config.core.secureCookiesEnabled");
	}

	public boolean isNacMtaConfigured() {
		return getBoolean("config.core.nacMtaConfigured");
	}

	private String getString(String key) {
		final String value = values.get(key);
		// Callers never get null, so they need no null check.
		return value == null ? "" : value;
	}

	private int getInt(String key) {
		return getInt(key, 0);
	}

	private int getInt(String key, int defaultValue) {
		final String value = values.get(key);
		// Blank or whitespace-only values count as missing.
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		try {
			// Trimmed first, e.g. " 443 " gives 443.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			logger.error("setting \"" + key + "\" is not a number, value=\"" + value + "\"");
			// Logged with the key, then the caller's default is used as if the setting were
			// missing.
			return defaultValue;
		}
	}

	private boolean getBoolean(String key) {
		final String value = getString(key).trim();
		// Trimmed and case-insensitive: " YES " and "True" are true, while "on", "0" and "" are
		// false.
		return VALUE_ENABLED.equalsIgnoreCase(value) || VALUE_TRUE.equalsIgnoreCase(value)
				|| VALUE_YES.equalsIgnoreCase(value);
	}

	private String[] getList(String key) {
		final List<String> result = new ArrayList<String>();
		// An empty setting splits into one empty item, which the filter drops, so the result is an
		// empty array.
		final String[] items = getString(key).split(LIST_SEPARATOR);
		for (int i = 0; i < items.length; i++) {
			if (items[i].trim().length() > 0) {
				result.add(items[i].trim());
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * @return the URL setting with {@link #SERVER_FQDN_PLACEHOLDER} replaced by the server name
	 */
	private String getUrl(String key, String customerServerFqdn) {
		// Every occurrence is replaced, e.g. "_SERVERFQDN_/sync" with customer name "" and core
		// name "core1" gives "core1/sync"; a setting without the placeholder comes back unchanged.
		return getString(key).replace(SERVER_FQDN_PLACEHOLDER, getCoreServerFqdn(customerServerFqdn));
	}

	/**
	 * Loads the key store from the file named by a setting, or returns null if none is set or it
	 * cannot be loaded.
	 */
	private KeyStore loadKeyStore(String fileKey, String passwordKey) {
		final String file = getString(fileKey);
		// An unset file name means no store; this is not an error and is not logged.
		if (file.length() == 0) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Uses the JVM's default key store type, so the file must be in that format.
			final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// A missing password setting gives "", i.e. an empty password.
			keyStore.load(in, getString(passwordKey).toCharArray());
			return keyStore;
		} catch (Exception e) {
			logger.error("could not load key store \"" + file + "\"", e);
			return null;
		} finally {
			// Runs on both success and failure, so the file is closed even when loading threw.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.warn("could not close key store \"" + file + "\"", e);
				}
			}
		}
	}
}
