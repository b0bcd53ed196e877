/*
 * Moves aged log files into zip archives, grouped by a name built from each file's modification
 * date. LogFileFilter picks regular files whose whole name matches the pattern and whose last
 * change is at least maxAge days old. start() maps each picked file to its target zip, and
 * doArchivation then writes each zip and deletes the logs it now holds. archiveDirectory is set
 * only in start(), which getArchiveFile relies on.
 */
package com.tornebex.smartman.maintenance;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class LogArchiver {

	class LogFileFilter implements FileFilter {
		
		/**
		 * 1000 * 60 * 60 * 24 = 86,400,000 ms; the operands are long, so maxAge * this value does
		 * not overflow for day counts in the int range.
		 */
		private static final long MILLISECONDS_PER_DAY = 1000L*60L*60L*24L;
		private Pattern pattern;
		private long maxAge;
		
		public LogFileFilter(String namePattern, int maxAge) {
			this.pattern = Pattern.compile(namePattern);
			this.maxAge = maxAge;
		}

		@Override
		public boolean accept(File pathname) {
			
			// The threshold is recomputed on every call; for example, maxAge 7 puts it 604,800,000
			// ms before now.
			long thresholdDate = System.currentTimeMillis() - (maxAge * MILLISECONDS_PER_DAY); 
			Matcher m = pattern.matcher(pathname.getName());
			
			if (!pathname.isFile()) {
				return false;
			}
			
			// matches() needs the entire file name to fit the pattern, not just a part of it.
			if (!m.matches()) {
				return false;
			}
			
			// A file modified exactly at the threshold is still accepted; only strictly newer
			// files are rejected.
			if (pathname.lastModified() > thresholdDate) {
				return false;
			}
			
			return true;
		}

	}
	
	private LogFileFilter logFileFilter;
	private String logDirectory;
	private File archiveDirectory;
	private String archiveDirectoryName;
	private String archiveFilePrefix = "";
	private String archiveFileSuffix = "";
	private SimpleDateFormat archiveDateFormat;
	private Logger logger = Logger.getLogger(LogArchiver.class);
	
	public LogArchiver(String logDirectory, String logFilePattern, int maxAge, 
			String archiveDirectory, String dateFormat, String prefix, String suffix) {
		logFileFilter = new LogFileFilter(logFilePattern, maxAge);
		this.logDirectory = logDirectory;
		this.archiveDirectoryName = archiveDirectory;
		// The date format sets how coarse the grouping is: a format with only year and month puts
		// every log of a month into one zip.
		this.archiveDateFormat = new SimpleDateFormat(dateFormat);
		// String concatenation in getArchiveFile turns a null prefix or suffix into the text
		// "null" in the archive name.
		this.archiveFilePrefix = prefix;
		this.archiveFileSuffix = suffix;
	}
	
	public void start() {
		
		logger.info("starting log archivation...");

		// A null or empty archive directory name turns archiving off before any file system
		// access.
		if (archiveDirectoryName == null || archiveDirectoryName.isEmpty()) {
			logger.info("log archive directory is not configured, skipping log archiver");
			return;
		}
		
		archiveDirectory = new File(archiveDirectoryName);
		
		if (!archiveDirectory.exists()) {
			archiveDirectory.mkdirs();
		}
		
		logger.info("fetching log files to be archived");

		File logDir = new File(logDirectory);
		
		// check, if directory exists
		if (!logDir.exists()) {
			logger.error("directory \"" + logDir + "\" does not exist. Aborting log archivation.");
			return;
		}
		
		File [] fileList = logDir.listFiles(logFileFilter);

		logger.info(fileList.length + " log files fetched.");
		
		// create archive index table and sort files
		Hashtable<File, Vector<File>> map = new Hashtable<File, Vector<File>>();
		Vector<File> vec = null;

		// File.equals compares paths, so files whose dates format to the same text share one
		// Vector.
		for (int i=0; i<fileList.length; i++) {
			long lastMod = fileList[i].lastModified();
			// get target archive for the file's modification date,
			// then get existing or create new file list
			File archive = getArchiveFile(new Date(lastMod));
			vec = map.get(archive);
			if (vec == null) {
				vec = new Vector<File>();
				map.put(archive, vec);
			}
			// add file to current list
			vec.add(fileList[i]);
		}
		
		// An IOException from any archive ends doArchivation, so archives later in the map are
		// left unprocessed.
		try {
			doArchivation(map);
		} catch (ZipException e) {
			logger.error("start()", e);
		} catch (IOException e) {
			logger.error("start()", e);
		}
		
		logger.info("log archivation done");
	}
	
	/**
	 * For each target zip, existing entries are copied into a .tmp file, new logs are appended,
	 * the .tmp replaces the original, and then every log named in the final zip is deleted unless
	 * it was skipped in this run because its name was already taken.
	 */
	private void doArchivation(Hashtable<File, Vector<File>> map) 
		throws IOException, ZipException {

		ZipEntry entry;
		Vector<File> fileVector;
		
		Enumeration<File> affectedArchives = map.keys();
		
		while (affectedArchives.hasMoreElements()) {

			File archive = affectedArchives.nextElement();
			File tempArchive = new File(archiveDirectory, archive.getName() + ".tmp");
			// get list of files to archive and delete for current target file
			fileVector = map.get(archive);
			
			ZipOutputStream zipOut = null;
			ZipFile zipFile = null;
			boolean archiveExists = true;
			Vector<String> skippedNames = new Vector<String>();
			
			// An existing archive is copied to the .tmp file, and zipFile stays open on the
			// original for the name lookups below. A new archive is written directly to its final
			// path and gets no .tmp file.
			if (archive.exists()) {
				zipOut = cloneZipFile(archive, tempArchive);
				zipFile = new ZipFile(archive);
			} else {
				zipOut = new ZipOutputStream(new FileOutputStream(archive));
				archiveExists = false;
			}
			
			// iterate through list, add all files to archive
			Enumeration<File> files = fileVector.elements();
			while (files.hasMoreElements()) {
				File file = files.nextElement();
			  // read file and write compressed
				if (!file.exists()) {
					logger.warn("file " + file.getName() + "does not exist!");
					continue;
				}
				logger.info("appending " + file.getName() + " to archive " + archive.getName());
				FileInputStream fis = new FileInputStream(file);
				entry = new ZipEntry(file.getName());
				
				if (archiveExists) {
					if (zipFile.getEntry(entry.getName()) != null) {
						logger.debug(file.getName() + " already exists in archive " + 
								archive.getName());
						skippedNames.add(file.getName());
						// The skipped log stays on disk; recording its name keeps the deletion
						// pass below from removing it.
						fis.close();
						continue;	
					}
				}
					
				zipOut.putNextEntry(entry);
				copyStream(zipOut, fis);
				fis.close();
				zipOut.closeEntry();
			}
			// The stream must be finished and closed before the .tmp file can replace the
			// original.
			zipOut.finish();
			zipOut.close();
			
			// if it was an existing archive, replace it
			// with the temp archive including the original
			// files and the copied ones
			if (tempArchive.exists()) {
				// The original ZipFile is closed first to release its handle before the delete.
				if (zipFile != null) {
					zipFile.close();
				}
				boolean done = archive.delete();
				if (!done) {
					logger.warn("could not remove archive <" + archive.getAbsolutePath() + ">");
				}
				done = tempArchive.renameTo(new File(archive.getAbsolutePath()));
				if (!done) {
					logger.warn("could not rename tempArchive <" + tempArchive.getAbsolutePath() + ">");
				}
				// After a successful rename, the .tmp path no longer exists, so this only acts if
				// the rename left it behind.
				tempArchive.delete();
			}
			
			// to get the files to delete we have to open the existing archive
			zipFile = new ZipFile(archive);
			
			logger.debug("zipFile " + archive.getName() + " contains " + zipFile.size() + " entries");
			
			// for every file
			// delete file which was archived
			Enumeration<? extends ZipEntry> entriesToDelete = zipFile.entries();
			while (entriesToDelete.hasMoreElements()) {
				ZipEntry entry2 = entriesToDelete.nextElement();
				File f = new File(logDirectory, entry2.getName());
				// Each entry name is resolved against logDirectory, so a log there with that name
				// is deleted whether it was added in this run or an earlier one, unless it was
				// skipped.
				if (f.exists() && !skippedNames.contains(entry2.getName())) {
					logger.debug("deleting " + f.getName() + "...");
					if (!f.delete()) {
						logger.warn("could not delete " + f.getName());
					}
				}
			}			
			zipFile.close();
		}
	}

	/**
	 * Copies every entry of src into a new zip stream on dst and returns that stream still open,
	 * so the caller can append entries before finishing it; src is closed.
	 */
	private ZipOutputStream cloneZipFile(File src, File dst) 
		throws IOException, ZipException {
		
		ZipOutputStream zipOut = null;
		InputStream zipIn;
		ZipEntry entry;
		ZipFile srcZip = new ZipFile(src);
		Enumeration<? extends ZipEntry> entries = srcZip.entries();
		
		zipOut = new ZipOutputStream(new FileOutputStream(dst));

		while (entries.hasMoreElements()) {
			entry = entries.nextElement();
			zipIn = srcZip.getInputStream(entry);
			// Reusing the source ZipEntry keeps its name and metadata in the copy.
			zipOut.putNextEntry(entry);
			copyStream(zipOut, zipIn);
			zipOut.closeEntry();
			zipIn.close();
		}
  		
    srcZip.close();

		return zipOut;
	}

	private File getArchiveFile(Date date) {
		// For example, prefix "app-", suffix "-logs" and a format producing "202001" give
		// "app-202001-logs.zip" inside archiveDirectory.
		String filename = archiveFilePrefix + archiveDateFormat.format(date) + archiveFileSuffix + ".zip";
		return new File(archiveDirectory, filename);
	}
	
	private void copyStream(OutputStream out, InputStream in) throws IOException {
		
		byte[] buffer = new byte[1024];
		int read;
		
		// The stream is read in 1024-byte chunks until read returns -1 (or 0); it is not closed
		// here, so callers close both streams.
		while ((read=in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
	}
}
