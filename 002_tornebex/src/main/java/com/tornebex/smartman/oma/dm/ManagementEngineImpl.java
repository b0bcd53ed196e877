package com.tornebex.smartman.oma.dm;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.exception.AuthenticationException;
import com.tornebex.smartman.data.bo.exception.ClientNonceNotFoundException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.oma.SyncMLRequest;
import com.tornebex.smartman.oma.SyncMLResponse;
import com.tornebex.smartman.oma.dm.management.ManagementPhaseHandler;
import com.tornebex.smartman.oma.dm.management.ManagementPhaseHandlerImpl;
import com.tornebex.smartman.oma.dm.protocol.IdGenerator;
import com.tornebex.smartman.oma.dm.protocol.ProtocolState;
import com.tornebex.smartman.oma.dm.protocol.ProtocolTools;
import com.tornebex.smartman.oma.dm.protocol.elements.Alert;
import com.tornebex.smartman.oma.dm.protocol.elements.Chal;
import com.tornebex.smartman.oma.dm.protocol.elements.Cred;
import com.tornebex.smartman.oma.dm.protocol.elements.Data;
import com.tornebex.smartman.oma.dm.protocol.elements.Meta;
import com.tornebex.smartman.oma.dm.protocol.elements.Replace;
import com.tornebex.smartman.oma.dm.protocol.elements.Status;
import com.tornebex.smartman.oma.dm.protocol.elements.SyncBody;
import com.tornebex.smartman.oma.dm.protocol.elements.SyncHdr;
import com.tornebex.smartman.oma.dm.protocol.elements.SyncML;
import com.tornebex.smartman.oma.dm.security.AuthState;
import com.tornebex.smartman.oma.dm.security.NonceGenerator;
import com.tornebex.smartman.oma.dm.security.authenticator.Authenticator;
import com.tornebex.smartman.oma.exception.ProtocolException;
import com.tornebex.smartman.oma.exception.RequestParseException;
import com.tornebex.smartman.oma.exception.ResponseCreationException;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.base64.BASE64Decoder;
import com.tornebex.smartman.tools.base64.BASE64Encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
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
 * This class implements the OMA-DM management engine, which keeps track of the
 * protocol and authentication states of a management session.
 */
