-- Rows the program needs to start on a fresh database (MariaDB), loaded after schema.sql.
--
-- Settings (table mdm_system) are set up for a run on this machine:
--   Server        http://localhost:8080 and https://localhost:8443 (_SERVERFQDN_ = localhost);
--                 context roots /smartman (core), /ssp (portal), /autoenrollment
--   Folders       /var/lib/smartman/files         objects and daily device reports
--                 /var/lib/smartman/sync          device sync data
--                 /var/lib/smartman/publications  published files
--                 /var/lib/smartman/temp          temporary files
--                 /var/lib/smartman/logs          logs and their archive
--                 /var/lib/smartman/sms           outgoing SMS files
--   Outside servers, served by local stand-ins on these ports:
--     18025  SMTP              (host setting only: the port is the mail.smtp.port system property)
--     18101  licence server    /license
--     18102  usage report      /usagereport
--     18103  SMS gateway       /smsdc.cgi
--     18104  Google C2DM push  /c2dm/send, client login /accounts/ClientLogin
--     18105  Microsoft push    /mpns
--     18106  Apple push of the app (HTTP)  /apns
--     18107  app store search  /lookup
--     18108  Windows Phone enrollment token service  /enrollmenttoken
--     18109  Exchange ActiveSync server behind the EAS proxy  /Microsoft-Server-ActiveSync
--     18110  BlackBerry Enterprise Server API (HTTPS)  /baaws/core/ws, /baaws/core/wsutil (customer property bes.url
--            = localhost:18110); users are added to it on port 18111
--     18195  Apple push, development (socket)
--     18196  Apple push, production (socket)
--     18389  LDAP directory    base dc=internaluser,dc=com
--     The certificate of the TLS stand-ins is in the trust store of the settings (config.core.sslTrustStore).
--     443    names of services that the code fixes, mapped to this machine for runs (server/start.sh):
--            Apple VPP (vpp.itunes.apple.com), GCM (android.googleapis.com), app search (itunes.apple.com)

SET SESSION sql_mode = CONCAT(@@sql_mode, ',NO_AUTO_VALUE_ON_ZERO');

-- The MTA customer (data.bo.Customer.MTA_CUSTOMER_ID), without licence properties
INSERT INTO customer (customerid, externalid, name, description, insertdate, tan)
	VALUES (0, 'MTA', 'MTA', 'MTA customer', now(), 0);

