/*
 * Supplies the XML communication channel's device hooks: credential setup before syncs and merging
 * and bookkeeping after them. createInitialDeviceData gives a device a random Basic Auth username
 * and an encrypted random password once, plus a fresh nonce on every call, all stored as "server"
 * properties. postprocessSync stamps the session device, reloads the stored device and merges the
 * session's properties and information into it by key. It may then send an iOS MDM push, and in
 * one transaction it saves the device and advances the transitions named in the device's
 * Result.xml. The remaining interface methods change nothing and return null, true or nothing.
 */
package com.tornebex.smartman.communication.xml;

import com.tornebex.smartman.communication.SyncConnector;
import com.tornebex.smartman.communication.SyncConnectorException;
import com.tornebex.smartman.communication.SyncEndedMessage;
import com.tornebex.smartman.communication.applepns.APNSConnectionManager;
import com.tornebex.smartman.communication.xml.security.NonceGenerator;
import com.tornebex.smartman.compliance.ComplianceChecker;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DeviceInformationDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.oma.ds.protocol.elements.SyncML;
import com.tornebex.smartman.scheduler.TransitionState;
import com.tornebex.smartman.scheduler.clientcommand.ResultFile;
import com.tornebex.smartman.tools.DeviceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.apache.log4j.Logger;

public class XmlCommunicationManager implements SyncConnector {

    private static final long serialVersionUID = 8472700759149410692L;

    private static Logger logger = Logger.getLogger(XmlCommunicationManager.class);
    /**
     * One SecureRandom shared by all instances; generateUsername and generatePassword draw every
     * character from it.
     */
    private static Random random = new SecureRandom();

    /**
     * Counts accepted characters, not loop passes: the generators keep drawing until this many
     * letters or digits are kept.
     */
    private static final int PASSWORD_LENGTH = 16;
    private static final int USERNAME_LENGTH = 16;

    /**
     * Opens a transaction on daoFactory, commits after updateDevice has written the properties,
     * and on any exception rolls back and returns false, so failure shows only in the return
     * value. Credentials are generated only when the presence check fails, so a second call keeps
     * them but always replaces the nonce.
     */
    @Override
    public boolean createInitialDeviceData( DeviceDTO device, SmDAOFactory daoFactory, FileDataDAO fileDataDAO) throws SyncConnectorException {
        try {
            DeviceUtils util = new DeviceUtils();
            daoFactory.beginTransaction();
            // If the check itself throws it reports false, so new credentials are generated and
            // overwrite any stored ones.
            if(!isInitialDeviceDataPresent(device, fileDataDAO)) {
                // create username/password for BasicAuth
                util.setProperty(device, "XmlCommunicationClientPassword", BoUtil.getInstance().encryptValue(generatePassword()), "server");
                // Unlike the password above, which goes through BoUtil's encryptValue, the
                // username is stored as generated.
                util.setProperty(device, "XmlCommunicationClientUsername", generateUsername(), "server");
            }
            // create nonce string
            util.setProperty(device, "XmlCommunicationClientNonce", generateNonce(), "server");
            // write initial data to database
            daoFactory.getDeviceDAO().updateDevice(device, "[system]");
            daoFactory.commitTransaction();
            return true;
        } catch (final Exception e) {
            // revert changes
            daoFactory.rollbackTransaction();
            logger.error("could not create initial device data", e);
            return false;
        }
    }

    /**
     * Applies the same credential and nonce rules only to the in-memory Device: no transaction is
     * opened and nothing is written to a database here. An exception is logged and gives false,
     * possibly after some properties were already set.
     */
    public boolean createInitialDeviceData( Device device ) throws SyncConnectorException {
        try {
            if( !isInitialDeviceDataPresent( device ) ) {
                device.setProperty("XmlCommunicationClientPassword", BoUtil.getInstance().encryptValue(generatePassword()), "server");
                device.setProperty("XmlCommunicationClientUsername", generateUsername(), "server");
            }
            device.setProperty("XmlCommunicationClientNonce", generateNonce(), "server");
            return true;
        } catch (final Exception e) {
            logger.error("could not create initial device data", e);
            return false;
        }
    }

