/*
 * Applies a client's OMA DS Sync command to files in the device's sync folder and answers with
 * Status commands. handleCommand finds the sync source context by the Sync target URI and builds
 * that source's SyncDb once through a SyncSourceProcessor. It then passes each Replace or Delete
 * to a helper that compares the item with its SyncDb entry, writes or deletes the file, and
 * records a result code. The fields sync, status, ssCtx, device and resultingCommands are
 * overwritten at the start of every handleCommand call and read by all helpers, so the helpers
 * rely on that call having set them first.
 */
package com.tornebex.smartman.oma.ds.handler;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.OmaDsSyncSourceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.oma.ds.SyncContext;
import com.tornebex.smartman.oma.ds.SyncSourceContext;
import com.tornebex.smartman.oma.ds.exception.OmaDsSyncException;
import com.tornebex.smartman.oma.ds.exception.SyncSourceProcessorException;
import com.tornebex.smartman.oma.ds.protocol.elements.AbstractCommand;
import com.tornebex.smartman.oma.ds.protocol.elements.Alert;
import com.tornebex.smartman.oma.ds.protocol.elements.Data;
import com.tornebex.smartman.oma.ds.protocol.elements.Delete;
import com.tornebex.smartman.oma.ds.protocol.elements.Item;
import com.tornebex.smartman.oma.ds.protocol.elements.Meta;
import com.tornebex.smartman.oma.ds.protocol.elements.Replace;
import com.tornebex.smartman.oma.ds.protocol.elements.Source;
import com.tornebex.smartman.oma.ds.protocol.elements.Status;
import com.tornebex.smartman.oma.ds.protocol.elements.Sync;
import com.tornebex.smartman.oma.ds.protocol.elements.Target;
import com.tornebex.smartman.oma.ds.synchandler.SyncDb;
import com.tornebex.smartman.oma.ds.synchandler.SyncSourceProcessor;
import com.tornebex.smartman.oma.ds.util.ClientChunkedItem;
import com.tornebex.smartman.oma.exception.ProtocolException;
import com.tornebex.smartman.tools.StringUtilities;
import com.tornebex.smartman.tools.base64.BASE64Decoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Command handler for Sync; replies go into the Status objects it creates or receives.
 */
public class SyncCommandHandler implements CommandHandler {

	private transient Logger logger = Logger.getLogger(getClass());

	private SmDAOFactory factory;

	private FileDataDAO fileDao;

	private SyncContext syncContext;

	private SyncSourceProcessor syncSourceProcessor;

	private DeviceDTO device;

	/**
	 * MD5 digest shared by every simple item stored through this handler; storeItem resets it
	 * before each use.
	 */
	private MessageDigest digest;

	private Sync sync;

	private SyncSourceContext ssCtx;

	private Status status;

	private ArrayList<AbstractCommand> resultingCommands;

