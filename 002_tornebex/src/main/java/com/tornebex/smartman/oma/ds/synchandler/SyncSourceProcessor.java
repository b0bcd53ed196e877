/*
 * Compares the current contents of a device's sync source folder with its saved SyncDb and marks
 * each entry as created, modified, unmodified or deleted. processSyncSource loads the db and walks
 * the folder's regular files. It hashes each one with MD5 and updates or adds its entry, then
 * flags every remembered name that is no longer present as deleted. The returned SyncDb is not
 * stored here; the caller has to store it to keep the new state. One MessageDigest serves all hash
 * calls, so an instance must not be used by several threads at once.
 */
package com.tornebex.smartman.oma.ds.synchandler;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.OmaDsSyncSourceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.oma.ds.exception.SyncSourceProcessorException;
import com.tornebex.smartman.tools.StringUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class SyncSourceProcessor {

    /**
     * Matched as name suffixes; the list includes the db file name so the db never becomes one of
     * its own entries.
     */
    public static final String[] IGNORE_PATTERNS = new String[] { ".chunking", ".chunked", ".sync.db" };

    private Logger logger = Logger.getLogger(getClass());

    private DeviceDTO device;

    private FileDataDAO fileDao;

    private MessageDigest digest;

    public SyncSourceProcessor(DeviceDTO device) throws SyncSourceProcessorException {
        this(BoUtil.getInstance().getCoreDaoFactory(), BoUtil.getInstance().getCoreFileDataDAO(), device);
    }

    public SyncSourceProcessor(SmDAOFactory factory, FileDataDAO fileDao, DeviceDTO device)
            throws SyncSourceProcessorException {

        this.fileDao = fileDao;
        this.device = device;

        try {
            // Obtained once per processor; a missing algorithm fails construction instead of each
            // later hash call.
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e) {
            throw new SyncSourceProcessorException("could not get MD5 digest instance", e);
        }
    }

    /**
     * process given syncSource and return a syncDb object
     * 
     * @param syncSource
     * @return SyncDb object that provides all files (current ones and deleted ones)
     * @throws SyncSourceProcessorException
     */
    public SyncDb processSyncSource(OmaDsSyncSourceDTO syncSource) throws SyncSourceProcessorException {

        // check if given syncSource belongs to device
        if (!syncSource.getDeviceId().equals(device.getId())) {
            throw new SyncSourceProcessorException("syncSource=\"" + syncSource + "\" does not belong to device=\""
                    + device + "\"");
        }

        try {

            SyncDb sdb = new SyncDb(device, syncSource.getSyncSource());
            // Loaded before scanning so stored hashes are available for comparison.
            sdb.load();

            File syncSourceFolder = fileDao.getFileInSyncFolder(device, new File(syncSource.getSyncSource()));
            File[] currentFiles = fileDao.getFileList(syncSourceFolder);

            Set<String> currentFileNames = new HashSet<String>();
            for (File currentFile : currentFiles) {
                // Subfolders are skipped; only regular files directly in the folder are tracked.
                if (currentFile.isFile()) {

                    // check if file matches ignorePattern...
                    boolean skip = false;
                    for (String ignore : IGNORE_PATTERNS) {
                        // For example "x.sync.db" ends with ".sync.db" and is skipped.
                        if (currentFile.getName().endsWith(ignore)) {
                            skip = true;
                            break;
                        }
                    }
                    // skip ignored file...
                    if (skip) {
                        continue;
                    }

                    // Recorded before the hash check so unchanged files also count as present in
                    // the deletion pass.
                    currentFileNames.add(currentFile.getName());

                    SyncDb.SyncDbEntry sdbEntry = sdb.getEntry(currentFile.getName());
                    if (sdbEntry == null) {
                        sdbEntry = sdb.addEntry(currentFile.getName(), SyncDb.FileStatus.FILE_CREATED, new Date(
                                currentFile.lastModified()), computeHash(currentFile));
                    }
                    else {
                        String newHash = computeHash(currentFile);
                        // Change is detected by content hash alone; the date changes only when the
                        // hash differs. A file that could not be read hashes to "<unknown>", which
                        // equals a stored "<unknown>", so it reads as unmodified.
                        if (newHash.equals(sdbEntry.getHash())) {
                            // Overwrites whatever status was loaded, for example FILE_CREATED from
                            // the previous run.
                            sdbEntry.setStatus(SyncDb.FileStatus.FILE_UNMODIFIED);
                        }
                        else {

                            sdbEntry.setLastModified(new Date(currentFile.lastModified()));
                            sdbEntry.setHash(newHash);
                            sdbEntry.setStatus(SyncDb.FileStatus.FILE_MODIFIED);
                        }
                    }
                }
            }

            // determine all deleted files
            Set<String> oldFiles = new HashSet<String>(sdb.getFileList());
            // Example: db holds {a, b, c} and the folder holds {a, c, d}; d was just added, so the
            // list is {a, b, c, d}, and removing {a, c, d} leaves {b} to mark deleted.
            oldFiles.removeAll(currentFileNames);
            for (String fileName : oldFiles) {
                SyncDb.SyncDbEntry sdbEntry = sdb.getEntry(fileName);
                sdbEntry.setStatus(SyncDb.FileStatus.FILE_DELETED);
                // The deletion time is the processing time, since the file no longer has a
                // modification time.
                sdbEntry.setLastModified(new Date());
            }

            return sdb;

        }
        catch (IOException e) {
            // Only IOException from load is wrapped; an IllegalArgumentException from a malformed
            // db entry passes through unwrapped.
            throw new SyncSourceProcessorException("could not load sync database file for syncSource=\"" + syncSource
                    + "\"", e);
        }
    }

    /**
     * Returns the MD5 of the whole file content converted by StringUtilities.byteToHexStr, or
     * "<unknown>" when reading fails.
     */
    private String computeHash(File file) {

        // default return value:
        String result = "<unknown>";

        InputStream in = null;
        try {
            // The digest is shared across calls, so any leftover state from an earlier failed hash
            // is cleared first.
            digest.reset();
            in = new FileInputStream(file);
            byte[] buf = new byte[32 * 1024];
            int read = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = in.read(buf)) > 0) {
                digest.update(buf, 0, read);
            }

            buf = null;
            // digest() finishes the hash and also resets the digest for the next call.
            buf = digest.digest();

            result = StringUtilities.byteToHexStr(buf);

        }
        catch (IOException e) {
            logger.warn("could not compute hash for file=\"" + file.getAbsolutePath() + "\"", e);
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (IOException e) {
                logger.warn("could not close input stream for file=\"" + file.getAbsolutePath() + "\"", e);
            }
        }
        return result;
    }
}
