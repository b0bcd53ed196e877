/*
 * Builds binary push frames for several kinds of app notification and posts them, wrapped in an
 * XML envelope, to a configured HTTP or HTTPS endpoint. Each frame is a command byte, a two-byte
 * token length, the token bytes decoded from hex, a two-byte payload length and a JSON payload
 * filled in by MessageFormat from one of the templates below. Every public send method first
 * builds its frame, then checks that the app APNS URL from BoUtil is not empty, then hands the
 * frame to sendAppPushNotification. That method adds customer data, Base64-encodes the frame,
 * picks proxy and client-certificate settings and treats any status other than 200 as failure.
 * Every error reaches the caller as an ApplePushNotificationServiceException.
 */
package com.tornebex.smartman.communication.applepns;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.exception.ApplePushNotificationServiceException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.StringUtilities;
import com.tornebex.smartman.tools.base64.BASE64Encoder;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Has no fields besides constants; every call creates its own byte stream, parameter array, SSL
 * context and connection.
 */
public class APNSConnectionManagerForApp
{
	private static final Log logger = LogFactory.getLog(APNSConnectionManagerForApp.class);

	/**
	 * Values written into the alert's loc-key field, one per alert template below.
	 */
	private static final String APNS_LOC_KEY_ACTIVATION_MESSAGE = "ACT";
	private static final String APNS_LOC_KEY_TEXT_MESSAGE = "TXT";
	private static final String APNS_LOC_KEY_SYNC_MESSAGE = "SYNC";
	private static final String APNS_LOC_KEY_NOW_COMPLIANT_MESSAGE = "NOW_COMPLIANT";
	private static final String APNS_LOC_KEY_NOW_NONCOMPLIANT_MESSAGE = "NOW_NONCOMPLIANT";
	
	/*
	 * Short keys of the custom payload fields ("ts" = "timestamp")
	 */
	private static final String APNS_KEY_TIMESTAMP = "ts";
	private static final String APNS_KEY_SERVER_URL = "su";
	private static final String APNS_KEY_TOKEN = "tk";
	private static final String APNS_KEY_MESSAGE = "msg";
	private static final String APNS_KEY_SHOULD_SYNCHRONIZE = "ss";
	private static final String APNS_KEY_SHOULD_DEACTIVATE = "sd";
	private static final String APNS_KEY_COMMAND = "cmd";
	private static final String APNS_KEY_TRANSITIONREF = "tref";
	private static final String APNS_KEY_COMMANDREF = "cref";
	
	private static final String APS_PUSH_COMMAND = "aps";
	/**
	 * First byte of every frame, written before the token length.
	 */
	private static final byte COMMAND_TYPE_PUSH = 0;

	
	/**
	 * Size of the one Object[] layout shared by the XML envelope and all JSON templates, covering
	 * indices 0 to 12. Each caller fills only the slots its template references and leaves the
	 * rest null.
	 */
	private static final int MAX_PARAM = 13;
	/**
	 * Indices 0 to 3 feed the {0} to {3} placeholders of APNS_XML, and the higher ones feed the
	 * JSON templates. The numbers are spliced into those templates as "{"+index+"}", so
	 * renumbering a constant moves its placeholder too.
	 */
	private static final int PARAM_CUSTOMER_ID = 0;
	private static final int PARAM_CUSTOMER_NAME = 1;
	private static final int PARAM_TOKEN = 2;
	private static final int PARAM_PUSH_MESSAGE = 3;
	private static final int PARAM_SERVER_NAME = 4;
	private static final int PARAM_SERVER_URL = 5;
	private static final int PARAM_UTC_TIMESTAMP = 6;
	private static final int PARAM_SYNCHRONIZE = 7;
	private static final int PARAM_DEACTIVATE = 8;
	private static final int PARAM_TEXT_MESSAGE = 9;
	private static final int PARAM_COMMAND = 10;	
	private static final int PARAM_TRANSITIONREF = 11;
	private static final int PARAM_COMMANDREF = 12;
	