-- Settings read by data.bo.BoUtil
INSERT INTO mdm_system (paramkey, value, insertdate, tan) VALUES
	('config.core.appApnsUrl', 'http://localhost:18106/apns', now(), 0),
	('config.core.applePushServerDevelopmentHost', 'localhost', now(), 0),
	('config.core.applePushServerDevelopmentPort', '18195', now(), 0),
	('config.core.applePushServerProductionHost', 'localhost', now(), 0),
	('config.core.applePushServerProductionPort', '18196', now(), 0),
	('config.core.applePushServerProxyEnabled', '0', now(), 0),
	('config.core.applePushServerProxyUrl', '', now(), 0),
	('config.core.applePushServerSocketInactivityTimeout', '10', now(), 0),
	('config.core.auditLogEnabled', '1', now(), 0),
	('config.core.auditLogFilterEnabled', '0', now(), 0),
	('config.core.auditLogWhiteListCustomerProperties', '', now(), 0),
	('config.core.auditLogWhiteListDeviceProperties', '', now(), 0),
	('config.core.auditLogWhiteListObjects', '', now(), 0),
	('config.core.besDeviceUpdateInterval', '60', now(), 0),
	('config.core.certificateFingerprint', '', now(), 0),
	('config.core.ciscoISEQuerySize', '500', now(), 0),
	('config.core.complianceCheckInterval', '60', now(), 0),
	('config.core.complianceViolationReportSubject', '%s devices of customer %s violate the compliance rules', now(), 0),
	('config.core.dataSourceJndiName', 'java:/SmartManDb', now(), 0),
	('config.core.delayedComplianceCheckerInterval', '5', now(), 0),
	('config.core.downloadServletUrl', 'http://_SERVERFQDN_:8080/smartman/download/', now(), 0),
	('config.core.easIdServletUrl', 'https://_SERVERFQDN_:8443/smartman/easid', now(), 0),
	('config.core.emailExceptionsEnabled', '0', now(), 0),
	('config.core.emailExceptionsRecipients', 'admin@localhost', now(), 0),
	('config.core.emailSmtpHost', 'localhost', now(), 0),
	('config.core.emailSmtpOriginator', 'smartman@localhost', now(), 0),
	('config.core.emailSmtpPassword', '', now(), 0),
	('config.core.emailSmtpUsername', '', now(), 0),
	('config.core.fileServletUrl', 'http://_SERVERFQDN_:8080/smartman/file', now(), 0),
	('config.core.googleC2DMServerUrl', 'http://localhost:18104/c2dm/send', now(), 0),
	('config.core.googleClientLoginUrl', 'http://localhost:18104/accounts/ClientLogin', now(), 0),
	('config.core.googleCMProjectId', '', now(), 0),
	('config.core.googleCMServerKey', 'standin-server-key', now(), 0),
	('config.core.historyDeletionInterval', '90', now(), 0),
	('config.core.httpProxyHost', '', now(), 0),
	('config.core.httpProxyPort', '0', now(), 0),
	('config.core.initTimestamp', '20260101000000', now(), 0),
	('config.core.initialClientPassword', 'smartclient', now(), 0),
	('config.core.initialClientUsername', 'smartclient', now(), 0),
	('config.core.internalLdapUrl', 'ldap://localhost:18389/dc=internaluser,dc=com', now(), 0),
	('config.core.internalLdapUser', 'cn=admin,dc=internaluser,dc=com', now(), 0),
	('config.core.internalLdapUserPassword', 'admin', now(), 0),
	('config.core.iosAppActivationUrl', 'https://_SERVERFQDN_:8443/smartman/iosappactivation', now(), 0),
	('config.core.iosAppDeviceUpdateInterval', '1440', now(), 0),
	('config.core.iosAppDeviceUpdateTimerInterval', '60', now(), 0),
	('config.core.iosDeviceInfoUpdateThreshold', '10', now(), 0),
	('config.core.iosmdmBootstrapCheckInterval', '300', now(), 0),
	('config.core.iosmdmBootstrapCheckMaxAge', '86400', now(), 0),
	('config.core.iosmdmBootstrapCheckMinAge', '600', now(), 0),
	('config.core.iosmdmCheckinApnsDelay', '5000', now(), 0),
	('config.core.iosmdmCheckinServletUrl', 'https://_SERVERFQDN_:8443/smartman/iosmdm/checkin', now(), 0),
	('config.core.iosmdmClientCertValidityDays', '365', now(), 0),
	('config.core.iosmdmDeviceUpdateInterval', '1440', now(), 0),
	('config.core.iosmdmDeviceUpdateTimerInterval', '60', now(), 0),
	('config.core.iosmdmServletUrl', 'https://_SERVERFQDN_:8443/smartman/iosmdm/server', now(), 0),
	('config.core.iosmdmSessionTimeout', '30', now(), 0),
	('config.core.itunesAppSearchUrl', 'http://localhost:18107/lookup?id=', now(), 0),
	('config.core.licenseId', 'LOCAL', now(), 0),
	('config.core.locateTransitionTimeout', '10', now(), 0),
	('config.core.logArchiverArchiveDir', '/var/lib/smartman/logs/archive', now(), 0),
	('config.core.logArchiverLogDir', '/var/lib/smartman/logs', now(), 0),
	('config.core.maintenanceStart', '03:00', now(), 0),
	('config.core.maxActiveTransitionCount', '100', now(), 0),
	('config.core.maxConcurrentOmaDsSessions', '50', now(), 0),
	('config.core.maxExportedDuration', '1440', now(), 0),
	('config.core.maxNotifiedDuration', '1440', now(), 0),
	('config.core.maxNumberOfDelays', '3', now(), 0),
	('config.core.maxNumberOfRetry', '3', now(), 0),
	('config.core.maxResultTries', '10', now(), 0),
	('config.core.maxSendNotifyDuration', '60', now(), 0),
	('config.core.maxSmsLength', '160', now(), 0),
	('config.core.maxWaitNotifyDuration', '60', now(), 0),
	('config.core.minApnsTriggerAttemptAgeToForceTriggerAfterXmlComm', '300', now(), 0),
	('config.core.minApnsTriggerAttemptGap', '5', now(), 0),
	('config.core.mpnsUrl', 'http://localhost:18105/mpns', now(), 0),
	('config.core.nacMtaConfigured', '0', now(), 0),
	('config.core.objectBasePath', '/var/lib/smartman/files', now(), 0),
	('config.core.omaDmServerIdentifier', 'smartman', now(), 0),
	('config.core.omaDmServletUrl', 'http://_SERVERFQDN_:8080/smartman/omadm', now(), 0),
	('config.core.omaDsSessionTimeout', '30', now(), 0),
	('config.core.passwordResetServletUrl', 'https://_SERVERFQDN_:8443/ssp/passwordreset', now(), 0),
	('config.core.performanceTestModeEnabled', '0', now(), 0),
	('config.core.phonebookTransitionDeletionInterval', '30', now(), 0),
	('config.core.publicationBasePath', '/var/lib/smartman/publications', now(), 0),
	('config.core.publicationCheckInterval', '60', now(), 0),
	('config.core.publicationMaxFilesizeKb', '10240', now(), 0),
	('config.core.publicationTransitionDeletionInterval', '30', now(), 0),
	('config.core.queryInterval', '10000;10000;10000;10000;10000;10000;10000;10000;10000;10000;10000', now(), 0),
	('config.core.receivingSmsNotifications', '0', now(), 0),
	('config.core.retryDelayedInterval', '60', now(), 0),
	('config.core.retryInterval', '15', now(), 0),
	('config.core.secureCookiesEnabled', '0', now(), 0),
	('config.core.serverFqdn', 'localhost', now(), 0),
	('config.core.smcModuleLicenseServerUrl', 'http://localhost:18101/license', now(), 0),
	('config.core.smeServletUrl', 'https://_SERVERFQDN_:8443/smartman/sme', now(), 0),
	('config.core.smsFilePattern', 'SM', now(), 0),
	('config.core.smsOriginator', 'SmartMan', now(), 0),
	('config.core.smsOutFolder', '/var/lib/smartman/sms', now(), 0),
	('config.core.smsSender', 'com.tornebex.sms.http.HttpSmsPost', now(), 0),
	('config.core.smsdcUrl', 'http://localhost:18103/smsdc.cgi', now(), 0),
	('config.core.sslKeyStore', '', now(), 0),
	('config.core.sslKeyStorePassword', '', now(), 0),
	('config.core.sslSyncURL', 'https://_SERVERFQDN_:8443/smartman/sync', now(), 0),
	('config.core.sslTrustStore', '/var/lib/smartman/standin-tls/truststore.p12', now(), 0),
	('config.core.sslTrustStorePassword', 'standins', now(), 0),
	('config.core.sspTransitionObserverInterval', '60', now(), 0),
	('config.core.syncBasePath', '/var/lib/smartman/sync', now(), 0),
	('config.core.syncURL', 'http://_SERVERFQDN_:8080/smartman/sync', now(), 0),
	('config.core.tempfileDir', '/var/lib/smartman/temp', now(), 0),
	('config.core.usageReport.intervalHours', '24', now(), 0),
	('config.core.usageReport.lastCall', '0', now(), 0),
	('config.core.usageReport.url', 'http://localhost:18102/usagereport', now(), 0),
	('config.core.wapPushLinkUrl', 'http://_SERVERFQDN_:8080/smartman/download', now(), 0),
	('config.core.winPhoneEnrollmentAppMgmntStoreProductId', '{00000000-0000-0000-0000-000000000000}', now(), 0),
	('config.core.winPhoneEnrollmentAppMgmntStoreUri', 'http://localhost:8080/smartman/winphone/app', now(), 0),
	('config.core.winPhoneEnrollmentSessionTimeout', '30', now(), 0),
	('config.core.winphoneCertRenewalPeriod', '30', now(), 0),
	('config.core.winphoneCertValidity', '365', now(), 0),
	('config.core.winphoneDalvavioEnrollmentTokenCacheTimeout', '60', now(), 0),
	('config.core.winphoneDalvavioEnrollmentTokenUrl', 'http://localhost:18108/enrollmenttoken', now(), 0),
	('config.core.winphoneEnrollmentServerUrl', 'https://_SERVERFQDN_:8443/smartman/winphone/enrollment', now(), 0),
	('config.core.winphoneServiceName', 'SmartMan', now(), 0),
	('config.core.winphoneServiceUrl', 'https://_SERVERFQDN_:8443/smartman/winphone/mdm', now(), 0),
	('config.core.wsMaxFileUploadMBytes', '50', now(), 0),
	('config.gui.absoluteRedirectUrl', '', now(), 0),
	('config.gui.simplifiedChineseManualUrl', 'http://localhost:8080/ssp/help/manual_zh_CN.pdf', now(), 0),
	('config.gui.timezoneForDisplay', 'UTC', now(), 0),
	('config.ssp.accessIpWhitelist', '', now(), 0),
	('config.ssp.defaultCustomer', '', now(), 0),
	('config.ssp.helpUrl', 'http://_SERVERFQDN_:8080/ssp/help/XX', now(), 0),
	('config.ssp.preselectedCustomer', '', now(), 0),
	('config.ssp.sessionTimeout', '30', now(), 0),
	('config.ws.sessionTimeout', '1800', now(), 0),
	('WEBSITE_CA_CERT', '', now(), 0);

