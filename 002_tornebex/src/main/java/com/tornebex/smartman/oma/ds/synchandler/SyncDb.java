/*
 * Keeps a per-device, per-sync-source record of known files in a properties file inside that
 * source's sync folder. Each record maps a file name to a status, a last-modified time and a
 * content hash. load() replaces the in-memory map with the file's contents; a missing file just
 * yields an empty map. Callers change entries in between, and store() then writes the whole map
 * back over the file, so store() should follow load() or earlier history is replaced by only what
 * was added since construction. Each SyncDbEntry parses and formats its own comma-separated info
 * string.
 */
package com.tornebex.smartman.oma.ds.synchandler;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Represents a file that holds information about previous synced files
 */
public class SyncDb {

    /**
     * Constant names are written verbatim as the first field of each stored entry and read back
     * with valueOf, so renaming a constant makes existing db files fail to load.
     */
    public enum FileStatus {
        FILE_CREATED,
        FILE_DELETED,
        FILE_MODIFIED,
        FILE_UNMODIFIED,
        FILE_FROM_CLIENT
    };

    private final Logger logger = Logger.getLogger(getClass());

    /*
     * syncDb file name
     */
    public static final String SYNCDB_FILENAME = ".sync.db";

    /*
     * date format for lastModified date
     */
    protected static final String SYNCDB_DATE_FORMAT = "yyyy-MM-dd_HH-mm-ss-SSS";

    /*
     * field separator in file info
     */
    protected static final String SYNCDB_FIELD_SEPARATOR = ",";

    /**
     * Resolved once in the constructor; both load and store use it.
     */
    private File syncDbFile;

    private DeviceDTO device;

    private String syncSource;

    /**
     * Keyed by file name, the same key used in the properties file; getEntries and getFileList
     * hand out live views of this map.
     */
    private Map<String, SyncDbEntry> entries;

    public SyncDb(DeviceDTO device, String syncSource) {
        // Takes the file DAO from the BoUtil singleton.
        this(BoUtil.getInstance().getCoreFileDataDAO(), device, syncSource);
    }

    public SyncDb(FileDataDAO fileDao, DeviceDTO device, String syncSource) {
        // The db file path is the sync source path joined with SYNCDB_FILENAME, placed by the DAO
        // inside the device's sync folder, so it sits among the source's own files; the processor
        // skips it through its ignore patterns.
        this.syncDbFile = fileDao.getFileInSyncFolder(device, new File(syncSource, SYNCDB_FILENAME));
        this.device = device;
        this.syncSource = syncSource;
        this.entries = new HashMap<String, SyncDbEntry>();
    }

    /**
     * load/parse the file info database from(!) file
     * 
     * @throws IOException
     */
    public void load() throws IOException {

        FileInputStream in = null;
        try {
            // Clearing first makes load a full replace: even when the file is missing, the map
            // ends empty instead of keeping earlier entries.
            entries.clear();

            Properties props = new Properties();
            in = new FileInputStream(syncDbFile);
            props.load(in);

            Set<Object> keys = props.keySet();
            // Properties iteration order is unspecified, which does not matter because entries are
            // keyed by name.
            for (Object key : keys) {
                String sKey = (String) key;
                String info = props.getProperty(sKey);
                // A malformed info string throws IllegalArgumentException, which is not caught
                // here, so loading stops with the entries read so far already in the map.
                SyncDbEntry entry = new SyncDbEntry(sKey, info);

                // Entries stored as FILE_DELETED are dropped here, so a file reported deleted in
                // one run is forgotten in the next, and if it reappears it is treated as
                // FILE_CREATED.
                if (entry.getStatus() != FileStatus.FILE_DELETED) {
                    entries.put(sKey, entry);
                }

            }

        }
        catch (FileNotFoundException e) {
            // sync db does not exist...
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (IOException e) {
                logger.warn("could not close syncDb file=\"" + syncDbFile.getAbsolutePath() + "\"");
            }
        }
    }

    /**
     * delete this sync db file
     */
    public boolean delete() {
        // Returns true when there is nothing to delete, so an absent file counts as success.
        if (!syncDbFile.exists()) {
            return true;
        }
        return syncDbFile.delete();
    }

