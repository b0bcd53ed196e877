/*
 * Sends one SMS by posting an XML document to an HTTP or HTTPS endpoint and reports success as a
 * boolean. Setters, or setAllParameter from a Properties object, fill in the recipient, message,
 * validity period and SMS id, and setSmsdcUrl sets the endpoint. sendSms validates these values,
 * escapes them, fills the SMS_TEXT template with MessageFormat and posts the result, returning
 * true only on HTTP 200. Most other SMSSender methods, such as those for SMTP, OMA DM, proxies,
 * key stores and WAP push, do nothing or return fixed values. The originator is stored but never
 * sent.
 */
package com.tornebex.sms.http.lzpd;

import com.tornebex.sms.SMSSender;
import com.tornebex.sms.SMSSenderException;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.text.MessageFormat;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LzpdHttpSmsPost implements SMSSender {

	/**
	 * Stays 0 from the constructor, because setType ignores its argument.
	 */
	private short type;
	private String recipient  = null;
	private String originator = null;
	private String message    = null;
	private String smsdcUrl = null;
	private String validityPeriod = null;
	private String smsId = null;

	/**
	 * Indexes into the MessageFormat argument array, matching the {0} to {3} placeholders in
	 * SMS_TEXT.
	 */
	private static final int PARAM_VALIDITY_PERIOD = 0;
	private static final int PARAM_SMSID           = 1;
	private static final int PARAM_PHONE_NUMBER    = 2;
	private static final int PARAM_MESSAGE         = 3;
	private static final int MAX_PARAM             = 4;
	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int CONNECT_TIMEOUT_MS    = 5000;

	/**
	 * Recipient, SMS id and message are XML-escaped before formatting; the validity period is
	 * inserted exactly as given.
	 */
	private static final String SMS_TEXT = "<?xml version=\"1.0\"?>\n" +
	"<smsdc>\n" +
	"<sms>\n" +
	"<VP>{0}</VP>\n" +
	"<AdC SMSID=\"{1}\">{2}</AdC>\n" +
	"<AMsg>{3}</AMsg>\n" +
	"</sms>\n" +
	"</smsdc>\n";

	private static final Log logger= LogFactory.getLog(LzpdHttpSmsPost.class);

	public LzpdHttpSmsPost() {
		type = 0;
	}

	/**
	 * Rejects a recipient that is null, empty or "0", and a null message, URL, validity period or
	 * SMS id. Empty strings pass for every field except the recipient.
	 */
	private void checkNeededProperties() throws SMSSenderException {

		if ((recipient == null) || (recipient.length() == 0))
			throw new SMSSenderException("mandatory property not set: recipient");
		if (recipient.equals("0"))
			throw new SMSSenderException("mandatory property not set: recipient is 0");
		if (message == null)
			throw new SMSSenderException("mandatory property not set: message");
		if (smsdcUrl == null)
			throw new SMSSenderException("mandatory property not set: smsdcUrl");
		if (validityPeriod == null)
			throw new SMSSenderException("mandatory property not set: validityPeriod");
		if (smsId == null)
			throw new SMSSenderException("mandatory property not set: smsId");
	}

	/**
	 * Exceptions from opening the connection, writing and reading the status are logged and turn
	 * into false. Callers see an SMSSenderException only when a property is missing.
	 */
	public boolean sendSms() throws SMSSenderException {

		checkNeededProperties();

		boolean result = false;
		HttpURLConnection connection = null;
		OutputStream out = null;
		BufferedWriter bufferedOutWriter = null;

		Object[] param = new Object[MAX_PARAM];


		// An empty smsId passes checkNeededProperties but fails this test, so nothing is sent and
		// the method returns false.
		if ((smsdcUrl != null) && (recipient != null) && (recipient.length() > 0)
				&& (smsId != null) && (smsId.length() > 0)) {

			// Every argument slot starts as an empty string before the known values overwrite it.
			String defaultParam = new String();
			for (int i = 0; i < param.length; i ++) {
				param[i] = defaultParam;
			}
			if (validityPeriod != null) {
				param[PARAM_VALIDITY_PERIOD] = validityPeriod;
			}
			if (message != null) {
				// Unescaping first keeps text that is already HTML-escaped from being escaped
				// twice. "&amp;" stays "&amp;" instead of becoming "&amp;amp;".
				String text = message;
				// For example, "a &lt; b & c" unescapes to "a < b & c" and then escapes to "a &lt;
				// b &amp; c".
				text = StringEscapeUtils.unescapeHtml(text);
				text = StringEscapeUtils.escapeXml(text);
				param[PARAM_MESSAGE] = text;
			}
			param[PARAM_PHONE_NUMBER] = StringEscapeUtils.escapeXml(recipient);
			param[PARAM_SMSID]        = StringEscapeUtils.escapeXml(smsId);

			String data = new MessageFormat(SMS_TEXT).format(param);
			try {
				URL smsUrl = new URL(smsdcUrl);
				if (smsdcUrl.contains("https://")) {
					logger.debug("using ssl connection");

					connection = (HttpsURLConnection) smsUrl.openConnection();
				} else {
					logger.debug("using plain connection");
					connection = (HttpURLConnection) smsUrl.openConnection();
				}
				connection.setUseCaches(false);
				connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
				connection.setReadTimeout(CONNECT_TIMEOUT_MS);
				connection.setDefaultUseCaches(false);
				// Redirects are not followed, so a 3xx reply counts as a failure below.
				connection.setInstanceFollowRedirects(false);
				connection.setAllowUserInteraction(false);
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestProperty("Content-Type", "text/xml");
				connection.setRequestMethod("POST");

				connection.connect();

				out = connection.getOutputStream();
				// No charset is given, so the writer encodes the XML text with the platform
				// default encoding.
				bufferedOutWriter = new BufferedWriter(new OutputStreamWriter(out));
				bufferedOutWriter.write(data);
				// Flushing pushes the buffered XML to the connection before getResponseCode waits
				// for the reply.
				bufferedOutWriter.flush();

				logger.info("Sending sms to phone number=\"" + recipient + "\"");
				if (logger.isTraceEnabled()) {
					logger.trace("url=\"" + smsdcUrl + "\"");
					logger.trace("data=\"" + data + "\"");
				}

				// Only 200 counts as sent. Any other code, including other 2xx codes, is logged
				// and leaves result false.
				int httpStatusCode = connection.getResponseCode();
				switch (httpStatusCode) {
				case HttpURLConnection.HTTP_OK:
					result = true;
					break;
				default:
					logger.error("Could not send sms, status code = \"" + httpStatusCode + "\"");
					break;
				}
			} catch (Exception e) {
				logger.error("Could not send sms", e);
			}
		}
		return result;
	}


	public String getMessage() {
		return message;
	}


	public void setMessage(String msg) {
		message = msg;
	}


	public String getRecipient() {
		return recipient;
	}


	public void setRecipient(String phoneNumber) {
		recipient = phoneNumber;
	}

	public String getValidityPeriod() {
		return validityPeriod;
	}

	public void setValidityPeriod(String validityPeriod) {
		this.validityPeriod = validityPeriod;
	}

	public String getSmsId() {
		return smsId;
	}

	public void setSmsId(String smsId) {
		this.smsId = smsId;
	}

	/**
	 * Copies only the keys that are present, so absent keys keep earlier values; the endpoint URL
	 * and the originator are not read here. A non-numeric MESSAGETYPE throws
	 * NumberFormatException, and setType discards a parsed value anyway.
	 */
	public void setAllParameter(Properties props) {
		if (props.getProperty("MESSAGE") != null) {
			setMessage(props.getProperty("MESSAGE"));
		}
		if (props.getProperty("PHONE_NUMBER") != null) {
			setRecipient(props.getProperty("PHONE_NUMBER"));
		}
		if (props.getProperty("VALIDITY_PERIOD") != null) {
			setValidityPeriod(props.getProperty("VALIDITY_PERIOD"));
		}
		if (props.getProperty("SMS_ID") != null) {
			setSmsId(props.getProperty("SMS_ID"));
		}
		if (props.getProperty("MESSAGETYPE") != null) {
			setType(Short.parseShort(props.getProperty("MESSAGETYPE")));
		}
	}


	/**
	 * Lists every stored send field, including the full message text.
	 */
	@Override
	public String toString() {
		StringBuffer buffer= new StringBuffer();

		buffer.append("URL: \"" + smsdcUrl + "\"");
		buffer.append(", type: \"" + type + "\"");
		buffer.append(", phone number: \"" + recipient + "\"");
		buffer.append(", message: \"" + message + "\"");
		buffer.append(", validity period: \""+ validityPeriod + "\"");
		buffer.append(", smsId: \""+ smsId + "\"");

		return buffer.toString();
	}


	public short getType() {
		return type;
	}


	/**
	 * Ignores its argument, so getType always returns 0.
	 */
	public void setType(short messageType) {
		// not relevant
	}

	/**
	 * The originator is stored and returned but is not placed in the XML that sendSms posts.
	 */
	public void setOriginator(String originator) {
		this.originator = originator;
	}

	public String getOriginator() {
		return originator;
	}




	/**
	 * The WAP push link is not kept; the getter below always returns null.
	 */
	public void setWapPushLink(String wapPushLink) {
		//not for lzpd
	}


	public String getWapPushLink() {
		return null;//not for lzpd
	}


	public void setCustomerId(String customerId) {
		//not for lzpd
	}


	public void setCustomerName(String customerName) {
		//not for lzpd
	}


	public String getCustomerId() {
		return null;//not for lzpd
	}


	public String getCustomerName() {
		return null;//not for lzpd
	}

	/**
	 * SMTP settings are discarded, and their getters return null.
	 */
	public void setSmtpHost(String smtpHost) {
		// not relevant
	}

	public void setSmtpOriginator(String smtpOriginator) {
		// not relevant
	}

	public void setSmtpUser(String smtpUser) {
		// not relevant
	}

	public void setSmtpPassword(String smtpPassword) {
		// not relevant
	}

	public String getSmtpHost() {
		return null;
	}

	public String getSmtpOriginator() {
		return null;
	}

	public String getSmtpUser() {
		return null;
	}

	public String getSmtpPassword() {
		return null;
	}
	/**
	 * OMA DM settings are discarded; the getters return 0, null or false whatever was set.
	 */
	public void setOMADMSessionId(short sessionId) {
		// not relevant
	}

	public void setOMADMServerId(String serverId) {
		// not relevant
	}

	public void setOMADMClientPassword(String clientPassword) {
		// not relevant
	}

	public void setOMADMClientNonce(String clientNonce) {
		// not relevant
	}

	public void setOMADMClientUsername(String clientUsername) {
		// not relevant
	}

	public void setOMADMServerUrl(String serverUrl) {
		// not relevant
	}

	public void setOMADMServerPassword(String serverPassword) {
		// not relevant
	}

	public void setOMADMServerNonce(String serverNonce) {
		// not relevant
	}

	public short getOMADMSessionId() {
		// not relevant
		return 0;
	}

	public String getOMADMServerId() {
		// not relevant
		return null;
	}

	public String getOMADMClientPassword() {
		// not relevant
		return null;
	}

	public String getOMADMClientNonce() {
		// not relevant
		return null;
	}

	public String getOMADMClientUsername() {
		// not relevant
		return null;
	}

	public String getOMADMServerUrl() {
		// not relevant
		return null;
	}

	public String getOMADMServerPassword() {
		// not relevant
		return null;
	}

	public String getOMADMServerNonce() {
		// not relevant
		return null;
	}

	public void setOMADMApnAddress(String apnAddress) {
		// not relevant
	}

	public void setOMADMAutoConnect(boolean autoConnect) {
		// not relevant
	}

	public String getOMADMApnAddress() {
		// not relevant
		return null;
	}

	public boolean getOMADMAutoConnect() {
		// not relevant
		return false;
	}

	public void setOMADMProfilePin(String profilePin) {
		// not relevant
	}

	public String getOMADMProfilePin() {
		// not relevant
		return null;
	}

	/**
	 * Key stores passed here are not used; the HTTPS connection in sendSms uses the default socket
	 * factory of HttpsURLConnection.
	 */
	public void setSSLTrustStore(KeyStore keyStore) {
		// not relevant
	}

	public KeyStore getSSLTrustStore() {
		// not relevant
		return null;
	}

	/**
	 * Sets the endpoint for sendSms. If the URL constructor rejects the string, sending logs an
	 * error and returns false.
	 */
	public void setSmsdcUrl(String smsdcUrl) {
		this.smsdcUrl = smsdcUrl;
	}

	public String getSmsdcUrl() {
		return smsdcUrl;
	}

	/**
	 * Returns fixed text rather than null, and the setter below discards its value.
	 */
	public String getSmsOutFolder() {
		return "not used in HttpSmsPost";
	}

	public void setSmsOutFolder(String smsOutFolder) {
	}

	public String getSmsFilePattern() {
		return "not used in HttpSmsPost";
	}

	public void setSmsFilePattern(String smsFilePattern) {
	}

	public void setSSLKeyStore(KeyStore sslKeyStore) {
		// not relevant
	}

	@Override
	public String getSSLKeyStorePassword() {
		return null;
	}

	@Override
	public void setSSLKeyStorePassword(String sslKeyStorePassword) {
		// not relevant
	}

	@Override
	public KeyStore getSSLKeyStore() {
		// not relevant
		return null;
	}

	/**
	 * Proxy settings are discarded, so sendSms connects using the JVM's default proxy selection.
	 */
	@Override
	public void setHttpProxyHost(String httpProxyHost) {
		// not relevant

	}

	@Override
	public void setHttpProxyPort(int httpProxyPort) {
		// not relevant
	}

	@Override
	public String getHttpProxyHost() {
		// not relevant
		return null;
	}

	/**
	 * Returns 0 whatever port was set.
	 */
	@Override
	public int getHttpProxyPort() {
		// not relevant
		return 0;
	}
}