	/**
	 * Fails at construction when the runtime offers no MD5, so storeItem can rely on a ready
	 * digest.
	 */
	public SyncCommandHandler(SmDAOFactory factory, SyncContext syncContext) throws NoSuchAlgorithmException {
		this.factory = factory;
		this.syncContext = syncContext;
		fileDao = BoUtil.getInstance().getCoreFileDataDAO();
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			logger.fatal("could not instantiate MD5-Digest!");
			throw new NoSuchAlgorithmException("could not instantiate MD5-Digest!", e);
		}
	}

	/**
	 * Returns null for non-Sync commands and for every error path; in those cases the outcome is
	 * only the code written into the Status. On success it returns the Status and Alert commands
	 * built while processing the Sync's inner commands.
	 */
	@Override
	public List<AbstractCommand> handleCommand(final DeviceDTO device, final AbstractCommand command, Status status)
			throws OmaDsSyncException {

		// Only process Sync commands
		if (!(command instanceof Sync)) {
			return null;
		}

		// init resulting commands list
		resultingCommands = new ArrayList<AbstractCommand>();

		this.sync = (Sync) command;

		this.device = device;

		// The processor is built once, with the device passed on the first call, and reused by
		// every later call on this instance.
		if (syncSourceProcessor == null) {
			createSyncSourceProcessor();
		}

		syncContext.setSyncPhase(SyncContext.SyncPhase.PHASE_CLIENT);

		// The caller's Status is filled in place; a null one is replaced by a new Status, which
		// the helpers reach through this.status.
		if (status == null) {
			// no status command there for sync command: create one
			status = new Status();
		}
		this.status = status;
		status.setCmd(command.getCommandName());
		status.setCmdRef(String.valueOf(command.getCmdID()));
		status.addSourceRef(sync.getSource().getLocURI());
		status.addTargetRef(sync.getTarget().getLocURI());
		// This code remains only if nothing below overwrites it; the later branches set 404, 406,
		// 500, or 200 from handleSync.
		status.setData(new Data(511));

		Target target = sync.getTarget();
		// Sync sources are looked up by the target LocURI, so a target with no context yields 404
		// and nothing else is done.
		ssCtx = syncContext.getSyncSourceContextMap().get(target.getLocURI());
		if (ssCtx == null) {
			// 404 Not found
			logger.warn("syncSource=\"" + target.getLocURI() + "\" not found");
			status.setData(new Data(404));
			return null;
		}

		SyncDb syncDb;
		OmaDsSyncSourceDTO syncSourceDto;
		try {
			syncDb = ssCtx.getSyncDb();
			// process sync source if not already done
			if (syncDb == null) {
				syncSourceDto = ssCtx.getDto();
				syncDb = syncSourceProcessor.processSyncSource(syncSourceDto);
				ssCtx.setSyncDb(syncDb);
			}

			Integer syncMode = ssCtx.getSyncMode();
			// both supported sync modes are handled the same way
			switch (syncMode) {
			case 200: // TWO_WAY_SYNC
				handleSync(syncDb);
				break;
			case 201: // SLOW_SYNC
				handleSync(syncDb);
				break;
			default:
				// 406 Optional feature not supported
				logger.warn("unsupported syncMode=" + syncMode);
				status.setData(new Data(406));
				return null;
			}
		} catch (SyncSourceProcessorException e) {
			logger.warn("could not process syncSource=\"" + target.getLocURI() + "\"", e);
			status.setData(new Data(500));
			return null;
		}

		return resultingCommands;
	}

	private void createSyncSourceProcessor() throws OmaDsSyncException {
		try {
			syncSourceProcessor = new SyncSourceProcessor(factory, fileDao, this.device);
		} catch (SyncSourceProcessorException e) {
			throw new OmaDsSyncException("could not create SyncSourceProcessor for device=\"" + device + "\"", e);
		}
	}

	/**
	 * Only Replace and Delete are acted on; other inner commands are skipped. The Sync's own
	 * status becomes 200 after the loop whatever each item's result was, because per-item outcomes
	 * travel in separate Status commands.
	 */
	private void handleSync(final SyncDb syncDb) {
		// process sync commands
		ArrayList<AbstractCommand> syncCommands = sync.getCommandList();

		for (AbstractCommand abstractCommand : syncCommands) {
			// Deletes count only when the mode is 200; under 201 they are skipped without any
			// Status.
			if (abstractCommand instanceof Replace) {
				processReplaceCommand((Replace) abstractCommand, syncDb);
			} else if (abstractCommand instanceof Delete && ssCtx.getSyncMode().equals(200)) {
				// Deletes are only handled in TWO_WAY_SYNC mode,
				// for other modes they are just ignored
				processDeleteCommand((Delete) abstractCommand, syncDb);
			}
		}

		// set 'Status' of the 'Sync' command to success
		this.status.setData(new Data(200));
	}

	/**
	 * Adds one Status per Replace, starting at 200. Each item's result overwrites that same data
	 * field, so the Status reports the last item. For example, two items giving 200 then 419 leave
	 * 419.
	 */
	private void processReplaceCommand(final Replace replace, final SyncDb syncDb) {
		Long cmdID = syncContext.getCmdIdGen().next();
		final Status replaceStatus = new Status(cmdID);
		replaceStatus.setCmdRef(replace.getCmdID().toString());
		replaceStatus.setCmd(replace.getCommandName());
		replaceStatus.setMsgRef(this.status.getMsgRef());
		replaceStatus.setData(new Data(200));
		resultingCommands.add(replaceStatus);

		final ArrayList<Item> items = replace.getItems();
		// An empty Replace reports 412, and the item loop below then has nothing to do.
		if (items.size() == 0) {
			logger.warn("found replace command without any items");
			replaceStatus.setData(new Data(412));
		} else {
			// add a status-entry for the source of each item
			if (replace.getItems().size() != 1) {
				// With several items each source is listed as a status item; a single item is
				// given as a plain source ref instead.
				for (Item item : items) {
					Item statItem = new Item();
					statItem.setSource(new Source(item.getSource().getLocURI()));
					replaceStatus.addItem(statItem);
				}
			} else {
				replaceStatus.addSourceRef(replace.getItems().get(0).getSource().getLocURI());
			}
		}

		for (Item item : items) {
			// set source in status
			final Item itemStatus = new Item();
			itemStatus.setSource(item.getSource());

			final String name = item.getSource().getLocURI();

			// Do we have more data?
			if (item.hasMoreData()) {
				// If yes, we send an additional alert
				Long cmdIDAlert = syncContext.getCmdIdGen().next();
				final Alert moreData = new Alert(cmdIDAlert);
				moreData.setData(new Data(222));
				resultingCommands.add(moreData);
			}

			// find data in SyncDB
			SyncDb.SyncDbEntry entry = syncDb.getEntry(name);

			// An item the SyncDb does not know is always written. Its entry is added only after
			// the final chunk, so a partly received chunked item leaves no SyncDb record.
			if (entry == null) {
				// not found in SyncDB
				logger.debug("item=\"" + name + "\" not found in SyncDB for syncSource=\""
						+ sync.getTarget().getLocURI() + "\"");
				// always create
				try {
					StringBuilder hash = new StringBuilder();
					int code = storeItem(item, replace.getMeta(), hash);
					replaceStatus.setData(new Data(code));
					// chunked transfers are not affected by SyncDB
					if (!item.hasMoreData()) {
						syncDb.addEntry(name, SyncDb.FileStatus.FILE_FROM_CLIENT, new Date(), hash.toString());
					}
				} catch (Exception e) {
					logger.warn("could not store item", e);
					replaceStatus.setData(new Data(500));
				}
			} else {
				SyncDb.FileStatus fileStatus = entry.getStatus();
				switch (fileStatus) {
				// The server holds its own change, so the client data is not written. Chunks get
				// 213 so the transfer continues, and the last chunk gets 419.
				case FILE_MODIFIED:
				case FILE_CREATED:
					if (item.hasMoreData())
						// chunk of a conflicting item: answer 213
						replaceStatus.setData(new Data(213));
					else
						// 419 - conflict resolved with server data
						replaceStatus.setData(new Data(419));
					break;
				// Deleted on the server: the client's replace is not written and 419 is reported.
				case FILE_DELETED:
					// 419 - conflict resolved with server data
					replaceStatus.setData(new Data(419));
					break;
				// Unchanged on the server, so the client version overwrites the file. Status, time
				// and hash are updated only once the last chunk is in.
				case FILE_UNMODIFIED:
					try {
						StringBuilder hash = new StringBuilder();
						int code = storeItem(item, replace.getMeta(), hash);
						replaceStatus.setData(new Data(code));
						if (!item.hasMoreData()) {
							entry.setStatus(SyncDb.FileStatus.FILE_FROM_CLIENT);
							entry.setLastModified(new Date());
							entry.setHash(hash.toString());
						}
					} catch (Exception e) {
						logger.warn("could not store item", e);
						replaceStatus.setData(new Data(500));
					}
					break;
				}
			}
		}
	}

	/**
	 * Like Replace, one Status per Delete, starting at 200, with each item's code overwriting it.
	 * Items missing from the SyncDb, and entries in states other than those listed, leave both the
	 * status and the SyncDb unchanged.
	 */
	private void processDeleteCommand(final Delete delete, final SyncDb syncDb) {
		Long cmdID = syncContext.getCmdIdGen().next();
		final Status deleteStatus = new Status(cmdID);
		deleteStatus.setCmdRef(delete.getCmdID().toString());
		deleteStatus.setCmd(delete.getCommandName());
		deleteStatus.setMsgRef(this.status.getMsgRef());
		deleteStatus.setData(new Data(200));
		resultingCommands.add(deleteStatus);

		final ArrayList<Item> items = delete.getItems();
		if (items.size() == 0) {
			logger.warn("found delete command without any items");
			deleteStatus.setData(new Data(412));
		} else {
			// add a status-entry for the source of each item
			if (delete.getItems().size() != 1) {
				for (Item item : items) {
					Item statItem = new Item();
					statItem.setSource(new Source(item.getSource().getLocURI()));
					deleteStatus.addItem(statItem);
				}
			} else {
				deleteStatus.addSourceRef(delete.getItems().get(0).getSource().getLocURI());
			}
		}

		for (Item item : items) {
			// set source in status
			final Item itemStatus = new Item();
			itemStatus.setSource(item.getSource());

			final String name = item.getSource().getLocURI();

			SyncDb.SyncDbEntry entry = syncDb.getEntry(name);

			if (entry == null) {
				// not found in SyncDB
				logger.debug("item=\"" + name + "\" not found in SyncDB for syncSource=\""
						+ sync.getTarget().getLocURI() + "\", ignoring Delete command");
			} else {
				SyncDb.FileStatus fileStatus = entry.getStatus();
				switch (fileStatus) {
				// A server-side change conflicts with the client delete, so 419 is reported and
				// the file is kept.
				case FILE_MODIFIED:
				case FILE_CREATED:
					deleteStatus.setData(new Data(419));
					break;
				// The entry is removed after deleteItem returns, also when it returned 211 or 500.
				// Only a thrown exception keeps the entry.
				case FILE_UNMODIFIED:
					try {
						int code = deleteItem(item);
						deleteStatus.setData(new Data(code));
						syncDb.removeEntry(entry);
					} catch (Exception e) {
						logger.warn("could not delete item", e);
						deleteStatus.setData(new Data(500));
					}
					break;
				}

			}
		}
	}

	/**
	 * Writes one item and returns its code: 213 for a non-final chunk, finalizeChunk's code for
	 * the final one, and 200 for a plain item. The hex MD5 of the stored content is appended to
	 * hash when a whole item has been stored.
	 */
	private int storeItem(Item item, Meta meta, StringBuilder hash) throws IOException, ProtocolException {
		int statusCode = 200;

		if (item.hasMoreData()) {
			// get current clientchunkedItem from syncSourceContext
			statusCode = 213;
			// Chunked state lives in the source context, so chunks arriving in separate Sync
			// commands keep adding to the same ClientChunkedItem.
			ClientChunkedItem clientChunkedItem = ssCtx.getClientChunkedItem();
			// create ClientChunkedItem if first chunk
			if (clientChunkedItem == null) {
				// Chunks build up in a name+".chunked" temp file next to the destination. Both
				// paths go through the folder check in getItemFile.
				File tempFile = getItemFile(item.getSource().getLocURI() + ".chunked");
				File destFile = getItemFile(item.getSource().getLocURI());
				clientChunkedItem = new ClientChunkedItem(item, meta, tempFile, destFile);
				ssCtx.setClientChunkedItem(clientChunkedItem);
			}
			clientChunkedItem.nextChunk(item);
		} else {
			// check for chunked item
			ClientChunkedItem clientChunkedItem = ssCtx.getClientChunkedItem();
			if (clientChunkedItem != null) {
				// final chunk, commit chunkedClientItem
				try {
					clientChunkedItem.nextChunk(item);
					// A final chunk is a chunk without the more-data flag that finds a pending
					// ClientChunkedItem; it is fed in and then committed.
					statusCode = clientChunkedItem.finalizeChunk();
					if (hash != null) {
						hash.append(clientChunkedItem.getHash());
					}
				} finally {
					// Clearing the context lets the next chunked item start fresh, also when
					// finalizing throws.
					ssCtx.setClientChunkedItem(null);
				}
			} else {
				// simple item
				File destFile = getItemFile(item.getSource().getLocURI());
				BASE64Decoder decoder = new BASE64Decoder();

				// The output file is opened before decoding, so a decode failure leaves it created
				// but empty or truncated.
				FileOutputStream out = new FileOutputStream(destFile);
				// The shared digest is reset before each simple item.
				digest.reset();
				try {
					byte[] buf = decoder.decodeBuffer(item.getData().getContent());
					digest.update(buf);
					out.write(buf);
				} finally {
					out.close();
				}
				if (hash != null) {
					hash.append(StringUtilities.byteToHexStr(digest.digest()));
				}
			}
		}
		return statusCode;
	}

	/**
	 * Resolves a name inside the device's folder for this sync source and rejects any name whose
	 * canonical path falls outside it, for example "../x".
	 */
	private File getItemFile(String name) throws IOException {
		File baseDir = fileDao.getFileInSyncFolder(device, new File(ssCtx.getDto().getSyncSource(), "."));
		File file = fileDao.getFileInSyncFolder(device, new File(ssCtx.getDto().getSyncSource(), name));
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// A separator is appended to the base path before the prefix test, so a base of /s/src
		// does not accept /s/src2/f.
		if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
			throw new IOException("item=\"" + name + "\" is outside of the sync source folder");
		}
		return file;
	}

	/**
	 * Returns 500 when the path cannot be resolved or the delete fails, 211 when no file exists,
	 * and 200 otherwise; no IOException reaches the caller.
	 */
	private int deleteItem(Item item) {
		int statusCode = 200;
		File destFile;
		try {
			destFile = getItemFile(item.getSource().getLocURI());
		} catch (IOException e) {
			logger.warn("could not resolve file for item=\"" + item.getSource().getLocURI() + "\"", e);
			// 500
			return 500;
		}
		try {
			if (destFile.exists()) {
				boolean success = fileDao.deleteFile(destFile);
				if (!success) {
					logger.warn("could not delete file=\"" + destFile.getAbsolutePath() + "\"");
					// 500
					statusCode = 500;
				}
			} else {
				// 211 - item not found
				statusCode = 211;
			}

		} catch (IOException e) {
			logger.warn("could not delete file=\"" + destFile.getAbsolutePath() + "\"", e);
			// 500
			statusCode = 500;
		}
		return statusCode;
	}
}
