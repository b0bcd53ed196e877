/*
 * Builds smsdc 2.0 XML requests from the properties set on this sender and POSTs each one to the
 * configured smsdc URL over HTTP or HTTPS. Callers fill the fields through the setters or
 * setAllParameter, then call sendSms, which checks them with checkNeededProperties and picks a
 * template by type. Text longer than 160 characters and OMA bootstrap messages are handed to loops
 * that send one request per segment. Every request opens its own connection, which may go through
 * a proxy and may use an SSL context built from the key and trust stores. Both OMA paths overwrite
 * the message field with the message they build.
 */
package com.tornebex.sms.http;

import com.tornebex.sms.EncodedMessage;
import com.tornebex.sms.EncoderException;
import com.tornebex.sms.SMSSender;
import com.tornebex.sms.SMSSenderException;
import com.tornebex.sms.SmsEncoder;
import com.tornebex.sms.omadm.OmaDmMessage;
import com.tornebex.sms.omadm.OmaDmMessageBuilder;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SMSSender implementation to send sms by a http Post request to smsdc 2.0 xml
 * interface
 */
public class HttpSmsPost implements SMSSender {
	/**
	 * Used for both the connect timeout and the read timeout, so one request can wait about 5 s to
	 * connect and about 5 s more for the reply.
	 */
	private static final int CONNECT_TIMEOUT_MS = 5000;

	/**
	 * Length of the placeholder array; the PARAM_ indices 0 to 9 below each name one slot, and
	 * slot n fills placeholder {n} in the templates.
	 */
	private static final int MAX_PARAM = 10;
	
	/**
	 * Slots 0 and 1 are joined with a dot in the Account element of every template.
	 */
	private static final int PARAM_CUSTOMER_ID = 0;

	private static final int PARAM_CUSTOMER_NAME = 1;

	private static final int PARAM_VALIDITY_PERIOD = 2;

	/**
	 * Goes into the AdC element, whose SMSID attribute comes from slot 5.
	 */
	private static final int PARAM_PHONE_NUMBER = 3;

	private static final int PARAM_MESSAGE = 4;

	private static final int PARAM_SMSID = 5;

	/**
	 * Only SMS_WAP prints this slot, as the href of the indication.
	 */
	private static final int PARAM_LINKURL = 6;
	
	/**
	 * Filled only on the concatenated and OMA paths; on the other paths it keeps the empty
	 * default.
	 */
	private static final int PARAM_UDH_LENGTH = 7;
	
	private static final int PARAM_MESSAGETYPE = 8;

	/**
	 * SMS_TEXT_CONCATENATED prints this slot as NC and SMS_SYNC_NOTIFICATION prints it as NB.
	 */
	private static final int PARAM_NC = 9;
	
	/**
	 * Single-part text template; uses slots 0 to 5 only.
	 */
	private static final String SMS_TEXT = "<?xml version=\"1.0\"?>\n"
			+ "<!DOCTYPE smsdc SYSTEM \"smsdc20.dtd\">\n" + "<smsdc>\n"
			+ "<header>\n" + "<Account>{0}.{1}</Account>\n" + "</header>\n"
			+ "<sms>\n" + "<VP>{2}</VP>\n"
			+ "<AdC SMSID=\"{5}\">{3}</AdC>\n" + "<AMsg>{4}</AMsg>\n"
			+ "</sms>\n" + "</smsdc>\n";

	/**
	 * Template for one segment of a long text; adds UDHL, MT and NC to the plain text layout.
	 */
	private static final String SMS_TEXT_CONCATENATED = "<?xml version=\"1.0\"?>\n"
		+ "<!DOCTYPE smsdc SYSTEM \"smsdc20.dtd\">\n" + "<smsdc>\n"
		+ "<header>\n" + "<Account>{0}.{1}</Account>\n" + "</header>\n"
		+ "<sms>\n" + "<VP>{2}</VP>\n"
		+ "<UDHL>{7}</UDHL>\n"
		+ "<MT>{8}</MT>\n"
		+ "<NC>{9}</NC>\n"
		+ "<AdC SMSID=\"{5}\">{3}</AdC>\n" + "<AMsg>{4}</AMsg>\n"
		+ "</sms>\n" + "</smsdc>\n";

	/**
	 * Template for both OMA paths: the payload goes into TMsg instead of AMsg, MCLs is fixed at 1,
	 * and slot 9 is printed as NB.
	 */
	private static final String SMS_SYNC_NOTIFICATION = "<?xml version=\"1.0\"?>\n"
		+ "<!DOCTYPE smsdc SYSTEM \"smsdc20.dtd\">\n" + "<smsdc>\n"
		+ "<header>\n" + "<Account>{0}.{1}</Account>\n" + "</header>\n"
		+ "<sms>\n" + "<VP>{2}</VP>\n"
		+ "<UDHL>{7}</UDHL>\n"
		+ "<MCLs>1</MCLs>\n"
		+ "<MT>{8}</MT>\n"
		+ "<NB>{9}</NB>\n"
		+ "<AdC SMSID=\"{5}\">{3}</AdC>\n" + "<TMsg>{4}</TMsg>\n"
		+ "</sms>\n" + "</smsdc>\n";

