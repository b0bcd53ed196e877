/*
 * Forwards requests that reach this servlet to a configured upstream server and sends the reply
 * back to the device, with an optional permission check in front. Each of doGet, doOptions and
 * doPost reads the configuration singleton. When verification is enabled, each derives a key from
 * the magic header or from the device id in the query and passes it to
 * getTrafficPermissionViaMagicHeader or getTrafficPermission. Those check a cache held in servlet
 * context attributes and otherwise ask DataBaseAccess; they then write an XmlAccessLog entry and
 * cache every outcome except InternalError. Allowed requests go through createExchangeConnection,
 * POST bodies are streamed upstream, and the response code, filtered headers and, only on 200, the
 * body are copied back.
 */
package com.tornebex.easproxy;

import com.tornebex.easproxy.accesslog.AccessNode;
import com.tornebex.easproxy.accesslog.XmlAccessLog;
import com.tornebex.easproxy.config.EASProxyConfiguration;
import com.tornebex.easproxy.db.DataBaseAccess;
import com.tornebex.easproxy.utils.BASE64Decoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ProxyServlet acts as the forwarder for the requests from the device. It processes all 
 * device requests via the HTTP methods POST, GET an OPTIONS. Exchange responses are send to the 
 * according device.
 */
public final class ProxyServlet extends HttpServlet {

	private static Log logger = LogFactory.getLog(ProxyServlet.class);
	
	private static final long serialVersionUID = -9077547734706731898L;

	/**
	 * Every request renames its worker thread to this value first; extractDeviceIdFromRequest
	 * later changes it to THREAD_NAME_SHORT followed by the chosen device id.
	 */
	private static final String THREAD_NAME = "EAS_PROXY";
	private static final String THREAD_NAME_SHORT = "EASP_";
	private static final String DISPLAY_NAME = "Exchange ActiveSync Proxy";
	
	/**
	 * Header names are kept in lower case; HttpServletRequest.getHeader matches names
	 * case-insensitively, so headers sent in any case are still found.
	 */
	private static final String REQUEST_HEADER_ACTIVESYNC_PROTO_VERSION = "ms-asprotocolversion";
	private static final String REQUEST_HEADER_USERAGENT = "user-agent";
	private static final String REQUEST_HEADER_AUTHORIZATION = "authorization";
	private static final String REQUEST_HEADER_APPLE_MAGIC_HEADER = "x-apple-config-magic";
	private static final String REQUEST_PARAMETER_USER = "User";
	private static final String REQUEST_PARAMETER_DEVICETYPE = "DeviceType";
	private static final String BASIC_AUTHORIZATION = "Basic";
	private static final String USERNAME_PASSWORD_SEPERATOR = ":";

	/**
	 * An upstream reply with this status is not set as a plain status but re-sent through
	 * sendError, and transferHeaders drops the encoding headers for it.
	 */
	private static final int STATUS_CODE_MS_RETRY_PROVISION_COMMAND = 449;
	private static final int STATUS_CODE_OKAY = 200;
	
	/**
	 * Chunk size for transferData; each read copies at most 2048 bytes, so a 5000-byte body takes
	 * at least three reads.
	 */
	private static final int BUFFER_SIZE = 2048;
	
	/**
	 * Plain query parameter that holds the device id when the request does not use the single
	 * base64-encoded parameter form.
	 */
	private static final String REQUEST_PARAM_DEVICEID = "DeviceId";
	/**
	 * In the decoded base64 form, the value at index 4 is the id length and the id starts at index
	 * 5; a length of 3 selects indexes 5, 6 and 7.
	 */
	private static final int BASE64_POSITION_DEVICEID_LENGTH = 4;
	private static final int BASE64_POSITION_DEVICEID = 5;
	
	/**
	 * Built once when the class loads; doGet writes it as the body when a GET carries no device id
	 * that can be extracted.
	 */
	private static final String DO_GET_TEST_MSG =
			(new StringBuilder("<html><head><title>").
					append(DISPLAY_NAME).
					append("</title></head><body>").
					append(DISPLAY_NAME).
					append(" [").
					append(Version.getFullVersion()).
					append("] running.</body></html>")).toString();
	
	/**
	 * Compared with equalsIgnoreCase in transferHeaders; the Server and MS-Server-ActiveSync
	 * values are read only for logging.
	 */
	private static final String RESPONSE_HEADER_TRANSFER_ENCODING = "Transfer-Encoding";
	private static final String RESPONSE_HEADER_CONTENT_ENCODING = "Content-Encoding";
	private static final String RESPONSE_HEADER_CONTENT_LENGTH = "Content-Length";
	private static final String RESPONSE_HEADER_SERVER = "Server";
	private static final String RESPONSE_HEADER_MS_SERVER_ACTIVE_SYNC = "MS-Server-ActiveSync";
	
	/**
	 * Lookup table for getHexString: index n gives the uppercase digit for nibble value n.
	 */
	private static final String HEXES = "0123456789ABCDEF";
	
	/**
	 * Active sync id that getTrafficPermission allows at once, with no cache, database or access
	 * log step.
	 */
	private static final String ACTIVESYNCID_VALIDATE = "validate";
	
	/**
	 * {@inheritDoc} Sets the thread name
	 */
	@Override
	public void init() throws ServletException {
		// Set before super.init so any logging during initialization runs under the proxy thread
		// name.
		Thread.currentThread().setName(THREAD_NAME);
		super.init();
		logger.info((new StringBuilder("initializing ").append(DISPLAY_NAME).append(" servlet v ").append(Version.getFullVersion())).toString());
	}
	