	/**
	 * The Account element joins customer id and name with a dot, so customer 42 named A&B gives
	 * 42.A&amp;B. AdC carries the device token and aMsg the Base64 frame.
	 */
	private static final String APNS_XML =
		"<?xml version=\"1.0\"?>\n" +
		"<smsdc>\n" +
		"<header>\n" +
		"<Account>{0}.{1}</Account>\n" +
		"</header>\n" +
		"<apns>\n" +
		"<AdC>{2}</AdC>\n" +
		"<aMsg>{3}</aMsg>\n" +
		"</apns>\n" +
		"</smsdc>\n";
	
	/**
	 * MessageFormat treats text inside single quotes as literal, so '{' and '}' emit JSON braces
	 * while bare {7}, {8} and {6} are placeholders. Booleans arrive as Boolean objects and print
	 * through toString as true or false, inside quotes.
	 */
	private static final String APNS_COMMAND_PUSH_MESSAGE =
		"'{'\"aps\":'{'\"alert\":'{'\"action-loc-key\":\"Synchronize\",\"loc-key\":\""+
		APNS_LOC_KEY_SYNC_MESSAGE+"\",'}',\"sound\":\"default\"'}',\""+
		APNS_KEY_SHOULD_SYNCHRONIZE+"\":\"{"+PARAM_SYNCHRONIZE+"}\",\""+
		APNS_KEY_SHOULD_DEACTIVATE+"\":\"{"+PARAM_DEACTIVATE+"}\",\""+
		APNS_KEY_TIMESTAMP+"\":\"{"+PARAM_UTC_TIMESTAMP+"}\"'}'";
	
	private static final String APNS_TEXT_PUSH_MESSAGE =
		"'{'\"aps\":'{'\"alert\":'{'\"loc-key\":\""+APNS_LOC_KEY_TEXT_MESSAGE+"\"'}',\"sound\":\"default\"'}',\""+
		APNS_KEY_MESSAGE+"\":\"{"+PARAM_TEXT_MESSAGE+"}\",\""+
		APNS_KEY_TIMESTAMP+"\":\"{"+PARAM_UTC_TIMESTAMP+"}\"'}'";
	
	/**
	 * The loc-args entry and the su field take different indices (4 and 5), although the
	 * activation builder fills both from the same url.
	 */
	private static final String APNS_ACTIVATION_PUSH_MESSAGE =
		"'{'\"aps\":'{'\"alert\":'{'\"action-loc-key\":\"Activate\",\"loc-key\":\""+
		APNS_LOC_KEY_ACTIVATION_MESSAGE+"\",\"loc-args\":[\"{"+PARAM_SERVER_NAME+"}\"]'}',\"sound\":\"default\"'}',\""+
		APNS_KEY_TOKEN+"\":\"{"+PARAM_TOKEN+"}\",\""+
		APNS_KEY_SERVER_URL+"\":\"{"+PARAM_SERVER_URL+"}\",\""+
		APNS_KEY_TIMESTAMP+"\":\"{"+PARAM_UTC_TIMESTAMP+"}\"'}'";

	private static final String APNS_NOW_COMPLIANT_PUSH_MESSAGE =
		"'{'\"aps\":'{'\"alert\":'{'\"loc-key\":\""+
		APNS_LOC_KEY_NOW_COMPLIANT_MESSAGE+"\",'}',\"sound\":\"default\"'}',\""+
		APNS_KEY_TIMESTAMP+"\":\"{"+PARAM_UTC_TIMESTAMP+"}\"'}'";
	
	private static final String APNS_NOW_NONCOMPLIANT_PUSH_MESSAGE =
		"'{'\"aps\":'{'\"alert\":'{'\"action-loc-key\":\"View\",\"loc-key\":\""+
		APNS_LOC_KEY_NOW_NONCOMPLIANT_MESSAGE+"\",'}',\"sound\":\"default\"'}',\""+
		APNS_KEY_TIMESTAMP+"\":\"{"+PARAM_UTC_TIMESTAMP+"}\"'}'";
	
