package com.tornebex.smartman.winphone.mdm;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.exception.AuthenticationException;
import com.tornebex.smartman.data.bo.exception.ClientNonceNotFoundException;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.oma.dm.security.NonceGenerator;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.aes.AES;
import com.tornebex.smartman.tools.base64.BASE64Decoder;
import com.tornebex.smartman.tools.base64.BASE64Encoder;
import com.tornebex.smartman.winphone.mdm.exception.ProtocolException;
import com.tornebex.smartman.winphone.mdm.exception.RequestParseException;
import com.tornebex.smartman.winphone.mdm.exception.ResponseCreationException;
import com.tornebex.smartman.winphone.mdm.management.ManagementPhaseHandler;
import com.tornebex.smartman.winphone.mdm.management.ManagementPhaseHandlerImpl;
import com.tornebex.smartman.winphone.mdm.protocol.IdGenerator;
import com.tornebex.smartman.winphone.mdm.protocol.ProtocolState;
import com.tornebex.smartman.winphone.mdm.protocol.ProtocolTools;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Alert;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Chal;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Cred;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Data;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Get;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Item;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Meta;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Replace;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Status;
import com.tornebex.smartman.winphone.mdm.protocol.elements.SyncBody;
import com.tornebex.smartman.winphone.mdm.protocol.elements.SyncHdr;
import com.tornebex.smartman.winphone.mdm.protocol.elements.SyncML;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Target;
import com.tornebex.smartman.winphone.mdm.security.authenticator.Authenticator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.kxml.io.AbstractXmlWriter;
import org.kxml.io.XmlWriter;
import org.kxml.wap.SyncMLWriter;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * <p>
 * Title: WinPhoneMDMEngineImpl.java
 * </p>
 * 
 * <p>
 * Description: Basic implementation of the WinPhoneMDMEngine interface.
 * Requests and responses are handled as object graphs whose root is the
 * SyncML element; responses are written as plain XML or WBXML.
 * </p>
 */
public class WinPhoneMDMEngineImpl implements WinPhoneMDMEngine, Serializable {

	
	private static final long serialVersionUID = -4883552648297652820L;

	/**
	 * log4j logger
	 */
	private static Logger logger = Logger.getLogger(WinPhoneMDMEngineImpl.class);

	private static final String CONTENT_TYPE_WBXML = "application/vnd.syncml.dm+wbxml";

	private static final String CONTENT_TYPE_XML = "application/vnd.syncml.dm+xml";

	/**
	 * Should the response be WBXML encoded or as plain XML
	 */
	private boolean respondInWbXml = false;

	/**
	 * The id of the http session
	 */
	private String httpSessionId;

	private SmDAOFactory factory;

	/**
	 * The current authentication state
	 */
	private int authState = 0;

	/**
	 * The current PRotocol state
	 */
	private ProtocolState currentState = ProtocolState.STATE_START;

	/**
	 * The handler for the OMA MDM management phase of the protocol
	 */
	private ManagementPhaseHandler managementHandler;

	/**
	 * The magical OMA DM session id needed by alerts in and actions in the OMA
	 * DM protocol
	 */
	private String dmSessionId;

	private DeviceDTO device;

	/**
	 * True if the session was triggered by the server
	 */
	private boolean serverTriggeredSession;

	private DeviceUtils devUtil;

	/**
	 * The class containing the business function of the management
	 */
	private WinPhoneMDMManager manager = new WinPhoneMDMManager();

	/**
	 * The generator for message ids
	 */
	private IdGenerator msgIdGen = new IdGenerator();

	/**
	 * The generator for command ids
	 */
	private IdGenerator cmdIdGen = new IdGenerator();

	/**
	 * The nonce generator
	 */
	private NonceGenerator nonceGen = new NonceGenerator();

	/**
	 * The max size of a message received by the server
	 */
	private long maxMsgSize = Long.MAX_VALUE;

	/**
	 * The max size of an object received by the server
	 */
	private long maxObjSize = Long.MAX_VALUE;

	private String serverAuthType = "syncml:auth-md5";

