package com.tornebex.smartman.communication.microsoftpns;

import com.tornebex.smartman.communication.microsoftpns.notifcations.MPNSNotification;
import com.tornebex.smartman.communication.microsoftpns.notifcations.MPNSTileNotification;
import com.tornebex.smartman.communication.microsoftpns.notifcations.MPNSToastNotification;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.exception.MicrosoftPushNotificationServiceException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.tools.base64.BASE64Encoder;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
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

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds MPNS push requests for a device and posts them, wrapped in an smsdc XML envelope, to the
 * configured core MPNS endpoint. Every failure is reported as
 * MicrosoftPushNotificationServiceException.
 */
public class MPNSConnectionManager
{
	private static final Log logger = LogFactory.getLog(MPNSConnectionManager.class);

	// keys for parameters
	private static final String MPNS_KEY_TYPE = "t";
	/**
	 * Short query keys read back by the device app. "c" selects the compliance action, while "m"
	 * carries a message text under "mt" with a timestamp under "ts".
	 */
	private static final String MPNS_KEY_COMPLIANCE = "c";
	private static final String MPNS_KEY_MESSAGE = "m";
	private static final String MPNS_KEY_MESSAGE_TEXT = "mt";
	private static final String MPNS_KEY_TIMESTAMP = "ts";

	// Parameter for Message-Template
	private static final int MAX_PARAM = 6;
	/**
	 * Indexes into the MessageFormat argument array. Each must match the {n} placeholder of the
	 * same number in MPNS_XML, and all must stay below MAX_PARAM.
	 */
	private static final int PARAM_CUSTOMER_ID = 0;
	private static final int PARAM_CUSTOMER_NAME = 1;
	private static final int PARAM_MPNS_URL = 2;
	private static final int PARAM_HEADER_TYPE = 3;
	private static final int PARAM_HEADER_CLASS = 4;
	private static final int PARAM_PUSH_MESSAGE = 5;

	// Template
	private static final String MPNS_XML = "" +
			"<?xml version=\"1.0\"?>\n" +
			"<smsdc>\n" +
			"<header>\n" +
			"<Account>{0}.{1}</Account>\n" +
			"</header>\n" +
			"<mpns>\n" +
			"<destinationUrl>{2}</destinationUrl>\n" +
			"<typeHeader>\n" +
			"<name>X-WindowsPhone-Target</name>\n" +
			"<value>{3}</value>\n" +
			"</typeHeader>\n" +
			"<classHeader>\n" +
			"<name>X-NotificationClass</name>\n" +
			"<value>{4}</value>\n" +
			"</classHeader>" +
			"<mMsg>{5}</mMsg>\n" +
			"</mpns>\n" +
			"</smsdc>\n" +
			"";

	public MPNSConnectionManager()
	{
	}

	/**
	 * Sends the given MPNSNotification to the given device
	 *
	 * @param device the device DTO
	 * @param pushNotification to send
	 * @throws MicrosoftPushNotificationServiceException
	 */
	private void sendMPNSPushNotification(DeviceDTO device, MPNSNotification pushNotification) throws MicrosoftPushNotificationServiceException
	{
		// Tile takes precedence. If both notification types are set, the headers are taken from
		// the tile, although toXml still serializes both.
		logger.debug("sendMPNSPushNotification()");

		OutputStream out = null;

		if (pushNotification.getMpnsTileNotification() == null && pushNotification.getMpnsToastNotification() == null)
		{
			throw new MicrosoftPushNotificationServiceException("At least one MPNS Notification-Type has to be given");
		}

		try
		{
			DeviceInfo2 devInfo = new DeviceInfo2(device);
			String mpnsURI = devInfo.getMPNSDeviceURI();

			Object[] param = new Object[MAX_PARAM];

			CustomerBO bo = new CustomerBO();
			// The customer id is passed as a string, because MessageFormat would format a number
			// with locale grouping inside <Account>.
			Customer customer = bo.getDetailed(device.getCustomerId());
			param[PARAM_CUSTOMER_ID] = String.valueOf(customer.getId());
			param[PARAM_CUSTOMER_NAME] = escapeXml(customer.getName());
			param[PARAM_MPNS_URL] = mpnsURI;

			if (pushNotification.getMpnsTileNotification() != null)
			{
				param[PARAM_HEADER_TYPE] = MPNSTileNotification.TARGET_TILE;
				param[PARAM_HEADER_CLASS] = MPNSTileNotification.PRIORITY_REALTIME;
			}
			else if (pushNotification.getMpnsToastNotification() != null)
			{
				param[PARAM_HEADER_TYPE] = MPNSToastNotification.TARGET_TOAST;
				param[PARAM_HEADER_CLASS] = MPNSToastNotification.PRIORITY_REALTIME;
			}

			// The notification XML is Base64 encoded so that its markup cannot break the envelope.
			// It is built from UTF-8 bytes.
			param[PARAM_PUSH_MESSAGE] = new BASE64Encoder().encode(pushNotification.toXml().getBytes("UTF-8"));

			// MPNS_XML contains no apostrophes, which MessageFormat would treat as quote
			// characters. Keep it free of them when editing.
			MessageFormat format = new MessageFormat(MPNS_XML);
			String data = format.format(param);
			logger.debug("generated mpns message: " + data);

			// Now we have to send the request to the MPNS service
			final BoUtil boUtil = BoUtil.getInstance();

			final String mpnsURL = boUtil.getCoreMpnsUrl();
			final String httpProxyHost = boUtil.getCoreHttpProxyHost();
			final Integer httpProxyPort = boUtil.getCoreHttpProxyPort();

			KeyStore sslTrustStore = boUtil.getCoreSSLTrustStore();
			KeyStore sslKeyStore = boUtil.getCoreSSLKeyStore();
			final String sslKeyStorePassword = boUtil.getCoreSSLKeyStorePassword();

			logger.debug("mpnsURL: " + mpnsURL);
			logger.debug("httpProxyHost: " + httpProxyHost);
			logger.debug("httpProxyPort: " + httpProxyPort);

			if (sslKeyStorePassword == null)
			{
				throw new MicrosoftPushNotificationServiceException("could not find keystore password");
			}

			URL url = new URL(mpnsURL);

			Proxy proxy = Proxy.NO_PROXY;

			// Local targets are reached directly, without proxy
			if (mpnsURL.contains("localhost") || mpnsURL.contains("127.0.0.1"))
			{
				proxy = Proxy.NO_PROXY;
			}
			else
			{
				// This check unboxes httpProxyPort only after the host is known to be non-empty. A
				// null port with a set host throws NullPointerException here, which surfaces as
				// the wrapped exception below.
				if (httpProxyHost != null && httpProxyHost.length() > 0 && httpProxyPort > 0)
				{
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpProxyHost, httpProxyPort));
				}
			}

