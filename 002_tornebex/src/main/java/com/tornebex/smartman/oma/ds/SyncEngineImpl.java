/*
 * Runs one OMA DS (SyncML 1.1) sync session on the server side, one call to processMessage per
 * client message. Each request is parsed and its device identified. The client is then
 * authenticated, and each command is sent to a handler looked up by its exact class. Finally a
 * response is built whose content depends on the sync phase held in the shared SyncContext. In the
 * server phase, files recorded in each source's syncDb are sent as Replace or Delete commands
 * within the negotiated message size, and files too large for one message are split into chunks
 * across several responses. When the session ends, onSyncCompleted stores the sync databases and
 * anchors and notifies the sync connector.
 */
package com.tornebex.smartman.oma.ds;

import com.tornebex.smartman.communication.SyncConnector;
import com.tornebex.smartman.communication.SyncConnectorException;
import com.tornebex.smartman.communication.SyncEndedMessage;
import com.tornebex.smartman.communication.oma.ds.OmaDsManager;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.exception.AuthenticationException;
import com.tornebex.smartman.data.bo.exception.DecryptionException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.OmaDsSyncSourceDAO;
import com.tornebex.smartman.data.dao.OmaDsSyncSourceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.oma.SessionSlotProvider;
import com.tornebex.smartman.oma.SyncMLRequest;
import com.tornebex.smartman.oma.SyncMLResponse;
import com.tornebex.smartman.oma.ds.exception.OmaDsSyncException;
import com.tornebex.smartman.oma.ds.handler.AlertCommandHandler;
import com.tornebex.smartman.oma.ds.handler.CommandHandler;
import com.tornebex.smartman.oma.ds.handler.MapCommandHandler;
import com.tornebex.smartman.oma.ds.handler.PutCommandHandler;
import com.tornebex.smartman.oma.ds.handler.SyncCommandHandler;
import com.tornebex.smartman.oma.ds.protocol.IdGenerator;
import com.tornebex.smartman.oma.ds.protocol.ProtocolTools;
import com.tornebex.smartman.oma.ds.protocol.elements.AbstractCommand;
import com.tornebex.smartman.oma.ds.protocol.elements.Alert;
import com.tornebex.smartman.oma.ds.protocol.elements.Chal;
import com.tornebex.smartman.oma.ds.protocol.elements.Cred;
import com.tornebex.smartman.oma.ds.protocol.elements.Data;
import com.tornebex.smartman.oma.ds.protocol.elements.Delete;
import com.tornebex.smartman.oma.ds.protocol.elements.Item;
import com.tornebex.smartman.oma.ds.protocol.elements.ItemizedCommand;
import com.tornebex.smartman.oma.ds.protocol.elements.Map;
import com.tornebex.smartman.oma.ds.protocol.elements.Meta;
import com.tornebex.smartman.oma.ds.protocol.elements.Put;
import com.tornebex.smartman.oma.ds.protocol.elements.Replace;
import com.tornebex.smartman.oma.ds.protocol.elements.Source;
import com.tornebex.smartman.oma.ds.protocol.elements.Status;
import com.tornebex.smartman.oma.ds.protocol.elements.Sync;
import com.tornebex.smartman.oma.ds.protocol.elements.SyncBody;
import com.tornebex.smartman.oma.ds.protocol.elements.SyncHdr;
import com.tornebex.smartman.oma.ds.protocol.elements.SyncML;
import com.tornebex.smartman.oma.ds.protocol.elements.Target;
import com.tornebex.smartman.oma.ds.security.authenticator.Authenticator;
import com.tornebex.smartman.oma.ds.statistics.DsStats;
import com.tornebex.smartman.oma.ds.synchandler.SyncDb;
import com.tornebex.smartman.oma.ds.util.ServerChunkedItem;
import com.tornebex.smartman.oma.exception.ProtocolException;
import com.tornebex.smartman.oma.exception.RequestParseException;
import com.tornebex.smartman.oma.exception.ResponseCreationException;
import com.tornebex.smartman.oma.exception.ServerBusyException;
import com.tornebex.smartman.tools.Base64Utils;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.aes.AES;
import com.tornebex.smartman.tools.base64.BASE64Encoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.kxml.io.AbstractXmlWriter;
import org.kxml.io.XmlWriter;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SyncEngineImpl implements SyncEngine {
	private static Logger logger = Logger.getLogger(SyncEngineImpl.class);
	/**
	 * Only 90% of the client's maximum message size is filled, because SizeCalculator gives
	 * estimates: createSyncMLResponse logs the estimated size next to the real one. The headroom
	 * is meant to absorb that difference.
	 */
	private static final double MSG_LOAD_FACTOR = 0.9;
	private static final String CHARSET = "UTF-8";
	private static final String CONTENT_TYPE_XML = "application/vnd.syncml+xml";
	/**
	 * Checked only once per engine: after the first successful slot check the field is set to
	 * null, so later messages skip the check.
	 */
	private SessionSlotProvider sessionSlotProvider;
	private String httpSessionId;
	private SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
	/**
	 * Both generators come from the SyncContext, so the command and message ids given here are the
	 * ones the context and its handlers see.
	 */
	private IdGenerator cmdIdGen, msgIdGen;
	private SizeCalculator sizeCalc;
	private SyncContext syncContext = new SyncContext();
	private FileDataDAO fileDao;
	/**
	 * Keyed by the exact runtime class of a command, because the lookup uses getClass(); request
	 * commands of any other class get no Status and no handling.
	 */
	private HashMap<Class<?>, CommandHandler> commandHandlerMap;

	public SyncEngineImpl() {

		syncContext.setSyncStart(new Date());
		// The constructor records the session start time used in the SyncEndedMessage. If handler
		// creation fails with NoSuchAlgorithmException, the error is only logged.
		this.cmdIdGen = syncContext.getCmdIdGen();
		this.msgIdGen = syncContext.getMsgIdGen();
		this.sizeCalc = new SizeCalculator();
		this.fileDao = BoUtil.getInstance().getCoreFileDataDAO();
		try {
			createCommandHandlerMap();
		} catch (NoSuchAlgorithmException e) {
			logger.error("could not create command handler map", e);
		}
		logger.info("synchronization started");
	}

	/**
	 * The Alert and Sync handlers get the same factory and SyncContext as the engine, so phase and
	 * source state they set is what processMessage and processServerPhase read afterwards.
	 */
	private void createCommandHandlerMap() throws NoSuchAlgorithmException {
		commandHandlerMap = new HashMap<Class<?>, CommandHandler>();
		commandHandlerMap.put(Put.class, new PutCommandHandler());
		commandHandlerMap.put(Alert.class, new AlertCommandHandler(factory, syncContext));
		commandHandlerMap.put(Sync.class, new SyncCommandHandler(factory, syncContext));
		commandHandlerMap.put(Map.class, new MapCommandHandler());
	}

	@Override
	public void endSession() {
	}

	@Override
	public String getHttpSessionId() {
		return httpSessionId;
	}

	@Override
	public long getMaxMsgSize() {
		return syncContext.getMaxMsgSize();
	}

	@Override
	public long getMaxObjSize() {
		return syncContext.getMaxObjSize();
	}

	@Override
	public void setHttpSessionId(String sessionId) {
		this.httpSessionId = sessionId;
	}

	@Override
	public void setSessionSlotProvider(SessionSlotProvider sessionSlotProvider) {
		this.sessionSlotProvider = sessionSlotProvider;
	}

	@Override
	public SyncMLResponse processMessage(SyncMLRequest rawRequest) throws ProtocolException,
			RequestParseException, ResponseCreationException, ServerBusyException {

		// Any parse failure surfaces as RequestParseException before any session state is touched.
		SyncML request = parseRequest(rawRequest);

		boolean syncSessionCompleted = false;
		SyncHdr reqHdr = request.getSyncHdr();
		
		String sourceUri = reqHdr.getSource().getLocURI();
		// The IMEI taken from the client's source LocURI is used for the device lookup, the
		// session slot check and log messages.
		String imei = ProtocolTools.getImeiFromLocUri(sourceUri);

		if (!syncContext.isPreprocessDone()) {
        	// preprocessing
            syncContext.setPreprocessDone(true);
			try {
				SyncConnector syncConnector = BoUtil.getInstance().getCoreSyncConnector();
				// The sync connector gets the first chance to resolve the device. Only when it
				// returns null is the local database searched by IMEI.
				DeviceDTO device = syncConnector.preprocessSync(request);
				if (device == null) {
					device = getDeviceByImei(imei);
					if (device == null) {
						// going to reject -- identity is unknown
						logger.info("unknown client with imei=\"" + imei
								+ "\" tried to login, rejected");
						// statistics
						DsStats stats = DsStats.getInstance();
						stats.getUnknownDevice(imei).increaseAttemps();
						stats.store();

						
                        // customer server fqdn is unknown
						syncContext.setCustomerServerFqdn("unknown_device");
                        
                        SyncML response = prepareResponse(request);
                        Status status = new Status(cmdIdGen.next());
                        status.setCmd("SyncHdr");
                        status.setCmdRef("0");
                        status.setMsgRef(reqHdr.getMsgID());
                        status.addSourceRef(reqHdr.getSource().getLocURI());
                        status.addTargetRef(reqHdr.getTarget().getLocURI());
                        // An unknown device is answered with a single SyncHdr Status carrying 403,
                        // and the response is flagged as completed so the session ends here.
                        status.setData(new Data(Integer.valueOf(403)));
                        response.getSyncBody().addCommand(status);
                        return createSyncMLResponse(response, true);
                    }
                }
                syncContext.setDevice(device);

        		// lookup customer's server
        		CustomerUtils custUtils = new CustomerUtils();
        		syncContext.setCustomerServerFqdn(custUtils.getCustomerServerFqdn(device
        				.getCustomerId()));
			} catch (Exception e) {
				logger.warn("preprocessSync() failed", e);
			}
        } else {
        	// later messages: resolve the device from the credentials
			OmaDsManager omds = new OmaDsManager();
			omds.getDeviceIdFromCredAndFix(request.getSyncHdr().getCred());
        }

		if (syncContext.getDevice() == null) {
			logger.info("no device identified for imei=\"" + imei + "\", rejecting session");
			throw new ProtocolException("no device identified for imei=\"" + imei + "\"");
		}

		SyncML response = prepareResponse(request);
		SyncBody respBody = response.getSyncBody();

		// SyncHdr is always answered with Status
		Status stat = new Status(cmdIdGen.next());
		stat.setCmd("SyncHdr");
		stat.setCmdRef("0");
		stat.setMsgRef(reqHdr.getMsgID());
		stat.addSourceRef(reqHdr.getSource().getLocURI());
		stat.addTargetRef(reqHdr.getTarget().getLocURI());
		respBody.addCommand(stat);

		// check available session slots
		if (sessionSlotProvider != null) {
			if (!sessionSlotProvider.isSessionSlotAvailable(imei)) {
				logger.info("no session slot available for imei=\"" + imei
						+ "\", throwing ServerBusyException");
				throw new ServerBusyException("no session slot available for imei=\"" + imei + "\"");
			} else {
				sessionSlotProvider = null;
			}
		}

		// authenticate
		Cred cred = reqHdr.getCred();
		// Without Cred, a basic-auth challenge with code 407 is returned. Processing still goes on
		// to command handling, so the client can resend its message with credentials.
		if (cred == null) {
			// client does not provide credentials. send challenge
			logger.warn("client has not not provided credentials, sending challenge...");
			Meta m = new Meta();
			m.setType("syncml:auth-basic");
			m.setFormat("b64");
			Chal chal = new Chal(m);
			stat.setChal(chal);

			stat.setData(new Data(Integer.valueOf(407)));
		} else {
			boolean authenticated = false;
			// After a first successful login, later messages are compared only against the stored
			// Cred content string. Any difference fails with 401, and the Authenticator is not
			// consulted again.
			if (syncContext.getAuthenticatedLoginData() != null) {
				// authentication has successfully done in an earlier message
				// => check if login data matches previous one
				authenticated = cred.getData().getContent()
						.equals(syncContext.getAuthenticatedLoginData());
			} else {
				try {
					Authenticator auth = Authenticator.getInstance(cred);
					authenticated = auth.login(cred, syncContext.getDevice());
				} catch (AuthenticationException e) {
					logger.warn("could not check client credentials", e);
					stat.setData(new Data(Integer.valueOf(511)));
					onSyncCompleted(false, (short) -40);
					return createSyncMLResponse(response, true);
				}
			}
			if (!authenticated) {
				// login failed
				logger.info("client not logged in, credentials are wrong");
				stat.setData(new Data(Integer.valueOf(401)));
				onSyncCompleted(false, (short) -36);
				return createSyncMLResponse(response, true);
			} else {
				// login success
				logger.info("client successfully logged in");
				stat.setData(new Data(Integer.toString(212)));
				// The credential content is cached so that the check above can be used for every
				// following message.
				syncContext.setAuthenticatedLoginData(cred.getData().getContent());
			}
        }

        // Meta is optional in the SyncHdr; without it the sizes from earlier messages stay.
        Meta hdrMeta = reqHdr.getMeta();
        // The sizes sent by the client replace the defaults in the context. They limit how much
        // processServerPhase packs into each response and which files it skips as too large.
        Long size = hdrMeta != null ? hdrMeta.getMaxMsgSize() : null;
        if (size != null) {
            syncContext.setMaxMsgSize(size);
        }
        size = hdrMeta != null ? hdrMeta.getMaxObjSize() : null;
        if (size != null) {
            syncContext.setMaxObjSize(size);
        }

        // command handling
        try {
            ArrayList<AbstractCommand> commands = request.getSyncBody().getCommandList();
            for (AbstractCommand command : commands) {
            	CommandHandler handler = this.commandHandlerMap.get(command.getClass());
				if (handler != null) {
					Status status = null;
					// No Status is added when either the command or the whole header asks for no
					// response. The handler then receives a null status and must accept that.
					if (!command.isNoResp() && !reqHdr.isNoResp()) {
						status = new Status(cmdIdGen.next());
						status.setMsgRef(reqHdr.getMsgID());
						respBody.addCommand(status);
					}
					// The handler fills in the Status and may return extra commands, for example
					// Status or Sync replies. These are added after the Status, in the order the
					// handler returns them.
					List<AbstractCommand> commandsToAdd = handler.handleCommand(
							syncContext.getDevice(), command, status);
					if (commandsToAdd != null) {
						for (AbstractCommand commandToAdd : commandsToAdd) {
							respBody.addCommand(commandToAdd);
						}
					}
				}
			}
			// The phase is read after all commands are handled, so a phase change made by a
			// handler in this message already takes effect here.
			switch (syncContext.getSyncPhase()) {
				case PHASE_INIT: {
					// During initialisation the response is final exactly when the client's
					// message was final.
					respBody.setFinal(request.getSyncBody().isFinal());

					break;
				}
				case PHASE_CLIENT: {
					// Only the client's final message ends the client phase. Until then each
					// response just acknowledges the client's commands.
					if (request.getSyncBody().isFinal()) {
						// tell client that we now start a server sync on our
						// side
						syncContext.setSyncPhase(SyncContext.SyncPhase.PHASE_SERVER);
						ArrayList<SyncSourceContext> ctxs = new ArrayList<SyncSourceContext>(syncContext
								.getSyncSourceContextMap().values());
						for (SyncSourceContext ctx : ctxs) {
							// Sources marked client-to-server only get nothing queued, so
							// processServerPhase sends them no server files.
							if (ctx.isClientToServerOnly()) {
								logger
										.debug("ignoring server side files from syncDb for \""
												+ ctx.getServerLocUri()
												+ "\", because it is defined as"
												+ " client-to-server-sync only");
								continue;
							}
							SyncDb db = ctx.getSyncDb();
							if (db != null) {
								logger
										.debug("adding all entries from syncDb to syncSourceContext for \""
												+ ctx.getServerLocUri() + "\"");
								Collection<SyncDb.SyncDbEntry> entries = db.getEntries();
								if (entries != null) {
									// Every syncDb entry is queued, whatever its status.
									// processServerPhase then decides per status whether to send a
									// Replace or a Delete, or to drop the entry.
									ctx.getFilesToUpdateOnClient().addAll(entries);
								}
							}
						}
						// A non-final response makes the client send another message. The server
						// phase then begins with that message, and the queued files are sent in
						// its responses.
						respBody.setFinal(false);
					}
					break;
				}
				case PHASE_SERVER: {
					boolean syncCommandAdded = processServerPhase(request, response);
					// The session completes once the response is final and either the client's
					// message was final or no Sync command went out. A response left non-final
					// because data is still pending keeps the server phase going.
					if ((request.getSyncBody().isFinal() || !syncCommandAdded)
							&& response.getSyncBody().isFinal()) {
						syncContext.setSyncPhase(SyncContext.SyncPhase.PHASE_COMPLETED);
						syncSessionCompleted = true;
						onSyncCompleted(true, (short) 0);
					}
					break;
				}
				case PHASE_COMPLETED: {
					// This case is reached when a message comes in after the server phase has
					// completed, and it reports the sync as successful once more.
					syncSessionCompleted = true;
					onSyncCompleted(true, (short) 0);
				}
			}
		} catch (OmaDsSyncException e) {
			logger.error("command handling failed, aborting session", e);
			// A handler failure ends the session: the response asks for no replies and is final.
			// The sync is reported as failed with code -40, though the response itself is not
			// flagged as completed.
			response.getSyncHdr().setNoResp(true);
			respBody.setFinal(true);
			onSyncCompleted(false, (short) -40);
		}
		return createSyncMLResponse(response, syncSessionCompleted);
	}

	/**
	 * Processes server phase, adds a Sync command containing Replace and Delete
	 * commands with information to server to response, handles outstanding
	 * chunked items and manages syncDb data.
	 * 
	 * @param request
	 * @param response
	 */
	private boolean processServerPhase(SyncML request, SyncML response)
			throws OmaDsSyncException {
		// The starting size of the response, with its header Status and handler results, is the
		// base for the space check. It is recalculated for every entry inside the loop.
		long currentSize = sizeCalc.sizeof(response);
		boolean messageFull = false;
		boolean syncCommandAdded = false;
		ServerChunkedItem serverChunkedItem = syncContext.getServerChunkedItem();
		// A file still being chunked from an earlier message is served first, in a Sync of its own
		// with the stored source and target.
		if (serverChunkedItem != null) {
			logger.debug("processing open chunked item");
			try {
				Sync sync = new Sync(cmdIdGen.next());
				sync.setSource(serverChunkedItem.getSource());
				sync.setTarget(serverChunkedItem.getTarget());
				Item item = serverChunkedItem.nextChunk();

				// create Replace command and add Item created right before to
				// it
				Replace replace = new Replace(cmdIdGen.next());
				replace.setMeta(ProtocolTools.createReplaceMeta());
				// The Meta size is always the Base64 size of the whole file, not of this chunk, so
				// the client knows the total it will reassemble.
				replace.getMeta().setSize(Base64Utils.encodedSize(serverChunkedItem.getSize()));
				replace.addItem(item);
				sync.addCommand(replace);

				response.getSyncBody().addCommand(sync);
				syncCommandAdded = true;
				// While the item still has data, the message is marked full. That skips all other
				// sources, so the chunks of one file are never mixed with other files in a
				// message.
				if (!item.hasMoreData()) {
					logger.debug("chunked item completed");
					syncContext.setServerChunkedItem(null);
					serverChunkedItem = null;
				} else {
					logger.debug("setting message full");
					messageFull = true;
				}
			} catch (IOException e) {
				logger.warn(e.getMessage());
				// The open chunk is finalized before the error is passed up, and the exception
				// aborts the session in processMessage.
				serverChunkedItem.finalizeChunk();
				throw new OmaDsSyncException("could not process chunked item=\""
						+ serverChunkedItem.getFileName() + "\"", e);
			}
		}
		java.util.Map<String, SyncSourceContext> ssCtxMap = syncContext.getSyncSourceContextMap();
		for (SyncSourceContext ssCtx : ssCtxMap.values()) {
            if (messageFull) {
                logger.debug("message is full, breaking...");
                break;
            }
            ArrayList<SyncDb.SyncDbEntry> files = ssCtx.getFilesToUpdateOnClient();
			// A command id is taken for every source, even when its Sync ends up empty and is not
			// added.
			Sync sync = new Sync(cmdIdGen.next());
			sync.setSource(new Source(ssCtx.getServerLocUri()));
			sync.setTarget(new Target(ssCtx.getClientLocUri()));
			if (serverChunkedItem == null) {
				ListIterator<SyncDb.SyncDbEntry> dbIter = files.listIterator();
				while (dbIter.hasNext()) {
					if (messageFull) {
						logger.debug("message is full, breaking...");
						break;
					}
                    // The current size is the response plus the commands added to this source's
                    // Sync so far. It is kept in the currentSize variable that the fit checks
                    // below use.
                    currentSize = sizeCalc.sizeof(response) + sizeCalc.sizeof(sync);
					SyncDb.SyncDbEntry entry = dbIter.next();
					logger.debug("syncdb entry: " + entry);
					File file = fileDao.getFileInSyncFolder(syncContext.getDevice(), new File(ssCtx
							.getDto().getSyncSource(), entry.getFileName()));
					// Estimates the Base64 size as 4/3 of the raw size: a 3000-byte file counts as
					// 4000. A file above maxObjSize is listed as not synchronized, and its entry
					// stays in the queue. Any such file makes onSyncCompleted report the sync as
					// failed with code -41.
					long fileSize = file.length() * 4 / 3;
					if (fileSize > syncContext.getMaxObjSize()) {
						syncContext.getNotSynchronizedItems().add(
								ssCtx.getDto().getSyncSource() + File.separator
										+ file.getName());
						logger.info("file=\"" + file.getAbsolutePath()
								+ "\" exceeds maxObjSize=" + syncContext.getMaxObjSize());
						continue;
					}
					ItemizedCommand command = null;
					switch (entry.getStatus()) {
					case FILE_UNMODIFIED:
						// Unmodified entries are dropped without sending when the source's sync
						// mode is 200. For any other mode they fall through and are sent as
						// Replace, just like created or modified files.
						if (ssCtx.getSyncMode().intValue() == 200) {
							dbIter.remove();
							break;
						}
						// other sync modes send unmodified files as well
					case FILE_CREATED:
					case FILE_MODIFIED: {
						command = new Replace(cmdIdGen.next());
						command.setMeta(ProtocolTools.createReplaceMeta());
						long cmdSize = sizeCalc.sizeof(command) + Base64Utils.encodedSize(file.length());
						try {
                            // Whole file in one Item if response, Sync so far and this Replace
                            // with its encoded data stay under 90% of maxMsgSize; otherwise the
                            // file is split into chunks.
                            if (currentSize + cmdSize < syncContext.getMaxMsgSize() * MSG_LOAD_FACTOR) {
                                Item item = new Item();
                                item.setTarget(new Target().setLocURI(entry.getFileName()));
                                item.setData(createItemDataFromFile(file));
                                command.addItem(item);
                            } else {
                                logger.debug("item does not fit in message, chunking...");
                                // determine size needed for the item and
                                // set
                                // chunk size to as many bytes as possible,
                                // but do
                                // not exceed max message size
                                int firstChunkSize = (int) (syncContext.getMaxMsgSize() * MSG_LOAD_FACTOR - currentSize - sizeCalc.sizeof(command));
                                // 4 base64 bytes encode 3 plain bytes
                                firstChunkSize = (int) ((3 * firstChunkSize) / 4.0);
                                firstChunkSize -= firstChunkSize % 3;
                                // With no room left, the break leaves the switch before
                                // dbIter.remove(), so the entry stays queued and is sent in the
                                // next message.
                                if (firstChunkSize <= 0) {
                                    // no room left in this message, defer the file to the next one
                                    command = null;
                                    messageFull = true;
                                    break;
                                }
                                // Later chunks each go in a message of their own, so only the
                                // command's size is taken off the usable space. From the example
                                // above, 9000 - 200 = 8800 encoded bytes become 6600 raw bytes.
                                int followingChunkSize = (int) (syncContext.getMaxMsgSize() * MSG_LOAD_FACTOR - sizeCalc
										.sizeof(command));
                                followingChunkSize = (int) ((3 * followingChunkSize) / 4.0);
                                followingChunkSize -= followingChunkSize % 3;

                                logger
                                        .debug(String
                                                        .format(
                                                                "currentSize=%d, loadSize=%d, firstChunkSize=%d, followingChunkSize=%d",
                                                                currentSize,
                                                                (int) (syncContext
                                                                        .getMaxMsgSize() * MSG_LOAD_FACTOR),
                                                                firstChunkSize,
                                                                followingChunkSize));

                                serverChunkedItem = new ServerChunkedItem(file,
                                        sync.getSource(), sync.getTarget(),
                                        firstChunkSize, followingChunkSize);
                                // Storing the item in the context lets the next processServerPhase
                                // call go on with it through the open-chunked-item branch at the
                                // top.
                                syncContext.setServerChunkedItem(serverChunkedItem);
                                logger.debug("adding first chunk to message");
                                command.getMeta().setSize(
                                        Base64Utils.encodedSize(serverChunkedItem.getSize()));
                                Item item = serverChunkedItem.nextChunk();
                                command.addItem(item);
                                // Only the first chunk goes into this message; the entry is
                                // removed below, because the chunked item now owns the rest of the
                                // file.
                                messageFull = true;
                            }
                        } catch (IOException e) {
                            logger.warn(e.getMessage());
                            if (serverChunkedItem != null) {
                                serverChunkedItem.finalizeChunk();
                            }
                            throw new OmaDsSyncException("could not process file=\""
									+ file.getAbsolutePath() + "\"", e);
                        }
						dbIter.remove();
						break;
					}
					case FILE_DELETED: {
						command = new Delete(cmdIdGen.next());
						Item item = new Item();
						item.setSource(new Source().setLocURI(entry.getFileName()));
						command.addItem(item);
						long cmdSize = sizeCalc.sizeof(command);
						// A Delete that does not fit is dropped for now. The entry stays queued,
						// and marking the message full sends it next time.
						if (currentSize + cmdSize > syncContext.getMaxMsgSize() * MSG_LOAD_FACTOR) {
							command = null;
							messageFull = true;
						} else {
							dbIter.remove();
						}
						break;
					}
                    case FILE_FROM_CLIENT:
                        // Files that came from the client are only removed from the queue; nothing
                        // is sent back for them.
                        dbIter.remove();
                        break;
					default:
						logger.warn("unrecognized FileState \"" + entry.getStatus()
								+ "\"");
						dbIter.remove();
						break;
					}
					if (command != null) {
						sync.addCommand(command);
					}
				}
				// if sync.getCommandCount() is 0 we do not add the Sync command
			}
			// Empty Syncs are left out, so syncCommandAdded is true only if some source sent at
			// least one command.
			if (sync.getCommandCount() > 0) {
				response.getSyncBody().addCommand(sync);
				syncCommandAdded = true;
			}
		}
		// The response is final only when nothing was deferred. A full message makes the client
		// ask again, which gives processServerPhase another turn.
		if (messageFull) {
			response.getSyncBody().setFinal(false);
		} else {
			response.getSyncBody().setFinal(true);
		}
		return syncCommandAdded;
	}

	private Data createItemDataFromFile(File file) throws IOException {
		Data data = new Data();
		FileInputStream in = new FileInputStream(file);
        BASE64Encoder encoder = new BASE64Encoder();
		try {
			// The whole file is read into a buffer sized to the file's length, because the AES
			// check and decryption work on the complete content.
			byte[] content = new byte[(int) file.length()];
			byte[] buf = new byte[512];
			int read = 0, pos = 0;
			while ((read = in.read(buf)) != -1) {
				System.arraycopy(buf, 0, content, pos, read);
				pos += read;
			}
			AES aes = new AES();
			// Encrypted files are decrypted before encoding, so the client gets the plain content.
			if (aes.isEncrypted(content)) {
				content = aes.decrypt(content);
			}
            // encode to Base64 string and strip off newlines
            String contentB64 = encoder.encodeBuffer(content).replaceAll(
                    "[\n\r]", "");
			// The plain bytes are overwritten with zeros once the Base64 string exists; only the
			// encoded string leaves the method.
			Arrays.fill(content, (byte) 0);
			data.setContent(contentB64);
		} catch (DecryptionException e) {
			// A decryption failure is turned into an IOException, so both callers handle it like a
			// read error and abort with an OmaDsSyncException.
			throw new IOException("could not decrypt file=\"" + file.getAbsolutePath()
					+ "\"", e);
		} finally {
			try {
				// Closing happens in finally, on success and on failure. A failed close is only
				// logged, so it never hides the real exception or drops the result.
				in.close();
			} catch (Exception e) {
				logger.warn("could not close inputstream to file \"" + file.getAbsolutePath()
						+ "\"", e);
			}
		}
		return data;
	}

	private SyncML parseRequest(SyncMLRequest request) throws RequestParseException {
		try {
			// The request bytes are decoded as UTF-8 before the Simple XML Persister maps them
			// onto the SyncML element classes.
			String message = new String(request.getMessage(), CHARSET);

			if (logger.isDebugEnabled()) {
				// credentials are masked before logging
				logger.debug("about to process message: "
						+ message.replaceAll("(?s)<Cred>.*?</Cred>", "<Cred>***</Cred>"));
			}

			Serializer serializer = new Persister();
			return serializer.read(SyncML.class, message);
		} catch (Exception e) {
			throw new RequestParseException("could not parse request", e);
		}
	}

	/**
	 * tries to find a device in the database which is associated with the
	 * provided IMEI.
	 * 
	 * @param imei
	 * @return
	 * @throws ProtocolException
	 */
	protected DeviceDTO getDeviceByImei(String imei) throws ProtocolException {
		DeviceDTO[] devices = null;
		try {
			devices = new DeviceUtils(factory).getDeviceByImei(imei);
			// No match returns null, which lets the caller answer with 403. More than one match
			// throws ProtocolException, because the device must be unique for the IMEI.
			if (devices.length == 0) {
				logger.info("found no device for imei=" + imei);
				return null;
			} else if (devices.length > 1) {
				String str = "found " + devices.length + " devices for imei=" + imei
						+ ", but should be exactly one";
				logger.warn(str);
				throw new ProtocolException(str);
			}
			return devices[0];
		} catch (SelectException e) {
			String str = "could not select devices for imei=" + imei;
			logger.warn(str);
			throw new ProtocolException(str, e);
		}
	}

	private SyncML prepareResponse(SyncML request) {
		SyncML response = new SyncML();
		// Response header: same session id, and the request's source and target swapped, so the
		// reply is addressed back to the client.
		SyncHdr respHdr = new SyncHdr("1.1", "SyncML/1.1", request.getSyncHdr().getSessionId(),
				msgIdGen.next().toString(), ProtocolTools.targetFromSource(request.getSyncHdr()
						.getSource()), ProtocolTools.sourceFromTarget(request.getSyncHdr()
						.getTarget()));
		// The RespURI points the client at the customer's sync URL with this HTTP session id, so
		// the next message reaches this engine again.
		respHdr.setRespURI(BoUtil.getInstance().getCoreSyncURL(
				syncContext.getCustomerServerFqdn())
				+ "?sid=" + getHttpSessionId());
		SyncBody respBody = new SyncBody();
		response.setSyncHdr(respHdr);
		response.setSyncBody(respBody);
		// Defaults to final; processMessage and processServerPhase clear the flag when more
		// messages must follow.
		response.getSyncBody().setFinal(true);
		long msgId = Long.parseLong(request.getSyncHdr().getMsgID());
		// The generator is reseeded from the request's MsgID plus one, for example 4 after MsgID
		// 3. This header already took its id, so the seed applies to the next response. A MsgID
		// that is not numeric throws NumberFormatException here.
		msgIdGen.setInitialId(msgId + 1);
		return response;
	}

	/**
	 * Creates a {@link SyncMLResponse} from given parameters
	 * 
	 * @param syncMLGraph
	 * @param completed
	 * @return {@link SyncMLResponse}
	 * @throws ResponseCreationException
	 */
	protected SyncMLResponse createSyncMLResponse(SyncML syncMLGraph, boolean completed)
			throws ResponseCreationException {
		SyncMLResponse response = null;
		try {
			SizeCalculator calc = new SizeCalculator();
			// The estimate is taken only for the debug log below, where it is shown next to the
			// real character count of the XML.
			long estimatedSize = calc.sizeof(syncMLGraph);

			AbstractXmlWriter abstractXmlWriter = null;
			StringWriter writer = new StringWriter();
			abstractXmlWriter = new XmlWriter(writer);

			String contentType = CONTENT_TYPE_XML;
			// The graph is written as XML into a string buffer and then encoded as UTF-8 bytes,
			// using the SyncML XML content type.
			syncMLGraph.toXml(abstractXmlWriter);
			byte[] content = null;
			abstractXmlWriter.close();
			String plainXml = writer.getBuffer().toString();
			content = plainXml.getBytes("UTF-8");
			// The completed flag passes straight through, so the caller of processMessage learns
			// from the response that the session is over.
			response = new SyncMLResponseImpl(content, contentType, completed);

			if (logger.isDebugEnabled()) {
				logger.debug(String.format("estimatedSize=%d, realSize=%d", estimatedSize, plainXml
						.length()));
				logger.debug("about to return message: " + plainXml);
			}

			return response;

		} catch (Exception e) {
			throw new ResponseCreationException(
					"could not generate response message for session [sid=" + httpSessionId
							+ "]", e);
		}
	}

	/**
	 * Called once per ending path: after the server phase completes, after an auth error, on a
	 * handler error, and when a message comes in after completion. Only the successful path stores
	 * state; every path sends the SyncEndedMessage.
	 */
	private void onSyncCompleted(boolean successful, short errorCode) {
		Set<String> fromClient = new HashSet<String>();
		if (successful) {
			// remove initial principal from customer server
			try {
				SyncConnector syncConnector = BoUtil.getInstance().getCoreSyncConnector();
				syncConnector.removeInitialPrincipal(syncContext.getDevice());

				// The device update has its own transaction. A failure rolls back only that update
				// and does not stop the storing of sync sources below.
				try {
					factory.beginTransaction();
					factory.getDeviceDAO().updateDevice(syncContext.getDevice(), "[system]");
					factory.commitTransaction();
				} catch (Exception e) {
					factory.rollbackTransaction();
					logger.warn("could not update device=\"" + syncContext.getDevice() + "\"",
							e);
				}
			} catch (SyncConnectorException e) {
				logger.error("could not remove initial principal for device="
						+ syncContext.getDevice(), e);
			}

            // store sync databases and set last server anchors
			OmaDsSyncSourceDAO dao = factory.getOmaDsSyncSourceDAO();
			boolean success = true;
			// One transaction covers the anchor updates of all sync sources. The first failure
			// stops the loop and rolls back all anchor updates, while syncDb files already stored
			// keep their changes.
			factory.beginTransaction();
			for (SyncSourceContext ssCtx : syncContext.getSyncSourceContextMap().values()) {
				SyncDb sdb = ssCtx.getSyncDb();

                // collect filenames that have been sent by
				// client and have to be stored on server as new
				// file this filenames will be sent to customer
				// server
				Collection<SyncDb.SyncDbEntry> entries = sdb.getEntries();
				// Names of files the client sent are gathered as sync-source path plus file name,
				// for the customer server. They are collected before the store, whatever the
				// store's outcome.
				for (SyncDb.SyncDbEntry syncDbEntry : entries) {
					if (syncDbEntry.getStatus().equals(SyncDb.FileStatus.FILE_FROM_CLIENT)) {
						fromClient.add(ssCtx.getDto().getSyncSource() + File.separator
								+ syncDbEntry.getFileName());
					}
				}

                // store sync database and update the sync source anchors
				try {
					logger.info("storing syncDb= \"" + sdb + "\"");
					sdb.store();
					try {
						ssCtx.setSyncEnd(new Date());
						OmaDsSyncSourceDTO dto = ssCtx.getDto();
						// The next anchors become the last ones only here, at the end of a
						// successful sync. After a failure the old anchors stay, so the next
						// session starts from the same state.
						dto.setLastAnchorClient(ssCtx.getNextClientAnchor());
						dto.setLastAnchorServer(ssCtx.getNextServerAnchor());
						dto.setSyncStart(ssCtx.getSyncStart());
						dto.setSyncEnd(ssCtx.getSyncEnd());
						dao.updateOmaDsSyncSource(dto, "[system]");
					} catch (Exception e) {
						logger.warn("could not find or update OmaDsSyncSourceDTO with id=\""
								+ ssCtx.getDto().getId() + "\"");
						success = false;
					}
				} catch (IOException e) {
					logger.error("could not store syncDb=\"" + sdb + "\"", e);
					success = false;
					// When storing fails, the syncDb is deleted, so no partly written database is
					// kept.
					sdb.delete();
				}
				if (!success) {
					break;
				}
			}
			if (success) {
				factory.commitTransaction();
			} else {
				logger.warn("rolling back transaction, oma ds sync sources not saved");
				factory.rollbackTransaction();
			}

			// Files skipped for exceeding maxObjSize turn the sync into a failure with code -41,
			// even when everything else succeeded.
			if (this.syncContext.getNotSynchronizedItems().size() > 0) {
				successful = false;
				errorCode = -41;
			}
		}

		// creates SyncEndedMessage and attaches DeviceDTO, StartDate, EndDate
		// and a Collection of filenames that have been sent by client
		SyncEndedMessage msg = new SyncEndedMessage(successful, errorCode, new DeviceUtils(
				factory).getProperty(syncContext.getDevice(), "IMEI"));
		msg.setDevice(syncContext.getDevice());
		msg.setSyncStart(syncContext.getSyncStart());
		msg.setSyncEnd(new Date());
		msg.setFilesReceived(fromClient);

		logger.info("sync ended, details=\"" + msg + "\"");

		try {
			SyncConnector syncConnector = BoUtil.getInstance().getCoreSyncConnector();
			// A failed notification is only logged, so ending the session never throws.
			syncConnector.notifyAboutSyncEnd(msg);
		} catch (SyncConnectorException e) {
			logger.error("could not notify sync connector about finished sync", e);
		}
	}

	@Override
	public SyncContext getSyncContext() {
		return syncContext;
	}

}