public class ManagementEngineImpl extends ManagementEngineAdaptor
		implements AuthState {

	// the logger
	private static Logger logger = Logger.getLogger(ManagementEngineImpl.class);
	
	// constants
	private static final String CONTENT_TYPE_WBXML = "application/vnd.syncml.dm+wbxml";
	private static final String CONTENT_TYPE_XML = "application/vnd.syncml.dm+xml";
	private static final String ENCODING_UTF8 = "UTF-8";
	
	// the device utilities
	private DeviceUtils devUtil;

	// the id generators
	private IdGenerator msgIdGen;
	private IdGenerator cmdIdGen;

	// max. message and object size the client can/wants to handle
	private long maxMsgSize;
	private long maxObjSize;

	// the nonce generator
	private NonceGenerator nonceGen;

	// dm session
	private String dmSessionId;

	// the authentication state
	private int authState;

	// the protocol state
	private ProtocolState currentState;

	// the current device
	private DeviceDTO device;

	// the http session id
	private String httpSessionId;

	// type of authentication the server uses
	private String serverAuthType;

	// handler that takes care of the management phase
	private ManagementPhaseHandler managementHandler;

	// is the response in wbxml
	private boolean respondInWbXml;
	
	// true if server triggered the session
	private boolean serverTriggeredSession;
	
	// id of TARM check command
	private long checkTarmCmdId;
	

	/**
	 * Ctor.
	 */
	public ManagementEngineImpl() {
		super();

		respondInWbXml = false;
		// -1 marks that no TARM check command has been sent yet.
		checkTarmCmdId = -1;
		
		// session/process information
		authState = 0;

		// protocol state
		currentState = ProtocolState.STATE_START;

		// disptach information
		serverAuthType = "syncml:auth-md5"; // use MD5 (default)

		// the utilities
		devUtil = new DeviceUtils();

		// the id's
		msgIdGen = new IdGenerator();
		cmdIdGen = new IdGenerator();

		// sizes
		maxMsgSize = 0;
		// 0 means the client has not announced a limit yet.
		maxObjSize = 0;

		// nonce generator
		nonceGen = new NonceGenerator();

		// ensure the dao factory is initialized
		initDaoFactory();
		
	}

	/**
	 * Create the SyncMLResponse object from a SyncML object graph taking
	 * respond-in-wbxml into account.
	 * 
	 * @param graph SyncML object graph
	 * @return SyncMLResponse object
	 * @throws ResponseCreationException
	 */
	protected SyncMLResponse createSyncMLResponse(final SyncML graph) throws ResponseCreationException {

		SyncMLResponse response = null;
		
		try {
			
			// make estimation about the response size
			SizeCalculator sc = new SizeCalculator();
			long estSize = sc.sizeof(graph);
			
			// used in both cases
			AbstractXmlWriter out = null;
			ByteArrayOutputStream bos = null;
			String mimeType = null;
			
			if (respondInWbXml) {
				// respond in wbxml
				// => use SyncMLWriter
				mimeType = CONTENT_TYPE_WBXML;
				// WBXML output is produced by SyncMLWriter itself, so no byte stream is needed in
				// this branch.
				out = new SyncMLWriter("1.1");
			} else {
				// respond in xml
				// => use XmlWriter
				//
				// set estimated response size as buffer size
				bos = new ByteArrayOutputStream(new Long(estSize).intValue());
				// No charset is given, so the platform default encodes the XML text.
				OutputStreamWriter osw = new OutputStreamWriter(bos);
				mimeType = CONTENT_TYPE_XML;
				out = new XmlWriter(osw);
			}

			// generate response
			graph.toXml(out);
			
			// close the writer
			out.close();
			
			// get the result
			byte[] message = null;			
			// out was closed above, which flushes the OutputStreamWriter into bos before it is
			// read.
			if (respondInWbXml) {
				message = ((SyncMLWriter) out).getBytes();
			} else {
				message = bos.toByteArray();
			}
			
			// create response object
			response = new SyncMLResponseImpl(message, mimeType);

			// debug
			if (logger.isDebugEnabled()) {
				// log the message
				//
				StringWriter sw = new StringWriter();
				// The debug copy is always serialised as text XML, even for WBXML responses.
				// realSize counts its characters, not the bytes actually sent.
				out = new XmlWriter(sw);
				graph.toXml(out); 
				String xmlMsg = sw.getBuffer().toString();
				
				// log estimated and real size
				logger.debug(String.format("estimatedSize=%d, realSize=%d", estSize, xmlMsg.length()));
				// log message
				logger.debug("about to return message: " + xmlMsg);
			}
			
			return response;
			
		} catch (Exception e) {
			// Every exception, including runtime ones, is wrapped so callers see only
			// ResponseCreationException.
			String mess = "could not generate response message for session [sid=" + httpSessionId
					+ "]";
			throw new ResponseCreationException(mess, e);
		}
	}

	/**
	 * Clean up the management session
	 */
	@Override
	public void endSession() {
		// No session resources are released here. The call is only logged.
		logger.debug("ManagementEngine.endSession()");

	}

	/**
	 * Get the currently used HTTP session ID.
	 * 
	 * @return HTTP session ID
	 */
	@Override
	public String getHttpSessionId() {
		return httpSessionId;
	}

	/**
	 * Parse the SyncML DM request document.
	 * 
	 * @param request SyncMLRequest object
	 * @return SyncML object graph
	 * @throws RequestParseException
	 */
	private SyncML parseSyncMLRequest(final SyncMLRequest request)
			throws RequestParseException {

		// the result
		SyncML result = null;

		// create the serializer
		Serializer serializer = new Persister();

		// buffer for the message contents
		byte[] msg = null;

		// check content type
		if (request.getMimeType().equalsIgnoreCase(CONTENT_TYPE_WBXML)) {
			// it's wbxml, so we convert it
			//
			// set response flag
			respondInWbXml = true;
			// The field is only ever set to true, by this line. Once a WBXML request arrives, all
			// later responses of this engine are WBXML.
			logger.debug("converting from wbxml to xml");
			
			try {
				msg = wbxmlToXml(request.getMessage());
			} catch (Exception e) {
				String err = "could not convert from wbxml to xml: "
						+ e.getMessage();
				logger.error(err);
				throw new RequestParseException(err, e);
			}
			
		} else {
			// normal xml (text)
			msg = request.getMessage();
		}
		
		// The bytes are decoded with the platform default charset, and only for logging.
		logger.debug("received message: " + new String(msg));
		
		// get input stream of the message as byte array
		ByteArrayInputStream in = new ByteArrayInputStream(msg);

		try {
			// parse the document
			result = serializer.read(SyncML.class, in);
		} catch (Exception e) {
			String mess = "could not parse request message for session [sid="
					+ httpSessionId + "]";
			throw new RequestParseException(mess, e);
		}

		return result;
	}

	/**
	 * Convert a WBXML document to a textual XML document by parsing it with the
	 * SyncML DM parser and serializing the result as XML.
	 * 
	 * @param wbxml byte buffer with the WBXML content
	 * @return byte buffer with the XML content
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private byte[] wbxmlToXml(byte[] wbxml)
			throws XmlPullParserException, IOException {
		// the parser
		XmlPullParser parser = org.kxml2.wap.syncml.SyncML.createDMParser();

		// create input stream from byte buffer
		ByteArrayInputStream bais = new ByteArrayInputStream(wbxml);

		// set parser input
		parser.setInput(bais, "UTF-8");

		// new empty document
		Document doc = new Document();

		// parse document
		doc.parse(parser);

		// output stream for xml
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		// create serializer for xml
		XmlSerializer serializer = new KXmlSerializer();

		// set output
		serializer.setOutput(bos, "UTF-8");

		// write xml
		doc.write(serializer);


		return bos.toByteArray();
	}

	/**
	 * Process the init-message that is sent by the client. Additional server
	 * actions are taken.
	 * 
	 * @param request SyncML request object
	 * @param response SyncML response object
	 * @throws ProtocolException
	 */
	protected void processInitMessage(final SyncML request, final SyncML response)
			throws ProtocolException {

		logger.debug("processInitMessage()");
		
		// request header, used many times
		SyncHdr reqHdr = request.getSyncHdr();
		
		// status to initial exchange, parts may be overwritten often
		Status stat = new Status(cmdIdGen.next());
		// CmdRef "0" and MsgRef point at the request header. Source and target refs are the
		// request's target and source, swapped.
		stat.setCmd("SyncHdr");
		stat.setCmdRef("0");
		stat.setMsgRef(reqHdr.getMsgID());
		stat.addSourceRef(reqHdr.getTarget().getLocURI());
		stat.addTargetRef(reqHdr.getSource().getLocURI());

		// there is always a status, so we always add it now
		response.getSyncBody().addCommand(stat);

		// check TARM
		checkTarmCmdId = cmdIdGen.next();
		// The id is kept so that processManagementMessage can recognise the client's status for
		// this command by its CmdRef.
		response.getSyncBody().addCommand(ProtocolTools.createCheckTarmCommand(checkTarmCmdId));
		
		switch (authState) {
		case 0: { // initial state ////////////////////////////////////////////////////
			// 
			// the client is unauthenticated
			Cred cred = reqHdr.getCred();
			
			if (cred == null) {
				
				// no credential is sent with the request
				// => authentication required (407)
				switchAuthState(407);
				
				// build client challenge
				Meta meta = new Meta();
				meta.setType("syncml:auth-md5");
				meta.setFormat("b64");
				// generate nextNonce
				String nextNonce = nonceGen.nextAsBase64();
				meta.setNextNonce(nextNonce);
				// store the client nonce in the device properties
				try {
					// A storage failure is only logged, and the challenge is still sent.
					devUtil.setPropertyAndSave(device.getId(), "OmaDmClientNonce", nextNonce, "server", "[system]");
				} catch (Exception e) {
					logger.warn("could not store client nonce in device properties", e);
				}
				
				Chal chal = new Chal(meta);
				// chal is put into status
				stat.setChal(chal);
				
				// status data has to be 407
				stat.setData(new Data(Integer.toString(407)));
				
			} else {
				
				try {

					Authenticator auth = Authenticator.getInstance(cred);
					
					// On success the body is marked not final so the client answers. That answer,
					// carrying status 212 in STATE_CREDENTIALS_SENT, is what moves processMessage
					// into the management phase.
					if (auth.login(cred, device)) {
						logger.debug("client successfully logged in");
						
						// everything is fine, client is logged in
						switchAuthState(212);
						
						// protocol-state
						switchState(ProtocolState.STATE_CREDENTIALS_SENT);
						
						// status data has to be 212
						stat.setData(new Data(Integer.toString(212)));

						// we've got an answer to our call
						response.getSyncBody().setFinal(false);
					} else {
						logger.debug("client not logged in, credentials are wrong");
						
						switchAuthState(401);
						
						// status data has to be 401
						stat.setData(new Data(Integer.toString(401)));
					}
				} catch (ClientNonceNotFoundException nfe) {
					// An unknown client nonce is handled like a missing credential: a fresh
					// challenge with status 407. authState is left unchanged here, so the next
					// message is again handled in the initial state.
					logger.warn(nfe.getMessage());
					
					// no client nonce is known
					// => authentication required
					
					// build client challenge
					Meta meta = new Meta();
					meta.setType("syncml:auth-md5");
					meta.setFormat("b64");
					// generate nextNonce
					String nextNonce = nonceGen.nextAsBase64();
					meta.setNextNonce(nextNonce);
					
					try {
						devUtil.setPropertyAndSave(device.getId(), "OmaDmClientNonce", nextNonce, "server", "[system]");
					} catch (Exception e) {
						logger.warn("could not store client nonce in device properties", e);
					}
					
					Chal chal = new Chal(meta);
					// chal is put into status
					stat.setChal(chal);
					
					// status data has to be 407
					stat.setData(new Data(Integer.toString(407)));
					
				} catch (AuthenticationException e) {
					logger.warn("could not check client credentials", e);
					
					switchAuthState(401);
					
					// status data has to be 401
					stat.setData(new Data(Integer.toString(401)));
					
					// cancel session
					response.getSyncBody().addCommand(ProtocolTools.createSessionAbort(cmdIdGen.next()));
				}
			}
			
			//
			// send cred in every response
			Cred cred2 = createServerCred(device, serverAuthType);
			// The server credential is attached in the initial state whatever the outcome above,
			// including after a 401 or an abort.
			response.getSyncHdr().setCred(cred2);
			
			break;
		} ///////////////////////////////////////////////////////////////////////////////

		// Here the client was challenged earlier. A missing credential again gets 407 plus a
		// session abort, and authState stays 407.
		case 407: { // authentication required ////////////////////////////////////////

			// the client was challenged and has to send credentials now
			
			// get credentials
			Cred cred = reqHdr.getCred();
			// not set? 
			if (cred == null) {
				// this is strange, but nevertheless...
				stat.setData(new Data(Integer.toString(407)));
				// cancel session
				response.getSyncBody().addCommand(ProtocolTools.createSessionAbort(cmdIdGen.next()));
			} else {
				try {
					
					Authenticator auth = Authenticator.getInstance(cred);
					
					if (auth.login(cred, device)) {
						logger.debug("client successfully logged in");
						
						// everything is fine, client is logged in
						switchAuthState(212);
						
						// protocol-state
						switchState(ProtocolState.STATE_CREDENTIALS_SENT);
						
						// status data has to be 212
						stat.setData(new Data(Integer.toString(212)));

						// we've got an answer to our call
						response.getSyncBody().setFinal(false);
					} else {
						logger.debug("client not logged in, credentials are wrong");
						
						switchAuthState(401);	
						// status data has to be 401
						stat.setData(new Data(Integer.toString(401)));
						
					}
					
				} catch (AuthenticationException e) {
					logger.warn("could not check client credentials", e);
					
					switchAuthState(401);
					
					// status data has to be 401
					stat.setData(new Data(Integer.toString(401)));
					
					// cancel session
					response.getSyncBody().addCommand(ProtocolTools.createSessionAbort(cmdIdGen.next()));
				}
			}
			
			break;
		} ///////////////////////////////////////////////////////////////////////////////
			
		// In states 212 and 401 only the SyncHdr status without Data and the TARM check are added.
		case 212: { // authentication accepted ////////////////////////////////////////
			// stay here
			break;
		} ////////////////////////////////////////////////////////////////////////////////
			
		case 401: { // authentication failed //////////////////////////////////////////
			// when auth failed, nothing is going on
			// => prohibit sending anything (?)
			break;
		} ////////////////////////////////////////////////////////////////////////////////
			
		default: { ////////////////////////////////////////////////////////////////////////
			// this should not happen
			// 
			String errText = "invalid authentication state: " + authState;
			logger.warn(errText);
			// Any auth state other than 0, 407, 212 or 401 aborts the request with an exception.
			throw new ProtocolException(errText);
		} ////////////////////////////////////////////////////////////////////////////////
			
		}

	}

	/**
	 * Process an incoming SyncML DM request.
	 * 
	 * @param request the SyncMLRequest object to process
	 */
	@Override
	public SyncMLResponse processMessage(final SyncMLRequest request) throws ProtocolException,
			RequestParseException, ResponseCreationException {
		logger.debug("ManagementEngine.processMessage(), httpSessionId=" + httpSessionId);
		
		// the request document
		SyncML requestML = parseSyncMLRequest(request);

		// get device for the given LOC_URI
		device = getDeviceForLocUri(requestML.getSyncHdr().getSource().getLocURI());

		// get global information
		//

		// request header
		SyncHdr reqHdr = requestML.getSyncHdr();
		// get the max. message size
		Meta hdrMeta = reqHdr.getMeta();
		// Without header Meta or size elements, the limits from earlier messages are kept. The
		// initial value is 0.
		Long size = hdrMeta != null ? hdrMeta.getMaxMsgSize() : null;
		if (size != null) {
			maxMsgSize = size;
		}
		// get the max. object size
		size = hdrMeta != null ? hdrMeta.getMaxObjSize() : null;
		if (size != null) {
			maxObjSize = size;
		}

		// the response document
		SyncML responseML = new SyncML();

		// the response header
		SyncHdr respHdr = new SyncHdr("1.1", // protocol version
				"DM/1.1", // version
				requestML.getSyncHdr().getSessionId(), // use same session id
				msgIdGen.next().toString(), // next message id
				ProtocolTools.targetFromSource(requestML.getSyncHdr()
						.getSource()), ProtocolTools.sourceFromTarget(requestML
						.getSyncHdr().getTarget())); // LOC_URI goto & fro

		// set respURI to point to this servlet, the sessionId is appended to
		// the servlet's URL
		CustomerUtils custUtils = new CustomerUtils();
		// The HTTP session id is appended as "sid" so the client's next message reaches the same
		// engine instance.
		respHdr.setRespURI(BoUtil.getInstance().getCoreOmaDmServletUrl(custUtils.getCustomerServerFqdn(device.getCustomerId()))
				+ "?sid=" + getHttpSessionId());

		// the response body
		SyncBody respBody = new SyncBody();

		// complete parsed request object
		responseML.setSyncHdr(respHdr);
		responseML.setSyncBody(respBody);

		// assume SyncML is final
		responseML.getSyncBody().setFinal(true);

		// continue in getting global information
		//

		// set the new/next msg id
		Long msgId = Long.parseLong(requestML.getSyncHdr().getMsgID());
		// The response header above has already drawn its message id, so this new start value only
		// affects later responses. For example, a request with MsgID "3" sets the generator to 4.
		msgIdGen.setInitialId(msgId + 1);

		// check status and do the extraction from each status
		ArrayList<Status> statusList = requestML.getSyncBody().getStatusList();
		// iterate
		Iterator<Status> iter = statusList.iterator();
		// check and process
		while (iter.hasNext()) {
			Status status = iter.next();

			// check status command
			if (status.getCmd().equals("SyncHdr")) {

				// The status data must be numeric. Otherwise NumberFormatException propagates out
				// of processMessage uncaught.
				long code = Long.parseLong(status.getData().getContent());

				// A 407 from the client is read by protocol state. If the server had not yet sent
				// credentials, authentication and protocol restart from scratch. Otherwise the
				// server resends its credentials in the next response.
				if (code == 407) {

					// check current state
					if (currentState != ProtocolState.STATE_CREDENTIALS_SENT) {
						switchAuthState(0);
						switchState(ProtocolState.STATE_START);
					} else {
						switchState(ProtocolState.STATE_RESENDING_CREDENTIALS);
					}

				} else if ((currentState == ProtocolState.STATE_RESENDING_CREDENTIALS
						|| currentState == ProtocolState.STATE_CREDENTIALS_SENT)
						&& code == 212) {

					// don't worry about the message id (yet), because the authentication
					// status goes on with the msg-id too
					switchState(ProtocolState.STATE_MANAGEMENT);

					// incoming session id
					dmSessionId = requestML.getSyncHdr().getSessionId();
					
					// create the handler for the management phase
					managementHandler = new ManagementPhaseHandlerImpl();
					// This is the only place the handler is created. processManagementMessage
					// relies on it being set, which holds because STATE_MANAGEMENT is entered only
					// here.
					managementHandler.handlePhaseStart(device, this, cmdIdGen, dmSessionId, serverTriggeredSession);
				}

				// check for challenge response
				Chal chal = status.getChal();
				// The client's challenge carries the nonce the server must use in its next MD5
				// credential. Failing to store it aborts the request with a ProtocolException,
				// unlike a failure to store a client nonce, which is only logged.
				if (chal != null) {
				
					// get meta
					Meta chalMeta = chal.getMeta();
					// get the next nonce
					String serverNonce = chalMeta.getNextNonce();

					// set server nonce for future use in our application, we save this
					// information as key/value in device_information
					try {
						devUtil.setPropertyAndSave(device.getId(), "OmaDmServerNonce", serverNonce, "server", "[system]");

						// use auth-type that comes from the client's challenge
						serverAuthType = chalMeta.getType();
						
					} catch (UpdateException e) {
						String errorText = "could not store server nonce in device properties";
						logger.warn(errorText, e);
						throw new ProtocolException(errorText, e);
					}
				}
			} // of <SyncHdr>

		}

		// check phase
		switch (currentState) {
		
		case STATE_START: {
			// the initialization alert and the device info replace are answered
			// with a status, then processing continues with the init message
			
			// get the init alert
			Alert initAlert = ProtocolTools.getInitiationAlert(requestML.getSyncBody());
			
			// If the alert is neither client- nor server-triggered, serverTriggeredSession keeps
			// its previous value, which is initially false.
			if (ProtocolTools.isClientTriggered(initAlert)) {
				//
				// this is a client triggered initialization
				//
				logger.info("client triggered the synchronisation");
				// remember this for later use
				serverTriggeredSession = false;
				
			} else if (ProtocolTools.isServerTriggered(initAlert)) {
				//
				// this is a server triggered initialization
				//
				logger.info("server triggered the synchronisation");
				// remember this for later use
				serverTriggeredSession = true;
				
			}
			
			//
			// First send an alert
			//
			
			// first, status the alert command (the status is not stored in the buffer, it is directly
			// send back to the client)
			Status stat = new Status(cmdIdGen.next());
			stat.setCmd("Alert");
			stat.setMsgRef(requestML.getSyncHdr().getMsgID());
			stat.setCmdRef(initAlert.getCmdID().toString());
			stat.setData(new Data(Integer.toString(200)));
			respBody.addCommand(stat);
			stat = null;

			// 
			// then, status the replace command
			//
			Replace replace = ProtocolTools.getDevInfoReplace(requestML.getSyncBody());
			// A missing device-info Replace adds a session abort, but processing still continues
			// into the init handling below.
			if (replace == null) {
				String errorText = "no replace for device information present";
				logger.warn(errorText);
				// abort session
				respBody.addCommand(ProtocolTools.createSessionAbort(cmdIdGen.next()));
			} else {
				// status
				stat = new Status(cmdIdGen.next());
				stat.setCmd("Replace");
				stat.setCmdRef(replace.getCmdID().toString());
				stat.setMsgRef(requestML.getSyncHdr().getMsgID());
				stat.setData(new Data(Integer.toString(200)));
				respBody.addCommand(stat);
				stat = null;
			}
			
			// The state must be INIT before falling through, so later messages go straight to
			// processInitMessage.
			switchState(ProtocolState.STATE_INIT);
		}
		
		// There is deliberately no break above, so STATE_START falls through into this case. The
		// first message therefore gets its Alert and Replace statuses and then, in the same
		// response, the SyncHdr status, the TARM check and the authentication handling.
		case STATE_INIT: 
		{ ///////////////////////////////////////////////////////////////////////////////
			processInitMessage(requestML, responseML);

			break;
		} ///////////////////////////////////////////////////////////////////////////////
			
		// The state stays RESENDING_CREDENTIALS until the client answers the header with 212.
		case STATE_RESENDING_CREDENTIALS: { ////////////////////////////////////////////
			
			// the server resends its credentials
			responseML.getSyncHdr().setCred(createServerCred(device, serverAuthType));
			
			// status to initial exchange, parts may be overwritten often
			Status stat = new Status(cmdIdGen.next());
			stat.setCmd("SyncHdr");
			stat.setCmdRef("0");
			stat.setMsgRef(reqHdr.getMsgID());
			stat.addSourceRef(reqHdr.getTarget().getLocURI());
			stat.addTargetRef(reqHdr.getSource().getLocURI());
			responseML.getSyncBody().addCommand(stat);
			
			// set status code for Syncheader
			stat.setData(new Data(Integer.toString(212)));
			
			// we've got an answer to our call
			responseML.getSyncBody().setFinal(false);
			
			break;
		} ///////////////////////////////////////////////////////////////////////////////
			
		case STATE_MANAGEMENT: { ////////////////////////////////////////////////////////
			// management messages
			processManagementMessage(requestML, responseML);
			
			break;
		} ////////////////////////////////////////////////////////////////////////////////
			
		default: { ////////////////////////////////////////////////////////////////////////
			logger.error("unknown state: " + currentState);
			break;
		} ////////////////////////////////////////////////////////////////////////////////
			
		}

		// response
		SyncMLResponse response = createSyncMLResponse(responseML);

		return response;
	}

	/**
	 * Process a message of the management phase and hand it over to the
	 * management phase handler.
	 * 
	 * @param request
	 * @param response
	 * @throws ProtocolException
	 */
	private void processManagementMessage(final SyncML request, final SyncML response)
			throws ProtocolException {

		logger.debug("processing management message...");
		
		// response to all status and alert commands is a protocol status command (200).
		// all according status/response commands in the message content have to be 
		// processed.
		
		// request header, used many times
		SyncHdr reqHdr = request.getSyncHdr();
		
		// reusable status
		Status stat = new Status(cmdIdGen.next());
		stat.setCmd("SyncHdr");
		stat.setCmdRef("0");
		stat.setMsgRef(reqHdr.getMsgID());
		stat.addSourceRef(reqHdr.getTarget().getLocURI());
		stat.addTargetRef(reqHdr.getSource().getLocURI());
		stat.setData(new Data(Integer.toString(200)));
		
		response.getSyncBody().addCommand(stat);
		
		// get all alerts and check them
		ArrayList<Alert> alertList = request.getSyncBody().getAlertList();
		Iterator<Alert> iterAlert = alertList.iterator();
		while (iterAlert.hasNext()) {
			Alert alert = iterAlert.next();
			
			//
			// determine type of alert and switch to message/status handler
			//
			
			// 1223: session abort
			if (alert.getData().getContent().equals(Integer.toString(1223))) {

				logger.info("session abort received, ending session...");
				//
				// session is aborted, end the session now
				//
				managementHandler.handlePhaseEnd(true);

			} else {
				//
				// handle all other 'normal' alerts from now on
				//

				// prepare Status object for response message
				Status alertStatus = ProtocolTools.createStatusForAlert(alert, cmdIdGen.next(), reqHdr.getMsgID(), 200);

				// add the status
				response.getSyncBody().addCommand(alertStatus);

			}
		}
		 
		
		// check all responses
		ArrayList<Status> statusList = request.getSyncBody().getStatusList();
		Iterator<Status> iterStatus = statusList.iterator();
		while (iterStatus.hasNext()) {
			Status s = iterStatus.next();
			
			// check if this is the status for TARM
			if (s.getCmdRef().equals(Long.toString(checkTarmCmdId))) {
				// get code
				logger.debug("found TARMCheckStatus, code='" + s.getData().getContent() + "'");
				// Non-numeric status data throws NumberFormatException, which is not caught here.
				int code = Integer.parseInt(s.getData().getContent());
				
				if (code == 200) {
					// set the 'TARM established' flag 
					try {
						// create device-information representation
						DeviceInfo2 devinfo = new DeviceInfo2(device);
						// check if tarm was already established and do nothing if it was
						if (!devinfo.isOmaDmTarmEstablished()) {
							// write to database
							devUtil.setPropertyAndSave(device.getId(), "OmaDmTarmEstablished", "1", "server", "[system]");
						}
					} catch (Exception e) {
						logger.warn("could not update tarm-established flag for device " + device, e);
					}
					
				}
				
				// return here
				break;
				
			}
		}

		// hand over control to handler
		managementHandler.handlePhaseMessage(request, response);

	}

	/**
	 * Set the HTTP session id.
	 * 
	 * @param sessionId
	 */
	@Override
	public void setHttpSessionId(String sessionId) {
		httpSessionId = sessionId;
	}

	/**
	 * Get device for the given loc_uri. The loc_uri is parsed to get the imei and
	 * the according device is selected from the database.
	 * 
	 * @param locUri string with the loc_uri of the device that sends the request
	 * @return DeviceDTO object
	 * @throws ProtocolException
	 */
	protected DeviceDTO getDeviceForLocUri(String locUri) throws ProtocolException {

		// parse imei from loc_uri
		String imei = ProtocolTools.getImeiFromLocUri(locUri);

		// get devices from dao using imei
		DeviceDTO[] devices = null;
		try {
			devices = devUtil.getDeviceByImei(imei);
		} catch (SelectException e) {
			String errorText = "could not select devices for imei=" + imei;
			// Only the message is logged here, and the cause is passed on in the exception.
			logger.warn(errorText);
			throw new ProtocolException(errorText, e);
		}

		// Zero and several matches are both rejected. The device must be unique for the IMEI.
		if (devices.length != 1) {
			String errorText = "found " + devices.length + " devices found for imei=" + imei + ", but should be exactly one";
			logger.warn(errorText);
			throw new ProtocolException(errorText);
		}

		return devices[0];
	}

	/**
	 * Switch the authentication state <b>from</b> the current state to the given
	 * new state.
	 * 
	 * @param newState new state
	 * @see #authState
	 */
	private void switchAuthState(final int newState) {
		logger.debug("moving from auth state " + authState + " to " + newState);
		authState = newState;
	}

	/**
	 * Switch the management state <b>from</b> the current state to the given new
	 * state.
	 * 
	 * @param newState
	 * @see #currentState
	 */
	private void switchState(final ProtocolState newState) {
		logger.debug("moving from protocol state " + currentState
				+ " to " + newState);
		currentState = newState;
	}

	/**
	 * Create new Cred object to be used in responses.
	 * 
	 * @param dev device dto
	 * @param type authentication type (syncml:auth-basic or syncml:auth-md5)
	 * @return with the server stored credentials, null for unsupported types or on errors
	 */
	private Cred createServerCred(final DeviceDTO dev, final String type) {
		try {
			
			// load server credentials from database
			String username = devUtil.getProperty(dev.getId(), "OmaDmServerId");
			String password = devUtil.getProperty(dev.getId(), "OmaDmServerPassword");
			String value = devUtil.getProperty(dev.getId(), "OmaDmServerNonce");
			// An empty nonce is substituted only for auth-md5. For other types value can stay
			// null, and any exception thrown from here on makes the method return null, so callers
			// may set a null Cred.
			if (value == null && type.equals("syncml:auth-md5")) {
				// no server nonce stored yet, use an empty one
				value = "";
			}
			// decode nonce 
			BASE64Decoder dec = new BASE64Decoder();
			byte[] nonce = dec.decodeBuffer(value);
			
			// type comes from the client's challenge when one was received. If it is null, this
			// call throws NullPointerException, which the catch below turns into a null return.
			if (type.equals("syncml:auth-basic")) {
				logger.debug("using authentication type: " + type);
				// b64(username:password)
				String content = username + ":" + password;
				// base64
				BASE64Encoder b64 = new BASE64Encoder();
				// getBytes() uses the platform default charset for username and password.
				content = b64.encode(content.getBytes());
				Meta meta = new Meta();
				meta.setType(type);
				meta.setFormat("b64");
				Cred cred = new Cred(meta, new Data(content));
				return cred;
				
			} else if (type.equals("syncml:auth-md5")) {
				logger.debug("using authentication type: " + type);
				// b64(md5(b64(md5(username:password)): nonce))
				//
				// base64
				BASE64Encoder enc = new BASE64Encoder();
				// md5
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				// credentials
				String credentials = username + ":" + password;
				// create part 1: b64(md5(username:password))
				credentials = enc.encode(md5.digest(credentials.getBytes())) + ":";
				// create part 2: new string: b64(md5(b64(md5(username:password)): nonce))
				md5.update(credentials.getBytes());
				byte[] digest = md5.digest(nonce);
				// build the cred object
				Meta meta = new Meta();
				meta.setType(type);
				meta.setFormat("b64");
				Cred cred = new Cred(meta, new Data(enc.encode(digest)));
				return cred;
				
			} else {
				// other types are not supported
				return null;
			}
		} catch (Exception e) {
			// This message is logged for any failure in this method, not only database errors.
			logger.warn("could not query server credentials from database", e);
			return null;
		}
	}

	/**
	 * @return the devUtil
	 */
	public DeviceUtils getDevUtil() {
		return devUtil;
	}

	/**
	 * @return the msgIdGen
	 */
	public IdGenerator getMsgIdGen() {
		return msgIdGen;
	}

	/**
	 * @return the cmdIdGen
	 */
	public IdGenerator getCmdIdGen() {
		return cmdIdGen;
	}

	/**
	 * Get max. message size client can handle.
	 * @return the maxMsgSize
	 */
	@Override
	public long getMaxMsgSize() {
		return maxMsgSize;
	}

	/**
	 * Get max. object size client can handle.
	 * @return the maxObjSize
	 */
	@Override
	public long getMaxObjSize() {
		return maxObjSize;
	}

}