    /**
     * Returns true only when both password and username are non-null and non-empty; a stored
     * password with an empty username gives false. A failing lookup is logged and also gives
     * false, so absent and unreadable look the same.
     */
    @Override
    public boolean isInitialDeviceDataPresent( DeviceDTO device, FileDataDAO unusedFileDataDAO) throws SyncConnectorException {
        try {
            DeviceUtils util = new DeviceUtils();
            String xmlwPw = util.getProperty(device, "XmlCommunicationClientPassword");
            String xmlUsername = util.getProperty(device, "XmlCommunicationClientUsername");

            if(xmlwPw != null && xmlwPw.length() > 0 && xmlUsername != null && xmlUsername.length() > 0) {
                return true;
            }
        } catch (Exception e) {
            logger.error("could not search for initial device data", e);
            return false;
        }
        return false;
    }

    /**
     * Checks whether username and password are set for the device.
     */
    private boolean isInitialDeviceDataPresent( Device device ) {
        // Same rule as the DeviceDTO variant: both values must be non-empty, and any lookup
        // exception counts as absent.
        try {
            String password = device.getPropertyValue("XmlCommunicationClientPassword");
            String username = device.getPropertyValue("XmlCommunicationClientUsername");
            if (password != null && password.length() > 0 && username != null && username.length() > 0) {
                return true;
            }
        } catch (Exception e) {
            logger.error("could not search for initial device data", e);
            return false;
        }
        return false;
    }

    /**
     * The end-of-sync message is ignored by this connector.
     */
    @Override
    public void notifyAboutSyncEnd(SyncEndedMessage msg)
            throws SyncConnectorException {
    }

