/*
 * Drives the server side of a Windows Phone enrollment over three SOAP endpoints, chosen by URI
 * suffix. Discovery returns the policy and token service URLs. GetPolicies finds the device by
 * activation token and checks its credentials. RequestSecurityToken signs the device's certificate
 * signing request. One instance serves one HTTP session and keeps the matched device and its
 * customer in fields between calls, so GetPolicies must succeed before RequestSecurityToken, which
 * otherwise fails with a ProtocolException. Handlers turn most failures into SOAP faults, while
 * processMessage maps an empty body, an unknown URI and response-building failures to plain HTTP
 * status codes.
 */
package com.tornebex.smartman.winphone.enroll;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.MultipleDevicesFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnauthorizedDeviceException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.tools.DOMTools;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.base64.BASE64Decoder;
import com.tornebex.smartman.tools.x509.CertTools;
import com.tornebex.smartman.winphone.enroll.exception.ProtocolException;
import com.tornebex.smartman.winphone.enroll.exception.RequestParseException;
import com.tornebex.smartman.winphone.enroll.exception.ResponseCreationException;
import com.tornebex.smartman.winphone.enroll.protocol.DiscoverResponse;
import com.tornebex.smartman.winphone.enroll.protocol.EnrollmentProtocolUtils;
import com.tornebex.smartman.winphone.enroll.protocol.GetPoliciesRequest;
import com.tornebex.smartman.winphone.enroll.protocol.GetPoliciesResponse;
import com.tornebex.smartman.winphone.enroll.protocol.RequestSecurityTokenRequest;
import com.tornebex.smartman.winphone.enroll.protocol.RequestSecurityTokenResponse;
import com.tornebex.smartman.winphone.mdm.TransitionHelper;
import com.tornebex.smartman.winphone.mdm.WinPhoneMDMManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WinPhoneEnrollmentEngineImpl implements WinPhoneEnrollmentEngine, Serializable {

	private static final long serialVersionUID = -7085541773928473028L;
	private static Logger logger = Logger.getLogger(WinPhoneEnrollmentEngineImpl.class);

	/**
	 * The suffixes are matched with endsWith against the requested URI and are also appended to
	 * the configured server URL to build the addresses sent in the Discovery response.
	 */
	private static final String DISCOVER_REQUEST_URI_SUFFIX = "Discovery.svc";
	private static final String POLICY_SERVICE_URI_SUFFIX = "PolicyService.svc";
	private static final String SERVICE_URI_SUFFIX = "Service.svc";

	/**
	 * Set from outside through setHttpSessionId and read only for log lines.
	 */
	private String httpSessionId;
	/**
	 * The factory, deviceUtils and mdmManager are released in passivate and rebuilt in activate;
	 * the handlers assume all three are set.
	 */
	private SmDAOFactory factory;
	private WinPhoneMDMManager mdmManager;
	/**
	 * Device matched by a GetPolicies request; it survives passivation, is required by the
	 * RequestSecurityToken handler and is cleared by endSession.
	 */
	private DeviceDTO deviceDto;
	/**
	 * Customer owning deviceDto, loaded during GetPolicies; its name must match the domain part of
	 * the username in both credential checks.
	 */
	private Customer customer;
	private DeviceUtils deviceUtils;

	public WinPhoneEnrollmentEngineImpl() {
		// ensure Bouncy Castle security provider is available
		Security.addProvider(new BouncyCastleProvider());
		factory = BoUtil.getInstance().getCoreDaoFactory();
		deviceUtils = new DeviceUtils(factory);
		mdmManager = new WinPhoneMDMManager();

		logger.info("enrollment started");
	}

	@Override
	public void activate() {
		// Runs after the instance comes back from passivation; it rebuilds the helpers passivate
		// dropped and keeps deviceDto, customer and the session id, so a passivated session can
		// still go on to RequestSecurityToken.
		logger.debug("activate()");
		factory = BoUtil.getInstance().getCoreDaoFactory();
		deviceUtils = new DeviceUtils();
		mdmManager = new WinPhoneMDMManager();
	}

	@Override
	public void passivate() {
		// Drops only the helper objects before the instance is stored; the matched device and
		// customer remain.
		logger.debug("passivate()");
		deviceUtils = null;
		mdmManager = null;
		factory = null;
	}

	/**
	 * process incoming winphone enrollment request. switches among request URIs
	 * and calls appropriate handler methods.
	 * 
	 * @throws ProtocolException
	 * @throws RequestParseException
	 * @throws DeviceNotFoundException
	 * @throws PersistenceException
	 * @throws MultipleDevicesFoundException
	 * @throws UnauthorizedDeviceException
	 */
	@Override
	public WinPhoneEnrollmentResponse processMessage(WinPhoneEnrollmentRequest request)
			throws ProtocolException, RequestParseException, DeviceNotFoundException, PersistenceException,
			MultipleDevicesFoundException, UnauthorizedDeviceException {

		logger.info("processMessage() for sessionId=\"" + httpSessionId + "\", uri=\"" + request.getRequestedUri()
				+ "\"");

		String content = null;
		try {
			// UTF-8 is a charset every Java platform must support, so this catch only satisfies
			// the checked exception of this String constructor.
			content = new String(request.getData(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.error("could not transform request data to string", e);
			throw new RequestParseException("could not transform request data to string", e);
		}

		// check if request body is not empty
		if (content == null || content.length() <= 0) {
			// An empty body gets HTTP 400 with no content before any URI is looked at.
			return createHttpErrorResponse(HttpServletResponse.SC_BAD_REQUEST);
		}
		// request content is available
		try {
			// check request cases and handle
			if (request.getRequestedUri().endsWith(DISCOVER_REQUEST_URI_SUFFIX)) {

				return handleDiscoverRequest(content);
			} else if (request.getRequestedUri().endsWith(POLICY_SERVICE_URI_SUFFIX)) {

				// "PolicyService.svc" also ends with "Service.svc", so this test must stay ahead
				// of the SERVICE_URI_SUFFIX test or policy requests would reach the token handler.
				return handleGetPoliciesRequest(content);
			} else if (request.getRequestedUri().endsWith(SERVICE_URI_SUFFIX)) {

				return handleSecurityTokenRequest(content);
			}
		} catch (ResponseCreationException e) {
			// A ResponseCreationException from any handler, for example zero or several devices
			// matching the activation token, becomes a bare HTTP 500 instead of a SOAP fault.
			logger.warn("failed to create the response, sending plain HTTP error response", e);
			return createHttpErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		// Reached when the URI ends with none of the three suffixes, for example one ending in
		// "Enroll.svc".
		return createHttpErrorResponse(HttpServletResponse.SC_BAD_REQUEST);
	}

	/**
	 * handle the DISCOVERY request data and return adequate response.
	 * 
	 * @param content
	 * @return
	 * @throws ResponseCreationException
	 * @throws ProtocolException
	 */
	private WinPhoneEnrollmentResponse handleDiscoverRequest(String content) throws ResponseCreationException,
			ProtocolException {
		logger.debug("handleDiscoverRequest()");

		// get the MessageID from the request
		String msgId = null;
		try {
			Document document = DOMTools.documentFromString(content);
			// The MessageID is read from the WS-Addressing namespace and echoed in the response; a
			// parse error and a missing element both end in a ProtocolException, which
			// processMessage passes on to its caller.
			Element messageIdElement = DOMTools.getFirstElementByTagNameNS(document.getDocumentElement(),
					"http://www.w3.org/2005/08/addressing", "MessageID");
			if (messageIdElement != null) {
				msgId = DOMTools.getElementText(messageIdElement);
			}
		} catch (Exception e) {
			throw new ProtocolException("Failed to extract MessageID from request", e);
		}
		if (msgId == null) {
			throw new ProtocolException("Failed to extract MessageID from request");
		}

		String enrollmentServer = BoUtil.getInstance().getCoreWinphoneEnrollmentServerUrl(null);
		// A base URL without a trailing slash gets one, so base "x/enroll" yields
		// "x/enroll/PolicyService.svc" and "x/enroll/Service.svc".
		if (!enrollmentServer.endsWith("/")) {
			enrollmentServer += "/";
		}
		String policyServiceUrl = enrollmentServer + POLICY_SERVICE_URI_SUFFIX;
		String serviceUrl = enrollmentServer + SERVICE_URI_SUFFIX;

		// create the discover response
		String discoverResponse = DiscoverResponse.createDiscoverResponse(msgId, policyServiceUrl, serviceUrl);

		WinPhoneEnrollmentResponse resp = new WinPhoneEnrollmentResponseImpl();
		resp.setResponseCode(HttpServletResponse.SC_OK);
		resp.setContentType("application/soap+xml; charset=utf-8");
		// set response content
		try {
			resp.setData(discoverResponse.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			logger.error("could not transform response data to string", e);
			throw new ResponseCreationException("could not transform response data to string");
		}
		return resp;
	}

	/**
	 * handle the GetPolicies request data and return adequate response.
	 * 
	 * @param content
	 * @return
	 * @throws ResponseCreationException
	 */
	private WinPhoneEnrollmentResponse handleGetPoliciesRequest(String content) throws ResponseCreationException {
		logger.debug("handleGetPoliciesRequest()");

		// parse request content
		GetPoliciesRequest request = null;
		try {
			// A parse error and a request that reports itself invalid both yield a message-format
			// SOAP fault.
			Document document = DOMTools.documentFromString(content);
			request = new GetPoliciesRequest(document);
			logger.debug("received GetPoliciesRequest: " + request);
		} catch (Exception e) {
			String reason = "Failed to parse GetPoliciesRequest data";
			logger.error(reason, e);
			return EnrollmentProtocolUtils.createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_MESSAGE_FORMAT,
					reason);
		}
		if (request == null || !request.isValid()) {
			String reason = "Received invalid GetPoliciesRequest";
			logger.warn(reason);
			return EnrollmentProtocolUtils.createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_MESSAGE_FORMAT,
					reason);
		}

		// try to find a device for the received activation token
		String activationToken = extractActivationTokenFromUsername(request.getUsername());
		try {
			// Looks up devices whose "Activation token" property equals the part of the username
			// after the backslash. Exactly one match is accepted; zero or several throw
			// ResponseCreationException, which leaves this method because only SelectException is
			// caught here.
			DeviceDTO[] devices = deviceUtils.getDeviceByProperty("Activation token", activationToken);
			if (devices.length == 0) {
				throw new ResponseCreationException("No device found for ActivationToken '" + activationToken + "'");
			}
			if (devices.length > 1) {
				throw new ResponseCreationException("Found more than one device for ActivationToken '"
						+ activationToken + "'");
			}
			// Stored on the engine so the credential check below and a later RequestSecurityToken
			// call use the same device.
			deviceDto = devices[0];
		} catch (SelectException e) {
			String reason = "Could not get device for ActivationToken '" + activationToken + "' (" + e.getMessage()
					+ ")";
			logger.error(reason, e);
			return EnrollmentProtocolUtils.createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_INTERNAL, reason);
		}

		// get the customer of the device
		Integer customerId = deviceDto.getCustomerId();
		try {
			// Any exception while loading the customer becomes an internal SOAP fault.
			customer = new CustomerBO().getDetailed(customerId);
		} catch (Exception e) {
			logger.error("Could not load customer for device '" + deviceDto + "'");
			return EnrollmentProtocolUtils.createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_INTERNAL, "");
		}

		// verify the credentials provided for the device
		if (!extractAndValidateCredentials(request.getUsername(), request.getPassword())) {
			// Reached when the password or the domain part of the username does not match; see
			// extractAndValidateCredentials.
			String reason = "invalid credentials provided by device in GetPolicies-Request";
			logger.warn(reason + " " + deviceDto);
			return EnrollmentProtocolUtils.createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_AUTHENTICATION,
					reason);
		}

		// create the GetPolicies response
		String getPoliciesResponse = GetPoliciesResponse.createGetPoliciesResponse(request.getMessageId());

		// The response carries the request's MessageId so the device can pair it with its request.
		WinPhoneEnrollmentResponse resp = new WinPhoneEnrollmentResponseImpl();
		resp.setResponseCode(HttpServletResponse.SC_OK);
		resp.setContentType("application/soap+xml; charset=utf-8");
		// set response content
		try {
			resp.setData(getPoliciesResponse.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			String reason = "Could not transform response data to string";
			logger.error(reason, e);
			return EnrollmentProtocolUtils.createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_INTERNAL, reason);
		}
		return resp;
	}

	/**
	 * extract the activation token from an username string of format
	 * "<domain>\<activation_token>".
	 * 
	 * @param username
	 * @return the activation token part
	 */
	private String extractActivationTokenFromUsername(String username) {
		// The regex "\\\\" matches one literal backslash: "domainA\token1" gives "token1", "a\b\c"
		// gives "b", and a name without a backslash is returned whole as the token.
		String[] userTokens = username.split("\\\\");
		if (userTokens.length >= 2) {
			username = userTokens[1];
		}
		return username;
	}

	/**
	 * extract the domain part of the username and validate both username and
	 * password with the values stored for the device under stake.
	 * 
	 * @param requestUsername
	 * @param requestPassword
	 * @return true, if the credentials are valid
	 */
	private boolean extractAndValidateCredentials(String requestUsername, String requestPassword) {
		String domain = null;
		// Uses the same split as extractActivationTokenFromUsername, so "domainA\token1" gives
		// domain "domainA"; without a backslash domain stays null and the check fails.
		String[] userTokens = requestUsername.split("\\\\");
		if (userTokens.length >= 2) {
			domain = userTokens[0];
		}
		// check credentials against values retrieved from backend
		String password = deviceUtils.getProperty(deviceDto, "OmaDmEnrollmentPassword");
		if (password == null || !password.equals(requestPassword)) {
			return false;
		}
		// credentials are ok, check if domain equals the customer name
		if (domain == null || !domain.equalsIgnoreCase(customer.getName())) {
			return false;
		}
		return true;
	}

	/**
	 * create a HTTP error response.
	 * 
	 * @param httpError
	 * @return
	 */
	private WinPhoneEnrollmentResponse createHttpErrorResponse(int httpError) {
		// No content type is set and the body is empty; only the status code carries information.
		WinPhoneEnrollmentResponseImpl resp = new WinPhoneEnrollmentResponseImpl();
		resp.setResponseCode(httpError);
		resp.setData(new byte[0]);
		return resp;
	}

	/**
	 * handle the RequestSecurityToken request data and return adequate response.
	 * 
	 * @param content
	 * @return
	 * @throws ResponseCreationException
	 * @throws ProtocolException
	 */
	private WinPhoneEnrollmentResponse handleSecurityTokenRequest(String content) throws ResponseCreationException,
			ProtocolException {
		logger.debug("handleSecurityTokenRequest()");

		// deviceDto is set only by a device lookup in GetPolicies and cleared by endSession, so a
		// token request that comes first in a session, or after endSession, throws to
		// processMessage's caller.
		if (deviceDto == null) {
			// state is invalid; GetPolicies-request has not been called before this one
			throw new ProtocolException("Invalid winphone mdm protocol state, GetPolicies request has not been made");
		}

		// parse request content
		RequestSecurityTokenRequest request = null;
		try {
			Document document = DOMTools.documentFromString(content);
			request = new RequestSecurityTokenRequest(document);
			logger.debug("received RequestSecurityTokenRequest: " + request);
		} catch (Exception e) {
			String reason = "Failed to parse RequestSecurityTokenRequest data";
			logger.error(reason, e);
			return EnrollmentProtocolUtils.createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_MESSAGE_FORMAT,
					reason);
		}
		// An invalid request gets a message-format fault without a log entry.
		if (request == null || !request.isValid()) {
			String reason = "Received invalid RequestSecurityTokenRequest";
			return EnrollmentProtocolUtils.createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_MESSAGE_FORMAT,
					reason);
		}

		// verify the credentials provided for the device (the request keeps the domain apart)
		String username = request.getCustomerName() == null ? request.getUsername() : request.getCustomerName() + "\\" + request.getUsername();
		if (!extractAndValidateCredentials(username, request.getPassword())) {
			String reason = "invalid credentials provided by device in RequestSecurityToken-Request";
			logger.warn(reason + " " + deviceDto);
			return EnrollmentProtocolUtils.createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_AUTHENTICATION,
					reason);
		}

		// answer message IDs need to be equal
		String msgId = request.getMessageId();
		// If decoding fails this is null, and verify below then throws; the catch turns that into
		// a certificate-request fault whose reason names the exception class.
		PKCS10CertificationRequest signingRequest = extractCertificateSigningRequest(request);

		// verify signature on signing request
		boolean csrValid = false;
		String reason = "CSR verification failed";
		try {
			// Checks the CSR's signature against the public key the CSR itself carries.
			csrValid = signingRequest.verify();
		} catch (Exception e) {
			reason = "CSR verification failed (" + e.getClass().getSimpleName() + ": " + e.getMessage() + ")";
			logger.warn(reason);
		}
		if (!csrValid) {
			return EnrollmentProtocolUtils.createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_CERTIFICATE_REQUEST,
					reason);
		}

		Integer deviceId = deviceDto.getId();
		// create the initial device data if it is not present yet
		if (!mdmManager.isInitialDeviceDataPresent(deviceDto, BoUtil.getInstance().getCoreFileDataDAO())) {
			logger.debug("Initial device data is not present, creating...");
			factory.beginTransaction();
			try {
				mdmManager.createInitialDeviceData(deviceDto, factory, BoUtil.getInstance().getCoreFileDataDAO());
				factory.commitTransaction();
			} catch (Exception e) {
				factory.rollbackTransaction();
				throw new ProtocolException("Could not create initial device data for device '" + deviceDto + "'", e);
			}
			logger.info("Created initial device data for device '" + deviceDto + "'");
		}

		// now reload the device
		try {
			// Reloaded so the response and the transition lookup see what was written above; if
			// the reload fails, the earlier DTO is used.
			deviceDto = deviceUtils.loadDevice(deviceId);
		} catch (FindException e) {
			logger.warn("Could not reload device from database (" + e.getMessage() + "); trying to continue");
		}

		// create the RequestSecurityToken response
		String reponseContentString = null;
		try {
			// Passed to createCertificate as validityDays.
			int certValidity = BoUtil.getInstance().getCoreWinphoneCertValidity();
			Map<CertTools.CertificateType, Certificate> certs = createCertificate(signingRequest, customer,
					certValidity);
			// Built from the client and root certificates taken from the returned map by type.
			reponseContentString = RequestSecurityTokenResponse.createRequestSecurityTokenResponse(msgId, deviceDto,
					certs.get(CertTools.CertificateType.client), certs.get(CertTools.CertificateType.root));
		} catch (CertificateException e) {
			// A CertificateException from signing gives a certificate-request fault; any other
			// exception, runtime ones included, gives an internal fault below.
			String reason1 = "Could not create client certificate";
			logger.error(reason1 + " for device '" + deviceDto + "'", e);
			return EnrollmentProtocolUtils.createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_CERTIFICATE_REQUEST,
					reason1);
		} catch (Exception e) {
			String reason1 = "Could not create RequestSecurityTokenResponse data";
			logger.error(reason1, e);
			return EnrollmentProtocolUtils.createFaultResponse(EnrollmentProtocolUtils.SOAP_FAULT_INTERNAL, reason1);
		}

		WinPhoneEnrollmentResponse resp = new WinPhoneEnrollmentResponseImpl();
		resp.setResponseCode(HttpServletResponse.SC_OK);
		resp.setContentType("application/soap+xml; charset=utf-8");
		// set response content
		try {
			// The body is set before the transitions are updated, so a failed transition query
			// below is only logged and the device still receives its certificate.
			resp.setData(reponseContentString.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			logger.error("could not transform response data to string", e);
			throw new ResponseCreationException("could not transform response data to string");
		}

		// set success for the corresponding WinPhoneEnrollment transitions
		try {
			TransitionDTO[] transitions = TransitionHelper.getWinPhoneEnrollmentTransitions(factory, deviceDto);
			for (TransitionDTO transition : transitions) {
				// Every enrollment transition of the device is updated with the value 100, a null
				// second value and the current time.
				TransitionHelper.updateTransition(transition.getId(), Short.valueOf((short) 100), null, new Date());
			}
		} catch (SelectException e) {
			logger.error("could not query win phone enrollment transitions for device \"" + deviceDto + "\"", e);
		}

		return resp;
	}

	/**
	 * create a client certificate for the device from the given CSR.
	 * 
	 * @param signingRequest
	 * @param customer
	 * @param validityDays
	 * @return
	 * @throws CertificateException
	 */
	private Map<CertTools.CertificateType, Certificate> createCertificate(PKCS10CertificationRequest signingRequest,
			Customer customer, int validityDays) throws CertificateException {
		CertTools tools = new CertTools();

		Map<CertTools.CertificateType, Certificate> certs = null;
		// Certificate creation is committed on its own; a CertificateException or runtime
		// exception triggers a rollback here.
		factory.beginTransaction();
		try {
			// The returned map is keyed by certificate type; the caller reads its client and root
			// entries. Both rethrows below reach handleSecurityTokenRequest, which turns them into
			// SOAP faults.
			certs = tools.createClientCertificateFromCSR(factory, customer, deviceDto, validityDays, signingRequest);
			factory.commitTransaction();
		} catch (CertificateException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (RuntimeException e) {
			factory.rollbackTransaction();
			throw e;
		}
		return certs;
	}

	/**
	 * Decode a PKCS10 Certificate Signing Request from the data within the
	 * provided request.
	 * 
	 * @param request
	 * @return
	 */
	private PKCS10CertificationRequest extractCertificateSigningRequest(RequestSecurityTokenRequest request) {
		try {
			// Any failure, including a missing or malformed Base64 token, is logged and produces
			// null instead of an exception.
			String csrB64 = request.getBinarySecurityToken();

			// decode BASE64 binary security token
			byte[] csrData = new BASE64Decoder().decodeBuffer(csrB64);
			// create signing request
			return new PKCS10CertificationRequest(csrData);
		} catch (Exception e) {
			logger.error("Failed to decode CSR data from request", e);
		}
		return null;
	}

	@Override
	public void endSession() {
		logger.info("endSession() for sessionId=\"" + httpSessionId + "\"");
		// Only the matched device is cleared, so a further token request is refused until
		// GetPolicies succeeds again.
		deviceDto = null;
	}

	@Override
	public String getHttpSessionId() {
		return httpSessionId;
	}

	@Override
	public void setHttpSessionId(String sessionId) {
		this.httpSessionId = sessionId;
	}

}
