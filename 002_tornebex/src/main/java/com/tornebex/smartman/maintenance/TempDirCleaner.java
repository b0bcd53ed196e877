/*
 * Deletes files older than MAX_AGE from the configured temp directory and all its subdirectories.
 * clean walks the tree with checkFileForDeletion, collects the old files into a list and deletes
 * them only after the walk. Directories are descended into but never deleted themselves. A missing
 * setting, an unreadable directory or a failed delete is logged as a warning and does not stop the
 * run.
 */
package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.data.bo.BoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TempDirCleaner {

	private static final Log logger = LogFactory.getLog(TempDirCleaner.class);
	/**
	 * 12 hours in milliseconds: 12 * 60 * 60 * 1000 = 43,200,000.
	 */
	private static final long MAX_AGE = 12 * 60 * 60 * 1000;

	public TempDirCleaner() {
	}

	public void clean() {
		logger.debug("TempDirCleaner started ...");

		String dir = BoUtil.getInstance().getCoreTempfileDir();
		if (dir == null || dir.length() == 0) {
			logger.warn("temp file directory is not configured, no cleanup possible");
		} else {
			File tempDir = new File(dir);
			logger.info("cleaning temp file directory \"" + tempDir.getAbsoluteFile() + "\"");
			File[] files = tempDir.listFiles();
			if (files == null) {
				logger.warn("directory \"" + tempDir.getName() + "\" could not be read");
				// An unreadable directory is treated as empty, so the code below runs with nothing
				// to delete.
				files = new File[0];
			}
			List<File> toDelete = new ArrayList<File>();
			for (File file : files) {
				checkFileForDeletion(file, toDelete);
			}
			for (File file : toDelete) {
				boolean success = file.delete();
				if (success) {
					logger.info("file \"" + file.getName() + "\" successfully deleted");
				} else {
					logger.warn("file \"" + file.getName() + "\" could not be deleted");
				}
			}
		}
		logger.debug("TempDirCleaner finished");
	}

	private void checkFileForDeletion(File file, List<File> toDelete) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children == null) {
				logger.warn("directory \"" + file.getName() + "\" could not be read");
				return;
			}
			for (File f : children) {
				checkFileForDeletion(f, toDelete);
			}
			return;
		}
		// Old means last changed more than MAX_AGE before now; File.lastModified returns 0 when it
		// can't read the time, which counts as old.
		if (file.lastModified() < (System.currentTimeMillis() - MAX_AGE)) {
			logger.info("file \"" + file.getName() + "\" in temp file directory is too old (lastModified=\"" + new Date(file.lastModified()) + "\")");
			toDelete.add(file);
		}

	}
}