	public WinPhoneMDMEngineImpl() {
		// Security.addProvider returns -1 and adds nothing when the provider is already installed,
		// so repeated construction is harmless.
		Security.addProvider(new BouncyCastleProvider());

		factory = BoUtil.getInstance().getCoreDaoFactory();
		devUtil = new DeviceUtils(factory);

		logger.info("management started");
	}

	@Override
	public SyncMLResponse processMessage(SyncMLRequest request)
			throws ProtocolException, RequestParseException,
			ResponseCreationException {

		logger.info("processMessage() for sessionId=\""
				+ httpSessionId + "\"");

		// parse the request
		SyncML requestML = parseSyncMLRequest(request);
		SyncHdr reqHdr = requestML.getSyncHdr();

		// initialize the message id generator, message ids are unique within a
		// session
		long msgId = Long.parseLong(requestML.getSyncHdr().getMsgID());
		msgIdGen.setInitialId(msgId);

		// set maximum message size
		if (reqHdr.getMeta() != null) {
			if (reqHdr.getMeta().getMaxMsgSize() != null) {
				maxMsgSize = reqHdr.getMeta().getMaxMsgSize();
			}
			if (reqHdr.getMeta().getMaxObjSize() != null) {
				maxObjSize = reqHdr.getMeta().getMaxObjSize();
			}
		}

		// prepare response
		SyncML responseML = new SyncML();
		// The response swaps the request's source and target, and echoes its session id.
		SyncHdr respHdr = new SyncHdr("1.2", "DM/1.2", requestML.getSyncHdr()
				.getSessionId(), msgIdGen.next().toString(), ProtocolTools
				.targetFromSource(requestML.getSyncHdr().getSource()),
				ProtocolTools.sourceFromTarget(requestML.getSyncHdr()
						.getTarget()));
		final SyncBody respBody = new SyncBody();
		responseML.setSyncHdr(respHdr);
		responseML.setSyncBody(respBody);

		// mark the message as final by default
		responseML.getSyncBody().setFinal(true);

		// process status sections from the device
		ArrayList<Status> statusList = requestML.getSyncBody().getStatusList();
		// Only statuses for the SyncHdr are examined. Statuses for other commands are ignored at
		// this level.
		for (Status status : statusList) {
			// check the status code for the SyncHdr
			if (status.getCmd().equals("SyncHdr")) {
				long code = Long.parseLong(status.getData().getContent());
				// In SyncML, 401 and 407 mean the device rejected or still needs the server
				// credentials, and 212 means it accepted them.
				if (code == 407 || code == 401) {
					// client authentication needed
					if (currentState == ProtocolState.STATE_RESENDING_CREDENTIALS) {
						// resending was no help, the user credentials are not
						// valid
						switchState(ProtocolState.STATE_RESENDING_CREDENTIALS);
					} else if (currentState != ProtocolState.STATE_CREDENTIALS_SENT) {
						// that's the first try, reauthentication required
						switchAuthState(0);
						switchState(ProtocolState.STATE_START);
					} else {
						// the reauthentication didn't work either and there is
						// some other problem on the device
						switchState(ProtocolState.STATE_RESENDING_CREDENTIALS);
					}
				} else if (code == 212) {
					// A 212 only counts once the server has sent credentials. In any other state
					// it is ignored, and no management handler is created.
					if (currentState == ProtocolState.STATE_RESENDING_CREDENTIALS
							|| currentState == ProtocolState.STATE_CREDENTIALS_SENT) {
						// authentication accepted, enter the management phase
						switchState(ProtocolState.STATE_MANAGEMENT);

						// create handler for the management phase
						dmSessionId = requestML.getSyncHdr().getSessionId();
						managementHandler = new ManagementPhaseHandlerImpl();
						logger.debug("dmSessionId: " + dmSessionId);
						managementHandler.handlePhaseStart(device, this,
								cmdIdGen, dmSessionId, serverTriggeredSession,
								respBody);
					}
				}

				// check if a new server nonce is sent by the client
				Chal chal = status.getChal();
				// A challenge from the device carries the nonce and auth type for the next server
				// cred. serverAuthType changes only if the nonce was stored, so the two stay in
				// step.
				if (chal != null) {
					Meta chalMeta = chal.getMeta();
					String serverNonce = chalMeta.getNextNonce();
					try {
						devUtil.setPropertyAndSave(device.getId(), "OmaDmServerNonce",
																				 serverNonce,
																				 "server",
																				 "[system]");
						serverAuthType = chalMeta.getType();
					} catch (UpdateException e) {
						String str = "could not store server nonce in device properties";
						logger.warn(str, e);
						throw new ProtocolException(str, e);
					}
				}
			}
		}

		// generate response depending on protocol state
		switch (currentState) {
		case STATE_START:
			// An alert that is neither client-triggered, server-triggered nor an abort leaves
			// serverTriggeredSession at its previous value.
			boolean sessionAborted = false;

			// get the initial alert from the request
			Alert initAlert = ProtocolTools.getInitiationAlert(requestML
					.getSyncBody());
			if (initAlert == null) {
				throw new ProtocolException(
						"initiation alert not found in protocol message");
			}

			// check if this is a client or a server triggered session
			if (ProtocolTools.isClientTriggered(initAlert)) {
				logger.info("client triggered the synchronisation");
				serverTriggeredSession = false;
			} else if (ProtocolTools.isServerTriggered(initAlert)) {
				logger.info("server triggered the synchronisation");
				serverTriggeredSession = true;
			} else if (ProtocolTools.isSessionAbort(initAlert)) {
				logger
						.warn("received session abort from client");

				sessionAborted = true;
			}

			// generate response status
			Status stat = new Status(cmdIdGen.next());

			stat.setCmd("Alert");
			stat.setMsgRef(requestML.getSyncHdr().getMsgID());
			stat.setCmdRef(initAlert.getCmdID().toString());
			stat.setData(new Data(Integer.toString(200)));
			respBody.addCommand(stat);
			stat = null;

			// device information present in phase start ?
			Replace replace = ProtocolTools.getDevInfoReplace(requestML
					.getSyncBody());
			// Without a DevInfo Replace, a session abort is added. Unless the alert itself was an
			// abort, init processing still runs below.
			if (replace == null) {
				String str = "no replace for device information present";
				logger.warn(str);

				// send session abort to the client
				respBody.addCommand(ProtocolTools.createSessionAbort(cmdIdGen
						.next()));
			} else {
				// generate status for the replace message
				stat = new Status(cmdIdGen.next());

				stat.setCmd("Replace");
				stat.setCmdRef(replace.getCmdID().toString());
				stat.setMsgRef(requestML.getSyncHdr().getMsgID());
				stat.setData(new Data(Integer.toString(200)));
				respBody.addCommand(stat);
				stat = null;
			}

			if (!sessionAborted) {
				switchState(ProtocolState.STATE_INIT);

				// process the initialization message
				processInitMessage(requestML, responseML);
			} else {
				// terminate because of session abort
				respBody.setFinal(true);
			}

			break;
		case STATE_INIT:
			// process the initialization message
			processInitMessage(requestML, responseML);
			break;
		case STATE_RESENDING_CREDENTIALS:
			// resend the server credentials
			responseML.getSyncHdr().setCred(
					createServerCred(device, serverAuthType));

			// generate response status
			stat = new Status(cmdIdGen.next());

			stat.setCmd("SyncHdr");
			stat.setCmdRef("0");
			stat.setMsgRef(reqHdr.getMsgID());
			stat.addSourceRef(reqHdr.getTarget().getLocURI());
			stat.addTargetRef(reqHdr.getSource().getLocURI());
			responseML.getSyncBody().addCommand(stat);
			// The status was added above by reference, so setting its data afterwards still
			// reaches the response.
			stat.setData(new Data(Integer.toString(212)));

			Get getCmd = new Get(cmdIdGen.next());

			Item getItem = new Item();
			getItem.setTarget(new Target("./DevDetail/OEM"));
			getCmd.addItem(getItem);
			responseML.getSyncBody().addCommand(getCmd);
			// Not final, so the device answers the Get and keeps the session open.
			responseML.getSyncBody().setFinal(false);
			break;
		case STATE_MANAGEMENT:
			processManagementMessage(requestML, responseML);
			break;
		default:
			logger.error("unknown state: "+ currentState);
			break;
		}

		SyncMLResponse response = createSyncMLResponse(responseML);
		return response;
	}