	/**
	 * WAP push template; VP sits in the header here, and slot 4 becomes the visible text of the
	 * indication.
	 */
	private static final String SMS_WAP = "<?xml version=\"1.0\"?>\n"
			+ "<!DOCTYPE smsdc SYSTEM \"smsdc20.dtd\">\n" + "<smsdc>\n"
			+ "<header>\n" + "<VP>{2}</VP>\n"
			+ "<Account>{0}.{1}</Account>\n" + "</header>\n" + "<WAP-Push>\n"
			+ "<AdC SMSID=\"{5}\">{3}</AdC>\n"
			+ "<si>\n" + "<indication href=\"{6}\">{4}</indication>\n"
			+ "</si>\n" + "</WAP-Push>\n" + "</smsdc>\n";

	private static final Log logger = LogFactory
			.getLog(HttpSmsPost.class);

	/**
	 * Chooses both the template and the send path; setType accepts only the four TYPE_ values
	 * below.
	 */
	private short type;
	private static final short TYPE_TEXT = 0;
	private static final short TYPE_WAP = 1;
	private static final short TYPE_OMADM_NOTIFICATION = 2;
	private static final short TYPE_OMADM_BOOTSTRAP = 3;

	private String recipient = null;
	private String originator = null;
	private String customerId = null;
	private String customerName = null;
	/**
	 * Holds the caller's text, but both OMA send paths replace it with the message they build, so
	 * getMessage returns that built message after such a send.
	 */
	private String message = null;
	private String smsdcUrl = null;
	private String validityPeriod = null;
	private String smsId = null;
	private String wapPushLink = null;

	/**
	 * Server credentials passed to both OMA builders; the notification path needs the ID, password
	 * and nonce together with the session ID.
	 */
	private String omadmServerID = null;
	private String omadmServerPassword = null;
	private String omadmServerNonce = null;
	/**
	 * Defaults to 1 and is passed only to the notification builder.
	 */
	private short omadmSessionId = 1;
	private String omadmServerUrl = null;

	private String omadmClientUserName = null;
	private String omadmClientPassword = null;
	private String omadmClientNonce = null;
	
	/**
	 * These three are passed only to the bootstrap builder; the profile PIN starts with a non-null
	 * default, so it never needs to be set.
	 */
	private String omadmApnAddress = null;
	private boolean omadmAutoConnect = false;
	private String omadmProfilePin = "4444";

	private KeyStore sslKeyStore = null;
	private String sslKeyStorePassword = null;
	private KeyStore sslTrustStore = null;

	/**
	 * The proxy is used only when the host is non-empty and the port is greater than 0.
	 */
	private String httpProxyHost = null;
	private int httpProxyPort = 0;


	/**
	 * default constructor
	 */
	public HttpSmsPost() {
		// A new sender sends plain text until setType chooses another type.
		this.type = TYPE_TEXT;
	}

	/**
	 * checks all mandatory properties are set
	 * 
	 * @throws SMSSenderException
	 *             one or more mandatory properties are not set
	 */
	private void checkNeededProperties() throws SMSSenderException {
		// Checks run in a fixed order and the first missing value throws, so the message names
		// only one field even if several are missing.
		if (customerId == null) {
			throw new SMSSenderException(
					"mandatory property not set: customerId");
		}

		if (customerName == null) {
			throw new SMSSenderException(
					"mandatory property not set: customerName");
		}

		// An empty recipient counts as unset.
		if (recipient == null || recipient.length() == 0) {
			throw new SMSSenderException("mandatory property not set: recipient");
		}

		// The literal recipient "0" is rejected, though other numbers are not checked.
		if (recipient.equals("0")) {
			throw new SMSSenderException("mandatory property not set: recipient is 0");
		}

		// The OMA types build their own payload, so only text and WAP need a caller message.
		if (message == null && type != TYPE_OMADM_NOTIFICATION
				&& type != TYPE_OMADM_BOOTSTRAP) {
			throw new SMSSenderException("mandatory property not set: message");
		}

		if (smsdcUrl == null) {
			throw new SMSSenderException("mandatory property not set: smsdcUrl");
		}

		if (validityPeriod == null) {
			throw new SMSSenderException(
					"mandatory property not set: validityPeriod");
		}

		if (smsId == null) {
			throw new SMSSenderException(
					"mandatory property not set: smsId");
		}

		// Only WAP requires the link; for other types it may stay null.
		if (type == TYPE_WAP && wapPushLink == null) {
			throw new SMSSenderException(
					"mandatory property not set: wapPushLink");
		}
		
			// Bootstrap needs all server and client credentials; the APN, auto-connect flag and
			// PIN are not checked.
			if (type == TYPE_OMADM_BOOTSTRAP) {
				if (omadmServerID == null) {
					throw new SMSSenderException(
							"mandatory property not set: omadmServerID");
				}
				if (omadmServerPassword == null) {
					throw new SMSSenderException(
							"mandatory property not set: omadmServerPassword");
				}
				if (omadmServerNonce == null) {
					throw new SMSSenderException(
							"mandatory property not set: omadmServerNonce");
				}
				if (omadmServerUrl == null) {
					throw new SMSSenderException(
							"mandatory property not set: omadmServerUrl");
				}
	
				if (omadmClientUserName == null) {
					throw new SMSSenderException(
							"mandatory property not set: omadmClientUserName");
				}
	
				if (omadmClientPassword == null) {
					throw new SMSSenderException(
							"mandatory property not set: omadmClientPassword");
				}
	
				if (omadmClientNonce == null) {
					throw new SMSSenderException(
						"mandatory property not set: omadmClientNonce");
				}
			}
	}