-- Settings of the EAS proxy (read from mdm_system by easproxy.config.EASProxyConfiguration)
INSERT INTO mdm_system (paramkey, value, insertdate, tan) VALUES
	('config.eas.exchangeUrl', 'http://localhost:18109/Microsoft-Server-ActiveSync', now(), 0),
	('config.eas.exchangeConnectTimeout', '10', now(), 0),
	('config.eas.verificationEnabled', '1', now(), 0),
	('config.eas.responseCodeAccessDenied', '403', now(), 0),
	('config.eas.responseCodeInternalError', '500', now(), 0),
	('config.eas.accessLogPath', '/var/lib/smartman/logs/easproxy-access.xml', now(), 0),
	('config.eas.accesLogCommitInterval', '1', now(), 0),
	('config.eas.sslKeystore', '', now(), 0),
	('config.eas.sslKeystorePassword', '', now(), 0),
	('config.eas.sslTruststore', '', now(), 0),
	('config.eas.sslTruststorePassword', '', now(), 0),
	('config.eas.activeSyncIdResolverEnabled', '0', now(), 0),
	('config.eas.activeSyncUsernameProperty', '', now(), 0),
	('config.eas.permissionDeniedCacheTimeout', '30', now(), 0),
	('config.eas.permissionAllowedCacheTimeout', '600', now(), 0);