	/**
	 * Handles a message of the initialization phase, mainly the client and
	 * server authentication.
	 * 
	 * @throws ProtocolException
	 *             if the authentication state is invalid
	 */
	protected void processInitMessage(SyncML request, SyncML response)
			throws ProtocolException {
		logger.debug("processInitMessage()");

		SyncHdr reqHdr = request.getSyncHdr();

		// generate response status
		Status stat = new Status(cmdIdGen.next());

		stat.setCmd("SyncHdr");
		stat.setCmdRef("0");
		stat.setMsgRef(reqHdr.getMsgID());
		stat.addSourceRef(reqHdr.getTarget().getLocURI());
		stat.addTargetRef(reqHdr.getSource().getLocURI());
		response.getSyncBody().addCommand(stat);

		// handle depending on authentication state
		switch (authState) {
		case 0:
			Cred cred = reqHdr.getCred();

			// No cred means the device is challenged with a fresh client nonce, and its cred is
			// checked in the 407 state. If storing the nonce fails, this is only logged and the
			// challenge is still sent.
			if (cred == null) {
				// create new nonce chal and wait for cred in next session
				switchAuthState(407);

				// no cred, create a new chal
				Meta m = new Meta();
				m.setType("syncml:auth-md5");
				m.setFormat("b64");

				// create and save a client nonce
				String nonce = nonceGen.nextAsBase64();
				m.setNextNonce(nonce);
				try {
					devUtil.setPropertyAndSave(device.getId(), "OmaDmClientNonce",
																			 nonce,
																			 "server",
																			 "[system]");
				} catch (Exception e) {
					logger.warn("could not store client nonce in device properties",
											e);
				}

				Chal chal = new Chal(m);
				stat.setChal(chal);
				stat.setData(new Data(Integer
						.toString(407)));
			} else {
				try {
					// The device is resolved from the cred itself. The authenticator checks the
					// login against this device.
					device = findDeviceByCred(cred);

					Authenticator auth = Authenticator.getInstance(cred);

					if (auth.login(cred, device)) {
						logger.debug("client successfully logged in");
						switchAuthState(212);
						switchState(ProtocolState.STATE_CREDENTIALS_SENT);

						// send get to check device version
						Get getCmd = new Get(cmdIdGen.next());

						Item getItem = new Item();
						getItem.setTarget(new Target("./DevDetail/OEM"));
						getCmd.addItem(getItem);
						response.getSyncBody().addCommand(getCmd);
						
						// These properties are set only on the device object, not saved here.
						devUtil.setProperty(device, "OmaDmBootstrapped", "1", "server");
						devUtil.setProperty(device, "RCS_MCC", "OMADM", "server");
						
						// complete the win phone enrollment transitions of this device
						try {
							// Each enrollment transition of the device is closed with code 200 and
							// the current time. A query failure is only logged, and the login
							// still succeeds.
							TransitionDTO[] transitions = TransitionHelper.getWinPhoneEnrollmentTransitions(factory, device);
							for(TransitionDTO transition : transitions) {								
								TransitionHelper.updateTransition(transition.getId(), 
																	Short.valueOf((short) 200),
																	null,
																	new Date());
								
								devUtil.removeProperty(device, "SkipComplianceCheck");
							}
						} catch (SelectException e) {
							logger.error("could not query win phone enrollment transitions", e);
						}

						stat.setData(new Data(Integer
								.toString(212)));

						// Not final, so the device replies to the Get and confirms the server cred
						// with 212.
						response.getSyncBody().setFinal(false);
					} else {
						logger
								.debug("client not logged in, credentials are wrong");
						switchAuthState(401);
						stat.setData(new Data(Integer
								.toString(401)));

					}
				} catch (ClientNonceNotFoundException nfe) {
					logger.warn(nfe.getMessage());

					// create a new chal
					Meta m = new Meta();
					m.setType("syncml:auth-md5");
					m.setFormat("b64");

					// create and save a client nonce
					String nonce = nonceGen.nextAsBase64();
					m.setNextNonce(nonce);

					try {
						devUtil.setPropertyAndSave(device.getId(), "OmaDmClientNonce",
																				 nonce,
																				 "server",
																				 "[system]");
					} catch (Exception e) {
						logger.warn("could not store client nonce in device properties",
												e);
					}

					Chal chal = new Chal(m);
					stat.setChal(chal);
					stat.setData(new Data(Integer
							.toString(407)));
				} catch (AuthenticationException e) {
					logger.warn("could not check client credentials", e);
					switchAuthState(401);
					stat.setData(new Data(Integer
							.toString(401)));

					// send session abort to the client
					response.getSyncBody().addCommand(
							ProtocolTools.createSessionAbort(cmdIdGen.next()));

				}
			}

			// server authentication next
			Cred serverCred = createServerCred(device, serverAuthType);

			if (serverCred != null) {
				response.getSyncHdr().setCred(serverCred);
			} else {
				// No server cred can be built. This overrides the status code set above with 403
				// and ends the session.
				stat.setData(new Data(Integer.toString(403)));

				// send session abort
				response.getSyncBody().addCommand(
						ProtocolTools.createSessionAbort(cmdIdGen.next()));
			}

			break;
		case 212:
		case 401:
			// do nothing
			break;
		// The nonce sent with the earlier challenge is checked against the device found in an
		// earlier message.
		case 407:
			// the client was challenged, check the credentials it sent back
			cred = reqHdr.getCred();

			if (cred == null) {
				stat.setData(new Data(Integer.toString(407)));

				// send session abort to the client
				response.getSyncBody().addCommand(
						ProtocolTools.createSessionAbort(cmdIdGen.next()));
				break;
			}

			try {
				Authenticator auth = Authenticator.getInstance(cred);

				if (auth.login(cred, device)) {
					logger.debug("client successfully logged in");
					switchAuthState(212);
					switchState(ProtocolState.STATE_CREDENTIALS_SENT);
					stat.setData(new Data(Integer.toString(212)));
					response.getSyncBody().setFinal(false);
				} else {
					logger
							.debug("client not logged in, credentials are wrong");
					switchAuthState(401);
					stat.setData(new Data(Integer.toString(401)));
				}
			} catch (AuthenticationException e) {
				logger.warn("could not check client credentials", e);
				switchAuthState(401);
				stat.setData(new Data(Integer.toString(401)));

				// send session abort to the client
				response.getSyncBody().addCommand(
						ProtocolTools.createSessionAbort(cmdIdGen.next()));
			}

			break;
		default:
			String str = "invalid authentication state: " + authState;
			logger.warn(str);

			throw new ProtocolException(str);
		}
	}