	/**
	 * Splits a long text into encoded segments and POSTs them in order, one connection each;
	 * returns false on the first non-200 reply and wraps any other failure in SMSSenderException.
	 */
	private boolean sendConcatenatedTextSms() throws SMSSenderException {

		// Length is counted in Java characters: a 161-character text passes, a 160-character one
		// throws.
		if (message.length() <= 160) {
			throw new SMSSenderException("sms is not longer than 160 characters, use the other method!");
		}
		
		EncodedMessage[] msgs = null;
		try {
			SmsEncoder enc = new SmsEncoder();
			// Produces the EncodedMessage array; the loop below sends one request per element.
			msgs = enc.split(message, true);
		} catch (EncoderException ex) {
			throw new SMSSenderException("could not encode sms message(s)", ex);
		}
		for (int i = 0; i < msgs.length; i++) {
			HttpURLConnection connection = null;
			OutputStream out = null;
			BufferedWriter out_w = null;
			String data = null;

			Object[] param = new Object[MAX_PARAM];

			// sendSms has already run checkNeededProperties, but that does not reject an empty
			// smsId, so "" reaches this test and the method returns false with nothing sent.
			if (smsdcUrl != null && recipient != null && recipient.length() > 0
					&& smsId != null && smsId.length() > 0) {
				// assign defaultString to all fields
				String defaultParam = new String();
				// Every slot starts as the empty string so placeholders a template uses but this
				// path does not fill print nothing.
				for (int j = 0; j < param.length; j++) {
					param[j] = defaultParam;
				}

				// set parameter used for every request
				if (customerId != null) {
					param[PARAM_CUSTOMER_ID] = customerId;
				}
				if (customerName != null) {
					// Only the customer name is XML-escaped; the customer ID and validity period
					// are inserted as given.
					param[PARAM_CUSTOMER_NAME] = StringEscapeUtils.escapeXml(customerName);
				}
				if (validityPeriod != null) {
					param[PARAM_VALIDITY_PERIOD] = validityPeriod;
				}
				if (message != null) {
					String text = msgs[i].getMessage();
					// Decoding before encoding keeps existing entities from being doubled: "a
					// &amp; b" becomes "a & b" and then "a &amp; b" again, and "a & b" also ends
					// as "a &amp; b".
					text = StringEscapeUtils.unescapeHtml(text);
					text = StringEscapeUtils.escapeHtml(text);
					param[PARAM_MESSAGE] = text;
					// Byte count minus header length minus 1; for example 140 bytes with a UDHL of
					// 5 gives 134.
					int msgLength = msgs[i].getNumberOfBytes() -
					msgs[i].getUdhl() - 1;
					
					param[PARAM_NC] = msgLength;
					param[PARAM_UDH_LENGTH] = msgs[i].getUdhl();
				}
				
				param[PARAM_PHONE_NUMBER] = recipient;
				param[PARAM_SMSID] = smsId;
				
				// Every text segment is sent with MT fixed at "3".
				param[PARAM_MESSAGETYPE] = "3";
				
				MessageFormat format = null;
				// sendSms calls this method only for TYPE_TEXT, so the other branches here only
				// throw.
				if (type == TYPE_TEXT) {
					format = new MessageFormat(SMS_TEXT_CONCATENATED);
					data = format.format(param);
				} else if (type == TYPE_OMADM_NOTIFICATION) {
					// not supported
					throw new SMSSenderException("sms type \"" + type + "\" not supported for " +
							"concatenation, smsdc would do the work");
				} else {
					// not supported
					throw new SMSSenderException("sms type \"" + type + "\" not supported for " +
							"concatenation, smsdc would do the work");
				}
				// create post request

				try {
					URL smsUrl = new URL(smsdcUrl);

					Proxy proxy = Proxy.NO_PROXY;
					// Localhost is matched as a substring anywhere in the URL, so such a URL skips
					// the proxy even when a proxy is configured.
					if (!smsdcUrl.contains("localhost") && !smsdcUrl.contains("127.0.0.1") && httpProxyHost != null && httpProxyHost.length() > 0 && httpProxyPort > 0) {
						proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpProxyHost, httpProxyPort));
					}

					// A fresh SSLContext is built for every segment from the configured key store
					// and trust store, and its socket factory is set on this connection only.
					if (smsdcUrl.startsWith("https://")) {
						// we use https, a custom ssl factory is required
						KeyManagerFactory keyManagerFactory = KeyManagerFactory
								.getInstance("SunX509");
						keyManagerFactory.init(sslKeyStore, sslKeyStorePassword
								.toCharArray());

						TrustManagerFactory trustManagerFactory = TrustManagerFactory
								.getInstance("SunX509");
						trustManagerFactory.init(sslTrustStore);

						SSLContext context = SSLContext.getInstance("SSL");
						context.init(keyManagerFactory.getKeyManagers(),
								trustManagerFactory.getTrustManagers(),
								new SecureRandom());

						connection = (HttpsURLConnection) smsUrl.openConnection(proxy);
						((HttpsURLConnection) connection)
								.setSSLSocketFactory(context.getSocketFactory());

					} else {
						// no ssl, no extra stuff required
						connection = (HttpURLConnection) smsUrl
								.openConnection(proxy);
					}
					connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
					connection.setReadTimeout(CONNECT_TIMEOUT_MS);
					// do not use caches here
					connection.setUseCaches(false);
					connection.setDefaultUseCaches(false);
					// Redirects are not followed, so a 3xx reply reaches the status switch and
					// counts as a failure.
					connection.setInstanceFollowRedirects(false);
					connection.setAllowUserInteraction(false);
					// enables output through connection
					connection.setDoOutput(true);
					// enables input through connection
					connection.setDoInput(true);
					// set content-type
					connection.setRequestProperty("Content-Type", "text/xml");
					// do a Post request
					connection.setRequestMethod("POST");

					// Every setting above must come before connect, because HttpURLConnection
					// rejects request settings once it is connected.
					connection.connect();
					out = connection.getOutputStream();
					out_w = new BufferedWriter(new OutputStreamWriter(out));

					// write params to stream
					out_w.write(data);
					// The writer has no explicit charset, so the XML is encoded with the platform
					// default.
					out_w.flush();
					
					logger.info("Sending sms to phone number=\"" + recipient
							+ "\"");
					
					// The full request body, including the message, is written only at trace
					// level.
					if (logger.isTraceEnabled()) {
						logger.trace("url=\"" + smsdcUrl + "\"");
						logger.trace("data=\"" + data + "\"");
					}
					

					// status code
					int statusCode = connection.getResponseCode();
					// Only 200 counts as success; any other code ends the loop and returns false,
					// and segments already sent stay sent.
					switch (statusCode) {

					case 200:
						// seems to be OK
						break;

					// error => log error status
					default:
						logger.error("Could not send sms, status code = \""
								+ statusCode + "\"");
						return false;
					}

				} catch (Exception e) {
					// Here any failure is rethrown, while the single-message path in sendSms logs
					// it and returns false.
					throw new SMSSenderException("Could not send sms", e);
				}
			} else {
				// Reached only when the guard above fails, before any segment is sent.
				return false;
			}
			logger.info("sms segment " + (i+1) + "/" + msgs.length +
					" successfully sent");
		}
		// Reached only after every segment got a 200 reply.
		return true;
	}


	/**
	 * sends the sms over http-post to smsdc
	 * 
	 * @return true if everything OK, else false
	 * @throws SMSSenderException
	 *             one or more mandatory properties are not set
	 */
	public boolean sendSms() throws SMSSenderException {
		// Validation comes first, so any missing mandatory field throws before a connection is
		// opened.
		checkNeededProperties();

		// o.k. => ...
		if (type == TYPE_TEXT && message.length() > 160) {
			// Long text goes to the segmenting path and returns its result unchanged, including
			// any exception it throws.
			return sendConcatenatedTextSms();
    }

		// Stays false unless the server replies 200.
		boolean result = false;

		HttpURLConnection connection = null;
		OutputStream out = null;
		BufferedWriter out_w = null;
		String data = null;

		Object[] param = new Object[MAX_PARAM];

		if (smsdcUrl != null && recipient != null && recipient.length() > 0
				&& smsId != null && smsId.length() > 0) {
			// assign defaultString to all fields
			String defaultParam = new String();
			for (int j = 0; j < param.length; j++) {
				param[j] = defaultParam;
			}

			// set parameter used for every request
			if (customerId != null) {
				param[PARAM_CUSTOMER_ID] = customerId;
			}
			if (customerName != null) {
				param[PARAM_CUSTOMER_NAME] = StringEscapeUtils.escapeXml(customerName);
			}
			if (validityPeriod != null) {
				param[PARAM_VALIDITY_PERIOD] = validityPeriod;
			}
			if (message != null) {
				// For text this value is computed again below; for WAP it becomes the indication
				// text.
				param[PARAM_MESSAGE] = StringEscapeUtils.escapeHtml(StringEscapeUtils.unescapeHtml(message));
			}
			param[PARAM_PHONE_NUMBER] = recipient;
			param[PARAM_SMSID] = smsId;
			// Only SMS_WAP prints this slot; it is XML-escaped because it lands inside an
			// attribute.
			param[PARAM_LINKURL] = StringEscapeUtils.escapeXml(wapPushLink);

			MessageFormat format = null;
			if (type == TYPE_TEXT) {
				String text = message;
				text = StringEscapeUtils.unescapeHtml(text);
				text = StringEscapeUtils.escapeHtml(text);
				param[PARAM_MESSAGE] = text;
				format = new MessageFormat(SMS_TEXT);
				data = format.format(param);
			} else if (type == TYPE_OMADM_NOTIFICATION) {
				// The built message replaces the message field, and its header length drives UDHL
				// and NB.
				OmaDmMessage msg = OmaDmMessageBuilder.buildOmaDmNotificationMessage(omadmSessionId, omadmServerID, omadmServerPassword, omadmServerNonce);
				int UDHL = msg.getUdhl();
				message = msg.getMessage();

				if (message != null) {
					param[PARAM_MESSAGE] = message;
					param[PARAM_MESSAGETYPE] = "4";
					param[PARAM_UDH_LENGTH] = UDHL;
					// Two characters are counted per byte: a 60-character message with a UDHL of 6
					// gives 30 - 6 - 1 = 23.
					param[PARAM_NC] = message.length() / 2 - UDHL - 1;
				}
				format = new MessageFormat(SMS_SYNC_NOTIFICATION);
				data = format.format(param);
			} else if (type == TYPE_OMADM_BOOTSTRAP) {
				// Bootstrap sends its own requests; this call sits outside the try below, so its
				// SMSSenderException reaches the caller instead of being logged.
				return sendConcatenatedOmaDmWapSms(param);
			} else {
				// The only type left here is TYPE_WAP.
				format = new MessageFormat(SMS_WAP);
				data = format.format(param);
			}
			// create post request

			try {
				URL smsUrl = new URL(smsdcUrl);

				Proxy proxy = Proxy.NO_PROXY;
				if (!smsdcUrl.contains("localhost") && !smsdcUrl.contains("127.0.0.1") && httpProxyHost != null && httpProxyHost.length() > 0 && httpProxyPort > 0) {
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpProxyHost, httpProxyPort));
				}

				if (smsdcUrl.startsWith("https://")) {
					// we use https, a custom ssl factory is required
					KeyManagerFactory keyManagerFactory = KeyManagerFactory
							.getInstance("SunX509");
					keyManagerFactory.init(sslKeyStore, sslKeyStorePassword
							.toCharArray());

					TrustManagerFactory trustManagerFactory = TrustManagerFactory
							.getInstance("SunX509");
					trustManagerFactory.init(sslTrustStore);

					SSLContext context = SSLContext.getInstance("SSL");
					context.init(keyManagerFactory.getKeyManagers(),
							trustManagerFactory.getTrustManagers(),
							new SecureRandom());

					connection = (HttpsURLConnection) smsUrl.openConnection(proxy);
					((HttpsURLConnection) connection)
							.setSSLSocketFactory(context.getSocketFactory());

				} else {
					// no ssl, no extra stuff required
					connection = (HttpURLConnection) smsUrl
							.openConnection(proxy);
				}
				// do not use caches here
				connection.setUseCaches(false);
				connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
				connection.setReadTimeout(CONNECT_TIMEOUT_MS);
				connection.setDefaultUseCaches(false);
				connection.setInstanceFollowRedirects(false);
				connection.setAllowUserInteraction(false);
				// enables output through connection
				connection.setDoOutput(true);
				// enables input through connection
				connection.setDoInput(true);
				// set content-type
				connection.setRequestProperty("Content-Type", "text/xml");
				// do a Post request
				connection.setRequestMethod("POST");

				// As in the segment loop, all settings must come before connect.
				connection.connect();
				out = connection.getOutputStream();
				out_w = new BufferedWriter(new OutputStreamWriter(out));

				// write params to stream
				out_w.write(data);
				out_w.flush();
				
				logger.info("Sending sms to phone number=\"" + recipient
						+ "\"");
				
				if (logger.isTraceEnabled()) {
					logger.info("url=\"" + smsdcUrl + "\"");
					logger.info("data=\"" + data + "\"");
				}

				// status code
				int statusCode = connection.getResponseCode();
				// Any code other than 200 leaves result false after logging.
				switch (statusCode) {

				case 200:
					// seems to be OK
					result = true;
					break;

				// error => log error status
				default:
					logger.error("Could not send sms, status code = \""
							+ statusCode + "\"");
				}

				return result;
			} catch (Exception e) {
				// Exceptions are logged rather than thrown, so the caller sees only false.
				logger.error("Could not send sms", e);
			}

		}

		// Reached when the smsId guard fails or after an exception.
		return result;
	}

	/**
	 * returns the customer id
	 * 
	 * @return the customer id
	 */
	@Override
	public String getCustomerId() {
		return customerId;
	}

	/**
	 * sets the customer id
	 * 
	 * @param customerId
	 *            the new customer id
	 */
	@Override
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	/**
	 * returns the customer name.
	 * 
	 * @return the customer name.
	 */
	@Override
	public String getCustomerName() {
		return customerName;
	}

	/**
	 * sets the customer name
	 * 
	 * @param customerName
	 *            the customer name
	 */
	@Override
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	/**
	 * returns the sms message
	 * 
	 * @return the sms message
	 */
	@Override
	public String getMessage() {
		return message;
	}

	/**
	 * sets the sms message
	 * 
	 * @param message
	 *            the sms message to send
	 */
	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * returns the phone number
	 * 
	 * @return the phone number
	 */
	@Override
	public String getRecipient() {
		return recipient;
	}

	/**
	 * sets the phone number of the recipient
	 * 
	 * @param phoneNumber
	 *            the phone number of the recipient
	 */
	@Override
	public void setRecipient(String phoneNumber) {
		recipient = phoneNumber;
	}

	/**
	 * returns the validity period
	 */
	@Override
	public String getValidityPeriod() {
		return validityPeriod;
	}

	/**
	 * sets the validity period
	 * 
	 * @param validityPeriod
	 *            the validity period
	 */
	@Override
	public void setValidityPeriod(String validityPeriod) {
		this.validityPeriod = validityPeriod;
	}

	/**
	 * returns the sms id
	 * 
	 * @return the sms id
	 */
	@Override
	public String getSmsId() {
		return smsId;
	}

	/**
	 * sets the sms id
	 * 
	 * @param id
	 *            the sms id
	 */
	@Override
	public void setSmsId(String id) {
		smsId = id;
	}

	/**
	 * Copies the known keys into the fields and leaves a field unchanged when its key is absent.
	 * Key "URL" sets the WAP push link, not the smsdc URL. A non-numeric MESSAGETYPE or
	 * OMADM_SESSIONID throws NumberFormatException, and setters that already ran keep their
	 * values. An unknown type number is dropped by setType.
	 */
	@Override
	public void setAllParameter(Properties props) {
		if(props.getProperty("CUSTOMER_ID") != null) {
			this.setCustomerId(props.getProperty("CUSTOMER_ID"));
		}
		if(props.getProperty("CUSTOMER_NAME") != null) {
			this.setCustomerName(props.getProperty("CUSTOMER_NAME"));
		}
		if(props.getProperty("MESSAGE") != null) {
			this.setMessage(props.getProperty("MESSAGE"));
		}
		if(props.getProperty("PHONE_NUMBER") != null) {
			this.setRecipient(props.getProperty("PHONE_NUMBER"));
		}
		if(props.getProperty("VALIDITY_PERIOD") != null) {
			this.setValidityPeriod(props.getProperty("VALIDITY_PERIOD"));
		}
		if(props.getProperty("SMS_ID") != null) {
			this.setSmsId(props.getProperty("SMS_ID"));
		}
		if(props.getProperty("URL") != null) {
			this.setWapPushLink(props.getProperty("URL"));
		}
		if(props.getProperty("MESSAGETYPE") != null) {
			this.setType(Short.parseShort(props.getProperty("MESSAGETYPE")));
		}
		if(props.getProperty("OMADM_SERVER_ID") != null) {
			this.setOMADMServerId(props.getProperty("OMADM_SERVER_ID"));
		}
		if(props.getProperty("OMADM_SERVER_PASSWORD") != null) {
			this.setOMADMServerPassword(props.getProperty("OMADM_SERVER_PASSWORD"));
		}
		if(props.getProperty("OMADM_SERVER_NONCE") != null) {
			this.setOMADMServerNonce(props.getProperty("OMADM_SERVER_NONCE"));
		}
		if(props.getProperty("OMADM_SESSIONID") != null) {
			this.setOMADMSessionId(Short.parseShort(props.getProperty("OMADM_SESSIONID")));
		}
		if(props.getProperty("OMADM_SERVER_URL") != null) {
			this.setOMADMServerUrl(props.getProperty("OMADM_SERVER_URL"));
		}
		if(props.getProperty("OMADM_CLIENT_USERNAME") != null) {
			this.setOMADMClientUsername(props.getProperty("OMADM_CLIENT_USERNAME"));
		}
		if(props.getProperty("OMADM_CLIENT_PASSWORD") != null) {
			this.setOMADMClientPassword(props.getProperty("OMADM_CLIENT_PASSWORD"));
		}
		if(props.getProperty("OMADM_CLIENT_NONCE") != null) {
			this.setOMADMClientNonce(props.getProperty("OMADM_CLIENT_NONCE"));
		}
		if(props.getProperty("OMADM_APNADDRESS") != null) {
			this.setOMADMApnAddress(props.getProperty("OMADM_APNADDRESS"));
		}
		if(props.getProperty("OMADM_AUTOCONNECT") != null) {
			// Only "true", in any letter case, gives true; every other value sets false.
			this.setOMADMAutoConnect(Boolean.parseBoolean(props.getProperty("OMADM_AUTOCONNECT")));
		}
		if(props.getProperty("OMADM_PROFILEPIN") != null) {
			this.setOMADMProfilePin(props.getProperty("OMADM_PROFILEPIN"));
		}
	}


	/**
	 * returns the string representation of the object
	 */
	@Override
	public String toString() {
		// Includes the message and identifiers but leaves out the OMA credentials, the SSL
		// material and the proxy.
		StringBuffer buffer = new StringBuffer();

		buffer.append("URL: \"" + smsdcUrl + "\"");
		buffer.append(", type: \"" + type + "\"");
		buffer.append(", phone number: \"" + recipient + "\"");
		buffer.append(", message: \"" + message + "\"");
		buffer.append(", validity period: \"" + validityPeriod + "\"");
		buffer.append(", customerId: \"" + customerId + "\"");
		buffer.append(", customerName: \"" + customerName + "\"");
		buffer.append(", smsId: \"" + smsId + "\"");
		buffer.append(", LinkUrl: \"" + wapPushLink + "\"");

		return buffer.toString();
	}

	public String getWapPushLink() {
		return wapPushLink;
	}

	public void setWapPushLink(String linkUrl) {
		this.wapPushLink = linkUrl;
	}

	public short getType() {
		return type;
	}

	/**
	 * Values other than the four TYPE_ constants are ignored without error; setType((short) 7)
	 * leaves the current type in place.
	 */
	public void setType(short type) {
		if (type != TYPE_TEXT && type != TYPE_WAP &&
				type != TYPE_OMADM_NOTIFICATION &&
				type != TYPE_OMADM_BOOTSTRAP) {
			return;
		}
		this.type = type;
	}

	public void setOriginator(String originator) {
		this.originator = originator;
	}

	public String getOriginator() {
		return originator;
	}

	public void setSmsdcUrl(String url) {
		this.smsdcUrl = url;
	}

	public void setOMADMServerId(String serverId) {
		this.omadmServerID = serverId;
	}

	public void setOMADMServerPassword(String serverPassword) {
		this.omadmServerPassword = serverPassword;
	}

	public void setOMADMServerNonce(String serverNonce) {
		this.omadmServerNonce = serverNonce;
	}

	/**
	 * Read only by the notification builder.
	 */
	public void setOMADMSessionId(short sessionId) {
		this.omadmSessionId = sessionId;
	}
	
	public void setOMADMClientUsername(String userName) {
		this.omadmClientUserName = userName;
	}
	
	public void setOMADMServerUrl(String serverUrl) {
		this.omadmServerUrl = serverUrl;
	}
	
	public void setOMADMClientPassword(String clientPassword) {
		this.omadmClientPassword = clientPassword;
	}
	
	public void setOMADMClientNonce(String clientNonce) {
		this.omadmClientNonce = clientNonce;
	}
	
	public short getOMADMSessionId() {
		return this.omadmSessionId;
	}
	
	public String getOMADMClientUsername() {
		return this.omadmClientUserName;
	}
	
	public String getOMADMServerUrl() {
		return this.omadmServerUrl;
	}
	
	public String getOMADMClientPassword() {
		return this.omadmClientPassword;
	}
	
	public String getOMADMClientNonce() {
		return this.omadmClientNonce;
	}
	
	public String getOMADMServerId() {
		return this.omadmServerID;
	}
	
	public String getOMADMServerPassword() {
		return this.omadmServerPassword;
	}
	
	public String getOMADMServerNonce() {
		return this.omadmServerNonce;
	}
	

	/**
	 * @param apnAddress the address which will be used as apn
	 */		
	public void setOMADMApnAddress(String apnAddress) {
		this.omadmApnAddress = apnAddress;
	}
	
	/**
	 * @param autoConnect auto connect flag
	 */
	public void setOMADMAutoConnect(boolean autoConnect) {
		this.omadmAutoConnect = autoConnect;
	}

	/**
	 * @return address which will be used as apn
	 */
	public String getOMADMApnAddress() {
		return this.omadmApnAddress;
	}
	
	/**
	 * @return auto connect flag
	 */
	public boolean getOMADMAutoConnect() {
		return this.omadmAutoConnect;
	}

	/**
	 * @return smsdc url (request url)
	 */
	public String getSmsdcUrl() {
		return smsdcUrl;
	}

	/**
	 * set sms out folder, not used in HttpSmsPost Sender
	 */
	public void setSmsOutFolder(String smsOutFolder) {
		// not used for HttpSmsPost sms sender
	}

	/**
	 * get sms out folder, not used in HttpSmsPost Sender
	 */
	public String getSmsOutFolder() {
		return "not used in HttpSmsPost";
	}

	/**
	 * set sms file pattern, not used in HttpSmsPost Sender
	 */
	public void setSmsFilePattern(String smsFilePattern) {
		// not used for HttpSmsPost Sender
	}

	/**
	 * get sms file pattern, not used in HttpSmsPost Sender
	 */
	public String getSmsFilePattern() {
		// not used for HttpSmsPost Sender
		return "not used in HttpSmsPost";
	}

	@Override
	public void setSmtpHost(String host) {
		//not used in http sms sender
		
	}

	@Override
	public void setSmtpOriginator(String originator) {
		//not used in http sms sender
		
	}

	@Override
	public void setSmtpUser(String user) {
		//not used in http sms sender
		
	}

	@Override
	public void setSmtpPassword(String password) {
		//not used in http sms sender
		
	}

	@Override
	public String getSmtpHost() {
		//not used in http sms sender
		return null;
	}

	@Override
	public String getSmtpOriginator() {
		//not used in http sms sender
		return null;
	}

	@Override
	public String getSmtpUser() {
		//not used in http sms sender
		return null;
	}

	@Override
	public String getSmtpPassword() {
		//not used in http sms sender
		return null;
	}

	/**
	 * Builds the OMA bootstrap message and sends it either as one request or as 254-character
	 * chunks, each POSTed with the SMS_SYNC_NOTIFICATION template. The message is handled as two
	 * characters per byte. Parts go out in order; the first non-200 reply returns false, and any
	 * exception is rethrown.
	 */
	private boolean sendConcatenatedOmaDmWapSms(Object[] param)
			throws SMSSenderException {
		int currentMessageLength = 0;
		int wapNumber = 1;
		int wapTotalNumber = 1;

		OmaDmMessage msg = OmaDmMessageBuilder.buildOmaDmBootstrapMessage(omadmServerUrl, omadmServerID, omadmServerPassword, omadmServerNonce, omadmClientUserName, omadmClientPassword, omadmClientNonce, omadmProfilePin, omadmApnAddress, omadmAutoConnect);
		int UDHL = msg.getUdhl();
		message = msg.getMessage();

		if (message == null) {
			// A builder that returns no message stops the send before any request is made.
			throw new SMSSenderException("Could not build wap ");
		}

		// Every part is sent with MT fixed at "4".
		param[PARAM_MESSAGETYPE] = "4";

		// The header takes the first UDHL bytes, at two characters each; it is repeated in every
		// chunk below.
		String UDH = message.substring(0, UDHL * 2);
		int restLength = message.length() - (UDHL * 2);

		// Parts are counted from the body alone: a 600-character body gives 600 / 254 = 2, and the
		// remainder of 92 adds a third part.
		wapTotalNumber = restLength / 254;

		if (restLength % 254 > 0) {
			wapTotalNumber++;
		}

		int messagePos = UDHL * 2;
		// When the body is split, the UDHL reported for every part is raised by 6, because each
		// chunk gets the extra prefix below.
		if (restLength >= 280) {
			UDHL += 6;
		}

		while (restLength > 0) {
			HttpURLConnection connection = null;
			OutputStream out = null;
			BufferedWriter out_w = null;
			String data = null;

			// Single-part case: a body of 186 characters with a UDHL of 7 sends "06" plus the
			// whole message, with NC = 100 - 7 = 93 for a 200-character message.
			if (wapNumber == 1 && restLength < 280) {
				// the first and only message => append WAP message
				param[PARAM_MESSAGE] = "06" + message;
				currentMessageLength = message.length() / 2 - UDHL;
				restLength = 0;
			} else {

				// The last chunk ends at the end of the message. For example, with a 614-character
				// message starting at 14, the chunks are 14–268, 268–522 and 522–614, giving NC
				// values of 127, 127 and 46.
				int endPos = message.length() - messagePos < 254 ? message.length()
						: messagePos + 254;
				currentMessageLength = (endPos - messagePos) / 2;
				// Each chunk is a fixed prefix, then "0" followed by the part count, then "0"
				// followed by the part number, then the original header and the chunk itself.
				param[PARAM_MESSAGE] = "0C0804" + "38C4" + "0" + wapTotalNumber + "0"
						+ wapNumber + UDH + message.substring(messagePos, endPos);
				messagePos += 254;
				// The body counter can go negative on the last chunk, which ends the loop.
				restLength -= 254;
				wapNumber++;
			}

			param[PARAM_NC] = currentMessageLength;
			param[PARAM_UDH_LENGTH] = UDHL;
			MessageFormat format = null;
			format = new MessageFormat(SMS_SYNC_NOTIFICATION);
			// The same param array is reused for every part, so only the slots set in this loop
			// change between requests.
			data = format.format(param);
			try {
				URL smsUrl = new URL(smsdcUrl);

				Proxy proxy = Proxy.NO_PROXY;
				if (!smsdcUrl.contains("localhost") && !smsdcUrl.contains("127.0.0.1") && httpProxyHost != null && httpProxyHost.length() > 0 && httpProxyPort > 0) {
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpProxyHost, httpProxyPort));
				}

				if (smsdcUrl.startsWith("https://")) {
					// we use https, a custom ssl factory is required
					KeyManagerFactory keyManagerFactory = KeyManagerFactory
							.getInstance("SunX509");
					keyManagerFactory.init(sslKeyStore, sslKeyStorePassword
							.toCharArray());

					TrustManagerFactory trustManagerFactory = TrustManagerFactory
							.getInstance("SunX509");
					trustManagerFactory.init(sslTrustStore);

					SSLContext context = SSLContext.getInstance("SSL");
					context.init(keyManagerFactory.getKeyManagers(),
							trustManagerFactory.getTrustManagers(),
							new SecureRandom());

					connection = (HttpsURLConnection) smsUrl.openConnection(proxy);
					((HttpsURLConnection) connection)
							.setSSLSocketFactory(context.getSocketFactory());

				} else {
					// no ssl, no extra stuff required
					connection = (HttpURLConnection) smsUrl
							.openConnection(proxy);
				}
				connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
				connection.setReadTimeout(CONNECT_TIMEOUT_MS);
				// do not use caches here
				connection.setUseCaches(false);
				connection.setDefaultUseCaches(false);
				connection.setInstanceFollowRedirects(false);
				connection.setAllowUserInteraction(false);
				// enables output through connection
				connection.setDoOutput(true);
				// enables input through connection
				connection.setDoInput(true);
				// set content-type
				connection.setRequestProperty("Content-Type", "text/xml");
				// do a Post request
				connection.setRequestMethod("POST");

				connection.connect();
				out = connection.getOutputStream();
				out_w = new BufferedWriter(new OutputStreamWriter(out));

				// write params to stream
				out_w.write(data);
				out_w.flush();
				
				logger.info("Sending sms to phone number=\"" + recipient
						+ "\"");
				
				if (logger.isTraceEnabled()) {
					logger.info("url=\"" + smsdcUrl + "\"");
					logger.info("data=\"" + data + "\"");
				}
				

				// status code
				int statusCode = connection.getResponseCode();
				switch (statusCode) {

				case 200:
					// seems to be OK
					break;

				// error => log error status
				default:
					logger.error("Could not send sms, status code = \""
							+ statusCode + "\"");
					// Stops at the first failure; parts already sent are not recalled.
					return false;
				}
			} catch (Exception e) {
				throw new SMSSenderException("Could not send wap", e);
			}
		}
		// True only when every part got a 200 reply.
		return true;
	}

	public void setOMADMProfilePin(String profilePin) {
		this.omadmProfilePin = profilePin;
	}

	public String getOMADMProfilePin() {
		return omadmProfilePin;
	}

	/**
	 * Passed to TrustManagerFactory.init; with null, JSSE uses its default trust material.
	 */
	public void setSSLTrustStore(KeyStore trustStore) {
		sslTrustStore = trustStore;
	}

	public KeyStore getSSLTrustStore() {
		return sslTrustStore;
	}

	public KeyStore getSSLKeyStore() {
		return sslKeyStore;
	}

	public void setSSLKeyStore(KeyStore sslKeyStore) {
		this.sslKeyStore = sslKeyStore;
	}

	public String getSSLKeyStorePassword() {
		return sslKeyStorePassword;
	}

	/**
	 * Must be set whenever the URL uses https, or building the key manager fails.
	 */
	public void setSSLKeyStorePassword(String sslKeyStorePassword) {
		this.sslKeyStorePassword = sslKeyStorePassword;
	}

	public String getHttpProxyHost() {
		return httpProxyHost;
	}

	public void setHttpProxyHost(String httpProxyHost) {
		this.httpProxyHost = httpProxyHost;
	}

	public int getHttpProxyPort() {
		return httpProxyPort;
	}

	/**
	 * A port of 0 or less disables the proxy even when a host is set.
	 */
	public void setHttpProxyPort(int httpProxyPort) {
		this.httpProxyPort = httpProxyPort;
	}
	
}
