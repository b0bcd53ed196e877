package com.tornebex.smartman.communication.blackberry;

import com.tornebex.smartman.communication.SyncConnector;
import com.tornebex.smartman.communication.SyncConnectorException;
import com.tornebex.smartman.communication.SyncEndedMessage;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.oma.ds.protocol.elements.SyncML;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Manager for BlackBerry devices.
 * <p>
 * Maintains a sync folder for each device, named after the
 * BlackBerry IMEI, with one sub directory per sync source.
 */
public class BlackBerryManager implements SyncConnector
{
    private static final long serialVersionUID = 3272250873156068705L;
    private static final Log logger = LogFactory.getLog(BlackBerryManager.class);

    private static final String PATH_APPLICATIONS = "Applications";
    private static final String PATH_DEVICE = "Device";
    private static final String PATH_COMMAND = "Command";
    private static final String PATH_DATA = "Data";
    private static final String PATH_PHONEBOOK = "Phonebook";
    private static final String PATH_PUBLICATIONS = "Publications";
    private static final String PATH_BACKUP = "Backup";

    private static final String SOURCE_NAME_PREFIX = "IMEI";


    public boolean isInitialDeviceDataPresent(DeviceDTO deviceDto, FileDataDAO fileDao) throws SyncConnectorException {
        DeviceInfo2 deviceInfo = new DeviceInfo2(deviceDto);
        String imei = deviceInfo.getImei();

        // An IMEI of "0" counts as having no data here, although createInitialDeviceData accepts
        // it without making folders.
        if (imei != null && imei.length() != 0 && !imei.equals("0")) {
            // check if core sync folder is present
            try {
                checkSyncFolder(fileDao, imei, PATH_APPLICATIONS);
                checkSyncFolder(fileDao, imei, PATH_DEVICE);
                checkSyncFolder(fileDao, imei, PATH_COMMAND);
                checkSyncFolder(fileDao, imei, PATH_DATA);
                checkSyncFolder(fileDao, imei, PATH_PHONEBOOK);
                checkSyncFolder(fileDao, imei, PATH_PUBLICATIONS);
                checkSyncFolder(fileDao, imei, PATH_BACKUP);
                return true;
            }
            catch (Exception ex) {
                return false;
            }
        }
        else {
            return false;
        }
    }

    public boolean createInitialDeviceData(DeviceDTO deviceDto, SmDAOFactory daoFactory, FileDataDAO fileDataDao)
        throws SyncConnectorException {
        DeviceInfo2 deviceInfo = new DeviceInfo2(deviceDto);
        String imei = deviceInfo.getImei();

        // check if we can really create a sync folder
        if (imei == null || imei.length() == 0) {
            return false;
        }

        // "0" succeeds without touching the file system, so such a device never gets sync folders.
        if (imei.equals("0")) {
            // undefined IMEI value is perfectly valid
            return true;
        }

        // ensure that there is no existing sync source for this device
        removeDeviceData(deviceDto, daoFactory, fileDataDao);

        // create all sync folders
        createSyncFolder(imei, PATH_APPLICATIONS);
        createSyncFolder(imei, PATH_DEVICE);
        createSyncFolder(imei, PATH_COMMAND);
        createSyncFolder(imei, PATH_PHONEBOOK);
        createSyncFolder(imei, PATH_DATA);
        createSyncFolder(imei, PATH_PUBLICATIONS);
        createSyncFolder(imei, PATH_BACKUP);

        return true;
    }

    public boolean removeDeviceData(DeviceDTO deviceDto, SmDAOFactory daoFactory, FileDataDAO fileSystem)
        throws SyncConnectorException {
        boolean success = true;

        DeviceInfo2 deviceInfo = new DeviceInfo2(deviceDto);
        String imei = deviceInfo.getImei();

        // remove each sync folder one by one
        try {
            removeSyncFolder(imei, PATH_APPLICATIONS);
            removeSyncFolder(imei, PATH_DEVICE);
            removeSyncFolder(imei, PATH_COMMAND);
            removeSyncFolder(imei, PATH_PHONEBOOK);
            removeSyncFolder(imei, PATH_DATA);
            removeSyncFolder(imei, PATH_PUBLICATIONS);
            removeSyncFolder(imei, PATH_BACKUP);
        }
        catch (SyncConnectorException ex) {
            logger.error("could not remove device data for device=\"" + deviceDto + "\"", ex);
            success = false;
        }

        return success;
    }

    public boolean removeInitialPrincipal(DeviceDTO deviceDto)
        throws SyncConnectorException {
        return true;
    }

    public DeviceDTO preprocessSync(SyncML syncML) throws PersistenceException, UnknownException, SyncConnectorException {
        // Returning null means this connector maps no device during preprocessing.
        return null;
    }

    public void postprocessSync(DeviceDTO deviceDto) throws SyncConnectorException {
    }

    public void notifyAboutSyncEnd(SyncEndedMessage syncEndedMessage) throws SyncConnectorException {
    }

