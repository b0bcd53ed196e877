package com.tornebex.smartman.oma.ds.handler;

import com.tornebex.smartman.data.bo.DeviceBO;
import com.tornebex.smartman.data.bo.OmaDsSyncSourceSortFilter;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.OmaDsSyncSourceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.oma.ds.SyncContext;
import com.tornebex.smartman.oma.ds.SyncSourceContext;
import com.tornebex.smartman.oma.ds.exception.OmaDsSyncException;
import com.tornebex.smartman.oma.ds.protocol.ProtocolTools;
import com.tornebex.smartman.oma.ds.protocol.elements.AbstractCommand;
import com.tornebex.smartman.oma.ds.protocol.elements.Alert;
import com.tornebex.smartman.oma.ds.protocol.elements.Anchor;
import com.tornebex.smartman.oma.ds.protocol.elements.Data;
import com.tornebex.smartman.oma.ds.protocol.elements.Item;
import com.tornebex.smartman.oma.ds.protocol.elements.Meta;
import com.tornebex.smartman.oma.ds.protocol.elements.Source;
import com.tornebex.smartman.oma.ds.protocol.elements.Status;
import com.tornebex.smartman.oma.ds.protocol.elements.Target;
import com.tornebex.smartman.tools.DeviceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Handler for alert commands
 */
public class AlertCommandHandler implements CommandHandler {
	private static transient Logger logger = Logger.getLogger(AlertCommandHandler.class);

	private static final String PREFIX_IMEI = "IMEI";

	/**
	 * Sync source names in this list get the client-to-server-only flag in matchAnchor. It holds
	 * only DeviceBO.PATH_BACKUP.
	 */
	private static final List<String> ONEWAY_C2S_SOURCES = new ArrayList<String>(Arrays.asList(DeviceBO.PATH_BACKUP));

	private SmDAOFactory factory;

	private SyncContext syncContext;

	/**
	 * State for one call. handleCommand resets alert and resultingCommands, so one instance must
	 * not handle two commands at the same time.
	 */
	private Alert alert;

	private List<AbstractCommand> resultingCommands;

	private Integer alertCode;

	private Status status;

	/**
	 * Loaded on the first sync alert and kept for the handler's lifetime. Later alerts reuse it
	 * without reading the DB again.
	 */
	private Map<String, OmaDsSyncSourceDTO> syncSourceMap;

	/**
	 * Names found more than once in the DB. They are removed from syncSourceMap, and matchAnchor
	 * answers them with 500.
	 */
	private List<String> duplicateSyncSourceNames;

	public AlertCommandHandler(SmDAOFactory factory, SyncContext syncContext) {
		this.factory = factory;
		this.syncContext = syncContext;
	}

	/**
	 * Returns null for anything but an Alert. A null status is replaced by a new one that is not
	 * returned, so the caller sees the status only if it passed its own.
	 */
	public List<AbstractCommand> handleCommand(DeviceDTO device, AbstractCommand command, Status status) throws OmaDsSyncException {
		if (!(command instanceof Alert)) {
			return null;
		}

		resultingCommands = new ArrayList<AbstractCommand>();
		alert = (Alert) command;

		if(status == null) {
			status = new Status();
		}
		this.status = status;
		status.setCmd("Alert");
		status.setCmdRef(String.valueOf(command.getCmdID()));

		// looking at the alert code will help identifying the rest of the message
		alertCode = alert.getData().getDataAsInteger();
		// The alert must carry numeric data, because the Integer code is unboxed by this switch.
		switch (alertCode) {
			// sync alert codes 200 - 210
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 205:
			case 206:
			case 207:
			case 208:
			case 209:
			case 210:
				// handle sync initialization (alert)
				if (!handleSyncAlert()) {
					// error handling triggered within handler
					return resultingCommands;
				}
				break;

			// Any code outside 200-210 is answered with 500 and produces no commands.
			default:
				// unsupported alert code
				logger.warn("unsupported alert code received: alertCode=\"" + alertCode + "\"");

				// deliver an appropriate error code
				status.setData(new Data(500));

				break;
		}

		return resultingCommands;
	}