	/**
	 * {@inheritDoc} Handles GET requests from the device(s)
	 */
	@Override
	protected void doGet(HttpServletRequest deviceRequest, HttpServletResponse deviceResponse) throws ServletException, IOException {
		
		// Reset on every request because container threads are reused and may still carry a
		// device-specific name from an earlier request.
		Thread.currentThread().setName(THREAD_NAME);
		
		logger.debug("doGet()");
		
		// Without a configuration instance none of the configured status codes can be read, so a
		// bare 500 is returned.
		if(EASProxyConfiguration.getInstance() == null) {
			deviceResponse.setStatus(500);
			return;
		}
		// With verification off, every GET is forwarded with no lookup and no access log entry.
		if(EASProxyConfiguration.getInstance().isVerificationEnabled()) {
			TrafficPermission permission = null;
			String magicHeader = deviceRequest.getHeader(REQUEST_HEADER_APPLE_MAGIC_HEADER);
			// A non-empty magic header takes precedence, and the device id in the query is then
			// not examined at all.
			if(magicHeader != null && !magicHeader.isEmpty()) {
				
				permission = getTrafficPermissionViaMagicHeader(magicHeader, deviceRequest);
				
			} else {
				String deviceId = null;
				try {
					deviceId = extractDeviceIdFromRequest(deviceRequest);
				} catch (DeviceIdNotFoundException e1) {
					deviceResponse.getWriter().write(DO_GET_TEST_MSG);
					deviceResponse.setStatus(EASProxyConfiguration.getInstance().getResponseCodeInternalError());
					return;
				}
				
				permission = getTrafficPermission(deviceId, deviceRequest);
			}
			

			// Any result other than TrafficAllowed stops here: InternalError maps to the
			// configured internal-error code, and every other result maps to the access-denied
			// code.
			if(!permission.equals(TrafficPermission.TrafficAllowed)) {
				if(permission.equals(TrafficPermission.InternalError)) {
					deviceResponse.setStatus(EASProxyConfiguration.getInstance().getResponseCodeInternalError());
				} else {
					deviceResponse.setStatus(EASProxyConfiguration.getInstance().getResponseCodeAccessDenied());
				}
				return;
			}
		}
		

		//connect to exchange and transfer the request to exchange
		HttpURLConnection exchangeConnection = null;
		try {
			exchangeConnection = createExchangeConnection(deviceRequest);
			// A GET sends no body, so output is disabled.
			exchangeConnection.setDoOutput(false);
			exchangeConnection.setDoInput(true);
			exchangeConnection.setUseCaches(false);
		
			logger.debug("try to open connection to exchange");
			// A connection failure is reported to the device as the configured internal-error
			// status; this includes an SSL setup failure that createExchangeConnection wraps as
			// IOException.
			exchangeConnection.connect();
			logger.debug("connection to exchange established");

		} catch (IOException e) {
			logger.error((new StringBuilder("could not connect to '").append(EASProxyConfiguration.getInstance().getExchangeUrl()).append("'")).toString(), e);
			deviceResponse.setStatus(EASProxyConfiguration.getInstance().getResponseCodeInternalError());
			return;
		}
		
		//get responsecode from exchange call, set headers in devicereponse and divide statuscases
		int responseCode = receiveResponseCodeFromExchange(exchangeConnection, deviceResponse);
		transferHeaders(exchangeConnection, deviceResponse, responseCode);
		// 449 goes through sendError and every other code is set directly. Only 200 has the
		// upstream body copied, so other replies reach the device with headers and status only.
		if(responseCode == ProxyServlet.STATUS_CODE_MS_RETRY_PROVISION_COMMAND) {
			handleRetryAfterSendingProvisionCommandStatus(deviceResponse);
		} else {
			deviceResponse.setStatus(responseCode);
			if(responseCode == ProxyServlet.STATUS_CODE_OKAY) {
				handleStatusCodeOkay(exchangeConnection, deviceResponse);
			}
		}
	}
	
	
	/**
	 * {@inheritDoc} Handles OPTIONS requests from the device(s)
	 */
	@Override
	protected void doOptions(HttpServletRequest deviceRequest, HttpServletResponse deviceResponse) throws ServletException, IOException {
		// OPTIONS follows the same flow as GET; the only difference is how a missing device id is
		// treated, further below.
		Thread.currentThread().setName(THREAD_NAME);
		
		logger.debug("doOptions()");
		
		if(EASProxyConfiguration.getInstance() == null) {
			deviceResponse.setStatus(500);
			return;
		}if(EASProxyConfiguration.getInstance().isVerificationEnabled()) {
			
			TrafficPermission permission = null;
			String magicHeader = deviceRequest.getHeader(REQUEST_HEADER_APPLE_MAGIC_HEADER);
			
			if(magicHeader != null && !magicHeader.isEmpty()) {
				permission = getTrafficPermissionViaMagicHeader(magicHeader, deviceRequest);
					
			} else {
				String deviceId = null;
				try {
					deviceId = extractDeviceIdFromRequest(deviceRequest);
					if(deviceId != null) {
						permission = getTrafficPermission(deviceId, deviceRequest);
	
						// Device-id denials return here. The check after the if/else then handles
						// results from the magic-header path and requests let through without an
						// id.
						if(!permission.equals(TrafficPermission.TrafficAllowed)) {
							if(permission.equals(TrafficPermission.InternalError)) {
								deviceResponse.setStatus(EASProxyConfiguration.getInstance().getResponseCodeInternalError());
							} else {
								deviceResponse.setStatus(EASProxyConfiguration.getInstance().getResponseCodeAccessDenied());
							}
							return;
						}
					}
				} catch (DeviceIdNotFoundException e) {
					// Unlike GET and POST, an OPTIONS request without a device id is allowed and
					// forwarded upstream with no lookup and no access log entry.
					permission =  TrafficPermission.TrafficAllowed;
				}
			}

			if(!permission.equals(TrafficPermission.TrafficAllowed)) {
				if(permission.equals(TrafficPermission.InternalError)) {
					deviceResponse.setStatus(EASProxyConfiguration.getInstance().getResponseCodeInternalError());
				} else {
					deviceResponse.setStatus(EASProxyConfiguration.getInstance().getResponseCodeAccessDenied());
				}
				return;
			}
		}

		//connect to exchange and transfer the request to exchange
		HttpURLConnection exchangeConnection = null;
		try {
			exchangeConnection = createExchangeConnection(deviceRequest);
			exchangeConnection.setDoOutput(false);
			exchangeConnection.setDoInput(true);
			exchangeConnection.setUseCaches(false);
		
			logger.debug("try to open connection to exchange");
			exchangeConnection.connect();
			logger.debug("connection to exchange established");

		} catch (IOException e) {
			logger.error((new StringBuilder("could not connect to '").append(EASProxyConfiguration.getInstance().getExchangeUrl()).append("'")).toString(), e);
			deviceResponse.setStatus(EASProxyConfiguration.getInstance().getResponseCodeInternalError());
			return;
		}
		
		//get responsecode from exchange call, set headers in devicereponse and divide statuscases
		int responseCode = receiveResponseCodeFromExchange(exchangeConnection, deviceResponse);
		transferHeaders(exchangeConnection, deviceResponse, responseCode);
		if(responseCode == ProxyServlet.STATUS_CODE_MS_RETRY_PROVISION_COMMAND) {
			handleRetryAfterSendingProvisionCommandStatus(deviceResponse);
		} else {
			deviceResponse.setStatus(responseCode);
			if(responseCode == ProxyServlet.STATUS_CODE_OKAY) {
				handleStatusCodeOkay(exchangeConnection, deviceResponse);
			}
		}
	}
	