    /**
     * <p>
     * Creates the sync folder for the given sync source and removes all files in it.
     *
     * @param imei
     *            The IMEI value for this device
     * @param sourceName
     *            The name of the sync source sub directory
     *
     * @throws SyncConnectorException
     *             If the folder could not be created or emptied
     */
    private void createSyncFolder(String imei, String sourceName) throws SyncConnectorException {
        checkDeviceFolderName(imei);
        String path = this.createDevicePath(imei, sourceName);

        logger.info("creating BES sync folder with path=\"" + path + "\"");

        File directoryPath = new File(path);

        if (!directoryPath.exists()) {
            // mkdirs also creates the IMEI folder and the base path when they do not exist yet.
            if (!directoryPath.mkdirs()) {
                throw new SyncConnectorException("could not create directory \"" + path + "\" for sync folder=\"" + sourceName + "\"");
            }
        }
        else {
            // A plain file at the folder path is an error, not something to replace.
            if (!directoryPath.isDirectory()) {
                throw new SyncConnectorException("path \"" + path + "\" for sync folder=\"" + sourceName + "\" is not a directory");
            }
        }

        // remove all existing files
        File[] list = directoryPath.listFiles();
        for (int i = 0; i < list.length; i++) {
            if (!list[i].delete()) {
                throw new SyncConnectorException("could not delete file=\"" + list[i].getAbsolutePath() + "\" for sync folder=\""
                        + sourceName + "\"");
            }
        }
    }

    /**
     * <p>
     * Builds the path of a device's sync folder.
     *
     * @param imei
     *            A valid IMEI value
     * @return The created device path below the core sync base path
     */
    private String createDevicePath(String imei, String sourceName) {
        StringBuffer result = new StringBuffer();

        // name first sub folder e.g. IMEI123456
        result.append(SOURCE_NAME_PREFIX);
        result.append(imei);
        result.append(File.separator);
        result.append(sourceName);

        File basePath = new File(BoUtil.getInstance().getCoreSyncBasePath());

        // With base /sync, IMEI 3567 and source Data this gives /sync/IMEI3567/Data.
        return new File(basePath, result.toString()).toString();
    }

    /**
     * Ensures that the device folder named after the IMEI lies directly below the core sync base path.
     */
    private void checkDeviceFolderName(String imei) throws SyncConnectorException {
        File basePath = new File(BoUtil.getInstance().getCoreSyncBasePath());
        try {
            // Both paths are made canonical, so "..", separators and links inside the IMEI are
            // resolved before comparing. With base /sync and IMEI "3567", /sync/IMEI3567 has the
            // same parent as /sync/IMEI and passes. An IMEI like "1/../../x" resolves elsewhere
            // and is rejected.
            File deviceFolder = new File(basePath, SOURCE_NAME_PREFIX + imei).getCanonicalFile();
            File referenceFolder = new File(basePath, SOURCE_NAME_PREFIX).getCanonicalFile();
            File parent = deviceFolder.getParentFile();
            // The device folder must sit directly below the base path. Every create, remove and
            // check runs this first, so no file work reaches outside the base.
            if (parent == null || !parent.equals(referenceFolder.getParentFile())) {
                throw new SyncConnectorException("invalid IMEI value=\"" + imei + "\" for sync folder");
            }
        }
        catch (IOException ex) {
            throw new SyncConnectorException("could not resolve sync folder for IMEI=\"" + imei + "\"", ex);
        }
    }

    /**
     * <p>
     * Removes a sync folder together with its contents.
     *
     * @param imei
     *            A valid IMEI value
     *
     * @throws SyncConnectorException
     *             If an error occurs while removing the sync folder
     */
    private void removeSyncFolder(String imei, String sourceName) throws SyncConnectorException {
        checkDeviceFolderName(imei);
        String path = this.createDevicePath(imei, sourceName);

        logger.info("removing BES sync folder with path=\""+path+"\"");

        File directoryPath = new File(path);

        try {
            if (directoryPath.exists()) {
                // A folder that cannot be fully removed is only logged; the sync still counts as
                // removed.
                if (!removeFile(directoryPath)) {
                    logger.warn("could not remove directory \"" + path + "\" for BES sync folder=\"" + sourceName + "\"");
                }
            }
        }
        catch (Exception ex) {
            throw new SyncConnectorException("could not remove sync source=\"" + sourceName + "\"", ex);
        }
    }

    /**
     * Recursively deletes the file and all files below it.
     */
    private boolean removeFile(File file) {
        if (file == null) {
            return false;
        }

        // delete all sub files below this file if this is a directory
        if (file.isDirectory()) {
            File[] fileList = file.listFiles();

            // listFiles returns null when the directory cannot be read; this is treated as a
            // failed delete.
            if (fileList == null) {
                return false;
            }
            else {
                for (int i=0; i<fileList.length; i++) {
                    // Results for children are ignored. If any child stays, the final delete of
                    // this directory fails and returns false.
                    removeFile(fileList[i]);
                }
            }
        }

        // finally delete the file
        return file.delete();
    }

    /**
     * Checks if the given sync folder exists.
     *
     * @throws Exception
     *             If the folder is missing
     */
    private void checkSyncFolder(FileDataDAO fileDataDao, String imei, String sourceName) throws Exception {
        checkDeviceFolderName(imei);
        String path = this.createDevicePath(imei, sourceName);

        logger.debug("checking if BES sync folder with path=\"" + path + "\" exists");

        File directoryPath = new File(path);

        // Only existence is checked, so a plain file at this path also passes.
        if (!directoryPath.exists()) {
            throw new Exception("could not find sync folder at \"" + directoryPath.getAbsolutePath() + "\"");
        }

    }
}