			// Set RequestMethod and Content-Type
			HttpURLConnection conn = null;
			// A client certificate and a custom trust store are used only for https URLs. The
			// keystore password is checked above even for plain http.
			if (mpnsURL.startsWith("https://"))
			{
				KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
				keyManagerFactory.init(sslKeyStore, sslKeyStorePassword.toCharArray());

				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
				trustManagerFactory.init(sslTrustStore);

				SSLContext context = SSLContext.getInstance("SSL");
				context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());

				conn = (HttpsURLConnection) url.openConnection(proxy);
				((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
			}
			else
			{
				conn = (HttpURLConnection) url.openConnection(proxy);
			}
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);
			// Redirects are not followed, so a 3xx response counts as a failure instead of a
			// resend of the POST.
			conn.setInstanceFollowRedirects(false);
			conn.setAllowUserInteraction(false);

			// We have to send an POST Request with a specific payload
			conn.setDoOutput(true); //can use getOutputStream
			conn.setDoInput(true); // can use getInputStream

			conn.setRequestProperty("Content-Type", "text/xml");
			conn.setRequestMethod("POST");

			// Do the connection
			conn.connect();

			// get OutputStream -> send XML Data (Header + Notification-Message)
			out = conn.getOutputStream();
			// The writer uses the platform default charset, while the prolog declares no encoding.
			// Non-ASCII customer names may therefore be sent in a different encoding than the
			// receiver expects.
			BufferedWriter bufferedOutWriter = new BufferedWriter(
					new OutputStreamWriter(out));
			bufferedOutWriter.write(data);
			bufferedOutWriter.flush();

			// Now check the response status to see if we succeeded (!=200 we failed)
			int httpStatusCode = conn.getResponseCode();