	/**
	 * {@inheritDoc} Handles POST requests from the device(s)
	 */
	@Override
	protected void doPost(HttpServletRequest deviceRequest, HttpServletResponse deviceResponse) throws ServletException, IOException {

		Thread.currentThread().setName(THREAD_NAME);
		
		logger.debug("doPost()");
		
		if(EASProxyConfiguration.getInstance() == null) {
			deviceResponse.setStatus(500);
			return;
		}
		if(EASProxyConfiguration.getInstance().isVerificationEnabled()) {
			
			//validate the connection
			TrafficPermission permission = null;
			String magicHeader = deviceRequest.getHeader(REQUEST_HEADER_APPLE_MAGIC_HEADER);
			
			if(magicHeader != null && !magicHeader.isEmpty()) {
				permission = getTrafficPermissionViaMagicHeader(magicHeader, deviceRequest);	
			} else {
				String deviceId = null;
				try {
					deviceId = extractDeviceIdFromRequest(deviceRequest);
				} catch (DeviceIdNotFoundException e) {
					// A POST without a device id gets only the internal-error status, with no
					// body.
					deviceResponse.setStatus(EASProxyConfiguration.getInstance().getResponseCodeInternalError());
					return;
				}
				
				permission = getTrafficPermission(deviceId, deviceRequest);
			}
			

			if(!permission.equals(TrafficPermission.TrafficAllowed)) {
				if(permission.equals(TrafficPermission.InternalError)) {
					deviceResponse.setStatus(EASProxyConfiguration.getInstance().getResponseCodeInternalError());
				} else {
					deviceResponse.setStatus(EASProxyConfiguration.getInstance().getResponseCodeAccessDenied());
				}
				return;
			}
		}

		//connect to exchange and transfer the request to exchange
		HttpURLConnection exchangeConnection = null;
		try {
			exchangeConnection = createExchangeConnection(deviceRequest);
			// Output must be enabled so the device body can be streamed upstream.
			exchangeConnection.setDoOutput(true);
			exchangeConnection.setDoInput(true);
			exchangeConnection.setUseCaches(true);
			// Request properties have to be set before connect, because HttpURLConnection rejects
			// changes once it is connected.
			exchangeConnection.setRequestProperty("accept", "*/*");
		
			logger.debug("try to open connection to exchange");
			exchangeConnection.connect();
			logger.debug("connection to exchange established");

		} catch (IOException e) {
			logger.error((new StringBuilder("could not connect to '").append(EASProxyConfiguration.getInstance().getExchangeUrl()).append("'")).toString(), e);
			deviceResponse.setStatus(EASProxyConfiguration.getInstance().getResponseCodeInternalError());
			return;
		}
		
		// The body must be fully written and the output stream closed before any response accessor
		// is called, because HttpURLConnection does not allow writing the request after it starts
		// reading the response.
		InputStream deviceRequestInputStream = deviceRequest.getInputStream();
		OutputStream exchangeConnectionOutputStream = exchangeConnection.getOutputStream();
		transferData(deviceRequestInputStream, exchangeConnectionOutputStream);
		exchangeConnectionOutputStream.close();
		deviceRequestInputStream.close();
		
		//get responsecode from exchange call, set headers in devicereponse and divide statuscases
		int responseCode = receiveResponseCodeFromExchange(exchangeConnection, deviceResponse);
		transferHeaders(exchangeConnection, deviceResponse, responseCode);
		if(responseCode == ProxyServlet.STATUS_CODE_MS_RETRY_PROVISION_COMMAND) {
			handleRetryAfterSendingProvisionCommandStatus(deviceResponse);
		} else {
			deviceResponse.setStatus(responseCode);
			if(responseCode == ProxyServlet.STATUS_CODE_OKAY) {
				handleStatusCodeOkay(exchangeConnection, deviceResponse);
			}
		}

	}
	
	
	private void logRequestData(HttpServletRequest request) {
				
		logger.debug("---------------------------------------------------");
		
		Enumeration<String> headerNames = request.getHeaderNames();
		while(headerNames.hasMoreElements()) {
			String header = headerNames.nextElement();
			logger.debug((new StringBuilder("header: \"").append(header).append("\" with value \"").append(request.getHeader(header)).append("\"").toString()));
		}
		
		Enumeration<String> paramNames = request.getParameterNames();
		while(paramNames.hasMoreElements()) {
			String param = paramNames.nextElement();
			String[] values = request.getParameterValues(param);
			for(int i = 0; i < values.length; i++) {
				logger.debug((new StringBuilder("param: \"").append(param).append("\" with value \"").append(values[i]).append("\"").toString()));
			}
		}
		
		logger.debug("---------------------------------------------------");
	}
	
	/**
	 * Tries to obtain the device id from the request.
	 * 
	 * @param request
	 * @return the deviceId, if it could be retrieved
	 * @throws DeviceIdNotFoundException - if the deviceId could not be found in the request
	 */
	private String extractDeviceIdFromRequest(HttpServletRequest request) throws DeviceIdNotFoundException {
		logger.debug("extractDeviceIdFromRequest()");
		// The plain string form decides whether an id exists at all; the hex form is tried only
		// when that string is non-empty. With a single base64 parameter both forms decode the same
		// bytes, so the hex form replaces the string. With several parameters the hex form is
		// null, and the DeviceId parameter value is kept.
		String deviceId = extractDeviceIdAsString(request);
		
		if(deviceId != null && deviceId.length() >= 1) {
			
			String hexDeviceId = extractDeviceIdAsHex(request);
			if(hexDeviceId != null && hexDeviceId.length() > 0) {
				deviceId = hexDeviceId;
			}

			logger.debug("extractDeviceIdFromRequest() returns " + deviceId);
			// The thread gets a name such as EASP_0A1B for hex id 0A1B; the next doGet, doOptions
			// or doPost on this thread resets it.
			Thread.currentThread().setName((new StringBuilder(THREAD_NAME_SHORT)).append(deviceId).toString());
			return deviceId;
		} else {
			// Callers react differently: doGet and doPost answer with the internal-error status,
			// while doOptions lets the request through.
			throw new DeviceIdNotFoundException("could not find device id in request");
		}
	}
	
	
	/**
	 * Handles the response code '200', means the command was successful
	 * @param exchangeConnection
	 * @param deviceResponse
	 */
	private void handleStatusCodeOkay(HttpURLConnection exchangeConnection, HttpServletResponse deviceResponse) throws IOException {
		logger.debug("handleStatusCodeOkay()");
		// The body is copied only after the status and headers are set, because writing to the
		// output stream can commit the response. An IOException from transferData propagates out
		// of the calling doX method before the streams are closed.
		InputStream exchangeConnectionInputStream = exchangeConnection.getInputStream();
		OutputStream deviceResponseOutputStream = deviceResponse.getOutputStream();
		
		transferData(exchangeConnectionInputStream, deviceResponseOutputStream);
		
		deviceResponseOutputStream.close();
		exchangeConnectionInputStream.close();
	}
	
