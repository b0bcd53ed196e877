package com.tornebex.sms;

import java.security.KeyStore;
import java.util.Properties;

public interface SMSSender {

	
	public final static String version = "1.6.3";
	
	/**
	 * Message type codes passed to setType and read back by getType.
	 */
	public final static short TYPE_TEXT = 0;
	public final static short TYPE_WAPPUSH = 1;
	public final static short TYPE_OMADM_TRIGGER = 2;
	public final static short TYPE_OMADM_BOOTSTRAP = 3;
	
	/**
	 * Keys for the Properties given to setAllParameter, one per setter below.
	 */
	public final static String PROPKEY_MESSAGETYPE = "MESSAGETYPE";
	public final static String PROPKEY_CUSTOMER_ID = "CUSTOMER_ID";
	public final static String PROPKEY_CUSTOMER_NAME = "CUSTOMER_NAME";
	public final static String PROPKEY_MESSAGE = "MESSAGE";
	public final static String PROPKEY_PHONE_NUMBER = "PHONE_NUMBER";
	public final static String PROPKEY_VALIDITY_PERIOD = "VALIDITY_PERIOD";
	public final static String PROPKEY_SMS_ID = "SMS_ID";
	public final static String PROPKEY_LINKURL = "URL";
	public final static String PROPKEY_SMS_OUT_FOLDER = "SMS_OUT_FOLDER";
	public final static String PROPKEY_SMS_FILE_PATTERN = "SMS_FILE_PATTERN";
	public final static String PROPKEY_ORIGINATOR = "ORIGINATOR";
	
	public final static String PROPKEY_SMTP_HOST = "SMTP_HOST";
	public final static String PROPKEY_SMTP_ORIGINATOR = "SMTP_ORIGINATOR";
	public final static String PROPKEY_SMTP_USER = "SMTP_USER";
	public final static String PROPKEY_SMTP_PASSWORD = "SMTP_PASSWORD";
	
	public final static String PROPKEY_OMADM_SESSIONID = "OMADM_SESSIONID";

	public final static String PROPKEY_OMADM_SERVER_ID = "OMADM_SERVER_ID";
	public final static String PROPKEY_OMADM_CLIENT_PASSWORD ="OMADM_CLIENT_PASSWORD";
	public final static String PROPKEY_OMADM_CLIENT_NONCE = "OMADM_CLIENT_NONCE";
	public final static String PROPKEY_OMADM_SERVER_URL = "OMADM_SERVER_URL";
	
	public final static String PROPKEY_OMADM_SERVER_PASSWORD = "OMADM_SERVER_PASSWORD";
	public final static String PROPKEY_OMADM_SERVER_NONCE = "OMADM_SERVER_NONCE";
	public final static String PROPKEY_OMADM_CLIENT_USERNAME = "OMADM_CLIENT_USERNAME";
	public final static String PROPKEY_OMADM_APNADDRESS = "OMADM_APNADDRESS";
	public final static String PROPKEY_OMADM_AUTOCONNECT = "OMADM_AUTOCONNECT";
	public final static String PROPKEY_OMADM_PROFILEPIN = "OMADM_PROFILEPIN";
	
	public final static String PROPKEY_SSL_TRUSTSTORE = "SSL_TRUSTSTORE"; 

	/**
	 * Returns whether the message was sent; failures may also be thrown as SMSSenderException.
	 */
	public abstract boolean sendSms() throws SMSSenderException;

	public abstract void setType(short type);

	public abstract void setOriginator(String originator);

	public abstract void setRecipient(String recipient);

	public abstract void setCustomerId(String customerId);

	/**
	 * @param customerName the customerName to set
	 */
	public abstract void setCustomerName(String customerName);

	/**
	 * @param message the message to set
	 */
	public abstract void setMessage(String message);

	/**
	 * @param linkUrl the linkUrl to set
	 */
	public abstract void setWapPushLink(String linkUrl);

	/**
	 * @param validityPeriod the validityPeriod to set
	 */
	public abstract void setValidityPeriod(String validityPeriod);

	/**
	 * @param smsId the smsId to set
	 */
	public abstract void setSmsId(String smsId);

	/**
	 * @param smsOutFolder the smsOutFolder to set
	 */
	public abstract void setSmsOutFolder(String smsOutFolder);

	/**
	 * @param smsFilePattern the smsFilePattern to set
	 */
	public abstract void setSmsFilePattern(String smsFilePattern);