	/**
	 * Tries to find a device based on the cred of a SyncHdr
	 * 
	 * @param cred
	 *          the cred containing the device information
	 * @return the device
	 * @throws AuthenticationException
	 *           if the cred is invalid or no single device matches it
	 */
	private DeviceDTO findDeviceByCred(Cred cred)
			throws AuthenticationException {
		logger.debug("findDeviceByCred()");

		String customerId = null; 
		String deviceId = null; 

		try {
			String content = cred.getData().getContent();

			AES aes = new AES();
			// the content is base64 encoded and consists of two parts
			// separated by ':', the first one holds the encrypted
			// customerId_deviceId

			byte[] tmp = new BASE64Decoder().decodeBuffer(content);

			// The decoded cred must hold exactly one ':'. Only the part before it is used here.
			String[] splitContent = new String(tmp).split(":");

			if (splitContent.length != 2) {
				throw new AuthenticationException(
						"could not find device by cred, credential format is invalid");
			}

			// remove the base64 level
			tmp = new BASE64Decoder().decodeBuffer(splitContent[0]);

			// add padding prefix for AES decoding
			tmp = aes.addPrefix(tmp);

			// decode aes part of cred
			tmp = aes.decrypt(tmp);

			// strip the 4 leading and 4 trailing bytes around the ids
			byte[] withoutRand = new byte[tmp.length - 8];

			// Drops the 4 leading and 4 trailing bytes. For example, 20 decrypted bytes leave 12
			// for "customer_device". Fewer than 8 bytes makes the array size negative, which the
			// catch below turns into an AuthenticationException.
			System.arraycopy(tmp, 4, withoutRand, 0, tmp.length - 8);

			// extract customerid and deviceid
			String[] split = new String(withoutRand).split("_");
			if (split.length != 2) {
				throw new AuthenticationException(
						"could not find device by cred, credential format is invalid");
			}

			customerId = split[0];
			deviceId = split[1];
			logger.debug("customerId: " + customerId);
			logger.debug("deviceId: " + deviceId);
		} catch (Exception e) {
			throw new AuthenticationException(
					"could not find device by cred, cred could not be decoded", e);
		}

		DeviceDAO deviceDao = factory.getDeviceDAO();

		DeviceSortFilter filter = new DeviceSortFilter();

		// Both ids must be decimal integers. These parses run outside the decoding try, so a
		// non-numeric id throws NumberFormatException.
		filter.setCustomer(Integer.parseInt(customerId));
		filter.setId(Integer.parseInt(deviceId));

		try {
			factory.beginTransaction();

			DeviceDTO[] deviceDto = deviceDao.selectDevice(filter);

			factory.commitTransaction();

			// This check is inside the try, so a count other than one is caught below and
			// rewrapped. The caller sees the generic message, with this one as the cause.
			if (deviceDto.length != 1) {
				throw new AuthenticationException(
						"could not find device with id=\"" + deviceId
								+ "\" of customer with id=\"" + customerId
								+ "\"");
			}
			
			return deviceDto[0];
		} catch (Exception e) {
			factory.rollbackTransaction();
			
			throw new AuthenticationException(
					"could not find device by cred", e);
		}
	}

