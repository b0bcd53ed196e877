/*
 * Sends C2DM push messages to devices for one customer, keeping one manager per customer id so the
 * customer's auth token and proxy setting are reused across sends. getInstance looks up or builds
 * the manager. sendC2DMessage reloads the cached Customer once it is older than CUSTOMER_VALIDITY,
 * then calls sendNoRetry, which posts a form-encoded request with the stored token and parses the
 * one-line id= or Error= reply. A 401 or 403 leads to one fresh ClientLogin token and one more
 * send, while NotRegistered or InvalidRegistration clears the device's registration properties
 * before rethrowing. Token changes are written back through CustomerBO.
 */
package com.tornebex.smartman.communication.googlec2dm;

import com.tornebex.smartman.communication.googlec2dm.exception.GoogleC2DMAuthException;
import com.tornebex.smartman.communication.googlec2dm.exception.GoogleC2DMException;
import com.tornebex.smartman.communication.googlec2dm.exception.GoogleC2DMSendException;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.exception.CustomerAlreadyExistsException;
import com.tornebex.smartman.data.bo.exception.CustomerNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.tools.DeviceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class C2DMConnectionManager {

	/** inner enum for C2DM-Account-types */
	public enum AccountType {
		GOOGLE_OR_HOSTED, GOOGLE, HOSTED;
	}

	/**
	 * Response header whose value, when present and different from the stored token, replaces the
	 * customer's auth token in sendNoRetry.
	 */
	private static final String UPDATE_CLIENT_AUTH = "Update-Client-Auth";
	private static final String UTF8 = "UTF-8";
	
	/**
	 * Field names of the send request body; collapse_key is always sent, and delay_while_idle only
	 * when requested.
	 */
	private static final String PARAM_REGISTRATION_ID = "registration_id";
	private static final String PARAM_DELAY_WHILE_IDLE = "delay_while_idle";
	private static final String PARAM_COLLAPSE_KEY = "collapse_key";
	
	/**
	 * Form fields of the ClientLogin request; source and service always carry the fixed values
	 * below.
	 */
	private static final String PARAM_ACCOUNT_TYPE = "accountType";
	private static final String PARAM_EMAIL = "Email";
	private static final String PARAM_PASSWORD = "Passwd";
	private static final String PARAM_SOURCE = "source";

	private static final String PARAM_SERVICE = "service";
	private static final String VALUE_SOURCE = "mdm-agent";

	private static final String VALUE_SERVICE = "ac2dm";

	/**
	 * Keys read from reply lines: Error and id in the send reply, Error and Auth in the
	 * ClientLogin reply.
	 */
	private static final String PARAM_ERROR = "Error";
	private static final String PARAM_ID = "id";
	private static final String PARAM_AUTH = "Auth";

	/**
	 * maximum period that a Customer-object is buffered in memory before it is
	 * reloaded
	 */
	private static final long CUSTOMER_VALIDITY = 60000; // 60 seconds;

	private static final Log logger = LogFactory
			.getLog(C2DMConnectionManager.class);

	/**
	 * to be able to reuse the C2DM authentication-token we use a map of
	 * C2DMConnectionManager-classes (key is the CustomerId).
	 */
	private static Map<Integer, C2DMConnectionManager> connectionManagers = new HashMap<Integer, C2DMConnectionManager>();

	private Customer customer;
	private final CustomerBO customerBo;
	private DeviceUtils deviceUtil;
	/**
	 * Stays NO_PROXY unless the constructor finds a non-empty host and a positive port; it is used
	 * for both the send and the login connection.
	 */
	private Proxy httpProxy = Proxy.NO_PROXY;

	/**
	 * Epoch milliseconds after which sendC2DMessage reloads the customer; set to load time plus
	 * 60000, so a load at t=1000 stays valid until t=61000.
	 */
	private long customerInvalidTime;

	/**
	 * @param customerId
	 * @throws CustomerNotFoundException
	 * @throws PersistenceException
	 * @throws UnknownException
	 */
	private C2DMConnectionManager(Integer customerId)
			throws CustomerNotFoundException, PersistenceException,
			UnknownException {
		logger.debug("C2DMConnectionManager()");
		logger.debug(String.format(
				"initializing C2DMConnectionManager for customerId=%s",
				customerId));

		this.customerBo = new CustomerBO();
		// Lookup failures propagate; getInstance wraps them, and no manager is stored in that
		// case.
		this.customer = customerBo.getDetailed(customerId);
		this.customerInvalidTime = System.currentTimeMillis()
				+ CUSTOMER_VALIDITY;

		String proxyHost = BoUtil.getInstance().getCoreHttpProxyHost();
		int proxyPort = BoUtil.getInstance().getCoreHttpProxyPort();
		// Both a non-empty host and a port above zero are needed; if either is missing,
		// connections go direct.
		if (proxyHost != null && proxyHost.length() > 0 && proxyPort > 0) {
			httpProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost,
					proxyPort));
		}
	}

	/**
	 * singleton generator for C2DMConnectionManagers
	 * 
	 * @param customerId
	 * @return
	 * @throws GoogleC2DMException
	 */
	public static C2DMConnectionManager getInstance(Integer customerId)
			throws GoogleC2DMException {
		C2DMConnectionManager instance;
		try {
			// Keyed by customer id: the first call creates and stores the manager, and later calls
			// return the same object, sharing its customer and token.
			instance = connectionManagers.get(customerId);
			if (instance == null) {
				instance = new C2DMConnectionManager(customerId);
				connectionManagers.put(customerId, instance);
			}
			return instance;
		} catch (Exception e) {
			// Any failure, including the constructor's customer lookup, is wrapped into
			// GoogleC2DMException.
			throw new GoogleC2DMException(String.format(
					"could not create C2DMConnectionManager for customerId=%d",
					customerId), e);
		}
	}

	/**
	 * @param deviceDto
	 * @param content
	 * @param collapse
	 * @param delayWhileIdle
	 * @throws IllegalArgumentException
	 * @throws GoogleC2DMException
	 */
	public void sendC2DMessage(final DeviceDTO deviceDto, String content,
			String collapse, boolean delayWhileIdle)
			throws IllegalArgumentException, GoogleC2DMException {
		logger.debug("sendC2DMessage()");

		DeviceInfo2 deviceInfo = new DeviceInfo2(deviceDto);
		String registrationId = deviceInfo.getC2DMRegistrationId();

		logger.info(String.format(
				"sending C2DM-Trigger for Device \"%s\" with registrationId \"%s\"",
				deviceDto, registrationId));
		// Checked before any network call; a null or empty id is rejected with
		// IllegalArgumentException.
		if (registrationId == null || !(registrationId.length() > 0)) {
			throw new IllegalArgumentException("registrationId is empty");
		}

		// reload customer if necessary
		if (System.currentTimeMillis() > customerInvalidTime) {
			// If the reload fails, the old customer is kept and customerInvalidTime is not
			// advanced, so the next send tries the reload again.
			try {
				this.customer = this.customerBo.getDetailed(customer.getId());
				this.customerInvalidTime = System.currentTimeMillis()
						+ CUSTOMER_VALIDITY;
			} catch (Exception e) {
				logger.error(
						String.format("could not reload customer '%s'",
								customer.getName()), e);
			}
		}

		// The content travels as data.command in the request body and is URL-encoded by
		// sendNoRetry.
		Map<String, String> params = new HashMap<String, String>();
		params.put("command", content);

		try {
			sendNoRetry(registrationId, collapse, params, delayWhileIdle);
		} catch (GoogleC2DMSendException e) {
			String err = e.getError();
			
			// Only these two error codes clear the device; other codes such as QuotaExceeded are
			// just rethrown.
			if (C2DMError.NOT_REGISTERED.equals(err)
					|| C2DMError.INVALID_REGISTRATION.equals(err)) {
				logger.warn(String.format(
						"Could not notify device \"%s\", reason: %s", deviceDto,
						e.getMessage()));
				// Created on the first invalidation and reused by this manager afterwards.
				if (deviceUtil == null) {
					deviceUtil = new DeviceUtils();
				}
				try {
					// Empties the stored registration id, marks its status INVALIDATED and
					// persists the device; a failed update is only logged, and the send exception
					// is still rethrown.
					deviceUtil.setProperty(deviceDto,
							"C2DM Registration ID", "", "device");
					deviceUtil.setProperty(deviceDto,
							"C2DM Registration Status",
							"INVALIDATED", "device");
					deviceUtil.updateDevice(deviceDto, "[system]");
				} catch (UpdateException ue) {
					logger.error(
							String.format("Could not update device \"%s\"",
									deviceDto), ue);
				}
			}
			// throw the exception again
			throw e;
		} catch (GoogleC2DMAuthException e) {
			// seems we need to get an authToken and retry
			logger.warn("C2DM Server rejected our AuthToken, getting new one and retrying once");

			// force to retrieve authToken
			retrieveAuthToken();

			// Second attempt with the fresh token; any exception from it, including another auth
			// rejection, goes to the caller with no further retry. If the login reply had no Auth
			// value, the stored token is left as it was.
			sendNoRetry(registrationId, collapse, params, delayWhileIdle);
		}

	}

	/**
	 * @param registrationId
	 * @param collapse
	 * @param params
	 * @param delayWhileIdle
	 * @throws GoogleC2DMException
	 */
	private void sendNoRetry(String registrationId, String collapse,
			Map<String, String> params, boolean delayWhileIdle)
			throws GoogleC2DMException {
		// Send a sync message to this device
		StringBuilder sb;
		String requestBody = null;
		URL url = null;
		try {
			// Body example: registration id R, collapse C, delay on and content "a b" give
			// registration_id=R&delay_while_idle=1&collapse_key=C&data.command=a+b. Registration
			// id and collapse key are appended as given, without URL encoding.
			sb = new StringBuilder();

			sb.append(PARAM_REGISTRATION_ID).append("=")
					.append(registrationId);

			if (delayWhileIdle) {
				sb.append("&").append(PARAM_DELAY_WHILE_IDLE).append("=1");
			}
			sb.append("&").append(PARAM_COLLAPSE_KEY).append("=")
					.append(collapse);
			for (String key : params.keySet()) {
				String value = params.get(key);
				sb.append("&data.").append(key).append("=")
						.append(URLEncoder.encode(value, UTF8));
			}
			requestBody = sb.toString();
		} catch (IOException e1) {
			// Only URLEncoder.encode can throw here, as UnsupportedEncodingException, a subclass
			// of IOException.
			throw new GoogleC2DMException(
					"Could not create C2DM message request", e1);
		}

		HttpURLConnection conn = null;
		try {
			// The endpoint is read from configuration on every send.
			url = new URL(BoUtil.getInstance().getCoreGoogleC2DMServerUrl());
		} catch (MalformedURLException e1) {
			throw new GoogleC2DMException("Could not create C2DM endpoint URL",
					e1);
		}
		try {
			conn = (HttpURLConnection) url.openConnection(httpProxy);

			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// retrieves a new token if the customer has none yet
			conn.setRequestProperty("Authorization", new StringBuilder(
					"GoogleLogin auth=").append(getAuthToken()).toString());

			// send request
			OutputStream out = conn.getOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(out);
			writer.write(requestBody);
			// Closing the writer flushes the body, and getResponseCode then completes the request
			// and reads the status.
			writer.close();

			int responseCode = conn.getResponseCode();
			// A 401 or 403 becomes GoogleC2DMAuthException, the only type that sendC2DMessage
			// answers with a token refresh and resend.
			if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
					|| responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
				logger.warn("Unauthorized - need token");
				throw new GoogleC2DMAuthException("Unauthorized");
			}

			String updatedAuthToken = conn
					.getHeaderField(UPDATE_CLIENT_AUTH);
			// A rotated token from the server header is stored on the cached customer and
			// persisted; persistence errors are only logged, and the send goes on.
			if (updatedAuthToken != null
					&& !customer.getC2DMAuthToken().equals(updatedAuthToken)) {
				logger.info("Got updated auth token from C2DM servers");

				customer.setC2DMAuthToken(updatedAuthToken);
				try {
					customerBo.setDetailed(customer, "[system]");
				} catch (CustomerAlreadyExistsException e) {
					logger.warn(String.format("could not update customer '%s'",
							customer.getName()), e);
				} catch (PersistenceException e) {
					logger.warn(String.format("could not update customer '%s'",
							customer.getName()), e);
				} catch (UnknownException e) {
					logger.warn(String.format("could not update customer '%s'",
							customer.getName()), e);
				}
			}

			// Only the first reply line is read; it is expected in key=value form.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String responseLine = reader.readLine();
			reader.close();

			logger.debug(new StringBuilder("Got ").append(responseCode)
					.append(" response from Google C2DM endpoint.").toString());

			if (responseLine == null || responseLine.equals("")) {
				String message = "Got empty response from Google C2DM endpoint.";
				logger.warn(message);
				throw new GoogleC2DMException(message);
			}

			// The limit of 2 keeps a value containing '=' whole, so "id=0:12=x" gives ["id",
			// "0:12=x"]; a line with no '=' yields one part and is rejected.
			String[] responseParts = responseLine.split("=", 2);
			if (responseParts.length != 2) {
				String message = new StringBuilder(
						"Invalid response from Google ").append(responseCode)
						.append(" ").append(responseLine).toString();
				logger.info(message);
				throw new GoogleC2DMException(message);
			}
			if (responseParts[0].equals(PARAM_ID)) {
				String id = responseParts[1];
				logger.info(String
						.format("Successfully sent data message to device id='%s'; registrationId='%s'",
								id, registrationId));
			} else if (responseParts[0].equals(PARAM_ERROR)) {
				String err = responseParts[1];
				String message = new StringBuilder(
						"Got error response from Google C2DM endpoint: ")
						.append(err).toString();
				logger.warn(message);
				GoogleC2DMSendException ex = new GoogleC2DMSendException(
						message);
				// The raw error code is kept on the exception so sendC2DMessage can compare it
				// with the C2DMError constants.
				ex.setError(err);
				throw ex;
			} else {
				// unparsable response
				String message = new StringBuilder(
						"Invalid response from google ").append(responseLine)
						.append(" ").append(responseCode).toString();
				logger.warn(message);
				throw new GoogleC2DMException(new StringBuilder(
						"Invalid response from google ").append(responseLine)
						.append(" ").append(responseCode).toString());
			}

		} catch (IOException e) {
			// Network and stream failures, including an error status whose body cannot be read,
			// become a plain GoogleC2DMException rather than the send or auth subtype.
			throw new GoogleC2DMException("Could not send C2DM message", e);
		} finally {
			if (conn != null) {
				// Runs on every path, including the auth and send exceptions thrown above.
				conn.disconnect();
			}
		}

	}

	/**
	 * @return
	 * @throws GoogleC2DMException
	 */
	private String getAuthToken() throws GoogleC2DMException {
		// A non-empty stored token is used as is; otherwise a ClientLogin runs first, so the first
		// send for a customer without a token triggers a login.
		String authToken = customer.getC2DMAuthToken();
		if (authToken != null && authToken.length() > 0) {
			return authToken;
		} else {
			return retrieveAuthToken();
		}
	}

	/**
	 * Logs in with the account type, name and password held on the cached customer.
	 */
	private String retrieveAuthToken() throws GoogleC2DMException {
		return retrieveAuthToken(customer.getC2DMAccountType(),
				customer.getC2DMAccountName(),
				customer.getC2DMAccountPassword());
	}

	/**
	 * Retrieve a new authToken from Google and store it in the configuration
	 * 
	 * @return
	 * @throws GoogleC2DMException
	 */
	public String retrieveAuthToken(String accountType, String accountName,
			String accountPassword) throws GoogleC2DMException {

		logger.info("Retrieving AuthToken from Google");
		// begin retrieval
		if (accountType == null || accountType.length() == 0) {
			// Each credential must be non-empty; all three are checked before any connection is
			// opened.
			throw new GoogleC2DMException(
					"C2DM configuration incomplete, accountType is not set");
		}
		if (accountName == null || accountName.length() == 0) {
			throw new GoogleC2DMException(
					"C2DM configuration incomplete, accountName is not set");
		}
		if (accountPassword == null || accountPassword.length() == 0) {
			throw new GoogleC2DMException(
					"C2DM configuration incomplete, accountPassword is not set");
		}
		try {
			Map<String, String> props = new HashMap<String, String>();
			props.put(PARAM_ACCOUNT_TYPE, accountType);
			props.put(PARAM_EMAIL, accountName);
			props.put(PARAM_PASSWORD, accountPassword);
			props.put(PARAM_SOURCE, VALUE_SOURCE);
			props.put(PARAM_SERVICE, VALUE_SERVICE);

			URL url = new URL(
					BoUtil.getInstance().getCoreGoogleClientLoginUrl());
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection(httpProxy);

			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");

			PrintWriter pw = new PrintWriter(conn.getOutputStream());
			Set<String> keys = props.keySet();
			StringBuilder sb = new StringBuilder();
			// Each pair is printed, then the buffer is reset to "&" so the next pair gets its
			// prefix; for keys a and b this prints "a=1" and then "&b=2". Key order follows the
			// HashMap, not insertion order.
			for (String key : keys) {
				sb.append(key).append("=").append(
						URLEncoder.encode(props.get(key), UTF8));
				pw.print(sb.toString());
				sb.setLength(0); // reset buffer
				sb.append("&");
			}
			// println ends the body with a line separator after the last pair.
			pw.println();
			pw.close();

			int responseCode = conn.getResponseCode();

			BufferedReader br = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));

			String line;
			Map<String, String> responseParams = new HashMap<String, String>();
			// Every reply line goes into the map; lines without '=' are skipped, and a repeated
			// key keeps its last value.
			while ((line = br.readLine()) != null) {
				String[] tokens = line.split("=", 2);
				if (tokens.length == 2) {
					responseParams.put(tokens[0], tokens[1]);
				}
			}

			// A status other than 200 is reported together with the parsed Error value, which is
			// null if the reply had none.
			if (responseCode != 200) {
				throw new GoogleC2DMException(
						String.format(
								"Client login failed for accountName=\"%s\" with responseCode: %d and Error:%s",
								accountName, responseCode,
								responseParams.get(PARAM_ERROR)));
			}

			// ok, let's process the result (in case of exception this is
			// skipped)
			String authToken = responseParams.get(PARAM_AUTH);
			// A missing Auth value returns null and leaves the stored token untouched.
			if (authToken != null) {
				logger.info(String.format(
						"got new AuthToken from Google for customer '%s'",
						customer.getName()));

				// set retrieved auth token to configuration

				customer.setC2DMAuthToken(authToken);
				try {
					// Persists the new token with the "[system]" marker; failures are only logged,
					// so the token still lives in memory for this manager.
					customerBo.setDetailed(customer, "[system]");
				} catch (CustomerAlreadyExistsException e) {
					logger.warn(String.format("could not update customer '%s'",
							customer.getName()), e);
				} catch (PersistenceException e) {
					logger.warn(String.format("could not update customer '%s'",
							customer.getName()), e);
				} catch (UnknownException e) {
					logger.warn(String.format("could not update customer '%s'",
							customer.getName()), e);
				}

			}

			return authToken;

		} catch (MalformedURLException e) {
			throw new GoogleC2DMException(
					String.format(
							"Client login failed, because the ClientLoginURL is invalid, URL=\"%s\"",
							BoUtil.getInstance().getCoreGoogleClientLoginUrl()),
					e);
		} catch (IOException e) {
			// Any I/O failure during login is wrapped with the account name.
			throw new GoogleC2DMException(new StringBuilder(
					"Client login failed for accountName=\"").append(
					accountName).append("\"").toString(), e);
		}

	}

}