	/**
	 * Handles the response code '449' by sending it as error to the device
	 * @param deviceResponse - The response object for the device
	 */
	private void handleRetryAfterSendingProvisionCommandStatus(HttpServletResponse deviceResponse) throws IOException {
		logger.debug("handleRetryAfterSendingProvisioningCommandStatus()");
		// sendError lets the container write its own error body, which is why transferHeaders
		// drops Transfer-Encoding and Content-Encoding for this code.
		deviceResponse.sendError(STATUS_CODE_MS_RETRY_PROVISION_COMMAND);
	}
	
	/**
	 * Follows the same steps as getTrafficPermission but keys the cache, database lookup and
	 * access log by the magic header value. It has no validate shortcut and no resolver fallback,
	 * and it uses the username only for logging and the access log entry.
	 */
	private TrafficPermission getTrafficPermissionViaMagicHeader(String magicHeader, HttpServletRequest request) {
		logger.debug("getTrafficPermissionViaMagicHeader()");
		TrafficPermission ret = null;
		
		String username = extractUserNameFromRequest(request);
		String deviceType = request.getParameter(REQUEST_PARAMETER_DEVICETYPE);
		String protoVersion = request.getHeader(REQUEST_HEADER_ACTIVESYNC_PROTO_VERSION);
		String userAgent = request.getHeader(REQUEST_HEADER_USERAGENT);
		
		logger.info((new StringBuilder("verify user '")).append(username).
				append("' with magic header '").append(magicHeader).
				append("', deviceType is '").append(deviceType).
				append("', user-agent is '").append(userAgent).
				append("', protocol version is '").append(protoVersion).
				append("', request method is '").append(request.getMethod()).
				append("'").toString());
		
		
		// Cached results are keyed by the raw header value; an absent or expired entry falls
		// through to the database.
		DeviceIdCachingObject cachingObject = getCachedPermissionForDeviceId(magicHeader);
		if(cachingObject != null && !cachingObject.isExpired()) {
			logger.info((new StringBuilder("found cached permission for magic header '").append(magicHeader).append("', traffic is ").
					append(cachingObject.isAllowed() ? "allowed" : "forbidden").append(", expiration ").
					append(new Date(cachingObject.getExpirationDate()))).toString());
			
			if(cachingObject.isAllowed()) {
				ret = TrafficPermission.TrafficAllowed;
			} else {
				ret = TrafficPermission.TrafficDenied;
			}
		} else {
			
			// Cache hits write no access log entry; only fresh lookups are recorded below.
			ret = getPermissionForMagicHeaderFromDB(magicHeader);
			
			//write access log
			if(ret.equals(TrafficPermission.TrafficAllowed)) {
				writeAccessLog(magicHeader, username, ret.name(), null, null);
			} else if(ret.equals(TrafficPermission.UnknownActiveSyncId)) {
				writeAccessLog(magicHeader, username, ret.name(), "unknown active sync id", null);
			} else if(ret.equals(TrafficPermission.TrafficDenied)) {
				writeAccessLog(magicHeader, username, ret.name(), "eas traffic is forbiden", null);
			} else {
				writeAccessLog(magicHeader, username, ret.name(), null, "failed to verify active sync id");
			}
			
			//cache the permission result
			if(!ret.equals(TrafficPermission.InternalError)) {
				cachePermissionLookup(magicHeader, ret);
			}
			
		}
		
		logger.debug((new StringBuilder("magic header '")).append(magicHeader).
				append("' has permission ").
				append(ret).toString());
		
		return ret;
	}
	
	
	/**
	 * Verify if the traffic from the given active sync id is allowed.
	 * First check if the id is in the caching object and whether it expired. 
	 * If the id is not found or the caching object is expired, then lookup 
	 * the database. If the id is unknown to the database and the resolver is 
	 * enabled, then try to resolve it to a device via the username and lookup again.
	 * 
	 * @param activeSyncId
	 * @param request
	 * @return the traffic permission for the active sync id
	 */
	private TrafficPermission getTrafficPermission(String activeSyncId, HttpServletRequest request) {
		logger.debug("getTrafficPermission()");
		TrafficPermission ret = null;

		// Checked before any logging or lookup, so the literal id validate is always allowed,
		// never cached and never written to the access log.
		if(ProxyServlet.ACTIVESYNCID_VALIDATE.equals(activeSyncId)) {
			logger.info((new StringBuilder("returning traffic allowed for active sync id '").append(activeSyncId).append("'")).toString());
			return TrafficPermission.TrafficAllowed;
		}

		
		// The username is collected first because the resolver below needs it and the access log
		// records it.
		String username = extractUserNameFromRequest(request);
		String deviceType = request.getParameter(REQUEST_PARAMETER_DEVICETYPE);
		String protoVersion = request.getHeader(REQUEST_HEADER_ACTIVESYNC_PROTO_VERSION);
		String userAgent = request.getHeader(REQUEST_HEADER_USERAGENT);
		
		logger.info((new StringBuilder("verify user '")).append(username).
				append("' with active sync id '").append(activeSyncId).
				append("', deviceType is '").append(deviceType).
				append("', user-agent is '").append(userAgent).
				append("', protocol version is '").append(protoVersion).
				append("', request method is '").append(request.getMethod()).
				append("'").toString());

		
		DeviceIdCachingObject cachingObject = getCachedPermissionForDeviceId(activeSyncId);
		// A cache entry stores only whether traffic was allowed. A cached UnknownActiveSyncId
		// therefore comes back as TrafficDenied, and both map to the access-denied status.
		if(cachingObject != null && !cachingObject.isExpired()) {
			logger.info((new StringBuilder("found cached permission for active sync id '").append(activeSyncId).append("', traffic is ").
					append(cachingObject.isAllowed() ? "allowed" : "forbidden").append(", expiration ").
					append(new Date(cachingObject.getExpirationDate()))).toString());
			
			if(cachingObject.isAllowed()) {
				ret = TrafficPermission.TrafficAllowed;
			} else {
				ret = TrafficPermission.TrafficDenied;
			}
		} else {
			
			ret = getPermissionForDeviceIdFromDB(activeSyncId);
			
			// The resolver runs only when the database does not know the id, resolution is
			// enabled, its property is non-blank and a username was found. If resolution succeeds,
			// the database is queried once more and that second result is final.
			if(ret.equals(TrafficPermission.UnknownActiveSyncId) && 
					EASProxyConfiguration.getInstance().isActiveSyncIdResolverEnabled()) {
				
				if(EASProxyConfiguration.getInstance().getActiveSyncIdResolverProperty().trim().length() == 0) {
					logger.error("active sync id resolver property is not set");
				} else {
					logger.info("active sync id is unknown, try to resolve username to a device");
					if(username == null || username.length() == 0) {
						logger.error("could not retrieve username from request");
					} else {
						ActiveSyncIdResolver resovler = new ActiveSyncIdResolver(activeSyncId, username);
						if(resovler.resolveActiveSyncId()) {
							logger.info("resolve active sync id to a device, lookup permission again");
							ret = getPermissionForDeviceIdFromDB(activeSyncId);
						} else {
							logger.warn((new StringBuilder("could not resolve active sync id '")).
									append(activeSyncId).
									append("' to a device").toString());
						}
					}
				}
			}
			
			//write access log
			if(ret.equals(TrafficPermission.TrafficAllowed)) {
				writeAccessLog(activeSyncId, username, ret.name(), null, null);
			} else if(ret.equals(TrafficPermission.UnknownActiveSyncId)) {
				writeAccessLog(activeSyncId, username, ret.name(), "unknown active sync id", null);
			} else if(ret.equals(TrafficPermission.TrafficDenied)) {
				writeAccessLog(activeSyncId, username, ret.name(), "eas traffic is forbiden", null);
			} else {
				writeAccessLog(activeSyncId, username, ret.name(), null, "failed to verify active sync id");
			}
			
			//cache the permission result
			if(!ret.equals(TrafficPermission.InternalError)) {
				cachePermissionLookup(activeSyncId, ret);
			}
			
		} 
		logger.debug((new StringBuilder("active sync id '")).append(activeSyncId).
				append("' has permission ").
				append(ret).toString());
		
		return ret;
		
	}
	
	
	/**
	 * Gets a cached DeviceIdCachingObject for the given deviceId.
	 * 
	 * @param deviceId
	 * @return the DeviceIdCachingObject, otherwise null
	 */
	private DeviceIdCachingObject getCachedPermissionForDeviceId(String deviceId) {
		logger.debug("getCachingObject()");
		
		DeviceIdCachingObject cachingObject = null;
		
		// Servlet context attributes are shared by all requests of the web application, so an
		// entry stored by one request is seen by later ones until it is overwritten; an attribute
		// of another type counts as absent.
		Object o = getServletContext().getAttribute(deviceId);
		if(o instanceof DeviceIdCachingObject) {
			cachingObject = (DeviceIdCachingObject) o;
		}
		
		return cachingObject;
	}
	