	/**
	 * Handles a message of the management phase: answers the SyncHdr and the
	 * alerts and passes the message to the management handler.
	 */
	private void processManagementMessage(SyncML request, SyncML response)
			throws ProtocolException {
		logger.debug("processing management message...");

		SyncHdr reqHdr = request.getSyncHdr();

		// generate response status
		Status stat = new Status(cmdIdGen.next());

		stat.setCmd("SyncHdr");
		stat.setCmdRef("0");
		stat.setMsgRef(reqHdr.getMsgID());
		stat.addSourceRef(reqHdr.getTarget().getLocURI());
		stat.addTargetRef(reqHdr.getSource().getLocURI());
		stat.setData(new Data(Integer.toString(200)));
		response.getSyncBody().addCommand(stat);

		// handle any incoming alerts
		ArrayList<Alert> alertList = request.getSyncBody().getAlertList();
		for (Alert alert : alertList) {
			// Alert 1223 is a session abort. It ends the management phase and gets no status.
			// Every other alert is acknowledged with 200.
			if (alert.getData().getContent().equals(
					Integer.toString(1223))) {
				// session abort
				logger
						.info("session abort received, ending session...");

				managementHandler.handlePhaseEnd(true);
			} else {
				// acknowledge the alert
				Status alertStatus = ProtocolTools.createStatusForAlert(alert,
						cmdIdGen.next(), reqHdr.getMsgID(), 200);
				response.getSyncBody().addCommand(alertStatus);
			}
		}

		// let the management handler process this message
		managementHandler.handlePhaseMessage(request, response);
	}