	/**
	 * Carries no alert or sound, only content-available plus the command, the two references and
	 * the timestamp.
	 */
	private static final String APNS_SILENT_COMMAND_PUSH_MESSAGE =
		"'{'\"aps\":'{'\"content-available\":1,'}',\""+
		APNS_KEY_COMMAND+"\":\"{"+PARAM_COMMAND+"}\",\""+
		APNS_KEY_TRANSITIONREF+"\":\"{"+PARAM_TRANSITIONREF+"}\",\""+
		APNS_KEY_COMMANDREF+"\":\"{"+PARAM_COMMANDREF+"}\",\""+
		APNS_KEY_TIMESTAMP+"\":\"{"+PARAM_UTC_TIMESTAMP+"}\"'}'";
	
	/**
	 * Builds the text frame before the URL check, so a malformed hex token fails first; both cases
	 * end up as the wrapped exception.
	 */
	public void sendAppMessagePushNotification(Integer customerId, String udid, String pushToken, String message)
			throws ApplePushNotificationServiceException
	{
		logger.debug("sendAppMessagePushNotification()");
		try {
			byte[] pushNotification = createAppPushNotificationTextMessage(pushToken, message);
			logger.debug("push message: " + new String(pushNotification));
			if (BoUtil.getInstance().getCoreAppApnsUrl().isEmpty())
				throw new ApplePushNotificationServiceException("push notification not sent to apns proxy because app apns url is not set");
			sendAppPushNotification(customerId, udid, pushToken, pushNotification);
			logger.info("push message notification successfully sent to apns");
		}
		catch (Exception e) {
			throw new ApplePushNotificationServiceException("could not send push notification", e);
		}
	}
	
	/**
	 * The token argument, not pushToken, becomes the envelope's AdC element; the hex push token
	 * travels only inside the encoded frame. Order matters: the customer lookup, envelope and
	 * settings all come before any connection is opened.
	 */
	private void sendAppPushNotification(Integer customerId, String token, String pushToken, byte[] pushNotification)
			throws ApplePushNotificationServiceException
	{
		logger.debug("sendAppPushNotification()");
		OutputStream out = null;
		try {
			String data = null;
			Object[] param = new Object[MAX_PARAM];
			CustomerBO bo = new CustomerBO();
			Customer customer = bo.getDetailed(customerId);
			// Passed as a String rather than an Integer so MessageFormat cannot apply number
			// grouping, which would turn 12345 into 12,345 in the Account element.
			param[PARAM_CUSTOMER_ID] = String.valueOf(customerId);
			param[PARAM_CUSTOMER_NAME] = escapeXml(customer.getName());
			param[PARAM_TOKEN] = token;
			param[PARAM_PUSH_MESSAGE] = new BASE64Encoder().encode(pushNotification);
			// The customer name is XML-escaped; a token containing markup characters goes into the
			// envelope as is.
			data = (new MessageFormat(APNS_XML)).format(param);
			logger.debug("generated message: " + data);

			BoUtil boUtil = BoUtil.getInstance();
			String apnsURL = boUtil.getCoreAppApnsUrl();
			String httpProxyHost = boUtil.getCoreHttpProxyHost();
			Integer httpProxyPort = boUtil.getCoreHttpProxyPort();
			KeyStore sslTrustStore = boUtil.getCoreSSLTrustStore();
			KeyStore sslKeyStore = boUtil.getCoreSSLKeyStore();
			String sslKeyStorePassword = boUtil.getCoreSSLKeyStorePassword();
			logger.debug("apnsURL: " + apnsURL);
			logger.debug("httpProxyHost: " + httpProxyHost);
			logger.debug("httpProxyPort: " + httpProxyPort);
			// A missing password stops the send here even for plain http URLs, which never use it.
			if (sslKeyStorePassword == null)
				throw new ApplePushNotificationServiceException("could not find keystore password");
			URL url = new URL(apnsURL);
			Proxy proxy = Proxy.NO_PROXY;
			if (
					!apnsURL.contains("localhost") && !apnsURL.contains("127.0.0.1") &&
					(httpProxyHost != null && httpProxyHost.length() > 0) && httpProxyPort > 0)
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpProxyHost, httpProxyPort));