    /**
     * stores (serializes) the file info database to file
     */
    public void store() throws IOException {

        // Built fresh, so the written file holds exactly the current map, including FILE_DELETED
        // entries.
        Properties props = new Properties();

        Collection<SyncDbEntry> values = entries.values();
        for (SyncDbEntry syncDbEntry : values) {
            // status FILE_FROM_CLIENT is not for serialization
            if (syncDbEntry.getStatus().equals(FileStatus.FILE_FROM_CLIENT)) {
                // Changes the live entry, so after store() that entry also reads FILE_UNMODIFIED
                // in memory.
                syncDbEntry.setStatus(FileStatus.FILE_UNMODIFIED);
            }
            props.put(syncDbEntry.getFileName(), syncDbEntry.getInfoString());
        }

        // Properties.store writes this text as a header comment line, which load ignores.
        SimpleDateFormat sdf = new SimpleDateFormat(SYNCDB_DATE_FORMAT);
        String comment = String.format("sync database File; snycSource: %s; " + "lastModified: %s", syncSource,
                sdf.format(new Date()));

        FileOutputStream out = null;
        try {
            // Opening the stream truncates the existing file, so its old contents are replaced
            // rather than merged.
            out = new FileOutputStream(syncDbFile);
            props.store(out, comment);

        }
        finally {
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                logger.warn("could not close syncDb file=\"" + syncDbFile.getAbsolutePath() + "\"");
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("file=" + syncDbFile.getAbsoluteFile());
        sb.append(", device=" + device);
        return sb.toString();
    }

    public DeviceDTO getDevice() {
        return device;
    }

    /**
     * A view of the map's values; removing from it removes entries from the db.
     */
    public Collection<SyncDbEntry> getEntries() {
        return entries.values();
    }

    public SyncDbEntry getEntry(String filename) {
        return entries.get(filename);
    }

    public SyncDbEntry addEntry(String fileName, FileStatus status, Date lastModified, String hash) {
        SyncDbEntry entry = new SyncDbEntry(fileName, status, lastModified, hash);
        // Replaces any existing entry with the same name without merging its fields.
        entries.put(fileName, entry);

        return entry;
    }

    public void removeEntry(SyncDbEntry entry) {
        // Looks up by the entry's current file name, while the map key is the name it had when
        // added.
        entries.remove(entry.getFileName());
    }

    public Set<String> getFileList() {
        // A live key set; the processor copies it before removing names from the copy.
        return entries.keySet();
    }

    /**
     * holds information about synchronized file within <code>SyncDb</code> database
     * 
     */
    public static class SyncDbEntry {

        // number of tokens in file info
        private static final int TOKEN_COUNT = 3;

        private static final int INDEX_TOKEN_FILESTATUS = 0;

        private static final int INDEX_TOKEN_LASTMODIFIED = 1;

        private static final int INDEX_TOKEN_HASH = 2;

        /**
         * Each entry has its own SimpleDateFormat, because the class is not thread-safe and
         * sharing one instance would tie entries together.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat(SYNCDB_DATE_FORMAT);

        private String fileName;

        private FileStatus status;

        private Date lastModified;

        private String hash;

        protected SyncDbEntry(String fileName, String info) throws IllegalArgumentException {

            this.fileName = fileName;

            // The date pattern has no commas, but the hash must not contain one. String.split also
            // drops trailing empty strings, so an info string with an empty hash gives two tokens
            // and is rejected.
            String[] tokens = info.split(SyncDb.SYNCDB_FIELD_SEPARATOR);

            if (tokens.length != TOKEN_COUNT) {
                throw new IllegalArgumentException("file info is not valid; token count must be " + TOKEN_COUNT);
            }

            // valueOf throws IllegalArgumentException for an unknown name, the exception this
            // constructor declares.
            this.status = FileStatus.valueOf(tokens[INDEX_TOKEN_FILESTATUS]);

            this.hash = tokens[INDEX_TOKEN_HASH];

            try {
                this.lastModified = sdf.parse(tokens[INDEX_TOKEN_LASTMODIFIED]);
            }
            catch (Exception e) {
                throw new IllegalArgumentException("invalid format for lastModified=\"" + tokens[INDEX_TOKEN_LASTMODIFIED]
                        + "\", expected format=\"" + SYNCDB_DATE_FORMAT + "\"", e);
            }
        }

        /**
         * Performs no checks; getInfoString formats lastModified, so it must be set before the
         * entry is stored.
         */
        protected SyncDbEntry(String fileName, FileStatus status, Date lastModified, String hash) {
            this.fileName = fileName;
            this.status = status;
            this.lastModified = lastModified;
            this.hash = hash;
        }

        public FileStatus getStatus() {
            return status;
        }

        public void setStatus(FileStatus status) {
            this.status = status;
        }

        public Date getLastModified() {
            return lastModified;
        }

        public void setLastModified(Date lastModified) {
            this.lastModified = lastModified;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        protected void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * The inverse of the parsing constructor: status name, formatted date and hash, joined by
         * commas.
         */
        public String getInfoString() {
            StringBuilder sb = new StringBuilder();
            sb.append(status.toString());
            sb.append(SYNCDB_FIELD_SEPARATOR);
            sb.append(sdf.format(lastModified));
            sb.append(SYNCDB_FIELD_SEPARATOR);
            sb.append(hash);
            return sb.toString();
        }
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("SyncDbEntry [fileName=\"");
            sb.append(fileName);
            sb.append("\", status=\"");
            sb.append(status);
            sb.append("\", lastModified=\"");
            sb.append(lastModified);
            sb.append("\"]");            
            return sb.toString();
        }
        
    }

}