	/**
	 * Gets the permission for the deviceId.
	 * 
	 * @param deviceId
	 * @return
	 * 		<li>TrafficPermission.TrafficAllowed</li>
	 * 		<li>TrafficPermission.TrafficDenied</li>
	 * 		<li>TrafficPermission.UnknownActiveSyncId</li>
	 * 		<li>TrafficPermission.InternalError</li>
	 * 		
	 */
	private TrafficPermission getPermissionForDeviceIdFromDB(String deviceId) {
		logger.debug("getPermissionForDeviceIdFromDB()");
		
		DataBaseAccess dbAccess = DataBaseAccess.getInstance();
		// Returns the DataBaseAccess singleton's answer unchanged; the callers decide logging and
		// caching from it.
		return dbAccess.lookUpPermissionForActiveSyncId(deviceId);
	}
	
	/**
	 * Gets the permission for the magicHeader.
	 * 
	 * @param magicHeader
	 * @return
	 * 		<li>TrafficPermission.TrafficAllowed</li>
	 * 		<li>TrafficPermission.TrafficDenied</li>
	 * 		<li>TrafficPermission.UnknownActiveSyncId</li>
	 * 		<li>TrafficPermission.InternalError</li>
	 * 		
	 */
	private TrafficPermission getPermissionForMagicHeaderFromDB(String magicHeader) {
		logger.debug("getPermissionForMagicHeaderFromDB()");
		
		DataBaseAccess dbAccess = DataBaseAccess.getInstance();
		// Same delegation as the device-id lookup, but through the magic-header query of the
		// DataBaseAccess singleton.
		return dbAccess.lookUpPermissionForMagicHeader(magicHeader);
	}
	
	/**
	 * Caches the permission result for the deviceId.
	 * 
	 * @param deviceId
	 * @param permission
	 */
	private void cachePermissionLookup(String deviceId, TrafficPermission permission) {
		logger.debug("cachePermissionLookup()");
		
		// Allowed and non-allowed results use separate timeouts, configured in seconds and
		// converted to milliseconds. With a 300-second allowed timeout, a result cached at time t
		// expires at t + 300000 ms; the 1000L keeps the multiplication in long arithmetic.
		long expirationDate = System.currentTimeMillis();
		// Any result other than TrafficAllowed, including UnknownActiveSyncId, is stored as not
		// allowed.
		boolean allowed = permission.equals(TrafficPermission.TrafficAllowed);
		
		if(allowed) {
			expirationDate += (EASProxyConfiguration.getInstance().getPermissionAllowedCacheTimeout()) * 1000L;
		} else {
			expirationDate += (EASProxyConfiguration.getInstance().getPermissionDeniedCacheTimeout()) * 1000L;
		}
		
		DeviceIdCachingObject cachingObject = new DeviceIdCachingObject(deviceId, allowed, expirationDate);
		logger.info((new StringBuilder("cache permission for device id '").append(deviceId).append("', traffic is ").
				append(allowed ? "allowed" : "forbidden").append(", expiration ").append(new Date(expirationDate))).toString());
		// Replaces any earlier entry under the same key, so a refreshed lookup overwrites its
		// expired entry.
		getServletContext().setAttribute(deviceId, cachingObject);
	}
	