			HttpURLConnection conn = null;
			// For HTTPS, the client key store and its password supply the client certificate, and
			// the trust store decides which server certificates are accepted. The socket factory
			// is set on this connection only, not as a process-wide default.
			if (apnsURL.startsWith("https://")) {
				KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
				keyManagerFactory.init(sslKeyStore, sslKeyStorePassword.toCharArray());
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
				trustManagerFactory.init(sslTrustStore);
				SSLContext context = SSLContext.getInstance("SSL");
				context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
				conn = (HttpsURLConnection)url.openConnection(proxy);
				((HttpsURLConnection)conn).setSSLSocketFactory(context.getSocketFactory());
			}
			else {
				conn = (HttpURLConnection)url.openConnection(proxy);
			}
			
			// Caching and redirects are off and output is enabled; these must be set before
			// connect(), which fixes the request setup.
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);
			conn.setInstanceFollowRedirects(false);
			conn.setAllowUserInteraction(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "text/xml");
			conn.setRequestMethod("POST");
			conn.connect();

			// The writer uses the platform default charset for the XML text.
			out = conn.getOutputStream();
			BufferedWriter bufferedOutWriter = new BufferedWriter(new OutputStreamWriter(out));
			bufferedOutWriter.write(data);
			bufferedOutWriter.flush();
			// getResponseCode completes the request and blocks until the status line is read.
			int httpStatusCode = conn.getResponseCode();

			// Only exactly 200 counts as success; a 204 or a redirect, which is not followed, is
			// also rejected. This exception is caught by the catch below and wrapped again.
			if (httpStatusCode != 200) {
				conn.disconnect();
				throw new ApplePushNotificationServiceException("Could not send app apns push notification, status code = \"" + httpStatusCode + "\"");
			}
			
			conn.disconnect();
		}
		catch (Exception e) {
			throw new ApplePushNotificationServiceException("Could not send app apns push notification", e);
		}
	}
	
	/**
	 * The same url serves as both the server name and the server URL in the payload.
	 */
	public void sendAppActivationPushNotification(Integer customerId, String token, String pushToken, String url)
			throws ApplePushNotificationServiceException
	{
		logger.debug("sendAppActivationPushNotification()");
		// Checked before the try block, so this exception reaches the caller without the generic
		// wrapper.
		if (url.isEmpty())
			throw new ApplePushNotificationServiceException(
				"push notification not sent to apns proxy because iOS app activation url is not set");
		try {
			byte[] pushNotification = createAppPushNotificationActivationMessage(pushToken, url, token);
			logger.debug("push message: " + new String(pushNotification));
			if (BoUtil.getInstance().getCoreAppApnsUrl().isEmpty())
				throw new ApplePushNotificationServiceException("push notification not sent to apns proxy because app apns url is not set");
			sendAppPushNotification(customerId, token, pushToken, pushNotification);
			logger.info("push activation notification successfully sent to apns");
		}
		catch (Exception e) {
			throw new ApplePushNotificationServiceException("could not send push notification", e);
		}
	}
	
	/**
	 * The synchronize and deactivate flags end up as "true" or "false" strings in the ss and sd
	 * fields.
	 */
	public void sendAppSyncMessagePushNotification(Integer customerId, String udid, String pushToken, boolean synchronize, boolean deactivate)
			throws ApplePushNotificationServiceException
	{
		logger.debug("sendAppSyncMessagePushNotification()");
		try {
			byte[] pushNotification = createAppPushNotificationCommandMessage(pushToken, synchronize, deactivate);
			logger.debug("push message: " + new String(pushNotification));
			if (BoUtil.getInstance().getCoreAppApnsUrl().isEmpty())
				throw new ApplePushNotificationServiceException("push notification not sent to apns proxy because app apns url is not set");
			sendAppPushNotification(customerId, udid, pushToken, pushNotification);
			logger.info("push activation notification successfully sent to apns");
		}
		catch (Exception e) {
			throw new ApplePushNotificationServiceException("could not send push notification", e);
		}
	}
	
	public void sendNowCompliantPushNotification(Integer customerId, String token, String pushToken)
			throws ApplePushNotificationServiceException
	{
		logger.debug("sendNowCompliantPushNotification()");
		try {
			byte[] pushNotification = createAppPushNotificationNowCompliantMessage(pushToken);
			logger.debug("push message: " + new String(pushNotification));
			if (BoUtil.getInstance().getCoreAppApnsUrl().isEmpty())
				throw new ApplePushNotificationServiceException("push notification not sent to apns proxy because app apns url is not set");
			sendAppPushNotification(customerId, token, pushToken, pushNotification);
			logger.info("push activation notification successfully sent to apns");
		}
		catch (Exception e) {
			throw new ApplePushNotificationServiceException("could not send push notification", e);
		}
	}
	
	/**
	 * Same flow as the compliant case, with the non-compliant template.
	 */
	public void sendNowNonCompliantPushNotification(Integer customerId, String token, String pushToken)
			throws ApplePushNotificationServiceException
	{
		logger.debug("sendNowNonCompliantPushNotification()");
		try {
			byte[] pushNotification = createAppPushNotificationNowNonCompliantMessage(pushToken);
			logger.debug("push message: " + new String(pushNotification));
			if (BoUtil.getInstance().getCoreAppApnsUrl().isEmpty())
				throw new ApplePushNotificationServiceException("push notification not sent to apns proxy because app apns url is not set");
			sendAppPushNotification(customerId, token, pushToken, pushNotification);
			logger.info("push activation notification successfully sent to apns");
		}
		catch (Exception e) {
			throw new ApplePushNotificationServiceException("could not send push notification", e);
		}
	}
	
	/**
	 * Returns false, without sending, for a Synchronize command when the device already has a
	 * positive last-trigger value. It returns true after a send, and throws on failure.
	 */
	public boolean sendSilentCommandPushNotification(DeviceDTO device, String pushToken, String command, Integer transitionRef, Integer commandRef)
			throws ApplePushNotificationServiceException
	{
		logger.debug("sendSilentCommandPushNotification()");
		try {
			DeviceInfo2 info = new DeviceInfo2(device);
			// Only Synchronize commands are deduplicated; other commands are always sent and still
			// update the trigger property afterwards.
			if ("Synchronize".equals(command) && info.getLastAppSyncTrigger() > 0) {
				logger.info(
					"device \"" + device + "\" has already been APNS triggered, ignoring this \"" +
					command + "\" request");
				return false;
			}
			byte[] pushNotification = createAppPushNotificationSilentCommandMessage(pushToken, command, transitionRef, commandRef);
			logger.debug("push message: " + new String(pushNotification));
			if (BoUtil.getInstance().getCoreAppApnsUrl().isEmpty())
				throw new ApplePushNotificationServiceException("push notification not sent to apns proxy because app apns url is not set");
			sendAppPushNotification(device.getCustomerId(), info.getUdid(), pushToken, pushNotification);
			logger.info("push activation notification for device \"" + device + "\" successfully sent to apns");
			DeviceUtils utils = new DeviceUtils();
			// Stored only after a successful send, so a failed send leaves the device eligible for
			// retry. If storing fails, the method throws even though the notification already went
			// out.
			utils.setProperty(device, "Last App Sync Trigger", String.valueOf(System.currentTimeMillis()), "server");
			return true;
		}
		catch (Exception e) {
			throw new ApplePushNotificationServiceException("could not send push notification", e);
		}
	}
	
	/**
	 * With a 32-byte token and a 150-byte payload, the frame is 0x00, 0x00 0x20, 32 token bytes,
	 * 0x00 0x96, then 150 payload bytes: 187 bytes in all.
	 */
	private byte[] createAppPushNotificationCommandMessage(String pushToken, boolean synchronize, boolean deactivate)
			throws Exception
	{
		logger.debug("createAppPushNotificationCommandMessage()");
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		
		byteStream.write(COMMAND_TYPE_PUSH);
		byte[] tokenBytes = StringUtilities.hexStringToByteArray(pushToken);
		int tokenLength = tokenBytes.length;
		// Big-endian 16-bit length: high byte, then low byte. Lengths above 65535 keep only their
		// low 16 bits.
		byteStream.write((byte)((tokenLength & 0xff00) >> 8));
		byteStream.write((byte)(tokenLength & 0xff));
		byteStream.write(tokenBytes);
		
		Object[] param = new Object[MAX_PARAM];
		param[PARAM_SYNCHRONIZE] = synchronize;
		param[PARAM_DEACTIVATE] = deactivate;
		param[PARAM_UTC_TIMESTAMP] = getUTCTimestamp();
		String pushMessage = (new MessageFormat(APNS_COMMAND_PUSH_MESSAGE)).format(param);
		// Encoded with the platform default charset, as in the other non-text builders; the length
		// is taken from these same bytes, so it matches what is written.
		byte[] pushMessageBytes = pushMessage.getBytes();
		int pushMessageLength = pushMessageBytes.length;
		byteStream.write((byte)((pushMessageLength & 0xff00) >> 8));
		byteStream.write((byte)(pushMessageLength & 0xff));
		byteStream.write(pushMessageBytes);
		
		return byteStream.toByteArray();
	}

	/**
	 * Upper bound, in UTF-8 bytes, for the escaped message text only; the template and timestamp
	 * come on top.
	 */
	private static final int APNS_MAX_TEXTMESSAGE_SIZE = 168;
	private byte[] createAppPushNotificationTextMessage(String pushToken, String message)
			throws Exception
	{
		logger.debug("createAppPushNotificationTextMessage()");
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		
		byteStream.write(COMMAND_TYPE_PUSH);
		byte[] tokenBytes = StringUtilities.hexStringToByteArray(pushToken);
		int tokenLength = tokenBytes.length;
		byteStream.write((byte)((tokenLength & 0xff00) >> 8));
		byteStream.write((byte)(tokenLength & 0xff));
		byteStream.write(tokenBytes);
		
		Object[] param = new Object[MAX_PARAM];
		String messageWithLineSeperator = "";
		if (message != null) {
			// Multi-line input is rebuilt with a literal backslash-n after every line, including
			// the last, so "a" + separator + "b" becomes a\nb\n. A null message stays empty.
			// String.split drops trailing empty lines, so a message that ends with a separator
			// loses that last separator.
			String[] lines = message.split(System.getProperty("line.separator"));
			if (lines.length > 1)
				for (int i = 0; i < lines.length; i++)
					messageWithLineSeperator += escapeJsonString(lines[i]) + "\\n";
			else if (lines.length == 1)
				messageWithLineSeperator += escapeJsonString(lines[0]);
		}

		// Cut the text until its UTF-8 form fits into APNS_MAX_TEXTMESSAGE_SIZE bytes
		while (messageWithLineSeperator.getBytes("UTF-8").length > APNS_MAX_TEXTMESSAGE_SIZE)
			messageWithLineSeperator = messageWithLineSeperator.substring(0, messageWithLineSeperator.length()-1);
		// Drop a backslash left without the character it escapes
		int trailingBackslashes = 0;
		// Counts the run of backslashes at the end, stopping at the start of the string so an
		// all-backslash text cannot underflow the index.
		while (trailingBackslashes < messageWithLineSeperator.length() &&
				messageWithLineSeperator.charAt(messageWithLineSeperator.length()-1-trailingBackslashes) == '\\')
			trailingBackslashes++;
		// An odd count means the last backslash lost its partner in the cut. For example, ab\" cut
		// to ab\ has one trailing backslash and becomes ab, while ab\\ (an escaped backslash) has
		// two and is kept. Otherwise the backslash would escape the closing quote of the msg
		// field.
		if (trailingBackslashes % 2 == 1)
			messageWithLineSeperator = messageWithLineSeperator.substring(0, messageWithLineSeperator.length()-1);
		
		param[PARAM_TEXT_MESSAGE] = messageWithLineSeperator;
		param[PARAM_UTC_TIMESTAMP] = getUTCTimestamp();
		String pushMessage = (new MessageFormat(APNS_TEXT_PUSH_MESSAGE)).format(param);
		// Explicit UTF-8, matching the charset the size limit above was measured in.
		byte[] pushMessageBytes = pushMessage.getBytes("UTF-8");
		int pushMessageLength = pushMessageBytes.length;
		byteStream.write((byte)((pushMessageLength & 0xff00) >> 8));
		byteStream.write((byte)(pushMessageLength & 0xff));
		byteStream.write(pushMessageBytes);
		
		return byteStream.toByteArray();
	}

	/**
	 * Only the ACT loc-key template takes loc-args; the server name fills it.
	 */
	private byte[] createAppPushNotificationActivationMessage(String pushToken, String url, String token)
			throws Exception
	{
		logger.debug("createAppPushNotificationActivationMessage()");
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		
		byteStream.write(COMMAND_TYPE_PUSH);
		byte[] tokenBytes = StringUtilities.hexStringToByteArray(pushToken);
		int tokenLength = tokenBytes.length;
		byteStream.write((byte)((tokenLength & 0xff00) >> 8));
		byteStream.write((byte)(tokenLength & 0xff));
		byteStream.write(tokenBytes);
		
		Object[] param = new Object[MAX_PARAM];
		param[PARAM_SERVER_NAME] = url;
		param[PARAM_TOKEN] = token;
		param[PARAM_SERVER_URL] = url;
		param[PARAM_UTC_TIMESTAMP] = getUTCTimestamp();
		String pushMessage = (new MessageFormat(APNS_ACTIVATION_PUSH_MESSAGE)).format(param);
		// Platform default charset, as in the command builder.
		byte[] pushMessageBytes = pushMessage.getBytes();
		int pushMessageLength = pushMessageBytes.length;
		byteStream.write((byte)((pushMessageLength & 0xff00) >> 8));
		byteStream.write((byte)(pushMessageLength & 0xff));
		byteStream.write(pushMessageBytes);
		
		return byteStream.toByteArray();
	}

	private byte[] createAppPushNotificationNowCompliantMessage(String pushToken)
			throws Exception
	{
		logger.debug("createAppPushNotificationNowCompliantMessage()");
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		
		byteStream.write(COMMAND_TYPE_PUSH);
		byte[] tokenBytes = StringUtilities.hexStringToByteArray(pushToken);
		int tokenLength = tokenBytes.length;
		byteStream.write((byte)((tokenLength & 0xff00) >> 8));
		byteStream.write((byte)(tokenLength & 0xff));
		byteStream.write(tokenBytes);
		
		Object[] param = new Object[MAX_PARAM];
		param[PARAM_UTC_TIMESTAMP] = getUTCTimestamp();
		String pushMessage = (new MessageFormat(APNS_NOW_COMPLIANT_PUSH_MESSAGE)).format(param);
		byte[] pushMessageBytes = pushMessage.getBytes();
		int pushMessageLength = pushMessageBytes.length;
		byteStream.write((byte)((pushMessageLength & 0xff00) >> 8));
		byteStream.write((byte)(pushMessageLength & 0xff));
		byteStream.write(pushMessageBytes);
		
		return byteStream.toByteArray();
	}
	
	private byte[] createAppPushNotificationNowNonCompliantMessage(String pushToken)
			throws Exception
	{
		logger.debug("createAppPushNotificationNowCompliantMessage()");
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		
		byteStream.write(COMMAND_TYPE_PUSH);
		byte[] tokenBytes = StringUtilities.hexStringToByteArray(pushToken);
		int tokenLength = tokenBytes.length;
		byteStream.write((byte)((tokenLength & 0xff00) >> 8));
		byteStream.write((byte)(tokenLength & 0xff));
		byteStream.write(tokenBytes);
		
		Object[] param = new Object[MAX_PARAM];
		param[PARAM_UTC_TIMESTAMP] = getUTCTimestamp();
		String pushMessage = (new MessageFormat(APNS_NOW_NONCOMPLIANT_PUSH_MESSAGE)).format(param);
		byte[] pushMessageBytes = pushMessage.getBytes();
		int pushMessageLength = pushMessageBytes.length;
		byteStream.write((byte)((pushMessageLength & 0xff00) >> 8));
		byteStream.write((byte)(pushMessageLength & 0xff));
		byteStream.write(pushMessageBytes);
		
		return byteStream.toByteArray();
	}
	
	/**
	 * Null references become the text "null" through String.valueOf, which also keeps
	 * MessageFormat from grouping their digits.
	 */
	private byte[] createAppPushNotificationSilentCommandMessage(String pushToken, String command, Integer transitionRef, Integer commandRef) throws Exception
	{
		logger.debug("createAppPushNotificationSilentCommandMessage()");
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		
		byteStream.write(COMMAND_TYPE_PUSH);
		byte[] tokenBytes = StringUtilities.hexStringToByteArray(pushToken);
		int tokenLength = tokenBytes.length;
		byteStream.write((byte)((tokenLength & 0xff00) >> 8));
		byteStream.write((byte)(tokenLength & 0xff));
		byteStream.write(tokenBytes);
		
		Object[] param = new Object[MAX_PARAM];
		param[PARAM_COMMAND] = command;
		param[PARAM_TRANSITIONREF] = String.valueOf(transitionRef);
		param[PARAM_COMMANDREF] = String.valueOf(commandRef);
		param[PARAM_UTC_TIMESTAMP] = getUTCTimestamp();
		String pushMessage = (new MessageFormat(APNS_SILENT_COMMAND_PUSH_MESSAGE)).format(param);
		byte[] pushMessageBytes = pushMessage.getBytes();
		int pushMessageLength = pushMessageBytes.length;
		byteStream.write((byte)((pushMessageLength & 0xff00) >> 8));
		byteStream.write((byte)(pushMessageLength & 0xff));
		byteStream.write(pushMessageBytes);
		
		return byteStream.toByteArray();
	}
	
	/**
	 * Milliseconds since the epoch, which do not depend on time zone. It is returned as a String
	 * so MessageFormat prints the bare digits without grouping separators.
	 */
	private String getUTCTimestamp()
	{
		return Long.toString(new Date().getTime());
	}
	
	/**
	 * Ampersand is replaced first so the ampersands of the later entities are not escaped again.
	 * Quotes are left alone, which is enough for element content like Account. A null name passes
	 * through as null, and MessageFormat then prints it as "null".
	 */
	private static String escapeXml(String text)
	{
		if (text == null)
			return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Backslashes are doubled first so the backslashes added before quotes are not doubled again.
	 * For example, a"b\c becomes a\"b\\c.
	 */
	private static String escapeJsonString(String text)
	{
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
}