			// Only exactly 200 counts as success. Any other status, including other 2xx codes, is
			// reported as an error.
			if (httpStatusCode != 200)
			{
				conn.disconnect();
				throw new MicrosoftPushNotificationServiceException("Could not send mpns push notification, status code = \"" + httpStatusCode + "\"");
			}
			else
			{
				conn.disconnect();
			}
		}
		catch (Exception e)
		{
			// Everything thrown above, including this method's own status exception, is wrapped
			// again. The status message then ends up as the cause.
			throw new MicrosoftPushNotificationServiceException("Could not send MPNS-Notification", e);
		}

	}

	/**
	 * Send Tile-Notification
	 *
	 * @param device
	 * @param backgroundImage
	 * @param count
	 * @param title
	 * @throws MicrosoftPushNotificationServiceException at least we get an exception if the push could not be sent. check message
	 */
	public void sendMPNSTileNotification(DeviceDTO device,
	                                     String backgroundImage, String count,
	                                     String title,
	                                     String backBackgroundImage,
	                                     String backTitle, String backContent) throws MicrosoftPushNotificationServiceException
	{
		// Null arguments are passed through unchanged. The serializer decides whether they are
		// omitted.
		MPNSTileNotification tile = new MPNSTileNotification();
		tile.setBackBackgroundImage(backBackgroundImage);
		tile.setBackContent(backContent);
		tile.setBackgroundImage(backgroundImage);
		tile.setBackTitle(backTitle);
		tile.setCount(count);
		tile.setTitle(title);

		MPNSNotification pushNotification = new MPNSNotification();
		pushNotification.setMpnsTileNotification(tile);

		sendMPNSPushNotification(device, pushNotification);
	}

	/**
	 * Send Toast-Notification with message
	 *
	 * @param device
	 * @param title
	 * @param subtitle
	 * @param messagetext
	 * @throws MicrosoftPushNotificationServiceException at least we get an exception if the push could not be sent. check message
	 */
	public void sendMPNSToastNotificationMessage(DeviceDTO device, String title, String subtitle, String messagetext) throws MicrosoftPushNotificationServiceException
	{
		// Epoch milliseconds as a decimal string, for example "1700000000000". Date.getTime is
		// independent of the time zone.
		String timestamp = this.getUTCTimestamp();

		String encMessage = "";
		byte[] messageBytesUTF8 = null;
		try
		{
			messageBytesUTF8 = messagetext.getBytes("UTF-8");

			// if messagetext is more than 160 bytes --> truncate it to 157 bytes and add "..."
			if (messageBytesUTF8.length > 160)
			{
				// Truncation keeps at most 157 UTF-8 bytes, and the three-byte "..." brings the
				// total to at most 160. For example, 200 ASCII chars become 157 chars plus "...",
				// which is 160 bytes.
				messagetext = truncateUTF8String(messagetext);
				messagetext += "...";
				messageBytesUTF8 = messagetext.getBytes("UTF-8");
			}
		}
		catch (UnsupportedEncodingException e)
		{
			throw new MicrosoftPushNotificationServiceException("Could not encode MPNS message to BASE64", e);
		}

		// The URL-safe alphabet without padding lets the value sit in the query string without
		// escaping, because '+', '/' and '=' would otherwise need encoding.
		encMessage = Base64.encodeBase64URLSafeString(messageBytesUTF8);

		// The type value comes from the key constant "m", giving for example
		// "?t=m&mt=SGk&ts=1700000000000".
		String parameter = "?t=" + MPNS_KEY_MESSAGE + "&" + MPNS_KEY_MESSAGE_TEXT + "=" + encMessage + "&" + MPNS_KEY_TIMESTAMP + "=" + timestamp;

		MPNSToastNotification toast = new MPNSToastNotification();
		toast.setTitle(title);
		toast.setSubtitle(subtitle);
		toast.setParameter(parameter);

		MPNSNotification pushNotification = new MPNSNotification();
		pushNotification.setMpnsToastNotification(toast);

		sendMPNSPushNotification(device, pushNotification);
	}

	/**
	 * Send Toast-Notification to read compliance-data
	 *
	 * @param device
	 * @param title
	 * @param subtitle
	 * @throws MicrosoftPushNotificationServiceException
	 */
	public void sendMPNSToastNotificationCompliance(DeviceDTO device, String title, String subtitle) throws MicrosoftPushNotificationServiceException
	{
		// A compliance toast carries only the type, with no text and no timestamp.
		String parameter = "?t=" + MPNS_KEY_COMPLIANCE;

		MPNSToastNotification toast = new MPNSToastNotification();
		toast.setTitle(title);
		toast.setSubtitle(subtitle);
		toast.setParameter(parameter);

		MPNSNotification pushNotification = new MPNSNotification();
		pushNotification.setMpnsToastNotification(toast);

		sendMPNSPushNotification(device, pushNotification);
	}

	/**
	 * Returns the current time in milliseconds since the epoch as string
	 * @return UTC timestamp
	 */
	private String getUTCTimestamp()
	{
		return Long.toString(new Date().getTime());
	}

	/**
	 * Escapes XML special characters for use in element content
	 * @param s
	 * @return escaped string, or null if s is null
	 */
	private static String escapeXml(String s)
	{
		if (s == null)
		{
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Helper function to truncate UTF8-String
	 * @param s
	 * @return
	 */
	private static String truncateUTF8String(String s) {
		// Counts UTF-8 bytes per char without encoding. ASCII takes 1, up to U+07FF takes 2, other
		// BMP chars take 3, and a surrogate pair takes 4 for both chars together.
		int b = 0;
		int max_length = 157;
		for( int i = 0; i < s.length(); i++)	{
			char c = s.charAt(i);
			int cl = c<=0x7f? 1: c<=0x7ff? 2: c<=0xd7ff? 3: c<=0xdfff? 4/*surrogate*/: 3;
			// Cuts before the char that would overflow, so a surrogate pair is never split.
			if (b+cl > max_length)
				return s.substring(0, i);
			b += cl;
			// Skips the low surrogate, whose bytes were already counted. This assumes a high
			// surrogate comes first.
			if (cl == 4 /* surrogate */)	i++; // since next char should be skipped
		} // for i
		return s;
	}

}