	/**
	 * Writes an entry into the access log.
	 * 
	 * @param deviceId
	 * @param user
	 * @param permission
	 * @param deniedMessage
	 * @param errorMessage
	 */
	private void writeAccessLog(String deviceId, String user, String permission, String deniedMessage, String errorMessage) {
		logger.debug("writeAccessLog()");

		// The entry carries the current time as Date.toString text and is passed whole to the
		// shared XmlAccessLog instance.
		AccessNode node = new AccessNode(deviceId, user, (new Date()).toString(), permission, deniedMessage, errorMessage);
		XmlAccessLog accessLog = XmlAccessLog.getInstance();
		
		accessLog.updateNode(node);
	}
	
	
	/**
	 * Extracts the device id from the request as a simple string.
	 */
	private String extractDeviceIdAsString(HttpServletRequest request) {
		logger.debug("extractDeviceIdAsString()");
		String deviceId = null;
		// With any parameter count other than one, including zero, the id comes from the DeviceId
		// parameter and may be null. With exactly one parameter, the query is treated as a single
		// base64 token that the container parsed as a parameter name.
		if(request.getParameterMap().size() != 1) {
			deviceId = request.getParameter(REQUEST_PARAM_DEVICEID);
		} else {
			Enumeration<String> params = request.getParameterNames();
			String param = null;
			param = params.nextElement();
			
			if(param != null) {
				// Form decoding turns a literal plus into a space, so spaces are turned back into
				// plus signs. Padding then appends = until the length is a multiple of four, so a
				// 22-character token becomes 24.
				param = param.replaceAll(Matcher.quoteReplacement(" "), Matcher.quoteReplacement("+"));
				while(param.length() % 4 != 0) {
					param += '=';
				}
				try {
					BASE64Decoder decoder = new BASE64Decoder();
					// The decoded bytes become a String in the platform default charset, and the
					// char at index 4 is read as the length. A token too short for that index or
					// that length throws, the throw is caught and logged, and null is returned.
					String decoded = new String(decoder.decodeBuffer(param));
					final int deviceIdLength = decoded.charAt(BASE64_POSITION_DEVICEID_LENGTH);
					deviceId = decoded.substring(BASE64_POSITION_DEVICEID, BASE64_POSITION_DEVICEID + deviceIdLength);	
				} catch (Throwable t) {
					logger.error("could not get device id from base64 encoded request", t);
				}
			}
		}
		
		logger.debug((new StringBuilder("extractDeviceIdAsString returns '")).append(deviceId).append("'").toString());
		return deviceId;
	}
	
	/**
	 * Extracts the device id from the request as hexadecimal.
	 */
	private String extractDeviceIdAsHex(HttpServletRequest request) {
		logger.debug("extractDeviceIdAsHex()");
		String deviceId = null;
		// Only the single-parameter encoded form yields a hex id; in every other case null is
		// returned, and the caller keeps the string id.
		if(request.getParameterMap().size() == 1) {
			Enumeration<String> params = request.getParameterNames();
			String param = null;
			param = params.nextElement();
			
			if(param != null) {
				param = param.replaceAll(Matcher.quoteReplacement(" "), Matcher.quoteReplacement("+"));
				while(param.length() % 4 != 0) {
					param += '=';
				}
				try {
					BASE64Decoder decoder = new BASE64Decoder();
					byte[] decoded = decoder.decodeBuffer(param);
					// The length byte is signed, so values above 127 read as negative. That, or a
					// copy past the end of the decoded array, throws and is caught, and null is
					// returned.
					final int deviceIdLength = decoded[BASE64_POSITION_DEVICEID_LENGTH];
					byte[] tmpId = new byte[deviceIdLength];
					System.arraycopy(decoded, BASE64_POSITION_DEVICEID, tmpId, 0, deviceIdLength);
					// The raw id bytes are rendered as two uppercase digits each, so bytes 0x01
					// and 0xAB become 01AB.
					deviceId = getHexString(tmpId);
				} catch (Throwable t) {
					logger.error("could not get hexadecimal deviceid from base64 encoded request", t);
				}
			}
		}
		
		logger.debug((new StringBuilder("extractDeviceIdAsHex returns '")).append(deviceId).append("'").toString());
		return deviceId;

	}
	
	
	/**
	 * This method tries to extract the username from the request. If the username couldn't be extracted from
	 * the request parameter it tries it again from the request header.
	 * @param request
	 * @return the username without domain, or null
	 */
	private String extractUserNameFromRequest(HttpServletRequest request) {
		logger.debug("extractUserNameFromRequest()");
		logger.debug("try to retrieve username from User parameter");
		// A non-blank User query parameter wins; only otherwise is a Basic authorization header
		// decoded.
		String username = request.getParameter(REQUEST_PARAMETER_USER);
		if(username == null || username.trim().length() == 0) {
			logger.debug("try to retrieve username from authorization header");
			String encoded = request.getHeader(REQUEST_HEADER_AUTHORIZATION);
			if(encoded != null && encoded.contains(BASIC_AUTHORIZATION)) {
				
				try {
					// contains accepts Basic anywhere in the header, and replaceFirst removes its
					// first occurrence before the remainder is base64-decoded.
					encoded = encoded.replaceFirst(BASIC_AUTHORIZATION, "").trim();
					BASE64Decoder decoder = new BASE64Decoder();
					String decoded = new String(decoder.decodeBuffer(encoded));
					if(!decoded.contains(USERNAME_PASSWORD_SEPERATOR)) {
						throw new IllegalArgumentException("authorization header does not contain username and password seperator");
					}
					
					String[] splited = decoded.split(USERNAME_PASSWORD_SEPERATOR);
					if(splited == null || splited.length < 1) {
						throw new Exception("failed to seperate username and password");
					}
					
					// Only the part before the first colon is kept, so user:pa:ss gives user and
					// :pass gives an empty name. A failure is logged and leaves username as it was
					// before this block.
					username = splited[0];

				} catch(Throwable e) {
					logger.error("failed to extract username from authorization header", e);					
				}
			} else {
				logger.error("could not retrieve username from authorization header");
			}
			
		}
		
		if(username != null && username.contains("\\")) {
			logger.debug("remove domain from username");
			
			String[] splited = username.split("\\\\");
			if(splited != null && splited.length == 2) {
				username = splited[1];
			} else {
				logger.error("failed to remove domain from username");
				username = null;
			}
		}
		
		return username;
	}
	
