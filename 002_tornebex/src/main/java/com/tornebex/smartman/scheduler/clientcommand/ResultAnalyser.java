/*
 * ResultAnalyser handles the end of a device synchronisation: it reloads the device, imports data
 * from the files the sync delivered, updates device properties, moves the device's open
 * transitions to new states and finally runs a compliance check and saves the device.
 * deviceSynchronized drives the whole flow, and the private helpers change the in-memory DeviceDTO
 * or write through a DeviceBO. Most database steps run in their own short transaction on the
 * shared DAO factory, so a failure in one step is logged and the rest carry on. The in-memory
 * device changes are written back only by the last update, after all transitions have been
 * handled.
 */
package com.tornebex.smartman.scheduler.clientcommand;

import com.tornebex.smartman.communication.SyncConnector;
import com.tornebex.smartman.communication.SyncConnectorException;
import com.tornebex.smartman.communication.SyncEndedMessage;
import com.tornebex.smartman.compliance.ComplianceChecker;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceBO;
import com.tornebex.smartman.data.bo.DeviceInfo;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.InstalledAppSortFilter;
import com.tornebex.smartman.data.bo.TrafficCounterBO;
import com.tornebex.smartman.data.bo.androidconfig.AndroidConfigProfile;
import com.tornebex.smartman.data.bo.exception.ParseException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.SmSecScanResultException;
import com.tornebex.smartman.data.bo.exception.SupportedFeaturesNotFoundException;
import com.tornebex.smartman.data.bo.exception.SystemInfoNotFoundException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.InstalledAppDAO;
import com.tornebex.smartman.data.dao.InstalledAppDTO;
import com.tornebex.smartman.data.dao.InstalledAppProcessDTO;
import com.tornebex.smartman.data.dao.InstalledProfileDTO;
import com.tornebex.smartman.data.dao.RcsMoDAO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.scheduler.ErrorCodes;
import com.tornebex.smartman.scheduler.Scheduler;
import com.tornebex.smartman.scheduler.SchedulerHistoryFilter;
import com.tornebex.smartman.scheduler.TransitionFilter;
import com.tornebex.smartman.scheduler.TransitionState;
import com.tornebex.smartman.tools.CustomerUtils;
import com.tornebex.smartman.tools.DeviceUtils;
import com.dalvavio.mobilecontrol.android.profile.Parameter;
import com.dalvavio.mobilecontrol.android.profile.SMCProfile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The task represented by this class takes some {@link SyncEndedMessage}s and
 * checks transitions for affected devices. Depending on the results the
 * transition states are set to the appropriate value.
 * 
 */
public class ResultAnalyser {
    /* logger */
    private static final Log logger = LogFactory.getLog(Scheduler.class.getPackage().getName());

    /**
     * Upper bound for the number of matching history entries a transition may gather before it is
     * aborted. The 10 here only holds until the constructor replaces it with the configured value.
     */
    private int maxResultTries = 10;

    /* List of files to store in Device-Information tab */
    private static final String[] FILES_TO_SAVE_IN_DEVICE_INFORMATION = new String[] {
        DeviceBO.PATH_DEVICE + "process.xml",
        DeviceBO.PATH_DEVICE + "securitystatus.xml",
        DeviceBO.PATH_DEVICE + "cplstatus.xml"
    };

    /* List of files to store in Device-Icons dialog */
    private static final String[] FILES_TO_SAVE_IN_DEVICE_ICON = new String[] {
        DeviceBO.PATH_DEVICE + "cplicons.zip",
        DeviceBO.PATH_DEVICE + "applicons.zip"
    };

    /** {@link File} containing info about phonebook import */
    private static final String FILE_PHONEBOOK_STATUS = DeviceBO.PATH_PHONEBOOK + "phonebookStatus.ini";

    /** key for property in phonebook status file which refers to file to get phonebook names from */
    private static final String FILE_PHONEBOOK_STATUS_KEY_LAST_FILE = "lastImportedFile";

    /** the oldest version on symbian that supports handling encrypted sms */
    private static final String SYMBIAN_MIN_VERSION_FOR_SMS_ENCRYPTION = "2.6.0";

    /** the oldest version on winmobile that supports handling encrypted sms */
    private static final String WINMOBILE_MIN_VERSION_FOR_SMS_ENCRYPTION = "1.4.0";
    
    public ResultAnalyser() {
        // Reads the limit from the core configuration, so every instance uses the configured value
        // and not the field's initial 10.
        maxResultTries = BoUtil.getInstance().getCoreMaxResultTries();
    }
    
