/*
 * Runs one device's XML synchronization session as a state machine whose state lives in this
 * instance, so each session needs its own engine and its messages must arrive in protocol order.
 * processMessage parses the request bytes, rejects unsupported protocol levels, and dispatches on
 * currentState. An auth request loads the device and customer, checks the credentials and issues a
 * nonce. Send-file requests then store device files until a final element arrives. The server then
 * reads the device's system info and sends its own files in a fixed order, each acknowledged by a
 * receive-file request, and closes with a final response that triggers sync postprocessing and
 * result analysis. Failures are mapped to response codes 400, 401, 403 or 500.
 */
package com.tornebex.smartman.communication.xml;

import com.tornebex.smartman.communication.SyncConnectorException;
import com.tornebex.smartman.communication.xml.exceptions.ProtocolException;
import com.tornebex.smartman.communication.xml.exceptions.RequestParseException;
import com.tornebex.smartman.communication.xml.exceptions.ResponseCreationException;
import com.tornebex.smartman.communication.xml.protocol.ProtocolState;
import com.tornebex.smartman.communication.xml.protocol.XmlCommResponseCode;
import com.tornebex.smartman.communication.xml.protocol.elements.request.DataElement;
import com.tornebex.smartman.communication.xml.protocol.elements.request.RequestRoot;
import com.tornebex.smartman.communication.xml.protocol.elements.request.SendFileElement;
import com.tornebex.smartman.communication.xml.protocol.elements.request.XmlCommElementRequest;
import com.tornebex.smartman.communication.xml.protocol.elements.response.AuthenticationResponseElement;
import com.tornebex.smartman.communication.xml.protocol.elements.response.FinalResponseElement;
import com.tornebex.smartman.communication.xml.protocol.elements.response.ReceiveFileResponse;
import com.tornebex.smartman.communication.xml.protocol.elements.response.ResponseDataElement;
import com.tornebex.smartman.communication.xml.protocol.elements.response.ResponseRoot;
import com.tornebex.smartman.communication.xml.protocol.elements.response.SendFileResponse;
import com.tornebex.smartman.communication.xml.protocol.elements.response.XMLCommElementResponse;
import com.tornebex.smartman.communication.xml.security.AuthState;
import com.tornebex.smartman.communication.xml.security.NonceGenerator;
import com.tornebex.smartman.communication.xml.security.authenticator.Authenticator;
import com.tornebex.smartman.communication.xml.security.authenticator.Md5Authenticator;
import com.tornebex.smartman.communication.xml.security.authenticator.Sha256Authenticator;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceBO;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.clientconfigxml.ClientConfigXml;
import com.tornebex.smartman.data.bo.complianceviolationxml.ComplianceViolationsXml;
import com.tornebex.smartman.data.bo.exception.AuthenticationException;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.ServerInformation;
import com.tornebex.smartman.tools.base64.BASE64Decoder;
import com.tornebex.smartman.tools.base64.BASE64Encoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.apache.log4j.Logger;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * This class takes and processes the messages of the xml communication.
 * 
 * 
 */