	/**
	 * Creates a HttpURLConnection to the configured exchange server with the same settings from 
	 * the request from the device.
	 * 
	 * @param deviceRequest
	 * @return the HttpURLConnection object for the exchange connection
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	private HttpURLConnection createExchangeConnection(HttpServletRequest deviceRequest) throws MalformedURLException, IOException {
		logger.debug("createExchangeConnection()");
		String queryString = deviceRequest.getQueryString();
		URL exchangeUrl = null;
		// The device's query string is appended unchanged, so a request with ?Cmd=Sync goes to the
		// configured URL plus ?Cmd=Sync; without a query string the configured URL is used as it
		// is.
		if(queryString != null) {
			
			exchangeUrl = new URL((new StringBuilder(String.valueOf(EASProxyConfiguration.getInstance().getExchangeUrl()))).append("?").append(queryString).toString());
		} else {
			exchangeUrl = new URL(EASProxyConfiguration.getInstance().getExchangeUrl());
		}
		
		
		HttpURLConnection exchangeConnection = null;
		
		// The scheme check ignores case. Only https URLs can get the custom SSL setup below; http
		// URLs open a plain connection.
		if(exchangeUrl.toString().toLowerCase().startsWith("https://")) {
			BASE64Decoder b64dec = new BASE64Decoder();
			InputStream sslTrustStoreIn = null;
			InputStream sslKeystoreIn = null;
			try {
				exchangeConnection = (HttpsURLConnection) exchangeUrl.openConnection();
	
				//check if a truststore is configured
				if(EASProxyConfiguration.getInstance().getSslTruststore().trim().length() >= 1 && EASProxyConfiguration.getInstance().getSslKeystore().trim().length() >= 1) {
					logger.debug("using configured truststore and keystore");
	
					
					SSLContext context = null;
					TrustManagerFactory trustManagerFactory = null;
					KeyStore trustStore = null;
					KeyManagerFactory keyManagerFactory = null;
					KeyStore sslKeystore = null;
				
						// Each store is first loaded as JKS. An IOException there means the bytes
						// did not parse as JKS, so the store is reloaded as PKCS12 from a fresh
						// stream, because the first stream was already partly read. An empty
						// password loads with null, which skips the store's integrity check.
						sslTrustStoreIn = new ByteArrayInputStream(b64dec.decodeBuffer(EASProxyConfiguration.getInstance().getSslTruststore()));
						trustStore = KeyStore.getInstance("jks");			
						String truststorePassword = EASProxyConfiguration.getInstance().getSslTruststorePassword();
						try {
							if(truststorePassword != null && truststorePassword.length() > 0) {
								trustStore.load(sslTrustStoreIn, truststorePassword.toCharArray());
							} else {
								trustStore.load(sslTrustStoreIn, null);
							}
						} catch (IOException ioex) {
							// not a jks store, retry as pkcs12
							sslTrustStoreIn = new ByteArrayInputStream(b64dec.decodeBuffer(EASProxyConfiguration.getInstance().getSslTruststore()));
							trustStore = KeyStore.getInstance("pkcs12");
							if(truststorePassword != null && truststorePassword.length() > 0) {
								trustStore.load(sslTrustStoreIn, truststorePassword.toCharArray());
							} else {
								trustStore.load(sslTrustStoreIn, null);
							}
						}						
						trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
						trustManagerFactory.init(trustStore);
						
						sslKeystoreIn = new ByteArrayInputStream(b64dec.decodeBuffer(EASProxyConfiguration.getInstance().getSslKeystore()));
						sslKeystore = KeyStore.getInstance("jks");
						String keystorePassword = EASProxyConfiguration.getInstance().getSslKeystorePassword();
						try {
							if(keystorePassword != null && keystorePassword.length() > 0) {
								sslKeystore.load(sslKeystoreIn, keystorePassword.toCharArray());
							} else {
								sslKeystore.load(sslKeystoreIn, null);
							}					
						} catch (IOException ioex) {
							// not a jks store, retry as pkcs12
							sslKeystoreIn = new ByteArrayInputStream(b64dec.decodeBuffer(EASProxyConfiguration.getInstance().getSslKeystore()));
							sslKeystore = KeyStore.getInstance("pkcs12");
							if(keystorePassword != null && keystorePassword.length() > 0) {
								sslKeystore.load(sslKeystoreIn, keystorePassword.toCharArray());
							} else {
								sslKeystore.load(sslKeystoreIn, null);
							}
						}
						
						keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
						// The keystore password also unlocks the private keys that the key manager
						// uses for client authentication.
						keyManagerFactory.init(sslKeystore, keystorePassword.toCharArray());
					
						context = SSLContext.getInstance("SSL");
						// The resulting socket factory combines the client keys and the trusted
						// certificates and is applied only to this connection.
						context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
						
						((HttpsURLConnection)exchangeConnection).setSSLSocketFactory(context.getSocketFactory());

				} else {
					logger.warn("using ssl exchange connection, but no ssl truststore or ssl keystore is configured. Try to use the default keystore and truststore.");
					
				}
				
			} catch(Throwable e) {
				logger.error("could not open ssl connection", e);
				// Any failure here, such as bad base64 or a wrong password, is rethrown as
				// IOException, and the callers turn it into the internal-error status.
				throw new IOException("could not open ssl connection", e);
			} finally {
				// The in-memory streams are closed whether the setup succeeded or failed.
				if(sslTrustStoreIn != null) {
					try {
						sslTrustStoreIn.close();
					} catch (IOException e) {
						logger.warn("could not close inputstream to truststore ", e);
					}
				}
				
				if(sslKeystoreIn != null) {
					try {
						sslKeystoreIn.close();
					} catch (IOException e) {
						logger.warn("could not close inputstream to sslKeystore ", e);
					}
				}
			}
			
		} else {
			
			exchangeConnection = (HttpURLConnection) exchangeUrl.openConnection();

		}
		
		// The upstream request uses the same HTTP method as the device request.
		exchangeConnection.setRequestMethod(deviceRequest.getMethod());
		if(deviceRequest.getContentType() != null && deviceRequest.getContentType().length() > 0) {
			exchangeConnection.setRequestProperty("content-type", deviceRequest.getContentType());
		} else {
			// When the device sent no content type, a single-space value is set.
			exchangeConnection.setRequestProperty("content-type", " ");
		}
		
		// getContentLength returns -1 when the length is unknown, so Content-Length is set only
		// when the device declared one.
		if(deviceRequest.getContentLength() >= 0) {
			exchangeConnection.setRequestProperty("Content-Length", String.valueOf(deviceRequest.getContentLength()));
		}
		
		Enumeration<String> deviceRequestHeaders = deviceRequest.getHeaderNames();
		
		while(deviceRequestHeaders.hasMoreElements()) {
			String header = deviceRequestHeaders.nextElement();
			// Every device header is appended with addRequestProperty, after the values set above.
			exchangeConnection.addRequestProperty(header, deviceRequest.getHeader(header));
		}
		
		// The timeout is configured in seconds, so 30 becomes 30000 ms; only the connect timeout
		// is set here.
		exchangeConnection.setConnectTimeout(EASProxyConfiguration.getInstance().getExchangeConnectTimeout()*1000);

		return exchangeConnection;
	}
	

	
	/**
	 * Read and write buffer
	 * 
	 * @param in
	 *            inputstream to read from
	 * @param out
	 *            outputstream to write to
	 */
	private void transferData(InputStream in, OutputStream out) throws IOException {
		logger.debug("transferData()");
		try {
			byte[] buf = new byte[BUFFER_SIZE];
			int read = 0;
			// read returns -1 at end of stream, so a zero-byte read just loops again. The output
			// is flushed once at the end. Neither stream is closed here; the callers close them.
			while ((read = in.read(buf)) >= 0) {
				out.write(buf, 0, read);
			}
			out.flush();
		} catch (IOException ioex) {
			logger.error("could not transfer data", ioex);
			throw ioex;
		}

	}
	
