package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.tools.DeviceUtils;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Removes the "Backup" sync folders of devices that do not exist anymore.
 * </p>
 * <p>
 * When the sync sources of a device are removed, the files of its backup sync source are kept, so
 * that a device set up again with the same IMEI keeps its backups. Once no device with that IMEI
 * exists, the backup folder below the sync base path (e.g. /sync/IMEI3567/Backup) is deleted here,
 * and the device folder too if it is empty then.
 * </p>
 */
public class BackupSyncSourceCleanup
{
	private static final Log logger = LogFactory.getLog(BackupSyncSourceCleanup.class);

	private static final String SOURCE_NAME_PREFIX = "IMEI";

	private static final String PATH_BACKUP = "Backup";

	private SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();

	/**
	 * Do cleanup
	 */
	public void doWork()
	{
		logger.info("Cleanup of backup sync sources started...");

		File basePath = new File(BoUtil.getInstance().getCoreSyncBasePath());
		// listFiles gives null when the path is no directory or cannot be read; nothing is deleted
		// then.
		File[] deviceFolders = basePath.listFiles();
		if (deviceFolders == null)
		{
			logger.warn("sync base path \"" + basePath.getAbsolutePath() + "\" is not readable");
			return;
		}

		DeviceUtils devUtils = new DeviceUtils(factory);
		int deleted = 0;

		for (File deviceFolder : deviceFolders)
		{
			File backupFolder = new File(deviceFolder, PATH_BACKUP);
			// Only directories named with the IMEI prefix that hold a Backup directory are
			// considered; anything else in the base path is left alone.
			if (!deviceFolder.isDirectory() || !deviceFolder.getName().startsWith(SOURCE_NAME_PREFIX) || !backupFolder.isDirectory())
			{
				continue;
			}

			// For example, the folder name IMEI3567 gives the IMEI 3567.
			String imei = deviceFolder.getName().substring(SOURCE_NAME_PREFIX.length());
			try
			{
				DeviceDTO[] devices = devUtils.getDeviceByImei(imei);
				if (devices.length > 0)
				{
					continue;
				}
			}
			catch (Exception e)
			{
				// On a lookup failure the folder is kept: deleting happens only when it is known
				// that no device with this IMEI exists.
				logger.error("could not look up devices with IMEI \"" + imei + "\", keeping backup folder", e);
				continue;
			}

			logger.info("no device with IMEI \"" + imei + "\" exists, deleting backup folder \"" + backupFolder.getAbsolutePath() + "\"");
			// The device folder is looked at only after a complete delete of Backup, and it is
			// removed only if nothing else is left in it.
			if (deleteFolder(backupFolder))
			{
				deleted++;
				// list() gives null on a read failure, which keeps the folder.
				String[] left = deviceFolder.list();
				if (left != null && left.length == 0 && !deviceFolder.delete())
				{
					logger.warn("could not delete empty device folder \"" + deviceFolder.getAbsolutePath() + "\"");
				}
			}
			else
			{
				logger.warn("could not delete backup folder \"" + backupFolder.getAbsolutePath() + "\"");
			}
		}

		logger.info("cleanup of backup sync sources completed (removed " + deleted + " backup folders)");
	}

	/**
	 * Deletes a file or a directory tree depth-first.
	 */
	private boolean deleteFolder(File folder)
	{
		// Directories lose their children first, because File.delete fails on a non-empty
		// directory. The first failure stops the walk, leaves the rest in place and returns false.
		if (folder.isDirectory())
		{
			File[] children = folder.listFiles();
			if (children == null)
			{
				return false;
			}
			for (File child : children)
			{
				if (!deleteFolder(child))
				{
					return false;
				}
			}
		}
		return folder.delete();
	}

}//-class BackupSyncSourceCleanup
