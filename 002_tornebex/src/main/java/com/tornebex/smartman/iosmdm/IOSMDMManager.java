/*
 * Keeps iOS MDM device storage and database records in step with enrollment and sync. It checks
 * for and creates eight named sync folders through a FileDataDAO. On unenrollment it clears the
 * enrollment properties and deletes those folders from disk under the core sync base path. After a
 * sync session, postprocessSync reloads the stored device and merges the reported properties,
 * information, certificates and profiles into it. It then replaces the installed-app rows in one
 * transaction and runs a compliance check in a second, retrying the whole sequence up to three
 * times. The check, create and remove paths all list the same eight folders, so a folder added to
 * one list must be added to all three.
 */
package com.tornebex.smartman.iosmdm;

import com.tornebex.smartman.communication.SyncConnectorException;
import com.tornebex.smartman.communication.SyncEndedMessage;
import com.tornebex.smartman.compliance.ComplianceChecker;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceBO;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.InstalledAppSortFilter;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DeviceInformationDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.InstalledAppDAO;
import com.tornebex.smartman.data.dao.InstalledAppDTO;
import com.tornebex.smartman.data.dao.InstalledCertificateDTO;
import com.tornebex.smartman.data.dao.InstalledProfileDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.oma.ds.protocol.elements.SyncML;
import com.tornebex.smartman.tools.DeviceUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IOSMDMManager implements Serializable {

    private static final long serialVersionUID = -3973854818936011536L;

    private static final Log logger = LogFactory.getLog(IOSMDMManager.class);

    /**
     * Put in front of the device identifier to form the per-device directory name under the core
     * sync base path when sync folders are removed.
     */
    private static final String SOURCE_NAME_PREFIX = "IMEI";

    /**
     * Names of the eight sync folders each enrolled device gets. The same set is checked, created
     * and removed, so all three lists have to stay in step; Download and Backup are also readable
     * outside this class.
     */
    public static final String PATH_DOWNLOAD = "Download";
    private static final String PATH_APPLICATIONS = "Applications";
    private static final String PATH_DEVICE = "Device";

    private static final String PATH_COMMAND = "Command";

    private static final String PATH_DATA = "Data";
    private static final String PATH_PHONEBOOK = "Phonebook";
    private static final String PATH_PUBLICATIONS = "Publications";

    public static final String PATH_BACKUP = "Backup";

    public IOSMDMManager() {
        super();
    }

    /**
     * Returns true only when four things hold: the device has a non-empty push token, a non-empty
     * magic value, a directory name other than empty or "0", and all eight sync folders exist. A
     * failed folder check throws inside the try and becomes false instead of propagating.
     */
    public boolean isInitialDeviceDataPresent(DeviceDTO device, FileDataDAO fileDataDAO) {
        final DeviceInfo2 device2Device = new DeviceInfo2(device);
        if (device2Device.getApplePushServerToken() == null || device2Device.getApplePushServerToken().length() == 0)
            return false;
        if (device2Device.getIOSMDMMagicValue() == null || device2Device.getIOSMDMMagicValue().length() == 0)
            return false;
        // A directory name of "0" is rejected just like an empty one.
        final String imei = device2Device.getDeviceDirNameValue();
        if (imei.length() == 0 || imei.equals("0"))
            return false;
        try {
            // Folders are checked in order; the first missing one throws, and the rest are not
            // looked at.
            checkSyncSource(fileDataDAO, device, PATH_DOWNLOAD);
            checkSyncSource(fileDataDAO, device, PATH_APPLICATIONS);
            checkSyncSource(fileDataDAO, device, PATH_DEVICE);
            checkSyncSource(fileDataDAO, device, PATH_COMMAND);
            checkSyncSource(fileDataDAO, device, PATH_PHONEBOOK);
            checkSyncSource(fileDataDAO, device, PATH_DATA);
            checkSyncSource(fileDataDAO, device, PATH_PUBLICATIONS);
            checkSyncSource(fileDataDAO, device, PATH_BACKUP);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Creates the eight sync folders in the same order they are checked and returns true whenever
     * no exception occurs. The first failure is wrapped in a SyncConnectorException, and any
     * folders created before it are left in place.
     */
    public boolean createInitialDeviceData(DeviceDTO device, SmDAOFactory coreDaoFactory, FileDataDAO fileDataDAO)
            throws SyncConnectorException {
        try {
            fileDataDAO.createDeviceFolder(device, PATH_DOWNLOAD);
            fileDataDAO.createDeviceFolder(device, PATH_APPLICATIONS);
            fileDataDAO.createDeviceFolder(device, PATH_DEVICE);
            fileDataDAO.createDeviceFolder(device, PATH_COMMAND);
            fileDataDAO.createDeviceFolder(device, PATH_PHONEBOOK);
            fileDataDAO.createDeviceFolder(device, PATH_DATA);
            fileDataDAO.createDeviceFolder(device, PATH_PUBLICATIONS);
            fileDataDAO.createDeviceFolder(device, PATH_BACKUP);
            return true;
        } catch (Exception e) {
            throw new SyncConnectorException("could not create sync folders", e);
        }
    }

    /**
     * Reverts a device's MDM enrollment: it drops the push token and magic value properties, marks
     * the device as not configured, restores RCS_MCC, then deletes each sync folder from disk. It
     * returns false as soon as one folder removal throws, skipping the remaining folders; a folder
     * that merely fails to delete is only logged.
     */
    public boolean removeDeviceData(DeviceDTO device, SmDAOFactory coreDaoFactory, FileDataDAO fileDataDAO) {
        // Properties to drop are collected here and removed after the loop, because removing from
        // props during the for-each would throw ConcurrentModificationException.
        final Set<DevicePropertyDTO> remove = new HashSet<>();
        final Set<DevicePropertyDTO> props = device.getDeviceProperties();
        String imei = null;
        DevicePropertyDTO lastRcsMcc = null;
        DevicePropertyDTO orgRcsMcc = null;
        for (DevicePropertyDTO prop : props) {
            // The UDID value names the device directory used for the removal paths; if several
            // UDID properties exist, the last one iterated wins.
            if (prop.getPropertyKey().equals("UDID"))
                imei = prop.getValue();
            if (prop.getPropertyKey().equals("Apple push server token"))
                remove.add(prop);
            if (prop.getPropertyKey().equals("iOS MDM Magic Value"))
                remove.add(prop);
            if (prop.getPropertyKey().equals("iOS MDM configured"))
                prop.setValue("0");
            if (prop.getPropertyKey().equals("INITIAL_RCS_MCC"))
                orgRcsMcc = prop;
            if (prop.getPropertyKey().equals("RCS_MCC"))
                lastRcsMcc = prop;
        }
        props.removeAll(remove);
        // restore rcs_mcc
        if (lastRcsMcc != null) {
            if (orgRcsMcc != null)
                lastRcsMcc.setValue(orgRcsMcc.getValue());
            else
                lastRcsMcc.setValue("SMS_HREF");
        }

        try {
            removeSyncSource(device, imei, PATH_DOWNLOAD, coreDaoFactory, fileDataDAO);
            removeSyncSource(device, imei, PATH_APPLICATIONS, coreDaoFactory, fileDataDAO);
            removeSyncSource(device, imei, PATH_DEVICE, coreDaoFactory, fileDataDAO);
            removeSyncSource(device, imei, PATH_COMMAND, coreDaoFactory, fileDataDAO);
            removeSyncSource(device, imei, PATH_PHONEBOOK, coreDaoFactory, fileDataDAO);
            removeSyncSource(device, imei, PATH_DATA, coreDaoFactory, fileDataDAO);
            removeSyncSource(device, imei, PATH_PUBLICATIONS, coreDaoFactory, fileDataDAO);
            removeSyncSource(device, imei, PATH_BACKUP, coreDaoFactory, fileDataDAO);
        } catch (SyncConnectorException e) {
            logger.error(e);
            return false;
        }
        return true;
    }

    public boolean removeInitialPrincipal(DeviceDTO device) {
        return true;
    }

    public DeviceDTO preprocessSync(SyncML syncml) {
        return null;
    }

    /**
     * Persists the state a device reported during an MDM session; a null device is ignored. It
     * stamps the sync date, flags a missing agent app and updates the OS record. Then, in up to
     * three attempts, it reloads the stored device, merges the reported data into it, replaces the
     * installed-app rows and runs the compliance check.
     */
    public void postprocessSync(DeviceDTOWithApps device) throws SyncConnectorException {
        if (device == null) {
            return;
        }
        final DeviceBO boDeviceBO = new DeviceBO();
        boDeviceBO.setCustomerId(device.getCustomerId());
        final SmDAOFactory boCoreDaoFactory = BoUtil.getInstance().getCoreDaoFactory();
        final DeviceUtils deviceUtils = new DeviceUtils(boCoreDaoFactory);
        // The sync date is set on the reported device and copied onto each reloaded copy below.
        device.setLastSyncDate(new Date());
        // The agent check runs only when the app list is present. With a null list the MDM Agent
        // property is left as it is, and the stored app rows are not touched later either.
        final Set<InstalledAppDTO> apps = device.getInstalledApps();
        if (apps != null) {
            boolean found = false;
            for (Iterator<InstalledAppDTO> iter = apps.iterator(); iter.hasNext(); ) {
                InstalledAppDTO appToCheck = iter.next();
                // Either of these two identifiers counts as the agent app, and the first match
                // stops the scan. If none matches, the MDM Agent property is set to "0".
                if (appToCheck.getIdentifier() != null && (
                        appToCheck.getIdentifier().equals("com.dalvavio.mobilecontrol.mdmclient")
                                ||
                                appToCheck.getIdentifier().equals("de.dialogs.smartman.iphone")
                )) {
                    found = true;
                    break;
                }
            }
            if (found == false) {
                deviceUtils.setProperty(device, "MDM Agent", "0", "server");
            }
        }

        // counter limits the attempts; error becomes true only after both transactions have
        // committed; cause keeps the last failure for the final exception.
        int counter = 0;
        boolean error = false;
        Throwable cause = null;

        try {
            // The OS update happens once, before the retry loop, and a failure here aborts without
            // any attempt.
            boDeviceBO.updateDeviceOs(device.getOrg());
        } catch (UpdateException e) {
            throw new SyncConnectorException("could not update device os \"" + device + "\"", e);
        }

        // counter++ < 3 compares before incrementing, so the body runs for counter 0, 1 and 2, at
        // most three attempts. A successful attempt sets error and ends the loop.
        while (counter++ < 3 && !error) {
            try {
                // Each attempt starts from a freshly loaded copy, so in-memory changes from a
                // failed attempt are not carried over; the scalar fields are copied from the
                // reported device first.
                DeviceDTO dbVersion = deviceUtils.loadDevice(device.getId());
                dbVersion.setLastSyncDate(device.getLastSyncDate());
                dbVersion.setManaged(device.getManaged());
                dbVersion.setCompliant(device.getCompliant());
                dbVersion.setOsDTO(device.getOsDTO());

                final SmDTOFactory boCoreDtoFactory = BoUtil.getInstance().getCoreDtoFactory();

                // Each merge changes dbVersion's collections in place. They are keyed by property
                // key, information key, certificate fingerprint and profile UUID respectively.
                synchronizeDeviceProperties(dbVersion, device, boCoreDtoFactory);
                synchronizeDeviceInformation(dbVersion, device, boCoreDtoFactory);
                synchronizeInstalledCertificates(dbVersion, device, boCoreDtoFactory);
                synchronizeInstalledProfiles(dbVersion, device, boCoreDtoFactory);

                try {
                    // First transaction: saves the merged device and replaces every installed-app
                    // row for this device and customer with the reported list.
                    boCoreDaoFactory.beginTransaction();
                    deviceUtils.updateDeviceInTransaction(dbVersion, "[system]");
                    if (apps != null) {
                        final InstalledAppDAO installedAppDAO = boCoreDaoFactory.getInstalledAppDAO();
                        InstalledAppSortFilter filter = new InstalledAppSortFilter();
                        filter.setCustomer(device.getCustomerId());
                        filter.setDeviceId(device.getId());
                        // All rows matching the filter are deleted before the reported apps are
                        // inserted, so the stored list ends up equal to the reported one rather
                        // than merged with it.
                        for (InstalledAppDTO currentApp : installedAppDAO.selectInstalledApp(filter)) {
                            installedAppDAO.deleteInstalledApp(currentApp, "[system]");
                        }
                        for (InstalledAppDTO newApp : device.getInstalledApps()) {
                            newApp.setCustomerId(device.getCustomerId());
                            newApp.setDeviceId(device.getId());
                            // Each reported app is stamped with this device's customer, its id and
                            // the iphone platform before insert.
                            newApp.setPlatform("iphone");
                            installedAppDAO.insertInstalledApp(newApp, "[system]");
                        }
                    }
                    // Once this commit succeeds, its changes stay even if the compliance step
                    // below fails. The next attempt then repeats the whole sequence, deleting and
                    // reinserting the apps again.
                    boCoreDaoFactory.commitTransaction();

                    try {
                        boCoreDaoFactory.beginTransaction();
                        // Second transaction: the device is reloaded inside it, so the compliance
                        // check sees the state just committed, and the check's result is saved.
                        DeviceDTO dbVersion2 = deviceUtils.loadDeviceInTransaction(device.getId());
                        logger.info("checking device compliance, device=\"" + device + "\"");
                        ComplianceChecker complianceChecker = new ComplianceChecker();
                        complianceChecker.checkSingleDevice(dbVersion2, false);
                        deviceUtils.updateDeviceInTransaction(dbVersion2, "[system]");
                        boCoreDaoFactory.commitTransaction();
                        error = true;
                    } catch (Exception e) {
                        // On failure this rollback runs and the exception goes to the outer catch.
                        // That catch rolls back again and rethrows to the retry handler below.
                        boCoreDaoFactory.rollbackTransaction();
                        logger.warn("could not check device compliance, device=\"" + device + "\"");
                        throw e;
                    }
                } catch (Exception e) {
                    boCoreDaoFactory.rollbackTransaction();
                    throw e;
                }
            } catch (FindException e) {
                throw new SyncConnectorException("could not reload device \"" + device + "\"", e);
            } catch (Exception e) {
                logger.warn("could not update device");
                cause = e;
            }
        }
        // Reached with error still false only when all three attempts failed; the last failure
        // becomes the cause.
        if (!error) {
            throw new SyncConnectorException("could not update device \"" + device + "\" after mdm session", cause);
        }
    }

    /**
     * Makes dbVersion's certificate set match the reported one by SHA-1 fingerprint. Matching
     * entries get every field overwritten, unmatched reported ones are added as new DTOs created
     * for dbVersion, and stored ones whose fingerprint was not reported are removed. For example,
     * stored {A, B} and reported {B, C} end as {B updated, C new}.
     */
    private void synchronizeInstalledCertificates(DeviceDTO dbVersion, DeviceDTO currentState,
                                                  SmDTOFactory boCoreDtoFactory) {
        Set<InstalledCertificateDTO> oldCerts = dbVersion.getInstalledCertificates();
        Set<InstalledCertificateDTO> newCerts = currentState.getInstalledCertificates();
        for (InstalledCertificateDTO currentNewCert : newCerts) {
            boolean found = false;
            Iterator<InstalledCertificateDTO> it = oldCerts.iterator();
            // There is no break here, so every stored entry with the same fingerprint is updated,
            // not only the first.
            while (it.hasNext()) {
                InstalledCertificateDTO currentOldCert = it.next();
                if (currentNewCert.getFingerprintSha1().equals(currentOldCert.getFingerprintSha1())) {
                    //update
                    found = true;
                    currentOldCert.setCommonName(currentNewCert.getCommonName());
                    currentOldCert.setIdentity(currentNewCert.getIdentity());
                    currentOldCert.setIssuerDN(currentNewCert.getIssuerDN());
                    currentOldCert.setSubjectDN(currentNewCert.getSubjectDN());
                    currentOldCert.setValidFrom(currentNewCert.getValidFrom());
                    currentOldCert.setValidTo(currentNewCert.getValidTo());
                    currentOldCert.setX509Data(currentNewCert.getX509Data());
                }
            }
            if (!found) {
                //create
                InstalledCertificateDTO newCert = boCoreDtoFactory.createInstalledCertificateDTO(dbVersion);
                newCert.setFingerprintSha1(currentNewCert.getFingerprintSha1());
                newCert.setCommonName(currentNewCert.getCommonName());
                newCert.setIdentity(currentNewCert.getIdentity());
                newCert.setIssuerDN(currentNewCert.getIssuerDN());
                newCert.setSubjectDN(currentNewCert.getSubjectDN());
                newCert.setValidFrom(currentNewCert.getValidFrom());
                newCert.setValidTo(currentNewCert.getValidTo());
                newCert.setX509Data(currentNewCert.getX509Data());
                // New entries carry a reported fingerprint, so the deletion pass below keeps them.
                oldCerts.add(newCert);
            }
        }
        // search for deleted certs
        Set<InstalledCertificateDTO> deletedCerts = new HashSet<InstalledCertificateDTO>();
        for (InstalledCertificateDTO currentOldInstallation : oldCerts) {
            boolean found = false;
            for (InstalledCertificateDTO currentNewInstallation : newCerts) {
                if (currentNewInstallation.getFingerprintSha1().equals(currentOldInstallation.getFingerprintSha1())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                deletedCerts.add(currentOldInstallation);
            }
        }
        oldCerts.removeAll(deletedCerts);
        dbVersion.setInstalledCertificates(oldCerts);
    }

    /**
     * Same merge as for certificates, keyed by profile UUID. Matching stored profiles are
     * overwritten field by field, new UUIDs become new DTOs attached to dbVersion, and stored
     * UUIDs absent from the report are removed.
     */
    private void synchronizeInstalledProfiles(DeviceDTO dbVersion, DeviceDTO currentState,
                                              SmDTOFactory boCoreDtoFactory) {
        Set<InstalledProfileDTO> oldProfs = dbVersion.getInstalledProfiles();
        Set<InstalledProfileDTO> newProfs = currentState.getInstalledProfiles();
        for (InstalledProfileDTO currentNewProf : newProfs) {
            boolean found = false;
            Iterator<InstalledProfileDTO> it = oldProfs.iterator();
            // Without a break, every stored profile sharing the UUID is updated.
            while (it.hasNext()) {
                InstalledProfileDTO currentOldProf = it.next();
                if (currentNewProf.getUuid().equals(currentOldProf.getUuid())) {
                    //update
                    found = true;
                    currentOldProf.setUuid(currentNewProf.getUuid());
                    currentOldProf.setName(currentNewProf.getName());
                    currentOldProf.setDescription(currentNewProf.getDescription());
                    currentOldProf.setIdentifier(currentNewProf.getIdentifier());
                    currentOldProf.setProfileData(currentNewProf.getProfileData());
                    currentOldProf.setVersion(currentNewProf.getVersion());
                }
            }
            if (!found) {
                //create
                InstalledProfileDTO newProf = boCoreDtoFactory.createInstalledProfileDTO(dbVersion);
                newProf.setUuid(currentNewProf.getUuid());
                newProf.setName(currentNewProf.getName());
                newProf.setDescription(currentNewProf.getDescription());
                newProf.setIdentifier(currentNewProf.getIdentifier());
                newProf.setProfileData(currentNewProf.getProfileData());
                newProf.setVersion(currentNewProf.getVersion());
                oldProfs.add(newProf);
            }
        }
        // search for deleted profs
        Set<InstalledProfileDTO> deletedProfs = new HashSet<InstalledProfileDTO>();
        for (InstalledProfileDTO currentOldInstallation : oldProfs) {
            boolean found = false;
            for (InstalledProfileDTO currentNewInstallation : newProfs) {
                if (currentNewInstallation.getUuid().equals(currentOldInstallation.getUuid())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                deletedProfs.add(currentOldInstallation);
            }
        }
        oldProfs.removeAll(deletedProfs);
        dbVersion.setInstalledProfiles(oldProfs);
    }

    /**
     * Merges device information by key: the first stored entry with a matching key gets the
     * reported value, unknown keys are added, and stored keys missing from the report are dropped.
     * For example, stored {model=X, os=1} with reported {os=2} ends as {os=2}.
     */
    private void synchronizeDeviceInformation(DeviceDTO dbVersion, DeviceDTO currentState, SmDTOFactory boCoreDtoFactory) {
        Set<DeviceInformationDTO> oldInformation = dbVersion.getDeviceInformation();
        Set<DeviceInformationDTO> newInformation = currentState.getDeviceInformation();
        for (DeviceInformationDTO currentNewInformation : newInformation) {
            boolean found = false;
            for (DeviceInformationDTO currentOldInformation : oldInformation) {
                if (currentOldInformation.getInformationKey().equals(currentNewInformation.getInformationKey())) {
                    found = true;
                    currentOldInformation.setValue(currentNewInformation.getValue());
                    break;
                }
            }
            if (!found) {
                DeviceInformationDTO newInformationDto = boCoreDtoFactory.createDeviceInformationDTO(dbVersion);
                newInformationDto.setValue(currentNewInformation.getValue());
                newInformationDto.setInformationKey(currentNewInformation.getInformationKey());
                oldInformation.add(newInformationDto);
            }
        }
        // search for deleted information
        Set<DeviceInformationDTO> deletedInformation = new HashSet<DeviceInformationDTO>();
        for (DeviceInformationDTO currentOldInformation : oldInformation) {
            boolean found = false;
            for (DeviceInformationDTO currentNewInformation : newInformation) {
                if (currentNewInformation.getInformationKey().equals(currentOldInformation.getInformationKey())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                deletedInformation.add(currentOldInformation);
            }
        }
        oldInformation.removeAll(deletedInformation);
        dbVersion.setDeviceInformation(oldInformation);

    }

    /**
     * Merges device properties by key like the information merge, except that on a match only the
     * value is copied and the stored type is kept. The type is taken from the report only for
     * newly added properties. Because any property absent from the report is removed, the reported
     * set must hold every property that should survive.
     */
    private void synchronizeDeviceProperties(DeviceDTO dbVersion, DeviceDTO currentState, SmDTOFactory boCoreDtoFactory) {
        Set<DevicePropertyDTO> oldProperties = dbVersion.getDeviceProperties();
        Set<DevicePropertyDTO> newProperties = currentState.getDeviceProperties();
        for (DevicePropertyDTO currentNewProperty : newProperties) {
            boolean found = false;
            for (DevicePropertyDTO currentOldProperty : oldProperties) {
                if (currentOldProperty.getPropertyKey().equals(currentNewProperty.getPropertyKey())) {
                    found = true;
                    currentOldProperty.setValue(currentNewProperty.getValue());
                    break;
                }
            }
            if (!found) {
                DevicePropertyDTO newPropertyDto = boCoreDtoFactory.createDevicePropertyDTO(dbVersion);
                newPropertyDto.setPropertyKey(currentNewProperty.getPropertyKey());
                newPropertyDto.setValue(currentNewProperty.getValue());
                newPropertyDto.setType(currentNewProperty.getType());
                oldProperties.add(newPropertyDto);
            }
        }
        // search for deleted properties
        Set<DevicePropertyDTO> deletedProperties = new HashSet<DevicePropertyDTO>();
        for (DevicePropertyDTO currentOldProperty : oldProperties) {
            boolean found = false;
            for (DevicePropertyDTO currentNewProperty : newProperties) {
                if (currentOldProperty.getPropertyKey().equals(currentNewProperty.getPropertyKey())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                deletedProperties.add(currentOldProperty);
            }
        }
        oldProperties.removeAll(deletedProperties);
        dbVersion.setDeviceProperties(oldProperties);
    }

    public void notifyAboutSyncEnd(SyncEndedMessage m) {

    }


    /**
     * Throws when fileDataDAO reports no folder of the given name for the device. The File is
     * built from the bare folder name, so locating it for the device is left to
     * fileDataDAO.exists.
     */
    private void checkSyncSource(FileDataDAO fileDataDAO, DeviceDTO deviceDTO, String syncSourceName) throws Exception {
        final File syncSource = new File(syncSourceName);
        if (!fileDataDAO.exists(deviceDTO, syncSource)) {
            throw new Exception("could not find sync folder \"" + syncSource + "\"");
        }
    }

    /**
     * Deletes one sync folder under the core sync base path. A missing folder is skipped, a folder
     * that cannot be fully deleted is only logged, and only an exception raised while deleting is
     * rethrown as SyncConnectorException.
     */
    private void removeSyncSource(DeviceDTO device, String imei, String source,
                                  SmDAOFactory coreDaoFactory, FileDataDAO fileDataDAO) throws SyncConnectorException {
        final String deviceDirName = createDevicePath(imei, source);
        logger.info("removing ios mdm sync source with path=\"" + deviceDirName + "\"");
        File deviceDir = new File(deviceDirName);
        try {
            if (deviceDir.exists() && !removeFile(deviceDir)) {
                logger.warn("could not remove directory \"" + deviceDirName + "\" for sync source=\"" + source + "\"");
            }
        } catch (Exception e) {
            throw new SyncConnectorException("could not remove sync source=\"" + source + "\"", e);
        }
    }


    /**
     * Builds base/IMEI<imei>/<folder> with the platform separator; for example, imei 123 and
     * folder Download under a base of /sync yield /sync/IMEI123/Download on Unix.
     */
    private String createDevicePath(String imei, String mdmDirectory) {
        StringBuffer result = new StringBuffer();
        result.append(SOURCE_NAME_PREFIX).append(imei).append(File.separator).append(mdmDirectory);
        File baseSyncDir = new File(BoUtil.getInstance().getCoreSyncBasePath());
        File fullPath = new File(baseSyncDir, result.toString());
        return fullPath.toString();
    }

    /**
     * Deletes a file or a whole directory tree, depth first. Results of deleting children are
     * ignored; the return value says whether the given file itself was deleted, which fails if any
     * child remained. If a directory's listing cannot be read, false is returned without deleting
     * anything.
     */
    private boolean removeFile(File file) {
        if (file == null) {
            return false;
        }

        if (file.isDirectory()) {
            File fileList[] = file.listFiles();
            if (fileList == null) {
                return false;
            }
            for (int i = 0; i < fileList.length; i++) {
                removeFile(fileList[i]);
            }
        }
        return file.delete();
    }


}