    /**
     * Order matters: the three properties set first on sessionDevice reach the stored record only
     * because synchronizeDeviceProperties later copies session properties into the reloaded
     * device. Folder creation, compliance check, push and transition updates only log their
     * failures; only a failed reload or save escapes, as SyncConnectorException.
     */
    @Override
    public void postprocessSync( DeviceDTO sessionDevice) throws SyncConnectorException {
        logger.info("postprocessing sync for device \"" + sessionDevice + "\"");
        // store xml comm sync time in devicedto
        SmDAOFactory smDAOFactory = BoUtil.getInstance().getCoreDaoFactory();
        DeviceUtils util = new DeviceUtils( smDAOFactory );
        util.setProperty(sessionDevice, "Last MDM App Sync", String.valueOf(System.currentTimeMillis()), "server");
        util.setProperty(sessionDevice, "MDM Agent", "1", "server");
        // Cleared to an empty string, not removed, so the key survives the key-based merge into
        // the reloaded device.
        util.setProperty(sessionDevice, "Last App Sync Trigger", "", "server");
        // check for filesystem availability
        try {
            FileDataDAO fileDataDAO = BoUtil.getInstance().getCoreFileDataDAO();
            fileDataDAO.createDeviceFolder(sessionDevice, "Device");
        } catch (Exception e) {
            logger.error("could not check file system for device=\""  + sessionDevice + "\"", e);
        }
        // attempt compliance check
        try {
            logger.info("checking device compliance, device=\""  + sessionDevice + "\"");
            ComplianceChecker checker = new ComplianceChecker();
            checker.checkSingleDevice( sessionDevice, false );
        } catch (Exception e) {
            logger.warn("could not check device compliance, device=\"" + sessionDevice + "\"", e);
        }
        // copy properties from sessionDevice to reloadedDevice
        try {
            // A FindException here is rethrown as SyncConnectorException before anything is saved.
            DeviceDTO reloadedDevice = util.loadDevice( sessionDevice.getId() );
            // keep managed and compliant flags of the session device
            reloadedDevice.setManaged( sessionDevice.getManaged() );
            reloadedDevice.setCompliant( sessionDevice.getCompliant() );
            SmDTOFactory smDTOFactory = BoUtil.getInstance().getCoreDtoFactory();
            // Properties are merged before information; each merge makes the reloaded set's keys
            // match the session device's, so stored entries missing from the session object are
            // dropped.
            synchronizeDeviceProperties(reloadedDevice, sessionDevice, smDTOFactory);
            synchronizeDeviceInformation(reloadedDevice, sessionDevice, smDTOFactory);

            // check if there is a location date update
            boolean locationDateDetected = false;
            // Scans the merged set, so a "location" key coming from the session device is found;
            // the loop stops at the first match.
            Set<DevicePropertyDTO> deviceProperties = reloadedDevice.getDeviceProperties();
            for( Object object : deviceProperties ) {
                if (object instanceof DevicePropertyDTO) {
                    DevicePropertyDTO deviceProperty = (DevicePropertyDTO) object;
                    if ("location".equals(deviceProperty.getPropertyKey())) {
                        locationDateDetected = true;
                        break;
                    }
                }
            }
            if (locationDateDetected) {
                util.setProperty(reloadedDevice, "locationSyncDate", String.valueOf(System.currentTimeMillis()), "device");
            }

            // send push notification to devices with ios MDM detected
            DeviceInfo2 deviceInfo = new DeviceInfo2(reloadedDevice);
            if(deviceInfo.isIOSMDMAvailable()) {
                try {
                    APNSConnectionManager apnsConnectionManager = APNSConnectionManager.getInstance();
                    // check if apns trigger needs to be triggered enforced
                    boolean enforcePush = false;
                    // Read from the session device as epoch milliseconds; missing or empty means
                    // no forced push. A non-numeric value makes parseLong throw into the catch
                    // below, so no push is sent at all.
                    String lastSyncTriggerTimeString = util.getProperty(sessionDevice, "Last Sync Trigger");
                    if (lastSyncTriggerTimeString != null && !lastSyncTriggerTimeString.isEmpty()) {
                        // The age from BoUtil is in seconds and is scaled by 1000 to compare with
                        // milliseconds: with 300, a trigger 360000 ms old exceeds 300000 and
                        // forces the push, one 200000 ms old does not.
                        long lastSyncTriggerTime = Long.parseLong( lastSyncTriggerTimeString );
                        // check how much time passed
                        if (System.currentTimeMillis() - lastSyncTriggerTime > (BoUtil.getInstance().getCoreMinApnsTriggerAttemptAgeToForceTriggerAfterXmlComm() * 1000L)) {
                            enforcePush = true;
                        }
                    }
                    logger.debug("enforce apns trigger after xml sync: "+enforcePush);
                    apnsConnectionManager.sendMDMPushNotification(reloadedDevice, deviceInfo.getApplePushServerToken(), deviceInfo.getIOSMDMMagicValue(), enforcePush);

                } catch (Exception e) {
                    logger.error("could not send mdm push notification for device \""+reloadedDevice+"\"", e);
                }
            }

            // update device
            smDAOFactory.beginTransaction();
            // Device save and transition updates share one commit. A failure on a single
            // transition is only logged and does not undo the device save; a failed updateDevice
            // or commit rolls everything back and becomes UpdateException, which the outer catch
            // turns into SyncConnectorException.
            try {
                smDAOFactory.getDeviceDAO().updateDevice(reloadedDevice, "[system]");
                // update transitions listed in the result file: status 6 or 7 becomes 8
                try {
                    // An absent result file gives an empty array, so no transition changes.
                    Integer[] transitionIds = getTransitionIdsFromResultXml(sessionDevice);
                    TransitionDAO transitionDAO = smDAOFactory.getTransitionDAO();
                    for( Integer transitionId : transitionIds) {
                        try {
                            TransitionDTO transition = transitionDAO.findTransition(transitionId);
                            // Ids with no record and transitions in other states are left alone;
                            // an exception for one id is logged without its stack trace and the
                            // loop continues.
                            if(transition != null) {
                                if ((transition.getStatus().equals(TransitionState.STATE_NOTIFIED))
                                        || (transition.getStatus().equals(TransitionState.STATE_EXPORTED))) {
                                    transition.setStatus(TransitionState.STATE_RESULT_RECEIVED);
                                    transitionDAO.updateTransition(transition, "[system]");
                                }
                            }
                        } catch (Exception e) {
                            logger.warn("could not find transition or update transition with id \""+transitionId + "\" for device \""+sessionDevice+"\"");
                        }
                    }
                } catch (Exception e) {
                    logger.error("could not parse results or update transitions for device \""+sessionDevice+"\"", e);
                }
                smDAOFactory.commitTransaction();
            } catch (Exception e) {
                smDAOFactory.rollbackTransaction();
                throw new UpdateException("Could not update device=\"" +sessionDevice+"\"", e);
            }
        } catch (FindException e) {
            throw new SyncConnectorException( "could not reload device \""+sessionDevice+"\"", e );
        } catch (UpdateException e) {
            throw new SyncConnectorException( "could not update device \""+sessionDevice+"\"", e);
        }
    }