-- Rights the program checks, and the administrator role holding all of them (role 1, no customer:
-- shared by all customers, the web service gives it to the admin user of each new customer)
INSERT INTO mdm_right (name) VALUES
	('ANDROID_PROFILE_BROWSE'), ('ANDROID_PROFILE_CREATE'), ('ANDROID_PROFILE_DELETE'),
	('ANDROID_PROFILE_TRANSFER'), ('ANDROID_PROFILE_UPDATE'),
	('COMPLIANCECRITERIASET_BROWSE'), ('COMPLIANCECRITERIASET_CREATE'), ('COMPLIANCECRITERIASET_DELETE'),
	('COMPLIANCECRITERIASET_UPDATE'),
	('CUSTOMER_BROWSE'), ('CUSTOMER_CREATE'), ('CUSTOMER_DELETE'), ('CUSTOMER_SHOW'), ('CUSTOMER_UPDATE'),
	('DEVICE_BROWSE'), ('DEVICE_CREATE'), ('DEVICE_DECOMMISSION'), ('DEVICE_DELETE'), ('DEVICE_LOCATE'),
	('DEVICE_LOCK'), ('DEVICE_SHOW'), ('DEVICE_SYNC'), ('DEVICE_UPDATE'), ('DEVICE_UPDATE_LDAP'), ('DEVICE_WIPE'),
	('DEVICEGROUP_BROWSE'), ('DEVICEGROUP_CREATE'), ('DEVICEGROUP_DELETE'), ('DEVICEGROUP_UPDATE'),
	('DEVICETEMPLATE_BROWSE'),
	('INTERNAL_USER_BROWSE'), ('INTERNAL_USER_CREATE'), ('INTERNAL_USER_DELETE'), ('INTERNAL_USER_UPDATE'),
	('IPHONE_PROFILE_BROWSE'), ('IPHONE_PROFILE_CREATE'), ('IPHONE_PROFILE_DELETE'),
	('IPHONE_PROFILE_TRANSFER'), ('IPHONE_PROFILE_UPDATE'),
	('OS_BROWSE'),
	('SOFTWARE_BROWSE'), ('SOFTWARE_CREATE'), ('SOFTWARE_DELETE'), ('SOFTWARE_INSTALL'), ('SOFTWARE_UPDATE'),
	('TASKBUNDLE_BROWSE'), ('TASKBUNDLE_CREATE'), ('TASKBUNDLE_DELETE'), ('TASKBUNDLE_TRANSFER'),
	('TASKBUNDLE_UPDATE'),
	('TRANSITION_BROWSE'), ('TRANSITION_DELETE'), ('TRANSITION_SHOW'),
	('UPDATE_CUSTOMER_SETTINGS'),
	('USER_BROWSE'), ('USER_CREATE'), ('USER_DELETE'), ('USER_UPDATE');