	/**
	 * Parse a request according to content type
	 */
	private SyncML parseSyncMLRequest(SyncMLRequest request)
			throws RequestParseException {

		SyncML result = null;

		Serializer serializer = new Persister();

		byte[] msg = null;

		// The MIME type comparison ignores case, and any other type is parsed as plain XML. Once a
		// WBXML request is seen, responses stay WBXML for the life of the engine.
		if (request.getMimeType().equalsIgnoreCase(CONTENT_TYPE_WBXML)) {
			respondInWbXml = true;

			logger.debug("converting from wbxml to xml");

			try {
				msg = wbxmlToXml(request.getMessage());
			} catch (Exception e) {
				logger.error("could not convert from wbxml to xml", e);

				throw new RequestParseException(
						"could not convert from wbxml to xml", e);
			}
		} else {
			msg = request.getMessage();
		}

		// Logged with the platform charset, while the WBXML conversion produces UTF-8.
		logger.debug("received message: " + new String(msg));

		ByteArrayInputStream in = new ByteArrayInputStream(msg);

		try {
			result = serializer.read(SyncML.class, in);
		} catch (Exception e) {
			throw new RequestParseException(
					"could not parse request message for session [sid="
							+ httpSessionId + "]", e);
		}

		return result;
	}

	/**
	 * Explicitly create a SyncMLResponse
	 * 
	 * @param syncMLGraph
	 *            the message to send the device
	 * @return the response to return
	 */
	protected SyncMLResponse createSyncMLResponse(SyncML syncMLGraph)
			throws ResponseCreationException {

		SyncMLResponse response = null;

		try {
			SizeCalculator calc = new SizeCalculator();

			long estimatedSize = calc.sizeof(syncMLGraph);

			AbstractXmlWriter abstractXmlWriter = null;

			ByteArrayOutputStream plainOut = null;

			String contentType;

			if (respondInWbXml) {
				// use wbxml encoding
				abstractXmlWriter = new SyncMLWriter("1.2");
				
				contentType = CONTENT_TYPE_WBXML;
			} else {
				// don't use wbxml encoding just output plain xml
				plainOut = new ByteArrayOutputStream((int) estimatedSize);

				Writer writer = new OutputStreamWriter(plainOut);

				abstractXmlWriter = new XmlWriter(writer);
				
				contentType = CONTENT_TYPE_XML;
			}

			syncMLGraph.toXml(abstractXmlWriter);
			byte[] content = null;

			// Closing flushes the writer. The bytes are read only after this.
			abstractXmlWriter.close();

			if (respondInWbXml) {
				content = ((SyncMLWriter) abstractXmlWriter).getBytes();
			} else {
				content = plainOut.toByteArray();
			}

			response = new SyncMLResponseImpl(content, contentType);

			if (logger.isDebugEnabled()) {
				// The debug copy is always plain XML, so realSize counts XML characters even when
				// WBXML bytes are sent.
				StringWriter writer = new StringWriter();
				abstractXmlWriter = new XmlWriter(writer);

				syncMLGraph.toXml(abstractXmlWriter);

				String plainXml = writer.getBuffer().toString();

				logger
						.debug(String.format("estimatedSize=%d, realSize=%d",
								estimatedSize, plainXml.length()));

				// this could occupy a lot of memory
				logger.debug("about to return message: " + plainXml);
			}
		} catch (Exception e) {
			throw new ResponseCreationException(
					"could not generate response message for session [sid=" + httpSessionId + "]", e);
		}

		return response;
	}