    /**
     * Synchronize device information from session device to reloaded device.
     * @param device reloaded device from db
     * @param sessionDevice session device
     * @param smDTOFactory factory for new device information dtos
     */
    private void synchronizeDeviceInformation(DeviceDTO device, DeviceDTO sessionDevice, SmDTOFactory smDTOFactory) {
        // Works in place on the reloaded device's set, matching by information key in nested
        // loops. Example: stored keys {a, b} and session keys {b, c} end as b with the session
        // value, c newly created, a removed. If two stored entries share a key, only the first
        // found gets the session value and both are kept.
        Set<DeviceInformationDTO> reloadedDeviceInformationDTOs = device.getDeviceInformation();
        Set<DeviceInformationDTO> sessionDeviceInformationDTOs = sessionDevice.getDeviceInformation();
        //  first add all new device information dtos and update existing ones
        for( DeviceInformationDTO sessionDeviceInformationDTO : sessionDeviceInformationDTOs) {
            boolean insertNew = true;
            for( DeviceInformationDTO reloadedDeviceInformationDTO : reloadedDeviceInformationDTOs) {
                if (reloadedDeviceInformationDTO.getInformationKey().equals(sessionDeviceInformationDTO.getInformationKey())) {
                    insertNew = false;
                    // update
                    reloadedDeviceInformationDTO.setValue(sessionDeviceInformationDTO.getValue());
                    break;
                }
            }
            if (insertNew) {
                // insert new
                DeviceInformationDTO newDeviceInformationDTO = smDTOFactory.createDeviceInformationDTO(device);
                newDeviceInformationDTO.setValue(sessionDeviceInformationDTO.getValue());
                newDeviceInformationDTO.setInformationKey(sessionDeviceInformationDTO.getInformationKey());
                reloadedDeviceInformationDTOs.add(newDeviceInformationDTO);
            }
        }
        // now delete device information dtos which are not part of the session device anymore
        Set<DeviceInformationDTO> removalSet = new HashSet<DeviceInformationDTO>();
        for( DeviceInformationDTO reloadedDeviceInformationDTO : reloadedDeviceInformationDTOs) {
            boolean remove = true;
            for( DeviceInformationDTO sessionDeviceInformationDTO : sessionDeviceInformationDTOs) {
                if (sessionDeviceInformationDTO.getInformationKey().equals(reloadedDeviceInformationDTO.getInformationKey())) {
                    remove = false;
                    break;
                }
            }
            // mark for removal
            if (remove) removalSet.add(reloadedDeviceInformationDTO);
        }
        reloadedDeviceInformationDTOs.removeAll(removalSet);
        // set new information data set in device dto
        device.setDeviceInformation(reloadedDeviceInformationDTOs);
    }

    /**
     * Synchronize from session device dto to reloaded device dto
     * @param device reloaded device from db
     * @param sessionDevice session device
     * @param smDTOFactory factory for new device property dtos
     */
    private void synchronizeDeviceProperties( DeviceDTO device, DeviceDTO sessionDevice, SmDTOFactory smDTOFactory) {
        // Same merge as for information, keyed by property key. An inserted property also copies
        // the session type, while an existing one takes only the new value and keeps its stored
        // type.
        Set<DevicePropertyDTO> reloadedDevicePropertyDTOs = device.getDeviceProperties();
        Set<DevicePropertyDTO> sessionDevicePropertyDTOs = sessionDevice.getDeviceProperties();
        //  first add all new device property dtos and update existing ones
        for( DevicePropertyDTO sessionDevicePropertyDTO : sessionDevicePropertyDTOs) {
            boolean insertNew = true;
            for( DevicePropertyDTO reloadedDevicePropertyDTO : reloadedDevicePropertyDTOs) {
                if (reloadedDevicePropertyDTO.getPropertyKey().equals(sessionDevicePropertyDTO.getPropertyKey())) {
                    insertNew = false;
                    // update
                    reloadedDevicePropertyDTO.setValue(sessionDevicePropertyDTO.getValue());
                    break;
                }
            }
            if (insertNew) {
                // insert new
                DevicePropertyDTO newDevicePropertyDTO = smDTOFactory.createDevicePropertyDTO(device);
                newDevicePropertyDTO.setPropertyKey(sessionDevicePropertyDTO.getPropertyKey());
                newDevicePropertyDTO.setValue(sessionDevicePropertyDTO.getValue());
                newDevicePropertyDTO.setType(sessionDevicePropertyDTO.getType());
                reloadedDevicePropertyDTOs.add(newDevicePropertyDTO);
            }
        }
        // now delete device property dtos which are not part of the session device anymore
        Set<DevicePropertyDTO> removalSet = new HashSet<DevicePropertyDTO>();
        for( DevicePropertyDTO reloadedDevicePropertyDTO : reloadedDevicePropertyDTOs) {
            boolean remove = true;
            for( DevicePropertyDTO sessionDevicePropertyDTO : sessionDevicePropertyDTOs) {
                if (reloadedDevicePropertyDTO.getPropertyKey().equals(sessionDevicePropertyDTO.getPropertyKey())) {
                    remove = false;
                    break;
                }
            }
            // mark for removal
            if (remove) removalSet.add(reloadedDevicePropertyDTO);
        }
        reloadedDevicePropertyDTOs.removeAll(removalSet);
        // set new property data set in device dto
        device.setDeviceProperties(reloadedDevicePropertyDTOs);
    }

