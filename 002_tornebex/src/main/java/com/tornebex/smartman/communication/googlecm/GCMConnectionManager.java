package com.tornebex.smartman.communication.googlecm;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tornebex.smartman.communication.googlecm.exception.GoogleCMSendException;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.dao.DeviceDTO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends messages to the MDM agent through Google Cloud Messaging, authenticated by the server key
 * of the core settings. The device is addressed by its C2DM registration id, which the agent
 * registers for GCM as well.
 */
public class GCMConnectionManager
{
	private static final Log logger = LogFactory.getLog(GCMConnectionManager.class);

	private static final String GCM_SEND_URL = "https://android.googleapis.com/gcm/send";

	private static final String PARAM_REGISTRATION_IDS = "registration_ids";
	private static final String PARAM_COLLAPSE_KEY = "collapse_key";
	private static final String PARAM_DATA = "data";
	/** the agent reads the message under the same key as a C2DM message */
	private static final String DATA_COMMAND = "command";

	/**
	 * NO_PROXY connects directly and bypasses the JVM's default proxy selector.
	 */
	private Proxy httpProxy = Proxy.NO_PROXY;

	public GCMConnectionManager()
	{
		String proxyHost = BoUtil.getInstance().getCoreHttpProxyHost();
		int proxyPort = BoUtil.getInstance().getCoreHttpProxyPort();
		// A proxy is used only when both host and port are configured.
		if (proxyHost != null && proxyHost.length() > 0 && proxyPort > 0)
		{
			// The proxy settings are read once, here. A change needs a new instance.
			httpProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
		}
	}

	/**
	 * Sends content to the device; messageId is the collapse key, so the service keeps only the
	 * newest message with the same id for a device that is offline.
	 *
	 * @throws GoogleCMSendException if the device has no registration id, GCM is not configured,
	 *             the service cannot be reached or it refuses the message (then with its reply
	 *             attached as result)
	 */
	public void sendGCMessage(DeviceDTO deviceDto, String content, String messageId) throws GoogleCMSendException
	{
		logger.debug("sendGCMessage()");

		// The agent's C2DM registration id also addresses it for GCM.
		String registrationId = new DeviceInfo2(deviceDto).getC2DMRegistrationId();
		if (registrationId == null || registrationId.length() == 0)
		{
			throw new GoogleCMSendException("registrationId is empty");
		}
		String serverKey = BoUtil.getInstance().getCoreGoogleCMServerKey();
		if (serverKey == null || serverKey.length() == 0)
		{
			throw new GoogleCMSendException("GCM is not configured, server key is not set");
		}
		// Logs the registration id at info level.
		logger.info(String.format("sending GCM message for device \"%s\" with registrationId \"%s\"", deviceDto,
				registrationId));

		Map<String, Object> request = new HashMap<String, Object>();
		// A single device per request, wrapped in a list because the service expects
		// registration_ids as an array.
		request.put(PARAM_REGISTRATION_IDS, Collections.singletonList(registrationId));
		request.put(PARAM_COLLAPSE_KEY, messageId);
		// The content goes under "command", the key the agent also reads for C2DM messages.
		request.put(PARAM_DATA, Collections.singletonMap(DATA_COMMAND, content));

		ObjectMapper mapper = new ObjectMapper();
		HttpURLConnection conn = null;
		GCMResult result;
		try
		{
			conn = (HttpURLConnection) new URL(GCM_SEND_URL).openConnection(httpProxy);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Authorization", "key=" + serverKey);

			OutputStream out = conn.getOutputStream();
			mapper.writeValue(out, request);
			// The body must be complete and closed before the response code is read.
			out.close();

			int responseCode = conn.getResponseCode();
			// Any status other than 200 is refused without reading the body.
			if (responseCode != HttpURLConnection.HTTP_OK)
			{
				throw new GoogleCMSendException("GCM service answered with response code " + responseCode);
			}
			InputStream in = conn.getInputStream();
			result = mapper.readValue(in, GCMResult.class);
			in.close();
		}
		catch (IOException e)
		{
			throw new GoogleCMSendException("could not send GCM message", e);
		}
		finally
		{
			if (conn != null)
			{
				// Runs on success and on failure alike.
				conn.disconnect();
			}
		}

		logger.debug("received GCM result \"" + result + "\"");
		// A 200 reply can still report a failure per device. With one registration id, success
		// must be 1 and failure 0. For example, success=0 and failure=1 means refused.
		if (result.getFailure() > 0 || result.getSuccess() < 1)
		{
			GoogleCMSendException ex = new GoogleCMSendException("GCM service refused the message: " + result.getResults());
			ex.setResult(result);
			throw ex;
		}
	}
}
