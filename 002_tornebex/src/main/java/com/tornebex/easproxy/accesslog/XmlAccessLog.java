package com.tornebex.easproxy.accesslog;

import com.tornebex.easproxy.config.EASProxyConfiguration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Buffers access nodes in memory and periodically merges them into an XML file.
 */
public final class XmlAccessLog {
	private static Log logger = LogFactory.getLog(XmlAccessLog.class);
	
	private static XmlAccessLog singleton;
	/**
	 * Shared timer thread for every commit schedule.
	 */
	private static Timer timer = new Timer();
	private Map<String, AccessNode> updatedNodes;
	private File xmlFile;
	
	private TimerTask commitTask;
	private long commitInterval;
	
	private XmlAccessLog() {
		xmlFile = new File(EASProxyConfiguration.getInstance().getAccessLogPath());
		// Creates missing parent directories; getParentFile is null for a bare file name.
		xmlFile.getAbsoluteFile().getParentFile().mkdirs();
		
		updatedNodes = Collections.synchronizedMap(new HashMap<String, AccessNode>());
		// The configured interval is in minutes; example: 5 gives 300000 ms.
		commitInterval = 60000L * EASProxyConfiguration.getInstance().getAccesLogCommitInterval();
	}
	
	/**
	 * Lazily created without synchronization.
	 */
	public static XmlAccessLog getInstance() {
		if(singleton == null)
			singleton = new XmlAccessLog();
		return singleton;
	}
	
	public boolean updateNode(AccessNode node) {
		String deviceId = node.getDeviceId();
		if(deviceId != null) {
			// A later node for the same device replaces the pending one.
			updatedNodes.put(deviceId, node);
			
			// Only the first update schedules the repeating task; scheduleCommitTask rechecks
			// under its lock.
			if(commitTask == null) {
				scheduleCommitTask();
			}
			
			return true;
		}
		return false;
	}
	
	private synchronized void scheduleCommitTask() {
		if(commitTask == null) {
			commitTask = new CommitTask();
			timer.schedule(commitTask, commitInterval, commitInterval);
		}
	}
	
	public Collection<AccessNode> getUpdatedNodes() {
		return Collections.unmodifiableCollection(updatedNodes.values());
	}
	
	/**
	 * Reads the file, merges pending nodes over it and writes it back; an unreadable file is
	 * renamed to a timestamped backup and a new log started.
	 */
	public void commit() throws AccessLogException {
		AccessLogData fileContent = null;

		// create the xml serializer
		Serializer serializer = new Persister();

		logger.info("committing access log");

		try {
			// first try to read the file
			fileContent = serializer.read(AccessLogData.class, xmlFile);
		} catch (Exception e) {
			logger.warn(String.format("could not load data from file %s; maybe it is corrupted",
					xmlFile.getAbsolutePath()), e);
			logger.info("creating new access log");
			
			// in that case rename the old file, so a new one will be created
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss-S");
			File bakFile = new File(xmlFile.getParent(), String.format("%s_%s",
					sdf.format(new Date()), xmlFile.getName()));
			if(!xmlFile.renameTo(bakFile)) {
				logger.warn("could not rename file to " + bakFile.getAbsolutePath());
			}
			
			xmlFile = new File(EASProxyConfiguration.getInstance().getAccessLogPath());
		}

		// if the access log file was empty or could not be loaded create a new empty access log
		if (fileContent == null) {
			fileContent = new AccessLogData();
		}
		
		// now we have the map of all access log entries stored in the file
		// we have to put all that changed and/or new entries into this data structure
		// and serialize it again
		Map<String, AccessNode> tempNodes;
		// prevent others from content manipulation
		synchronized (updatedNodes) {
			// store the update nodes in a temporary map
			tempNodes = new HashMap<String, AccessNode>(updatedNodes);
			// and clear the update nodes
			updatedNodes.clear();
		}
		// On failure the snapshot is restored with newer updates put last, so they win for the
		// same device.
		try {
			// update the existing entries and insert the new ones
			fileContent.putAll(tempNodes);

			// write the xml file
			serializer.write(fileContent, xmlFile);

		} catch (Exception e) {

			// something failed so we put the temporary map back into
			// updatedNodes
			// but we have to merge the temporary updates with the possibly
			// newly received ones
			synchronized (updatedNodes) {

				Map<String, AccessNode> currentMap = new HashMap<String, AccessNode>(updatedNodes);
				updatedNodes.clear();
				// insert the temp entries into the now empty map
				updatedNodes.putAll(tempNodes);
				// now insert those which were already in the map
				updatedNodes.putAll(currentMap);
			}

			throw new AccessLogException(String.format("could not save data to file %s",
					xmlFile.getAbsolutePath()), e);
		}	
	}
	
	private class CommitTask extends TimerTask {

		@Override
		public void run() {
			// Skips file access when nothing changed since the last commit.
			if(updatedNodes.isEmpty())
				return;
			
			logger.debug("performing automatic commit for access log");
			try {
				commit();
			} catch (AccessLogException e) {
				// Failures are only logged; restored nodes are retried on the next run.
				logger.warn("periodic save of access log failed.", e);
			}
		}
		
	}
}