    /**
     * Runs the full post-sync pipeline for one SyncEndedMessage in a fixed order: reload the
     * device and the customer flag, run device-type post-processing, import the received files,
     * adjust properties, update transitions, check compliance, then persist the device. If the
     * first reload fails, or the transition query fails, the method returns early. In both cases
     * no compliance check runs and the device is not saved, so all in-memory changes made so far
     * are dropped.
     */
    public void deviceSynchronized(SyncEndedMessage result) {
        logger.info("device synchronized: " + result);
        SmDAOFactory daoFactory = BoUtil.getInstance().getCoreDaoFactory();

        DeviceDTO device = result.getDevice();
        
        boolean ignoreSystemApps = false;
        
        daoFactory.beginTransaction();
        try {
            // Replaces the DTO from the message with a fresh copy loaded by id. All later setters
            // work on this reloaded object, which is the one saved at the end.
            device = daoFactory.getDeviceDAO().findDevice(device.getId());
            
            CustomerUtils custUtils = new CustomerUtils(daoFactory);
            String val = custUtils.getPropertyInTransaction(
                    device.getCustomerId(), 
                    "clientdata.systemapps.disabled");
            // The system-app filter is on only when the customer property is exactly "1". Null or
            // any other value leaves system apps in the imported list.
            ignoreSystemApps  = "1".equals(val);
            
            daoFactory.commitTransaction();
        } catch (Exception e) {
            daoFactory.rollbackTransaction();
            logger.error("Could not request device with id=\"" + device.getId() + " and imei=\"" + result.getImei()
                    + "\"", e);
            // Nothing else runs when the device or the customer property cannot be read, including
            // the transition handling.
            return;
        }
        
        // get all transitions of this device which are waiting for results or revocation
        TransitionDAO transitionDAO = daoFactory.getTransitionDAO();
        // Filter for the transitions fetched later. The device id is added only just before the
        // query, once the device is known to be loaded.
        TransitionFilter transitionFilter = new TransitionFilter();
        transitionFilter.setStatus(new Integer[] { new Integer(4),
                new Integer(5),
                new Integer(6),
                new Integer(7),
                new Integer(100),
                new Integer(102) });

        boolean mccFound = false;
        Boolean encryptionSupported = false;
        DeviceBO devicebo = new DeviceBO();
        devicebo.setCustomerId(device.getCustomerId());

        // A failed sync leaves the last sync date unchanged, so that field always shows the end of
        // the last successful sync.
        if (result.isSuccessful()) {
            device.setLastSyncDate(result.getSyncEnd());
        }

        /* using the BackendService helper class we do all device type dependent tasks */ 
        try {
            SyncConnector manager = BoUtil.getInstance().getCoreSyncConnector(); 
            // Device-type-specific work runs before any file import. A connector failure is only
            // logged, and the file handling goes on.
            manager.postprocessSync(device);
        } catch (SyncConnectorException e) {
            logger.error("Could not postprocessSync for device=\"" + device + "\"", e);
        }

        /*
         * check if we also got trafficreport, than get data from it
         */
        try {
            // Each import below is triggered only when its path is in the received-file
            // collection, matched by string equality. Any exception from the traffic report is
            // logged so it cannot stop the other imports.
            if (result.getFilesReceived().contains(
                    new String(DeviceBO.PATH_DEVICE + "trafficreport.xml"))) {
                logger.debug("trafficreport.xml has changed, getting info");
                TrafficCounterBO trafficCounterBO = new TrafficCounterBO();
                trafficCounterBO.setCustomerId(device.getCustomerId());
                trafficCounterBO.retrieveDataFromFile(device);
            }
        } catch (Exception e) {
            logger.error("could not read info from trafficreport.xml", e);
        }

        /* check if we also got systeminfo, then retrieve the data from it */
        try {
            // The applications path is checked first. When both paths were received, only the
            // applications copy is read.
            if (result.getFilesReceived().contains(
                    new String(DeviceBO.PATH_APPLICATIONS + "systeminfo.xml"))) {
                logger.debug("systeminfo.xml has changed, getting info");
                devicebo.retrieveSystemInfoFromFile(device);
            } else if (result.getFilesReceived().contains(
                    new String(DeviceBO.PATH_DEVICE + "systeminfo.xml"))) {
                logger.debug("systeminfo.xml has changed, getting info");
                devicebo.retrieveSystemInfoFromFile(device);
            }
        } catch (SystemInfoNotFoundException e) {
            logger.debug("Could not get system info from file: " + e.getMessage());
        }

        // Runs on every call, whether or not a new system info file arrived in this sync.
        devicebo.calculateTimeDifference(device);

        /* check wether clientfeatures.xml changed, than get data from it */
        if (result.getFilesReceived()
                .contains(new String(DeviceBO.PATH_DEVICE + "clientfeatures.xml"))) {
            try {
                logger.debug("clientfeatures.xml has changed, getting info");
                devicebo.retrieveSupportedClientFeaturesFromFile(device);
            } catch (SupportedFeaturesNotFoundException e) {
                logger.error("could not get supported features info from file", e);
            }
        }

        if (result.getFilesReceived()
                .contains(new String(DeviceBO.PATH_DEVICE + "scanResult.xml"))) {
            try {
                devicebo.retrieveSmsecScanResultFromFile(device);
            } catch (SmSecScanResultException e) {
                logger.error("could not handle smsec result for device \"" + device + "\"", e);
            }
        }

        // check wether certificates.xml changed, and get data from it
        if (result.getFilesReceived().contains(
                new String(DeviceBO.PATH_DEVICE + "certificates.xml"))) {
            try {
                logger.debug("certificates.xml has changed, getting info");
                devicebo.retrieveInstalledCertificatesFromFile(device);
            } catch (ParseException e) {
                logger.error("could not get installed certificates from file", e);
            }
        }

        /* retrieve info about profiles installed on the device (android only) */
        storeInstalledProfiles(device, result.getFilesReceived());
        
        // save timestamp of phonebook file
        storePhonebookTimestamp(device);

        /* check if we have a smartman client that supports encrypted sms */
        DevicePropertyDTO encryptedSmsProperty = null;

        // Single pass over the stored properties. It normalises two of them, runs the file imports
        // tied to the RCS_MCC entry, and remembers the encrypted SMS property for the step after
        // the loop.
        for (Iterator<DevicePropertyDTO> iter = device.getDeviceProperties().iterator(); iter
                .hasNext();) {
            DevicePropertyDTO property = iter.next();
            // The "MDM Agent" property is forced to "1" on every sync; it is written only when it
            // differs.
            if (property.getPropertyKey().equals("MDM Agent")) {
                if (!property.getValue().equals("1")) {
                    property.setValue("1");
                }
            } else if (property.getPropertyKey().equals("RCS_MCC")) {

                // After this assignment the value is always "OMADS", so the import block below
                // runs for every RCS_MCC property found.
                if (!property.getValue().equals("OMADS")) {
                    property.setValue("OMADS");
                }
                mccFound = true;

                if (property.getValue().equals("OMADS")) {
                    String installedXmlfileName = DeviceBO.PATH_APPLICATIONS + "installed.xml";
                    // The installed application list is rebuilt only when installed.xml came with
                    // this sync. Without it, the stored list stays as it is.
                    if (result.getFilesReceived().contains(installedXmlfileName)) {
                        FileDataDAO fileDAO = BoUtil.getInstance().getCoreFileDataDAO();
                        File fileToReadFrom = new File(installedXmlfileName);
                        if (fileDAO.exists(device, fileToReadFrom)) {
                            InputStream in = null;
                            try {
                                in = fileDAO.getInputStream(device, fileToReadFrom);
                                InstalledAppParser parser = new InstalledAppParser(in);
                                
                                // Deleting the old rows and inserting the new ones share one
                                // transaction. A parse or insert error rolls back, and the
                                // previously stored application list is kept.
                                daoFactory.beginTransaction();
                                
                                /* get the existing installedApp entities */
                                InstalledAppDAO instAppDAO = daoFactory.getInstalledAppDAO();
                                InstalledAppSortFilter instAppFilter = new InstalledAppSortFilter();
                                instAppFilter.setCustomer(device.getCustomerId());
                                instAppFilter.setDeviceId(device.getId());
                                
                                // Loads every installed-app row of this device within the
                                // customer, so the whole list can be replaced and not merged.
                                InstalledAppDTO[] oldInstApps = instAppDAO.selectInstalledApp(instAppFilter);
                                
                                /* first, remove all entities */
                                for(InstalledAppDTO oldApp : oldInstApps) {
                                    // "[system]" is passed as the acting user, as in every other
                                    // write in this class.
                                    instAppDAO.deleteInstalledApp(oldApp, "[system]");
                                }
                
                                /* next, add newly synched installedApp entities */
                                SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();
                                
                                for (InstalledItem installedItem : parser.getInstalledItems()) {
                                    
                                    // Skips system entries only when the customer flag read at the
                                    // start is set. Otherwise they are stored with status
                                    // "System".
                                    if (ignoreSystemApps && installedItem.isSystem()) {
                                        continue;
                                    }
                                        
                                    InstalledAppDTO newApp = dtoFactory.createInstalledAppDTO();
                                    newApp.setName(installedItem.getSisFile());
                                    newApp.setVersion(installedItem.getVersion());
                                    newApp.setIdentifier(installedItem.getInternalName());
                                    
                                    Long tmpAppSize = installedItem.getSize();
                                    // Integer division by 1024 truncates, e.g. a size of 5000
                                    // becomes 4 and anything below 1024 becomes 0.
                                    tmpAppSize = tmpAppSize / 1024;
                                    newApp.setAppSize(tmpAppSize.intValue());
                                    
                                    if (installedItem.isSystem())
                                        newApp.setStatus("System");
                                    else 
                                        newApp.setStatus("User");
                                    
                                    // Each file listed under the item becomes one process row
                                    // linked to the new app. The process set is created lazily on
                                    // the first file, so an item without files keeps whatever
                                    // getProcesses returned.
                                    for (InstalledFile installedFile : installedItem.getFiles()) {
                                        InstalledAppProcessDTO processDTO = dtoFactory.createInstalledAppProcessDTO(newApp);
                                        if(newApp.getProcesses() == null) {
                                            newApp.setProcesses(new HashSet<InstalledAppProcessDTO>());
                                        }
                                        processDTO.setName(installedFile.getName());
                                        processDTO.setUid(installedFile.getUid());
                                        newApp.getProcesses().add(processDTO);
                                    }
                                    
                                    newApp.setCustomerId(device.getCustomerId());
                                    newApp.setDeviceId(device.getId());
                                    // The platform is copied from the device's OS so each app row
                                    // carries it without a join.
                                    newApp.setPlatform(device.getOsDTO().getPlatform());
                                    instAppDAO.insertInstalledApp(newApp, "[system]");
                                }
                                daoFactory.commitTransaction();
                                
                            } catch (Exception e) {
                                daoFactory.rollbackTransaction();
                                
                                logger.error("could not parse installed.xml or update applications for device " + device, e);
                                
                            }  finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (Exception e) {
                                        logger.error("could not close input stream to "
                                                + fileToReadFrom, e);
                                    }
                                }
                            }
                        } else {
                            logger.debug("file \""
                                    + fileToReadFrom.getAbsolutePath()
                                    + "\" to retrieve device information from does not exist");
                        }
                        // Drops installed.xml from the received-file collection once handled. The
                        // later file checks and any further RCS_MCC entry in this loop then no
                        // longer see it, even when the file itself was missing from the store.
                        result.getFilesReceived().remove(installedXmlfileName);
                    }
                    
                    // These two steps run only inside the RCS_MCC branch. A device without that
                    // property gets no device-information or icon import in this call.
                    storeSynchedFilesInDb(device, devicebo, result.getFilesReceived());
                    checkForIconFilesAndStore(device, devicebo, result.getFilesReceived());
                }
            } else if (property.getPropertyKey().equals(
                    "SupportsEncryptedCommandSms")) {
                // Kept so the value can be set after the loop, once the client version has been
                // checked.
                encryptedSmsProperty = property;
            }
        }

        if (!mccFound) {
            // Creates the RCS_MCC property when the device had none. It is added after the loop,
            // so the imports tied to that property do not run until a later sync.
            DevicePropertyDTO newProperty = BoUtil.getInstance().getCoreDtoFactory().createDevicePropertyDTO(device);
            newProperty.setPropertyKey("RCS_MCC");
            newProperty.setValue("OMADS");
            device.getDeviceProperties().add(newProperty);
        }

        // Three-way result: null leaves the property as it is, true sets it to "1". False only
        // matters when the property is new, where it is stored as "0"; an existing "1" is never
        // lowered.
        encryptionSupported = isEncryptedSmsSupported(device);
        if (encryptionSupported == null) {
            logger
                    .info("mdm agent version info not found, leaving SupportsEncryptedCommandSms unchanged");
        } else {
            if (encryptedSmsProperty != null) {
                // only change property value if true
                if (encryptionSupported) {
                    encryptedSmsProperty.setValue("1");
                }
            } else {
                DevicePropertyDTO newProperty = BoUtil.getInstance().getCoreDtoFactory().createDevicePropertyDTO(device);
                newProperty
                        .setPropertyKey("SupportsEncryptedCommandSms");
                if (encryptionSupported) {
                    newProperty.setValue("1");
                } else {
                    newProperty.setValue("0");
                }
                device.getDeviceProperties().add(newProperty);
            }
        }

        // now we do what is needed for transitions

        logger.info("Checking transitions of device=\"" + device + "\"");

        transitionFilter.setDeviceId(device.getId());
        TransitionDTO[] transitionDTOs;
        boolean commitTransition;

        // The transition query has its own transaction. commitTransition starts as false and is
        // set per transition below before each write decision.
        daoFactory.beginTransaction();
        try {
            transitionDTOs = transitionDAO.selectTransition(transitionFilter);
            daoFactory.commitTransaction();
            commitTransition = false;
        } catch (SelectException e) {
            daoFactory.rollbackTransaction();
            logger.error("Could not request transitions, device=\"" + device + "\"", e);
            // Returning here also skips the compliance check and the final device update.
            return;
        }
        for (int j = 0; j < transitionDTOs.length; j++) {

            // Failed sync: only transitions in one of the five listed states can be moved to the
            // failed state; the others are left as they are.
            if (!result.isSuccessful()) {
                /*
                 * the sync failed: waiting transitions are set to error,
                 * those in state 100 only if they belong to the mdm agent
                 */
                boolean setTransitionToError = false;
                if (transitionDTOs[j].getStatus().shortValue() == TransitionState.STATE_SEND_NOTIFY
                        || transitionDTOs[j].getStatus().shortValue() == TransitionState.STATE_WAIT_FOR_NOTIFICATION
                        || transitionDTOs[j].getStatus().shortValue() == TransitionState.STATE_NOTIFIED
                        || transitionDTOs[j].getStatus().shortValue() == TransitionState.STATE_EXPORTED
                        || transitionDTOs[j].getStatus().shortValue() == TransitionState.STATE_RESULT_SUCCESSFUL) {
                    // A transition already in the successful-result state is failed only when its
                    // object's internal name is "mdmAgent". When that lookup throws, the
                    // transition is left unchanged.
                    if (transitionDTOs[j].getStatus().shortValue() == TransitionState.STATE_RESULT_SUCCESSFUL) {
                        RcsMoDAO rcsMoDAO = daoFactory.getRcsMoDAO();
                        daoFactory.beginTransaction();
                        try {
                            RcsMoDTO rcsMoDTO = rcsMoDAO.findRcsMo(transitionDTOs[j].getRcsobjectId());
                            if (rcsMoDTO.getInternalName().equals("mdmAgent")) {
                                setTransitionToError = true;
                            }
                            daoFactory.commitTransaction();
                        } catch (Exception e) {
                            daoFactory.rollbackTransaction();
                            logger
                                    .warn("could not query rcsMo for transition with id="
                                            + transitionDTOs[j].getId() + " and rcsMoId="
                                            + transitionDTOs[j].getRcsobjectId());
                        }
                    } else {
                        setTransitionToError = true;
                    }

                    if (setTransitionToError) {
                        logger.warn("failed sync: " + result.toString());
                        // The error code of the failed sync is copied onto the transition so the
                        // reason is kept with it.
                        transitionDTOs[j].setErrorCode(result.getErrorCode());
                        transitionDTOs[j].setStatus(TransitionState.STATE_FAILED);
                        commitTransition = true;
                    }
                }
            } else {
                commitTransition = true;
                // Successful sync: transitions outside the four listed states are in a
                // result-waiting phase. They either move to result received or are aborted by the
                // retry limit.
                if (transitionDTOs[j].getStatus().shortValue() != TransitionState.STATE_SEND_NOTIFY
                        && transitionDTOs[j].getStatus().shortValue() != TransitionState.STATE_WAIT_FOR_NOTIFICATION
                        && transitionDTOs[j].getStatus().shortValue() != TransitionState.STATE_NOTIFIED
                        && transitionDTOs[j].getStatus().shortValue() != TransitionState.STATE_RESULT_SUCCESSFUL) {
                    if (transitionDTOs[j].getStatus().shortValue() == TransitionState.STATE_EXPORTED) {
                        transitionDTOs[j].setStatus(new Short(TransitionState.STATE_RESULT_RECEIVED));
                    } else {
                        /* give up after too many result requests */
                        SchedulerHistoryFilter historyFilter = new SchedulerHistoryFilter();
                        historyFilter.setTransitionId(transitionDTOs[j].getId());
                        historyFilter.setStatus(new Integer[] { new Integer(102) });
                        long count = 0L;
                        daoFactory.beginTransaction();
                        try {
                            // Counts this transition's history entries with the listed status. If
                            // the count fails, count stays 0, so the transition is treated as
                            // under the limit.
                            count = daoFactory.getTransitionHistoryDAO().countTransitionHistory(historyFilter);
                            daoFactory.commitTransaction();
                        } catch (CountException e) {
                            daoFactory.rollbackTransaction();
                            logger.error("Could not get number of transition history, transition=\""
                                    + transitionDTOs[j] + "\"", e);
                        }
                        // With maxResultTries = 10, a count of 9 still sets result received, while
                        // a count of 10 aborts the transition with the max-result-tries error
                        // code.
                        if (count < maxResultTries) {
                            transitionDTOs[j].setStatus(new Short(TransitionState.STATE_RESULT_RECEIVED));
                        } else {
                            transitionDTOs[j].setErrorCode(new Short(ErrorCodes.ERROR_MAX_RESULT_TRIES));
                            transitionDTOs[j].setStatus(new Short(TransitionState.STATE_RESULT_ABORTED));
                        }
                    }
                } else {
                    RcsMoDTO rcsMoDTO = null;
                    daoFactory.beginTransaction();
                    try {
                        // The managed object decides what a transition in one of the four listed
                        // states becomes. When the lookup fails, rcsMoDTO stays null and the final
                        // else branch skips the write.
                        rcsMoDTO = daoFactory.getRcsMoDAO().findRcsMo(transitionDTOs[j].getRcsobjectId());
                        daoFactory.commitTransaction();
                    } catch (Exception e) {
                        daoFactory.rollbackTransaction();
                        logger.error("Could not find rcsmo, transition=\"" + transitionDTOs[j] + "\"", e);
                    }
                    if (rcsMoDTO != null
                            && ("ClientCommand".equals(rcsMoDTO.getObjectType())
                                    || "BackupConfig".equals(rcsMoDTO.getObjectType())
                                    || "AndroidProfile".equals(rcsMoDTO.getObjectType())
                                    || "WinMobileConvertedProfile".equals(rcsMoDTO.getObjectType()))) {
                        // These object types are moved to the exported state. One already in the
                        // successful-result state is left alone and not written again.
                        if (transitionDTOs[j].getStatus().shortValue() != TransitionState.STATE_RESULT_SUCCESSFUL) {
                            transitionDTOs[j].setStatus(new Short(TransitionState.STATE_EXPORTED));
                        } else {
                            commitTransition = false;
                        }
                    } else if (rcsMoDTO != null && "File".equals(rcsMoDTO.getObjectType())
                            && rcsMoDTO.getInternalName().equals("mdmAgent")) {
                        boolean androidClientInstalled = true;

                        // Non-Android devices count as installed as soon as the sync succeeds.
                        // Android needs a phone number or a messaging registration first.
                        if("android".equals(device.getOsDTO().getPlatform())) {
                            DeviceInfo2 deviceInfo = new DeviceInfo2(device);
                            // A phone number must have more than one character, e.g. a lone "+"
                            // does not count.
                            boolean phoneNumberAvailable = deviceInfo.getPhoneNumber() != null && deviceInfo.getPhoneNumber().length() > 1;
                            boolean gcmAvailable = "REGISTERED".equals(deviceInfo.getC2DMRegistrationStatus());

                            /* If you have a phone number OR a GCM ID, set the client to installed */
                            androidClientInstalled = phoneNumberAvailable || gcmAvailable;
                        }

                        /*
                         * when the client is installed, finish the transition and remove the initial principal
                         */
                        if(androidClientInstalled) {
                            transitionDTOs[j].setExecutionDate(new Date());
                            // The execution date is set together with the installed state, so the
                            // written transition records when the installation was confirmed.
                            transitionDTOs[j].setStatus(new Short(TransitionState.STATE_CLIENT_INSTALLED));

                            try {
                                SyncConnector manager = BoUtil.getInstance().getCoreSyncConnector(); 
                                // A failure to remove the initial principal is only logged. The
                                // transition is still marked installed and written.
                                manager.removeInitialPrincipal(device);
                            } catch (SyncConnectorException e) {
                                logger.error("Could not remove initial principal for device=\"" + device + "\"");
                            }

                            // Only enrollments outside task bundles, i.e. whose package name does
                            // not start with "taskbundle: ", drop the SkipComplianceCheck property
                            // here.
                            if (!transitionDTOs[j].getPackageName().startsWith(
                                    "taskbundle: ")) {
                                logger
                                        .info("completed non-bundle enrollment transition \""
                                                + transitionDTOs[j]
                                                + "\" for device \"" + device + "\"");
                                DeviceUtils devUtils = new DeviceUtils(daoFactory);
                                devUtils.removeProperty(device,
                                        "SkipComplianceCheck");
                            }
                        } else {
                            /* neither phone number nor gcm registration yet, wait for another sync */
                            logger.info("Android client installation transition incomplete because neither phonenumber nor gcm is known");
                            // Leaving the transition unwritten keeps it in its current state, so
                            // the next successful sync evaluates it again.
                            commitTransition = false;
                        }
                    } else {
                        // Covers all other object types and a failed object lookup; the transition
                        // is not touched.
                        commitTransition = false;
                    }
                }
            }

            if (commitTransition) {
                String msg = "Updating transition=\"" + 
                        transitionDTOs[j].getId() + "\" to status=\"" + 
                        transitionDTOs[j].getStatus() + "\"";
                logger.info(msg);
                
                daoFactory.beginTransaction();
                try {
                    // Each transition is written in its own transaction, so one failed update does
                    // not undo the others, and the loop carries on.
                    transitionDAO.updateTransition(transitionDTOs[j], "[system]");
                    daoFactory.commitTransaction();
                } catch (Exception e) {
                    daoFactory.rollbackTransaction();
                    logger.error("Could not update transition=\"" + transitionDTOs[j].getId() + 
                                    "\" for device=\"" + transitionDTOs[j].getDeviceDTO() + "\"");
                }
            }
        }

        // compute compliance of the device
        try {
            logger.info("Checking device compliance, device=\"" + device + "\"");
            ComplianceChecker checker = new ComplianceChecker();
            // Runs after all transitions have been updated. Any exception becomes a warning and
            // does not stop the device from being saved.
            checker.checkSingleDevice(device, false);
        } catch (Exception e) {
            logger.warn("could not check device compliance, device=\"" + device + "\"", e);
        }

        // finally
        logger.info("Updating device properties and/or device information, device=\"" + device + "\"");
        daoFactory.beginTransaction();
        try { 
            // Persists every change made to the reloaded device object above: sync date,
            // properties, profiles and phonebook date.
            daoFactory.getDeviceDAO().updateDevice(device, "[system]");
            daoFactory.commitTransaction();
        } catch (Exception e) {
            daoFactory.rollbackTransaction();
            logger.error("Could not update properties and/or device information of device=\"" + 
                    device + "\"", e);
        }
    }
    
    /**
     * Rebuilds the device's installed profile set from the files named "profile_*" in the data
     * folder, keyed by UUID. It works only on the in-memory set, which the final device update in
     * deviceSynchronized persists.
     */
    private void storeInstalledProfiles(DeviceDTO device, Collection<String> filesReceived) {
        SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();
        
        FileDataDAO fileDAO = BoUtil.getInstance().getCoreFileDataDAO();
        
        /*
         * get a list of profiles from the data folder. 
         */
        List<InstalledProfileDTO> synchedProfiles = new ArrayList<InstalledProfileDTO>();
        
        // Maps the data path to the device's own sync folder before listing it.
        File dataFolder = fileDAO.getFileInSyncFolder(device, new File(DeviceBO.PATH_DATA));
        File[] files = null;
        try {
            files = fileDAO.getFileList(dataFolder);
        } catch (FileNotFoundException e) {
            logger.error("sync folder \"" + DeviceBO.PATH_DATA + "\" not found for device \"" + device + "\"", e);
        }
        
        // When listing fails, files stays null and synchedProfiles stays empty. The removal pass
        // below then clears every stored profile, as it does when the folder holds no profile
        // files.
        if(files != null) {
            for(File file : files) {
                if(file.getName().startsWith("profile_")) {
                    logger.debug("found results for an android configuration profile on device \"" + device + 
                            "\" in file \"" + file.getAbsolutePath() + "\"");
                    
                    // A DTO is created for each matching file but added only once parsing
                    // succeeds. A file that cannot be read or parsed is skipped, so its stored
                    // profile is removed below.
                    InstalledProfileDTO parsedProfile = dtoFactory.createInstalledProfileDTO(device);            
                    
                    InputStream in = null;
                    try {
                        in = fileDAO.getInputStream(device, new File(DeviceBO.PATH_DATA, file.getName()));
                        
                        /* read stream to a String */
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        
                        int read = 0;
                        byte[] buf = new byte[256];
                        // Copies the stream through a 256-byte buffer until read returns -1, so
                        // files of any size are read whole before decoding.
                        while((read = in.read(buf)) != -1) {
                            baos.write(buf, 0, read);
                        }
                        
                        // The bytes are decoded as UTF-8, and the same string is parsed and also
                        // kept as the profile data.
                        String data = baos.toString("UTF-8");
                        SMCProfile parsed = AndroidConfigProfile.fromXml(data);
                        
                        /* get description and version from meta, since they're no entries of the InstalledProfileDTO */
                        Parameter description = parsed.getMeta().getParameter("description");
                        Parameter version = parsed.getMeta().getParameter("version");
                        
                        parsedProfile.setUuid(parsed.getUuid());
                        parsedProfile.setIdentifier(parsed.getIdentifier());
                        parsedProfile.setName(parsed.getName());
                        
                        // A missing meta parameter becomes an empty string, so description and
                        // version are never null on parsed profiles.
                        parsedProfile.setDescription(description != null ? description.getValue() : "");
                        parsedProfile.setVersion(version != null ? version.getValue() : "");
                        
                        parsedProfile.setProfileData(data);
                        
                        synchedProfiles.add(parsedProfile);
                        
                    } catch (Exception e) {
                        logger.warn("could not read profile data from file \"" + file.getAbsolutePath() + 
                                "\" for device \"" + device + "\"", e);
                    } finally {
                        if(in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                logger.warn("could not close input stream for file \"" + file.getAbsolutePath() + 
                                        "\" for device \"" + device + "\"", e);
                            }
                        }
                    }                    
                }
            }
        }
        
        /*
         * now compare this list to the list of profiles stored in the DB, deleting and adding entities whereever necessary
         */
        Set<InstalledProfileDTO> oldProfiles = device.getInstalledProfiles();
        
        // Profiles with an existing UUID are updated in place so the stored entity stays the same
        // object. Unknown UUIDs are added as new entries.
        for(InstalledProfileDTO synchedProfile : synchedProfiles) {
            boolean found = false;
            
            for(InstalledProfileDTO oldProfile : oldProfiles) {
                if(oldProfile.getUuid().equals(synchedProfile.getUuid())) {
                    found = true;
                    oldProfile.setIdentifier(synchedProfile.getIdentifier());
                    oldProfile.setName(synchedProfile.getName());
                    oldProfile.setDescription(synchedProfile.getDescription());
                    oldProfile.setVersion(synchedProfile.getVersion());
                    oldProfile.setProfileData(synchedProfile.getProfileData());                    
                    break;
                }
            }
            if(!found) {
                oldProfiles.add(synchedProfile);
            }
        }
        
        /* iterate over the old profiles and remove all those not present in the list of new profiles */
        Set<InstalledProfileDTO> toRemove = new HashSet<InstalledProfileDTO>();
        
        // Second pass over the now-extended set. Entries added above are always found, so only
        // stored profiles missing from this sync end up in toRemove.
        for(InstalledProfileDTO oldProfile : oldProfiles) {
            boolean found = false;
            for(InstalledProfileDTO synchedProfile : synchedProfiles) {
                if(oldProfile.getUuid().equals(synchedProfile.getUuid())) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                toRemove.add(oldProfile);
            }
        }
        
        // Removal is collected first and done afterwards, because removing from the set while
        // iterating over it would break the loop.
        oldProfiles.removeAll(toRemove);   
    }
    
    /**
     * stores the date when the phonebook file last was imported
     * @param dev the device
     */
    private void storePhonebookTimestamp(DeviceDTO dev) {
        // Sets the device's phonebook date from the status file. Every path that cannot find a
        // value resets it to null, so the field never keeps a stale date.
        FileDataDAO fileDAO = BoUtil.getInstance().getCoreFileDataDAO();
        File data = new File(FILE_PHONEBOOK_STATUS);
        
        if(fileDAO.exists(dev, data)) {
            InputStream in = null;
            try {
                // The stream is closed in the finally block below.
                in = fileDAO.getInputStream(dev, data);
                Properties props = new Properties();
                props.load(in);
                
                // The value names the last imported file. A missing key resets the date and does
                // not raise an error.
                String lastFile = (String)props.get(FILE_PHONEBOOK_STATUS_KEY_LAST_FILE);
                
                if(lastFile == null) {
                    logger.warn("Phonebook timestamp file exists, but key \"" + FILE_PHONEBOOK_STATUS_KEY_LAST_FILE + "\" not found, resetting field in device");
                    dev.setPhonebookDate(null);
                } else {
                    /* the part before the first underscore holds the timestamp in milliseconds */
                    String tmp = lastFile.substring(0, lastFile.indexOf("_"));
                    
                    Date date = new Date(Long.parseLong(tmp));
                    dev.setPhonebookDate(date);
                }
            } catch(Exception e) {
                logger.warn("could not store phonebook timestamp, resetting field in device", e);
                dev.setPhonebookDate(null);
            } finally {
                if(in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        logger.warn("could not close input stream for file \"" + FILE_PHONEBOOK_STATUS + 
                                "\" for device \"" + dev + "\"", e);
                    }
                }
            }
        } else {
            dev.setPhonebookDate(null);
        }
    }
    
    /**
     * for all files given within receivedFiles, which match one of the files
     * given in FILES_TO_SAVE_IN_DEVICE_INFORMATION, we store the file contents in the database using a {@link DeviceBO}.
     * @param dto the {@link DeviceDTO}
     * @param devicebo the DevieBO to use for file transfer
     * @param receivedFiles a list of files received from the backend source
     */    
    private void storeSynchedFilesInDb(DeviceDTO dto, DeviceBO devicebo, Collection<String> receivedFiles) {
        
        try {
            // Builds the subset of the three device-information files that arrived in this sync.
            // The retrieval call runs even when the subset is empty, with a zero-length array.
            List<String> fileList = new ArrayList<String>();
            for(String string : FILES_TO_SAVE_IN_DEVICE_INFORMATION) {
                if (receivedFiles.contains(string)) {
                    logger.debug("file \"" + string
                            + "\" has changed, database update will be done");
                    fileList.add(string);
                } else {
                    logger.debug("file \"" + string
                            + "\" hasn't changed, no database update necessary");
                }
            }
            // An IOException from the retrieval is logged with the device id and not rethrown, so
            // the caller goes on with the icon files.
            devicebo.retrieveDeviceInformationFromFiles(dto, fileList.toArray(new String[fileList.size()]));
        } catch (IOException e) {
            logger.error("could not get file for device with id=" + dto.getId(), e);
        }
    }
    
    /**
     * test whether received files match the FILES_TO_SAVE_IN_DEVICE_ICON entries
     * and, if so, save contents into database.
     * @param dto the {@link DeviceDTO}
     * @param devicebo the {@link DeviceBO} to use for file transfer
     * @param receivedFiles a list of filenames restreived from the backend source
     */
    private void checkForIconFilesAndStore(DeviceDTO dto, DeviceBO devicebo, Collection<String> receivedFiles) {
        
        try {
            // Each icon archive is imported separately. An IOException or PersistenceException on
            // the first one ends the loop, so the second archive is not tried in that call.
            for(String string : FILES_TO_SAVE_IN_DEVICE_ICON) {
                if (receivedFiles.contains(string)) {
                    logger.debug("file \"" + string
                            + "\" changed, database update will be done");
                    devicebo.getDeviceIconsFromFile(dto, string);
                } else {
                    logger.debug("file \"" + string
                            + "\" hasn't changed, no database update necessary");
                }
            }
        } catch (IOException e) {
            logger.error("could not get device icons from file for device with id=" + dto.getId(), e);  
        } catch (PersistenceException e) {
            logger.error("could not get device icons from file for device with id=" + dto.getId(), e);
        }
    }
    
    /**
     * Determines whether the client on this device supports encrypted
     * command sms
     * 
     * @param dto the device
     * @return null if the client version is unknown
     */
    private Boolean isEncryptedSmsSupported(DeviceDTO dto) {

        // Returns null when the client version is unknown, true for supported cases, and false
        // otherwise.
        Boolean supportsEncryptedSms = false;
        // The client version comes from DeviceInfo, while the platform checks use DeviceInfo2.
        // Both wrap the same DTO.
        DeviceInfo info = new DeviceInfo(dto, true);
        DeviceInfo2 info2 = new DeviceInfo2(dto);
        

        String smVersion = info.getSmartManClientVersion();

        // Checks run in order: unknown version first, then Symbian, Windows Mobile and Android. A
        // known version on another platform stays false.
        if (smVersion == null) {
            supportsEncryptedSms = null;
        } else if (info2.isSymbianDevice() && smVersion.compareTo(SYMBIAN_MIN_VERSION_FOR_SMS_ENCRYPTION) >= 0) {
            supportsEncryptedSms = true;
        } else if (info2.isWinmobileDevice() && smVersion.compareTo(WINMOBILE_MIN_VERSION_FOR_SMS_ENCRYPTION) >= 0) {
            supportsEncryptedSms = true;
        } else if (info2.isAndroidDevice()) {
            /*
             * Android clients always support encrypted sms
             */
            supportsEncryptedSms = true;
        }

        // The returned Boolean can be null, so callers must check for null before unboxing, as
        // deviceSynchronized does.
        return supportsEncryptedSms;
    }
}