	/**
	 * Transferes all headers from the exchange HttpURLConnetion to the deivce HttpServletResponse.
	 * Delets the headers 'Transfer-Encoding' and 'Content-Encoding' if the responseCode is 449. Logs 
	 * all headers.
	 * 
	 * @param exchangeConnection The active HttpURLConnection to the exchange server
	 * @param deviceResponse The current HttpServletResponse of the servlet to the device
	 * @param statusCode The statuscode from the response from the exchange server
	 * 
	 */
	private void transferHeaders(HttpURLConnection exchangeConnection, HttpServletResponse deviceResponse, int statusCode) {
		logger.debug("transferHeaders()");
		
		
		String server = exchangeConnection.getHeaderField(ProxyServlet.RESPONSE_HEADER_SERVER);
		String msServerActiveSync = exchangeConnection.getHeaderField(ProxyServlet.RESPONSE_HEADER_MS_SERVER_ACTIVE_SYNC);
		
		logger.info((new StringBuilder("received from exchange header '")).
				append(ProxyServlet.RESPONSE_HEADER_SERVER).
				append("' = '").append(server).
				append("' and header '").
				append(ProxyServlet.RESPONSE_HEADER_MS_SERVER_ACTIVE_SYNC).
				append("' = '").append(msServerActiveSync).
				append("'").toString());
		
		Map<String, List<String>> exchangeConnectionHeaderFields = exchangeConnection.getHeaderFields();
		
		Set<String> headersFromExchangeConnection = exchangeConnectionHeaderFields.keySet();
		
		logger.debug("---------------------------------------------");
		for(String headerName : headersFromExchangeConnection) {
			// the status line is stored under the null key
			if(headerName == null) {
				continue;
			}
			
			
			
			// For 449 the reply is re-sent through sendError, so the upstream body encodings no
			// longer describe what the device receives and are dropped.
			if(headerName.equalsIgnoreCase(RESPONSE_HEADER_TRANSFER_ENCODING) && statusCode == STATUS_CODE_MS_RETRY_PROVISION_COMMAND) {
				logger.debug((new StringBuilder("statuscode is '")).
						append(statusCode).
						append("', ignore header '").
						append(headerName).
						append("'").toString());
				continue;
			}
			
			if(headerName.equalsIgnoreCase(RESPONSE_HEADER_CONTENT_ENCODING) && statusCode == STATUS_CODE_MS_RETRY_PROVISION_COMMAND) {
				
				logger.debug((new StringBuilder("statuscode is '")).
						append(statusCode).
						append("', ignore header '").
						append(headerName).
						append("'").toString());
				continue;
			}
			
			
			// Content-Length is forwarded only on 200, the only case where handleStatusCodeOkay
			// copies a body.
			if(headerName.equalsIgnoreCase(RESPONSE_HEADER_CONTENT_LENGTH) && statusCode != STATUS_CODE_OKAY) {
				continue;
			}
			
			List<String> values = exchangeConnectionHeaderFields.get(headerName);
			// Several values for one header are joined with commas, so values a and b become a,b
			// and are added once with addHeader.
			String valList = "";
			Iterator<String> iter = values.iterator();
			while(iter.hasNext()) {
				String value = iter.next();
				valList += value;
				if(iter.hasNext()) {
					valList += ",";
				}
			}
			logger.debug((new StringBuilder("adding header: '").
					append(headerName).
					append("' with value '").
					append(valList).
					append("'").toString()));			
			deviceResponse.addHeader(headerName, valList);
		}
		logger.debug("---------------------------------------------");	
	}
	
	/**
	 * Sets the contenttype and receives the response code from the exchange server.
	 * 
	 * @param exchangeConnection the active HttpURLConnection to th exchange server
	 * @param deviceResponse the current HttpServletResponse of the servlet to the device
	 * @return the received response code from the exchange server
	 */
	private int receiveResponseCodeFromExchange(HttpURLConnection exchangeConnection, HttpServletResponse deviceResponse) {
		
		logger.debug("receiveResponseCodeFromExchange()");
		
		int exchangeConnectionResponseCode = -1;
		
		try {
			
			logger.debug("setContentType");
			// getContentType and getResponseCode make the connection read the response, which is
			// why doPost writes its body before calling this method. The content type is copied
			// for every status, not only 200.
			deviceResponse.setContentType(exchangeConnection.getContentType());
			
			// The length is set only when it is known and the status is 200, matching the
			// Content-Length rule in transferHeaders.
			if(exchangeConnection.getContentLength() >= 0 && exchangeConnection.getResponseCode() == STATUS_CODE_OKAY) {
				deviceResponse.setContentLength(exchangeConnection.getContentLength());
			}
			
			exchangeConnectionResponseCode = exchangeConnection.getResponseCode();
			logger.info((new StringBuilder("received response code from exchange is ")).append(exchangeConnectionResponseCode).toString());
			// getResponseCode gives -1 when no code can be read from the reply, and that is
			// replaced by the configured internal-error code. If an IOException is thrown instead,
			// the initial -1 is returned unchanged.
			if(exchangeConnectionResponseCode == -1) {
				exchangeConnectionResponseCode = EASProxyConfiguration.getInstance().getResponseCodeInternalError();
				logger.error((new StringBuilder("received responsecode -1, sending internalerror '")).append(exchangeConnectionResponseCode).append("' back").toString());
			}
			
		} catch (IOException ioex) {
			logger.error("could not transferResponse()", ioex);
		}

		return exchangeConnectionResponseCode;
	}
	
	/**
	 * Converts an byte array to a hexadecimal string.
	 * 
	 * @param raw the byte array.
	 * @return the converted string or null.
	 */
	private String getHexString(byte[] raw) {
		logger.debug("getHexString()");
		
		if (raw == null) {
			return null;
		}
		final StringBuilder hex = new StringBuilder(2 * raw.length);
		for (final byte b : raw) {
			// Masking with 0xF0 and shifting by 4 gives the high nibble even for negative bytes,
			// so byte -1 (0xFF) yields 15 and 15, which is FF.
			hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
		}
		return hex.toString();
	}
}