	/**
	 * @param url the smsdcUrl to set
	 */
	public abstract void setSmsdcUrl(String url);
	
	
	/**
	 * Applies every key present in params through the matching PROPKEY_ constants.
	 */
	public abstract void setAllParameter(Properties params);
	
	public abstract void setSmtpHost(String smtpHost);

	/**
	 * @param smtpOriginator the smtpOriginator to set
	 */
	public abstract void setSmtpOriginator(String smtpOriginator);

	/**
	 * @param smtpUser the smtpUser to set
	 */
	public abstract void setSmtpUser(String smtpUser);

	/**
	 * @param smtpPassword the smtpPassword to set
	 */
	public abstract void setSmtpPassword(String smtpPassword);
	
	/**
	 * @param omadmSessionId the omadmSessionId to set
	 */
	public abstract void setOMADMSessionId(short omadmSessionId);
	
	/**
	 * @param serverId the omadmServerId to set
	 */
	public abstract void setOMADMServerId(String serverId);

	/**
	 * @param clientPw the omadmClientPw to set
	 */
	public abstract void setOMADMClientPassword(String clientPw);

	/**
	 * @param clientNonce the omadmClientNonce to set
	 */
	public abstract void setOMADMClientNonce(String clientNonce);
	
	/**
	 * @param username the username that is used for authentication at the client
	 */
	public abstract void setOMADMClientUsername(String username);
	
	/**
	 * @param url the server url
	 */
	public abstract void setOMADMServerUrl(String url);

	/**
	 * The OMADM setters below belong with messages of the OMADM types.
	 */
	public abstract void setOMADMServerPassword(String serverPw);

	public abstract void setOMADMServerNonce(String serverNonce);
	
	public abstract void setOMADMApnAddress(String apnAddress);
	
	public abstract void setOMADMAutoConnect(boolean autoConnect);

	public abstract void setOMADMProfilePin(String profilePin);
	
	public abstract short getType();

	public abstract String getOriginator();
	public abstract String getRecipient();

	public abstract String getCustomerId();

	/**
	 * @return the customerName
	 */
	public abstract String getCustomerName();

	/**
	 * @return the message
	 */
	public abstract String getMessage();

	/**
	 * @return the linkUrl
	 */
	public abstract String getWapPushLink();

	/**
	 * @return the validityPeriod
	 */
	public abstract String getValidityPeriod();

	/**
	 * @return the smsId
	 */
	public abstract String getSmsId();

	/**
	 * @return the smsOutFolder
	 */
	public abstract String getSmsOutFolder();

	/**
	 * @return the smsFilePattern
	 */
	public abstract String getSmsFilePattern();

	/**
	 * @return the smsdcUrl
	 */
	public abstract String getSmsdcUrl();

	/**
	 * @return the smtpHost
	 */
	public abstract String getSmtpHost();

	/**
	 * @return the smtpOriginator
	 */
	public abstract String getSmtpOriginator();

	/**
	 * @return the smtpUser
	 */
	public abstract String getSmtpUser();

	/**
	 * @return the smtpPassword
	 */
	public abstract String getSmtpPassword();

	/**
	 * @return the omadmSessionId
	 */	
	public abstract short getOMADMSessionId();

	/**
	 * @return the serverId
	 */	
	public abstract String getOMADMServerId();

	/**
	 * The trust store is a loaded KeyStore; the caller must load it before passing it in.
	 */
	public abstract void setSSLTrustStore(KeyStore trustStore);
	
	public abstract void setSSLKeyStore(KeyStore keyStore);	
	
	public abstract KeyStore getSSLTrustStore();

	public abstract KeyStore getSSLKeyStore();

	/**
	 * @return the omadmClientPw
	 */
	public abstract String getOMADMClientPassword();

	/**
	 * @return the omadmClientNonce
	 */
	public abstract String getOMADMClientNonce();

	/**
	 * @return the username that is used for authentication at the client
	 */
	public abstract String getOMADMClientUsername();
	/**
	 * @return the server url
	 */
	public abstract String getOMADMServerUrl();

	public abstract String getOMADMServerPassword();

	public abstract String getOMADMServerNonce();

	public abstract String getOMADMApnAddress();

	public abstract boolean getOMADMAutoConnect();

	public abstract String getOMADMProfilePin();

	public abstract void setSSLKeyStorePassword(String keyStorePassword);	
	
	public abstract String getSSLKeyStorePassword();

	public abstract void setHttpProxyHost(String proxyHost);
	
	public abstract void setHttpProxyPort(int proxyPort);
	
	public abstract String getHttpProxyHost();
	
	public abstract int getHttpProxyPort();
	
}