	/**
	 * Create a cred to authenticate the server
	 */
	private Cred createServerCred(DeviceDTO dev, String type) {
		try {
			logger.debug("createServerCred()");

			// read credentials from database
			String username = devUtil.getProperty(dev.getId(), "OmaDmServerId");

			String password = devUtil.getProperty(dev.getId(),
																					 "OmaDmServerPassword");

			if (username == null || username.length() == 0 || password == null
					|| password.length() == 0) {

				logger.info("no server credentials stored for device \"" + dev
						+ "\"");

				return null;
			}

			// read nonce from database
			String value = devUtil.getProperty(dev.getId(), "OmaDmServerNonce");

			// An md5 cred needs a nonce even when the device has not sent one yet. A missing nonce
			// is sent as empty. For basic auth a missing nonce stays null.
			if (value == null && type.equals("syncml:auth-md5")) {
				// send the mandatory nonce
				value = "";
			}

			// decode the nonce, needed for syncml:auth-md5
			BASE64Decoder dec = new BASE64Decoder();
			byte[] nonce = dec.decodeBuffer(value);

			logger.debug("username: " + username);
			logger.debug("nonce: " + value);
			logger.debug("nonce (decoded): " + new String(nonce));

			if (type.equals("syncml:auth-basic")) {
				logger.debug("using authentication type: "	+ type);

				// basic authentication
				String content = username + ":" + password;

				BASE64Encoder b64 = new BASE64Encoder();

				content = b64.encode(content.getBytes());

				Meta meta = new Meta();
				meta.setType(type);
				meta.setFormat("b64");

				Cred cred = new Cred(meta, new Data(content));

				return cred;
			} else if (type.equals("syncml:auth-md5")) {
				logger.debug("using authentication type: "	+ type);
				
				// md5 authentication
				BASE64Encoder enc = new BASE64Encoder();
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				String s = username + ":" + password;

				// The digest is MD5(B64(MD5(user ":" password)) ":" nonce). The encoded inner hash
				// plus ":" is fed first, and the decoded nonce bytes last. The result is sent in
				// Base64, so the device must compute the same value.
				s = enc.encode(md5.digest(s.getBytes())) + ":";
				md5.update(s.getBytes());
				byte[] res = md5.digest(nonce);

				Meta meta = new Meta();
				meta.setType(type);
				meta.setFormat("b64");

				Cred cred = new Cred(meta, new Data(enc.encode(res)));

				return cred;
			} else {
				return null;
			}
		} catch (Exception e) {
			logger.warn("could not query server credentials from database", e);

			// Any failure, and any auth type other than basic or md5, yields null. In the init
			// phase that becomes a 403 with a session abort.
			return null;
		}
	}