public class XmlCommunicationEngineImpl implements XmlCommunicationEngine,
		AuthState {

	/**
	 * Shared by all instances; used for progress, warning and error logging on every protocol
	 * step.
	 */
	private static Logger logger = Logger
			.getLogger(XmlCommunicationEngineImpl.class);
	/**
	 * Content type given to every response object built in this class, including the error
	 * responses.
	 */
	private static final String CONTENT_TYPE_XML = "text/xml";
	/**
	 * Used to turn generated XML into bytes before base64 encoding, and to render incoming request
	 * bytes for debug logging.
	 */
	private static final String CHARSET = "UTF-8";
	
	/**
	 * Set from outside through setHttpSessionId and echoed back to the device only in a successful
	 * authentication response.
	 */
	private String httpSessionId;
	/**
	 * DAO factory whose transactions are begun and ended inside processAuthRequest and the
	 * recommended-apps step of sendNextFile.
	 */
	private SmDAOFactory factory;
	// 0 = not authenticated, 212 = authenticated, 401 = authentication failed
	private int authState = 0;
	/**
	 * Protocol position kept across requests: STATE_START becomes GET_AUTH_REQUEST on the next
	 * message, a successful login moves to GET_SEND_FILE_REQUEST, a final element moves to
	 * GET_FINAL_REQUEST and then GET_RECEIVE_FILE_REQUEST, and a failed login goes back to
	 * STATE_START.
	 */
	private ProtocolState currentState = ProtocolState.STATE_START;

	// device which is connected
	private CustomerDTO customer;
	/**
	 * Loaded during authentication and used by every later step for file storage, system info,
	 * generated files and log messages; endSession sets it to null.
	 */
	private DeviceDTO device;
	/**
	 * Built in the constructor from the factory and used to load the device and to store the nonce
	 * property.
	 */
	private DeviceUtils devUtil;

	/**
	 * Produces a fresh base64 nonce on every authentication attempt, whether it succeeds or fails.
	 */
	private NonceGenerator nonceGen = new NonceGenerator();
	/**
	 * The most recent nonce; it is sent to the device and also saved as a device property so it
	 * can be checked on the next login.
	 */
	private String nextNonce = null;

	/**
	 * Created at each authentication, given the device and a start date, given an end date in
	 * createFinalResponse, and then handed to the result analyser.
	 */
	private XmlSynchronizationMessage syncMessage;

	// success files
	private Boolean configurationSent = false;
	/**
	 * These flags and configurationSent drive the fixed sending order in sendNextFile; they are
	 * instance fields, so they keep their values across requests, and endSession does not reset
	 * them.
	 */
	private Boolean technicalContactDataSent = false;
	private Boolean recommendedAppsSent = false;
	private Boolean complianceViolationsSent = false;

	/**
	 * Create a new XMLManagementEngine.
	 * 
	 */
	public XmlCommunicationEngineImpl() {
		// The factory has to be initialised first because the DeviceUtils created on the next line
		// is bound to it.
		initDaoFactory();
		devUtil = new DeviceUtils(factory);
	}

	/**
	 * Initiate the Dao Factory.
	 */
	private void initDaoFactory() {
		factory = BoUtil.getInstance().getCoreDaoFactory();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.communication.xml.
	 * XmlCommunicationEngine#endSession()
	 */
	@Override
	public void endSession() {
		// Clears the device, nonce and authentication state; currentState, customer, syncMessage
		// and the sent-file flags keep their values.
		logger.debug("ManagementEngine.endSession()");
		device = null;
		nextNonce = null;
		nonceGen = null;
		authState = 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.communication.xml.
	 * XmlCommunicationEngine#getHttpSessionId()
	 */
	@Override
	public String getHttpSessionId() {
		return httpSessionId;
	}

	/**
	 * Handles the first message of a session: reads the device id and credentials, picks the hash
	 * algorithm, loads the device and customer in a transaction, logs in, and answers with a new
	 * nonce plus NO_ERROR or ACCESS_DENIED.
	 */
	private XmlCommunicationResponse processAuthRequest(
			final XmlCommElementRequest requestElement)
			throws ProtocolException, RequestParseException,
			ResponseCreationException, FindException, DtoNotFoundException {
		logger.info("processAuthRequest()");

		// check if auth element exists
		if (requestElement.getAuthRequestElement() == null) {
			throw new ProtocolException(
					"invalid xml comm protocol state, auth request incomplete");
		}

		// create new sync Message
		syncMessage = new XmlSynchronizationMessage();
		syncMessage.setSyncStart(new Date());

		XmlCommunicationResponse response = null;
		Authenticator authenticator = null;

		Integer deviceId = null;
		String loginData = null;

		try {
			// get device id and login data
			loginData = requestElement.getAuthRequestElement().getCredentials();
			// A missing or non-numeric device id makes parseInt throw; the catch below rewraps it
			// as RequestParseException, which processMessage answers with 400.
			deviceId = Integer.parseInt(requestElement.getAuthRequestElement()
					.getDeviceId());

			// determine current engine for auth
			if ((requestElement.getProtolevel() != null)
					&& (requestElement.getProtolevel().intValue() >= PROTOLEVEL_3
							.intValue())) {
				authenticator = new Sha256Authenticator();
			} else {
				authenticator = new Md5Authenticator();
			}
		} catch (Exception e) {
			// could not read auth element of xml comm protocol, client problem
			throw new RequestParseException(e);
		}

		// load device and customer
		try {
			// Device and customer are read in one transaction so that both loads are either
			// committed together or rolled back together.
			factory.beginTransaction();
			device = devUtil.loadDeviceInTransaction(deviceId);

			// add device to synchronization message
			syncMessage.setDevice(device);

			CustomerUtils customerUtils = new CustomerUtils(factory);
			customer = customerUtils.loadCustomerInTransaction(device
					.getCustomerId());

			factory.commitTransaction();
		} catch (DtoNotFoundException e) {
			// A missing device or customer is rethrown as DtoNotFoundException with the device id,
			// which processMessage answers with 403 and doNotRetry; any other load failure becomes
			// FindException and a 500.
			factory.rollbackTransaction();

			// client problem not our problem
			throw new DtoNotFoundException(
					"could not find device or customer, deviceId=\"" + deviceId
							+ "\", reason: " + e.getMessage());
		} catch (Exception e) {
			factory.rollbackTransaction();

			// a server problem
			throw new FindException(
					"could not load device or customer, deviceId=\"" + deviceId
							+ "\", reason: " + e.getMessage());
		}

		try {
			// Login with given credentials
			boolean loginSuccess = false;
			try {
				// An AuthenticationException counts as a failed login rather than an error, so the
				// device still gets a challenge response with a nonce instead of a 500.
				loginSuccess = authenticator.login(loginData, device);
			} catch (AuthenticationException e) {
				// login failed but no error!
				logger.info("could not authenticate device \"" + device
						+ "\", reason: " + e.getMessage());
				loginSuccess = false;
			}

			// init xml response objects
			ResponseRoot responseRoot = new ResponseRoot();
			XMLCommElementResponse xmlCommElement = new XMLCommElementResponse();
			xmlCommElement.setProtolevel(requestElement.getProtolevel()); // adjust
																			// proto
																			// level
			AuthenticationResponseElement xmlAuthResponse = new AuthenticationResponseElement();

			// check if login was successful
			if (loginSuccess) {
				logger.info("device \"" + device + "\" authenticated");
				// 212 is the exact value the dispatcher checks before allowing any file stage.
				authState = 212;

				// send challenge response
				nextNonce = nonceGen.nextAsBase64();
				// The session id is returned only on success, so the device can bind its later
				// requests to this HTTP session.
				xmlAuthResponse.setSessionId(httpSessionId);
				xmlAuthResponse.setNextNonce(nextNonce);
				xmlCommElement.setNextNonce(xmlAuthResponse);

				// create response message
				responseRoot.setXmlCommElement(xmlCommElement);
				response = new XmlCommunicationResponseImpl(
						requestElement.getProtolevel(), responseRoot,
						CONTENT_TYPE_XML, XmlCommResponseCode.NO_ERROR, false);

				// device authenticated, update state
				currentState = ProtocolState.GET_SEND_FILE_REQUEST;
			} else {
				logger.info("credentials for device \"" + device
						+ "\" invalid, send challengeresponse");
				// 401 keeps the file stages blocked, and resetting to STATE_START makes the next
				// message be handled as a new auth request.
				authState = 401;
				nextNonce = nonceGen.nextAsBase64();
				xmlAuthResponse.setNextNonce(nextNonce);
				xmlCommElement.setNextNonce(xmlAuthResponse);
				responseRoot.setXmlCommElement(xmlCommElement);
				response = new XmlCommunicationResponseImpl(
						requestElement.getProtolevel(), responseRoot,
						CONTENT_TYPE_XML, XmlCommResponseCode.ACCESS_DENIED, true);

				// reset protocol state
				currentState = ProtocolState.STATE_START;
			}

			// save nonce
			devUtil.setProperty(device, "XmlCommunicationClientNonce",
					nextNonce, "server");
			devUtil.updateDevice(device, "[system]");

			return response;
		} catch (Exception e) {
			// server issue
			throw new ResponseCreationException(e);
		}
	}

	/**
	 * Stores one uploaded device file and answers with a SendFileResponse; if the request carries
	 * no send-file element but does carry a final element, it switches to the final stage instead.
	 */
	private XmlCommunicationResponse processSendFileRequest(
			XmlCommElementRequest requestElement) throws ProtocolException,
			RequestParseException, ResponseCreationException {
		logger.info("processSendFileRequest()");

		XmlCommunicationResponse response = null;

		if (requestElement.getSendFileElement() != null) {
			// receive file from device
			FileDataDAO fileDataDao = null;
			try {
				fileDataDao = BoUtil.getInstance().getCoreFileDataDAO();
			} catch (Exception e) {
				throw new ResponseCreationException(e);
			}

			SendFileElement sendFileElement = requestElement
					.getSendFileElement();
			String fileName = sendFileElement.getFileName();
			// The name must be exactly "directory/file": "logs/app.txt" splits into two parts and
			// is accepted, while "app.txt" or "a/b/c" is rejected.
			String filePathParts[] = fileName.split("/");
			if (filePathParts.length != 2) {
				throw new ProtocolException(
						"filename does not contain directoryname and filename");
			} else {
				// check filename
				filePathParts[0] = filePathParts[0].replaceAll("\\.", "");
				if (filePathParts[0].length() < 1) {
					throw new ProtocolException(
							"could not find filename and path in request");
				}
				// Both parts must be single path components, so neither may be "." or "..", be
				// empty, or contain a platform separator.
				if (!isPlainFileName(filePathParts[0])
						|| !isPlainFileName(filePathParts[1])) {
					throw new ProtocolException(
							"invalid directoryname or filename in request");
				}

				// does directory exist?
				if (!fileDataDao.exists(device, new File(filePathParts[0]))) {
					try {
						fileDataDao.createDeviceFolder(device,
								filePathParts[0]);
					} catch (IOException e) {
						throw new ResponseCreationException(e);
					}
				}

				DataElement dataElement = sendFileElement.getData();

				byte[] fileContent = null;
				OutputStream out = null;

				// check format
				if (!dataElement.getFormat().equals("b64")) {
					throw new RequestParseException("invalid data format '"
							+ dataElement.getFormat() + "'");
				} else {
					logger.debug("decode base64 filecontent");
					try {
						BASE64Decoder dec = new BASE64Decoder();
						fileContent = dec.decodeBuffer(dataElement.getContent());
					} catch (Exception e) {
						throw new ResponseCreationException(e);
					}
				}

				// prepare response message
				ResponseRoot responseRoot = new ResponseRoot();
				XMLCommElementResponse xmlCommElement = new XMLCommElementResponse();
				xmlCommElement.setProtolevel(requestElement.getProtolevel()); // adjust
																				// proto
																				// level

				SendFileResponse sendFileResponse = new SendFileResponse();
				sendFileResponse.setFileName(fileName);

				// save incoming file
				try {
					logger.debug("write filecontent");

					// The output path is built from the fileName exactly as received, relative to
					// the device's storage handled by the DAO.
					File devdata = new File(fileName);
					out = fileDataDao.getOutputStream(device, devdata);
					out.write(fileContent);
					out.flush();
					out.close();

					sendFileResponse.setStatus(XmlCommResponseCode.NO_ERROR);
				} catch (Exception e) {
					sendFileResponse.setStatus(XmlCommResponseCode.INTERNAL_ERROR);
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException ioex) {
						logger.error("could not close output stream", ioex);
					}
				}

				try {
					xmlCommElement.setSendFileResponse(sendFileResponse);
					responseRoot.setXmlCommElement(xmlCommElement);
					response = new XmlCommunicationResponseImpl(
							requestElement.getProtolevel(), responseRoot,
							CONTENT_TYPE_XML, XmlCommResponseCode.NO_ERROR, false);
				} catch (Exception e) {
					throw new ResponseCreationException(e);
				}
			}
		} else {
			// A message in this stage must carry either a file or a final element; with neither,
			// the ProtocolException ends in a 400.
			if (requestElement.getFinalElement() == null) {
				throw new ProtocolException();
			} else {
				currentState = ProtocolState.GET_FINAL_REQUEST;
				response = processFinalRequest(requestElement);
			}
		}

		return response;
	}

	/**
	 * new File(name).getName() equals name only when name holds no path separator, for example
	 * "x/y" gives "y" and fails the check.
	 */
	private static boolean isPlainFileName(final String name) {
		return name.length() > 0 && !".".equals(name) && !"..".equals(name)
				&& new File(name).getName().equals(name);
	}

	/**
	 * Handles the device's acknowledgement of a file the server sent; the device must include a
	 * receive-file element.
	 */
	private XmlCommunicationResponse processReceiveFileRequest(
			XmlCommElementRequest requestElement) throws ProtocolException,
			RequestParseException, ResponseCreationException {
		logger.info("processReceiveFileRequest()");

		// check if receive file request was send
		if (requestElement.getReceiveFileRequest() == null) {
			throw new ProtocolException(
					"invalid xml comm protocol state, receive file request incomplete");
		}

		// check if last file was sent successfully,
		// otherwise skip the remaining files and finish
		if (XmlCommResponseCode.NO_ERROR == requestElement
				.getReceiveFileRequest().getStatus()) {
			// send next file with updated state
			return sendNextFile(requestElement.getProtolevel());
		} else {
			logger.warn("device \""
					+ device
					+ "\" sent status "
					+ requestElement.getReceiveFileRequest().getStatus()
					+ " for file \""
					+ requestElement.getReceiveFileRequest().getFileName()
					+ "\"");

			// send final response
			return createFinalResponse(requestElement.getProtolevel());
		}
	}

	/**
	 * Sends the first file whose flag is still false, in the order clientconfig.xml,
	 * serverinfo.xml, complianceviolations.xml, recommendedapps.xml, and sends the final response
	 * once all four flags are true. A flag is set only after its response was built, so a failure
	 * leaves that file to be attempted again.
	 */
	private XmlCommunicationResponse sendNextFile(final Integer protoLevel)
			throws ResponseCreationException {
		XmlCommunicationResponse response = null;
		String content;

		// check which file needs to be send, the files are sent in a fixed
		// order

		if (!configurationSent) {
			try {
				// build the client configuration xml file
				ClientConfigXml configXml = new ClientConfigXml();
				content = configXml.createConfigurationAsXml(device);

				BASE64Encoder encoder = new BASE64Encoder();
				// The XML text is encoded as UTF-8 bytes and then as base64, matching the "b64"
				// format that createReceiveFileResponse declares.
				content = encoder.encode(content.getBytes(CHARSET));

				response = createReceiveFileResponse(protoLevel,
						"clientconfig.xml", content);
			} catch (Exception e) {
				throw new ResponseCreationException(
						"could not create receive file response", e);
			}

			// next time don't send again
			configurationSent = true;
		} else {
			if (!technicalContactDataSent) {
				// build the serverinfo.xml
				ServerInformation information = new ServerInformation();
				content = information.createServerInformationAsXml(customer);

				try {
					BASE64Encoder encoder = new BASE64Encoder();
					content = encoder.encode(content.getBytes(CHARSET));

					response = createReceiveFileResponse(protoLevel,
							"serverinfo.xml", content);
				} catch (Exception e) {
					throw new ResponseCreationException(
							"could not create receive file response", e);
				}

				// next time don't send again
				technicalContactDataSent = true;
			} else {
				if (!complianceViolationsSent) {
					try {
						// build the compliance violations xml file
						ComplianceViolationsXml complianceViolationsXml = new ComplianceViolationsXml();
						content = complianceViolationsXml
								.createComplianceViolationsAsXml(device);

						BASE64Encoder encoder = new BASE64Encoder();
						content = encoder.encode(content.getBytes(CHARSET));

						response = createReceiveFileResponse(protoLevel,
								"complianceviolations.xml", content);
					} catch (Exception e) {
						throw new ResponseCreationException(
								"could not create receive file response", e);
					}

					// next time don't send again
					complianceViolationsSent = true;
				} else {
					if (!recommendedAppsSent) {
						RcsMoBO rcsMoBO = new RcsMoBO();

						// try to get recommend app list
						content = null;
						// The recommended-app list is read inside its own transaction; any
						// failure, including during encoding, rolls the transaction back and
						// yields a 500.
						factory.beginTransaction();
						try {
							content = rcsMoBO
									.getRecommendedAppListXmlInTransaction(
											device, factory);

							BASE64Encoder encoder = new BASE64Encoder();
							content = encoder.encode(content.getBytes(CHARSET));

							factory.commitTransaction();
						} catch (Exception e) {
							factory.rollbackTransaction();
							throw new ResponseCreationException(
									"could not create recommend app list", e);
						}

						try {
							response = createReceiveFileResponse(protoLevel,
									"recommendedapps.xml", content);
						} catch (Exception e) {
							throw new ResponseCreationException(
									"could not create receive file response", e);
						}

						// next time don't send again
						recommendedAppsSent = true;
					} else {
						// create final response
						return createFinalResponse(protoLevel);
					}
				}
			}
		}

		return response;
	}

	/**
	 * Wraps already base64-encoded content in a receive-file response with code 200 and the final
	 * flag false; unlike the other builders, it sets no protocol level on the XML element itself.
	 */
	private XmlCommunicationResponse createReceiveFileResponse(
			final Integer protoLevel, final String fileName,
			final String content) throws Exception {
		// init response objects
		ResponseRoot responseRoot = new ResponseRoot();
		XMLCommElementResponse xmlCommElement = new XMLCommElementResponse();
		ReceiveFileResponse receiveFileResponse = new ReceiveFileResponse();
		ResponseDataElement data = new ResponseDataElement();

		// set content
		data.setContent(content);
		data.setFormat("b64");

		// update response
		receiveFileResponse.setData(data);
		receiveFileResponse.setFileName(fileName);

		// update xmlcomm response
		xmlCommElement.setReceiveFileResponse(receiveFileResponse);

		// update message
		responseRoot.setXmlCommElement(xmlCommElement);

		// return with updated message
		XmlCommunicationResponseImpl response = new XmlCommunicationResponseImpl(
				protoLevel, responseRoot, CONTENT_TYPE_XML, 200, false);

		return response;
	}

	/**
	 * Handles the end of the device's uploads: reads the device's system info from its stored
	 * files, switches to GET_RECEIVE_FILE_REQUEST, and answers with the first server file.
	 */
	private XmlCommunicationResponse processFinalRequest(
			XmlCommElementRequest requestElement) throws ProtocolException,
			RequestParseException, ResponseCreationException {
		logger.info("processFinalRequest()");
		XmlCommunicationResponse response = null;

		// check if final transmission as been done
		if (requestElement.getFinalElement() == null) {
			throw new ProtocolException(
					"invalid xml comm protocol state, final element is null");
		} else {
			try {
				DeviceBO deviceBo = new DeviceBO();
				deviceBo.setCustomerId(device.getCustomerId());
				deviceBo.retrieveSystemInfoFromFile(device);

				// ok, update state
				currentState = ProtocolState.GET_RECEIVE_FILE_REQUEST;

				// send first file
				response = sendNextFile(requestElement.getProtolevel());
			} catch (Exception e) {
				logger.error("could not handle final request of device \""
						+ device + "\"");
				throw new ResponseCreationException(e);
			}
		}

		return response;
	}

	/**
	 * Builds the closing response with code 200 and the final flag true, then runs sync
	 * postprocessing and result analysis; it leaves currentState unchanged.
	 */
	private XmlCommunicationResponse createFinalResponse(Integer protoLevel)
			throws ResponseCreationException {
		logger.info("sendFinalResponse()");

		XmlCommunicationResponseImpl response = null;

		try {
			// prepare response element
			ResponseRoot responseRoot = new ResponseRoot();
			XMLCommElementResponse xmlCommElement = new XMLCommElementResponse();
			FinalResponseElement finalResponse = new FinalResponseElement();

			// update message
			xmlCommElement.setFinalResponse(finalResponse);
			responseRoot.setXmlCommElement(xmlCommElement);

			// everything ok, send 200 to client
			response = new XmlCommunicationResponseImpl(protoLevel,
					responseRoot, CONTENT_TYPE_XML, 200, true);
		} catch (Exception e) {
			logger.error("could not handle final message of device \"" + device
					+ "\"", e);

			throw new ResponseCreationException(e);
		}

		try {
			XmlCommunicationManager comManager = new XmlCommunicationManager();
			// If postprocessing fails, the device gets a 500, and the end date and the analysis
			// are skipped.
			comManager.postprocessSync(device);
		} catch (SyncConnectorException e) {
			logger.error("could not postprocess sync for device \"" + device
					+ "\"", e);
			throw new ResponseCreationException(e);
		}

		// add end date to sync message
		syncMessage.setSyncEnd(new Date());

		// analyse sync result
		XmlCommunicationResultAnalyser resultAnalyser = new XmlCommunicationResultAnalyser();
		// Called only after postprocessing has succeeded, with the sync message opened during
		// authentication.
		resultAnalyser.deviceXmlSynchronized(syncMessage);

		return response;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.communication.xml.
	 * XmlCommunicationEngine
	 * #processMessage(com.tornebex.smartman.communication
	 * .xml.XmlCommunicationRequest)
	 */
	@Override
	public XmlCommunicationResponse processMessage(
			XmlCommunicationRequest request) {
		// Single entry point for every request of the session; all exceptions are turned into
		// response objects here, so callers always receive a response.
		logger.info("XMLManagementEngine.processMessage(), httpSessionId="
				+ httpSessionId);
		XmlCommunicationResponse response = null;

		XmlCommElementRequest xmlCommrequest = null;
		try {
			// If parsing fails, xmlCommrequest stays null, the next block falls through to the
			// general catch, and the reply is again a 400.
			xmlCommrequest = receiveXmlCommRequest(request);
		} catch (RequestParseException e) {
			logger.error("could not processMessage, set response code to 400", e);
			response = new XmlCommunicationResponseImpl(null, null,
					CONTENT_TYPE_XML, 400, true);
		}

		try {
			// preset protocol unsuported response, no cleanup necessary
			if ((xmlCommrequest.getProtolevel() != null)
					&& (!"2;3;".contains(String.valueOf(xmlCommrequest
							.getProtolevel())))) {
				// protocol unsuported, protocol level not 2 or 3
				logger.error("proto level "
						+ xmlCommrequest.getProtolevel()
						+ " not supported, set response code to 403 with protoLevelUnsupported");

				// init response objects
				ResponseRoot responseRoot = new ResponseRoot();
				XMLCommElementResponse xmlCommElement = new XMLCommElementResponse();
				xmlCommElement.setProtolevel(xmlCommrequest.getProtolevel()); // adjust
																				// proto
																				// level
				AuthenticationResponseElement xmlAuthResponse = new AuthenticationResponseElement();
				xmlAuthResponse.setProtoLevelUnsupported(true);
				xmlCommElement.setNextNonce(xmlAuthResponse);
				responseRoot.setXmlCommElement(xmlCommElement);

				// create response
				return new XmlCommunicationResponseImpl(
						xmlCommrequest.getProtolevel(), responseRoot,
						CONTENT_TYPE_XML, 403, true);
			}

			// A new session, or one reset by a failed login, is treated as waiting for an auth
			// request.
			if (currentState == ProtocolState.STATE_START) {
				// waiting for first auth request
				currentState = ProtocolState.GET_AUTH_REQUEST;
			}

			// dispatch by protocol state
			switch (currentState) {
			case GET_AUTH_REQUEST:
				response = processAuthRequest(xmlCommrequest);
				break;
			case GET_SEND_FILE_REQUEST:
				// check if authentication was succesful
				if (authState != 212) {
					response = new XmlCommunicationResponseImpl(null, null,
							CONTENT_TYPE_XML, 401, true);
				} else {
					// receive file content from device
					response = processSendFileRequest(xmlCommrequest);
				}
				break;
			case GET_RECEIVE_FILE_REQUEST:
				// check if authentication was succesful
				if (authState != 212) {
					response = new XmlCommunicationResponseImpl(null, null,
							CONTENT_TYPE_XML, 401, true);
				} else {
					// device acknowledged a file, send next one
					response = processReceiveFileRequest(xmlCommrequest);
				}
				break;
			case GET_FINAL_REQUEST:
				// check if authentication was succesful
				if (authState != 212) {
					response = new XmlCommunicationResponseImpl(null, null,
							CONTENT_TYPE_XML, 401, true);
				} else {
					response = processFinalRequest(xmlCommrequest);
				}
				break;
			default:
				break;
			}
		} catch (ResponseCreationException e) {
			logger.error("could not processMessage, set response code to 500", e);
			response = new XmlCommunicationResponseImpl(null, null,
					CONTENT_TYPE_XML, 500, true);
		} catch (FindException e) {
			logger.error("could not find device, set response code to 500", e);
			response = new XmlCommunicationResponseImpl(null, null,
					CONTENT_TYPE_XML, 500, true);
		} catch (DtoNotFoundException e) {
			logger.warn("could not find device, set response code to 403 with doNotRetry (dtoexception message "
					+ e.getMessage() + ")");

			// init response objects
			ResponseRoot responseRoot = new ResponseRoot();
			XMLCommElementResponse xmlCommElement = new XMLCommElementResponse();
			xmlCommElement.setProtolevel(xmlCommrequest.getProtolevel());
			AuthenticationResponseElement xmlAuthResponse = new AuthenticationResponseElement();
			xmlAuthResponse.setDoNotRetry(true);
			xmlCommElement.setNextNonce(xmlAuthResponse);
			responseRoot.setXmlCommElement(xmlCommElement);
			response = new XmlCommunicationResponseImpl(
					xmlCommrequest.getProtolevel(), responseRoot,
					CONTENT_TYPE_XML, 403, true);
		} catch (Exception ex) {
			logger.error("could not processMessage, set response code to 400", ex);
			response = new XmlCommunicationResponseImpl(null, null,
					CONTENT_TYPE_XML, 400, true);
		}

		// The response bytes are turned into a String only when debug logging is on, so the
		// conversion is skipped otherwise.
		if (logger.isDebugEnabled()) {
			logger.debug("about to return message: "
					+ new String(response.getMessage()));
		}

		return response;
	}

	/**
	 * Deserialises the raw request bytes into a RequestRoot with the Simple XML Persister and
	 * returns its inner XmlComm element; any parse failure becomes RequestParseException.
	 */
	private XmlCommElementRequest receiveXmlCommRequest(
			XmlCommunicationRequest request) throws RequestParseException {
		logger.info("receiveXmlCommRequest()");
		XmlCommElementRequest requestElement = null;

		try {
			if (logger.isDebugEnabled()) {
				logger.debug("about to process message: "
						+ new String(request.getMessage(), CHARSET));
			}

			InputStream in = new ByteArrayInputStream(request.getMessage());
			Serializer serializer = new Persister();

			requestElement = serializer.read(RequestRoot.class, in)
					.getXmlCommElement();
			in.close();
		} catch (Exception e) {
			throw new RequestParseException(e);
		}
		return requestElement;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.communication.xml.
	 * XmlCommunicationEngine
	 * #setHttpSessionId(java.lang.String)
	 */
	@Override
	public void setHttpSessionId(String sessionId) {
		// Must be called before the authentication message is processed for the session id to be
		// included in the successful auth response.
		this.httpSessionId = sessionId;
	}
	
	/**
	 * This method return a DeviceUtils object.
	 * @return devUtil device utilities object.
	 */
	public DeviceUtils getDevUtil(){
		// Returns the DeviceUtils created in the constructor, which is bound to this engine's DAO
		// factory.
		return devUtil;
	}

}