INSERT INTO mdm_role (customerid, name, description, insertdate, tan)
	VALUES (NULL, 'Administrator', 'All rights', now(), 0);

INSERT INTO mdm_rolerightrel (roleid, rightid)
	SELECT mdm_role.roleid, mdm_right.rightid FROM mdm_role, mdm_right
	WHERE mdm_role.customerid IS NULL AND mdm_role.name = 'Administrator';

-- The role of the self-service portal's users (read by jaas.database.DBRequest.requestSSPUserRights)
INSERT INTO mdm_role (customerid, name, description, insertdate, tan)
	VALUES (0, 'SSP USER', 'Users of the self-service portal: their own devices', now(), 0);

INSERT INTO mdm_rolerightrel (roleid, rightid)
	SELECT mdm_role.roleid, mdm_right.rightid FROM mdm_role, mdm_right
	WHERE mdm_role.customerid = 0 AND mdm_role.name = 'SSP USER' AND mdm_right.name IN ('DEVICE_BROWSE', 'DEVICE_CREATE',
		'DEVICE_DECOMMISSION', 'DEVICE_DELETE', 'DEVICE_LOCATE', 'DEVICE_LOCK', 'DEVICE_SHOW', 'DEVICE_SYNC',
		'DEVICE_UPDATE', 'DEVICE_WIPE', 'TRANSITION_BROWSE', 'TRANSITION_SHOW');

-- The catch-all operating system of each platform (no customer, version data.bo.Os.VERSION_UNKNOWN,
-- named by Os.NAME_*): data.bo.OsBO.createAutoDetectedOs needs it to add a version a device reports
INSERT INTO os (customerid, name, platform, version, insertdate, tan) VALUES
	(NULL, 'Symbian S60', 'symbian', '---', now(), 0),
	(NULL, 'Windows Mobile', 'windowsmobile', '---', now(), 0),
	(NULL, 'Windows Phone', 'windowsphone', '---', now(), 0),
	(NULL, 'iOS', 'iphone', '---', now(), 0),
	(NULL, 'Android', 'android', '---', now(), 0),
	(NULL, 'BlackBerry OS', 'blackberry', '---', now(), 0);