	/**
	 * Handles an Alert which is used to trigger a sync session.
	 *
	 * @throws OmaDsSyncException
	 *             if the sync source exists more than once
	 */
	protected boolean handleSyncAlert() throws OmaDsSyncException {

		ArrayList<Item> items = alert.getItems();
		// Exactly one item is accepted. No items, or more than one, are answered with 412.
		if (items == null || items.size() != 1) {
			// todo handle multiple items properly (including multiple status elements)
			status.setData(new Data(412));
			return false;
		}

		Item item = items.get(0);
		Target target = item.getTarget();

		// check target, ad-hoc implementation
		if (!validateTarget(target)) {
			// refuse connection
			status.setData(new Data(405));
			return false;
		}

		// Add actual resource references
		status.addSourceRef(item.getSource().getLocURI());
		status.addTargetRef(item.getTarget().getLocURI());

		// get client anchor
		Anchor anchor = item.getMeta().getAnchor();

		// may need to reinitialize the related sync_source because the anchors don't match (e.g. due to changed smr)
		Boolean anchorMatched = matchAnchor(target, item.getSource(), anchor);
		if (anchorMatched == null) {
			// unknown sync source
			status.setData(new Data(404));
			return false;
		}

		// each alert's client status must contain the letest received anchor (only next should be set)
		status.addItem(new Item().setData(new Data().setAnchor(new Anchor(anchor.getNext()))));

		// The mode becomes 201 when the last anchors differ or the client sent 201. For example, a
		// client alert of 203 with matching anchors is answered with 200.
		int syncMode = 200; // tendency
		if (!anchorMatched) {
			logger.info("anchors for sync source \"" + item.getTarget().getLocURI() + "\" don't match, alerting SLOW_SYNC");
			syncMode = 201;
		}

		// user always wins, alert slow sync if requested
		if (alertCode.intValue() == 201) {
			logger.info("alerting SLOW_SYNC as requested by the client for sync source \"" + item.getTarget().getLocURI() + "\"");
			syncMode = 201;
		}

		if (syncMode == 200) {
			logger.info("alerting TWO_WAY as requested by the client for sync source \"" + item.getTarget().getLocURI() + "\"");
		}

		// create the "server-initialized" roundtrip sync init package
		createServerSyncInit(item, syncMode);
		status.setData(new Data(200));
		return true;
	}

	/**
	 * Builds the server's Alert with source and target swapped. It carries the stored last server
	 * anchor plus a fresh next anchor and records the mode in the context.
	 */
	private void createServerSyncInit(Item requestItem, int syncMode) {
		Alert alert = new Alert(syncContext.getCmdIdGen().next());
		alert.setData(new Data(syncMode));
		Item item = new Item();

		// build item
		item.setTarget(ProtocolTools.targetFromSource(requestItem.getSource()));
		item.setSource(ProtocolTools.sourceFromTarget(requestItem.getTarget()));

		// matchAnchor registers the context under this same target LocURI before this runs.
		SyncSourceContext ssCtx = syncContext.getSyncSourceContextMap().get(requestItem.getTarget().getLocURI());
		if (ssCtx == null) {
			logger.warn("no SyncSourceContext found for syncSource=\"" + requestItem.getTarget().getLocURI() + "\"");
			return;
		}

		OmaDsSyncSourceDTO dto = ssCtx.getDto();

		// need a new server anchor
		String next = Long.toString(System.currentTimeMillis()); // todo this might be shared with another syncsource, which is ok but must be developed later when repeatability counts

		// todo store in DB?
		ssCtx.setNextServerAnchor(next);

		// todo should be compared with last anchor in DB
		item.setMeta(new Meta().setAnchor(new Anchor(dto.getLastAnchorServer(), next)));

		// add the item
		alert.addItem(item);

		// add the alert to the list of command to be dispatched
		resultingCommands.add(alert);

		ssCtx.setSyncMode(syncMode);
	}

	/**
	 * A target is valid when its LocURI starts with "IMEI" followed by the device's IMEI property.
	 * Only the prefix is compared, so anything after it is accepted.
	 */
	private boolean validateTarget(Target target) {
		DeviceDTO device = syncContext.getDevice();
		String uri = target.getLocURI();

		// simply verify that the prefix matches
		String imei = new DeviceUtils(this.factory).getProperty(device, "IMEI");

		if (imei == null) {
			logger.warn("targetUri=\"" + uri + "\" is invalid, cause IMEI-Property is null for device=\"" + device + "\"");
			return false;
		}

		String expectedUri = PREFIX_IMEI + imei;
		if (uri.startsWith(expectedUri)) {
			logger.debug("targetUri=\"" + uri + "\" is valid for device=\"" + device + "\"");
			return true;
		} else {
			logger.warn("targetUri=\"" + uri + "\" is invalid, expectedUri=\"" + expectedUri + "\" for device=\"" + device + "\"");
			return false;
		}
	}