    @Override
    public DeviceDTO preprocessSync(SyncML syncml)
            throws PersistenceException, UnknownException, SyncConnectorException {
        // Returns null for every SyncML input, so this connector yields no device in
        // preprocessing.
        return null;
    }

    @Override
    public boolean removeDeviceData(DeviceDTO device, SmDAOFactory daoFactory, FileDataDAO fileSystem)
            throws SyncConnectorException {
        // Reports success without touching the device, DAO factory or file store.
        return true;
    }

    @Override
    public boolean removeInitialPrincipal(DeviceDTO device)
            throws SyncConnectorException {
        // Reports success without changing anything.
        return true;
    }

    /**
     * Generate user name
     */
    private String generateUsername() {
        StringBuilder username = new StringBuilder();
        // nextInt('[') yields 0 to 90, so each candidate lies between 32 (space) and 122 ('z');
        // only ASCII letters and digits pass. i grows only on a pass, so e.g. a draw of 33 keeps
        // 'A' while a draw of 0 keeps nothing, and the loop repeats until 16 are kept.
        for(int i = 0; i < USERNAME_LENGTH;) {
            char nextChar = (char) (random.nextInt('[') + 32);
            if( Character.isLetterOrDigit(nextChar) ) {
                username.append( nextChar );
                i++;
            }
        }
        return username.toString();
    }

    /**
     * Generate password
     */
    private String generatePassword() {
        StringBuilder password = new StringBuilder();
        for(int i = 0; i < PASSWORD_LENGTH;) {
            // Same rejection sampling as generateUsername, up to PASSWORD_LENGTH kept characters.
            char nextChar = (char) (random.nextInt('[') + 32);
            if( Character.isLetterOrDigit(nextChar) ) {
                password.append( nextChar );
                i++;
            }
        }
        return password.toString();
    }

    /**
     * Generate nonce
     */
    private String generateNonce() {
        // Uses a new NonceGenerator per call and returns its next value Base64-encoded.
        NonceGenerator generator = new NonceGenerator();
        return generator.nextAsBase64();
    }

    /**
     * Opens "Result.xml" under ResultFile.PATH_RESULT for the device and lets ResultFile parse the
     * ids. A FileNotFoundException yields an empty array; any other exception reaches
     * postprocessSync, which logs it and skips all transition updates. The stream is closed in
     * finally either way, and a close failure is only logged.
     */
    private Integer[] getTransitionIdsFromResultXml(DeviceDTO device) throws Exception {
        InputStream resultFileIn = null;
        try {
            resultFileIn = BoUtil.getInstance().getCoreFileDataDAO().getInputStream(device, new File(ResultFile.PATH_RESULT + "Result.xml"));
            ResultFile resultFile = new ResultFile(resultFileIn);
            return resultFile.getTransitionIds();
        } catch (FileNotFoundException fnfe) {
            return new Integer[] {};
        } finally {
            if (resultFileIn != null) {
                try {
                    resultFileIn.close();
                } catch (IOException e) {
                    logger.error("Could not close result file=\"Result.xml\" for device=\"" + device+"\"", e);
                }
            }
        }
    }

}