	/**
	 * Auth states are SyncML status codes: 0 is not yet checked, 407 is challenged, 401 is
	 * rejected, and 212 is accepted.
	 */
	private void switchAuthState(int newState) {
		logger.debug("moving from auth state " + authState +" to "
				+ newState);
		authState = newState;
	}

	private void switchState(ProtocolState newState) {
		logger.debug("moving from protocol state "
				+ currentState + " to " + newState);
		currentState = newState;
	}
	
	/**
	 * Convert from wbxml to xml
	 * 
	 * @param wbxml
	 *            the wbxml encoded data
	 * @return xml
	 */
	private byte[] wbxmlToXml(byte[] wbxml) throws XmlPullParserException,
			IOException {
		// Uses the OMA DM code pages, so only DM WBXML decodes correctly.
		XmlPullParser parser = org.kxml2.wap.syncml.SyncML.createDMParser();

		parser.setInput(new ByteArrayInputStream(wbxml), "UTF-8");

		Document doc = new Document();

		doc.parse(parser);

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		XmlSerializer serializer = new KXmlSerializer();

		serializer.setOutput(out, "UTF-8");

		doc.write(serializer);

		return out.toByteArray();
	}

	/**
	 * Ends the current engine session
	 */
	@Override
	public void endSession() {
		logger.info("endSession() for sessionId=\"" + httpSessionId + "\"");
	}

	/**
	 * Gets the session id for this engine
	 */
	@Override
	public String getHttpSessionId() {
		return httpSessionId;
	}

	/**
	 * Gets the maximum size of a message supported for this engine
	 */
	@Override
	public long getMaxMsgSize() {
		return maxMsgSize;
	}

	/**
	 * Gets the maximum size of an object supported for this engine
	 */
	@Override
	public long getMaxObjSize() {
		return maxObjSize;
	}

	/**
	 * Sets the session id for this engine
	 */
	@Override
	public void setHttpSessionId(String sessionId) {
		this.httpSessionId = sessionId;
	}

	@Override
	public SmDAOFactory getFactory() {
		return factory;
	}

	@Override
	public void activate() {
		logger.debug("activate()");
		
		// Rebuilds every helper dropped by passivate(). The id generators start over, and the
		// management handler is replaced.
		managementHandler = new ManagementPhaseHandlerImpl();
		
		factory = BoUtil.getInstance().getCoreDaoFactory();
		
		manager = new WinPhoneMDMManager();
		
		msgIdGen = new IdGenerator();
		cmdIdGen = new IdGenerator();
		nonceGen = new NonceGenerator();
	}

	@Override
	public void passivate() {
		logger.debug("passivate()");
		
		// Afterwards, activate() must run before processMessage.
		managementHandler = null;
		factory = null;
		manager = null;
		msgIdGen = null;
		cmdIdGen = null;
		nonceGen = null;
	}
	
	/**
	 * Response holding the encoded message bytes as given. It never reports an HMAC and is never
	 * marked completed.
	 */
	class SyncMLResponseImpl implements SyncMLResponse {
		private byte[] message;
		private String mimeType;
		
		public SyncMLResponseImpl(byte[] message, String mimeType) {
			this.message = message;
			this.mimeType = mimeType;
		}

		@Override
		public String getHmacValue() {
			return null;
		}

		@Override
		public byte[] getMessage() {
			return message;
		}

		@Override
		public String getMimeType() {
			return mimeType;
		}

		public void setMimeType(String mimeType) {
			this.mimeType = mimeType;
		}

		@Override
		public boolean isCompleted() {
			return false;
		}
		
	}
}