	/**
	 * Try to match the provided source and target with the ones existing in the system. <br />
	 * Also registers a new SyncSourceContext with the client's next anchor.
	 *
	 * @param target
	 *            The target of the alert item
	 * @param source
	 *            The source of the alert item
	 * @param clientAnchor
	 *            The anchor sent by the client
	 * @return null if the sync source is invalid, otherwise <code>true</code> if the anchors do match, <code>false</code> if they don't
	 * @throws OmaDsSyncException
	 *             if the source exists multiple times
	 */
	private Boolean matchAnchor(Target target, Source source, Anchor clientAnchor) throws OmaDsSyncException {

		DeviceDTO device = syncContext.getDevice();

		String syncSourceName = ProtocolTools.getSyncSourceFromTarget(target);
		if (syncSourceMap == null) {
			initializeOmaDsSyncSources(device);
			if (syncSourceMap == null) {
				this.status.setData(new Data(500));
				throw new OmaDsSyncException("SyncSources could not be loaded for device=\"" + device + "\"");
			}
		}

		// Duplicates are answered with 500 before the lookup. They were removed from the map and
		// would otherwise look like unknown sources (404).
		if (duplicateSyncSourceNames.contains(syncSourceName)) {
			this.status.setData(new Data(500));
			throw new OmaDsSyncException("SyncSource=\"" + syncSourceName + "\" exists more than once for device=\"" + device + "\"");
		}

		OmaDsSyncSourceDTO omaDsSyncSource = syncSourceMap.get(syncSourceName);
		if (omaDsSyncSource == null) {
			logger.warn("SyncSource=\"" + syncSourceName + "\" does not exist for device=\"" + device + "\"");
			// didn't find one matching the given name, abort
			return null;
		}

		// need a nicer solution in the future, but this is OK for our purpose
		SyncSourceContext ssCtx = new SyncSourceContext();
		ssCtx.setDto(omaDsSyncSource);
		ssCtx.setServerLocUri(target.getLocURI());
		ssCtx.setClientLocUri(source.getLocURI());
		ssCtx.setNextClientAnchor(clientAnchor.getNext());
		ssCtx.setSyncStart(new Date());

		if (ONEWAY_C2S_SOURCES.contains(syncSourceName)) {
			ssCtx.setClientToServerOnly(true);
		}

		// Registered before the anchor comparison, so a mismatch still leaves a context for
		// createServerSyncInit to find under this key.
		syncContext.getSyncSourceContextMap().put(target.getLocURI(), ssCtx);

		// if there is not match for the last anchors, something is wrong
		String lastClientAnchor = clientAnchor.getLast();
		// A missing last anchor counts as a mismatch and forces 201. If the stored last client
		// anchor is null, nothing matches it.
		if (lastClientAnchor == null) {
			return false;
		} else {
			return lastClientAnchor.equals(omaDsSyncSource.getLastAnchorClient());
		}
	}

	/**
	 * Reads the device's sync sources from the DB, maps them by name and collects names that occur more than once.
	 */
	private void initializeOmaDsSyncSources(DeviceDTO device) {
		// read SyncSources from DB
		OmaDsSyncSourceSortFilter filter = new OmaDsSyncSourceSortFilter();
		filter.setDeviceId(device.getId());
		try {
			// The select runs in its own transaction, which is rolled back below if the select
			// fails.
			factory.beginTransaction();
			OmaDsSyncSourceDTO[] omaDsSyncSources = factory.getOmaDsSyncSourceDAO().selectOmaDsSyncSource(filter);
			factory.commitTransaction();

			// try to match...
			// TODO: connect against Source
			duplicateSyncSourceNames = new ArrayList<String>();
			syncSourceMap = new HashMap<String, OmaDsSyncSourceDTO>(omaDsSyncSources.length);
			for (OmaDsSyncSourceDTO dto : omaDsSyncSources) {
				// A name seen a second time is recorded. Its entry is removed after the loop, so
				// neither copy is used.
				if (syncSourceMap.containsKey(dto.getSyncSource())) {
					duplicateSyncSourceNames.add(dto.getSyncSource());
				}
				// A name ending in "Applications" is also stored under a key where every
				// "Applications" becomes "Application". For example, "MyApplications" is reachable
				// as "MyApplication" too.
				if (dto.getSyncSource().endsWith("Applications")) {
					syncSourceMap.put(dto.getSyncSource().replaceAll("Applications", "Application"), dto);
				}
				syncSourceMap.put(dto.getSyncSource(), dto);
			}
			// Removal waits until after the loop, so a name seen three times is listed twice and
			// still dropped.
			for (String syncSourceName : duplicateSyncSourceNames) {
				syncSourceMap.remove(syncSourceName);
			}

		} catch (SelectException sqlE) {
			logger.warn("could not select OmaDsSyncSource with filter=\"" + filter + "\"", sqlE);
			// On failure the error is only logged and the transaction rolled back.
			factory.rollbackTransaction();
			return;
		}
	}

}
