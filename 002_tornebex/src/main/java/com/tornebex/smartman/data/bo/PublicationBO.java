package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.PropertyCheckException;
import com.tornebex.smartman.data.bo.exception.PublicationNotFoundException;
import com.tornebex.smartman.data.bo.exception.PublicationStagingException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.PublicationDTO;
import com.tornebex.smartman.data.dao.PublicationFileDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.tools.TransitionUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PublicationBO {

    private static final Log logger = LogFactory.getLog(PublicationBO.class.getPackage().getName());
    
    public static final String TRIGGER_TASK_NAME = "publication push";
    public static final String MSGBOX_TITLE = "Publications";
    
    private static final String MIN_VERSION_FOR_MSGBOX_SYMBIAN = "2.7.0";
    private static final String MIN_VERSION_FOR_MSGBOX_WINMOBILE = "1.5.0";
    
    private Integer customerId;
    private SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
    private FileDataDAO fileDataDao = BoUtil.getInstance().getCoreFileDataDAO();
    
    public PublicationBO() {
    }
    
    /*
     * Stage and distribute publication:
     * - scan changed, added and removed files
     * - correct publications size file information
     * - copy changed and added files to all devices
     * - create a message box or sync transition if configured
     */
    public void stageAndDistribute(Publication publication) throws PublicationStagingException {
        logger.info("staging publication \"" + publication.toString() + "\"");

        // read max filesize limit from config
        int maxSizeKb = BoUtil.getInstance().getCorePublicationMaxFilesizeKb();
       
        // assemble publication info:
        // BO information, including devices
        // old files
        // new files
        Publication detailedPublication;
        try {
            detailedPublication = getDetailed(publication.getId());
        } catch (Exception e) {
            throw new PublicationStagingException("could not get detailed publication with id=" + publication.getId(), e);
        }
        java.io.File path = new java.io.File(detailedPublication.getPath());
        if (!(path.exists()) || !(path.isDirectory())) {
            throw new PublicationStagingException("path \"" + path.getAbsoluteFile() + "\" does not exist or is no directory");
        }
        PublicationFile[] oldFiles = detailedPublication.getFiles();
        Collection<PublicationFile> filesToSave = new Vector<PublicationFile>();
        boolean found;
        
        // inspect found files
        Collection<PublicationFile> removedFiles = new Vector<PublicationFile>();
        Collection<java.io.File> newFiles = new Vector<java.io.File>();
        Collection<java.io.File> modifiedFiles = new Vector<java.io.File>();
        Collection<java.io.File> unchangedFiles = new Vector<java.io.File>();
        java.io.File[] currentFiles = path.listFiles();
        for (int i = 0; i < currentFiles.length; i++) {
            if (currentFiles[i].isFile()) {
                // limit of filename length has been reached
                if (currentFiles[i].getName().length() > 255) {
                    logger.info("filename is longer than 255 characters, skipping [" + getFileInfo(currentFiles[i]) + "]");
                    continue;
                }
            } else {
                // directories are not distributed
                continue;
            }
            found = false;
            for (int j = 0; j < oldFiles.length; j++) {
                if (currentFiles[i].getName().equals(oldFiles[j].getFile())) {
                    found = true;
                    // A file is unchanged only if both its byte length and its modification time
                    // equal the stored values; the stored time is the millisecond value kept as a
                    // string, so a non-numeric stored value throws NumberFormatException here.
                    if ((currentFiles[i].length() == oldFiles[j].getSize().intValue()) && (currentFiles[i].lastModified() == Long.parseLong(oldFiles[j].getLastModified()))) {
                        logger.debug("found UNCHANGED file [" + getFileInfo(currentFiles[i]) + "]");
                        filesToSave.add(oldFiles[j]);
                        unchangedFiles.add(currentFiles[i]);
                    } else {
                        // size in bytes
                        if (currentFiles[i].length() < 1) {
                            logger.info("found MODIFIED file [" + getFileInfo(currentFiles[i]) + "], new size is 0 bytes. File will be treated like it was removed.");
                            removedFiles.add(oldFiles[j]);
                        } else if (currentFiles[i].length() > maxSizeKb * 1024) {
                            logger.info("found MODIFIED file [" + getFileInfo(currentFiles[i]) + "], new size is " + currentFiles[i].length() + " bytes, but max filesize is " + maxSizeKb + " kB. File will be treated like it was removed.");
                            removedFiles.add(oldFiles[j]);
                        } else {
                            logger.info("found MODIFIED file [" + getFileInfo(currentFiles[i]) + "]");
                            // The size is narrowed to int; files pass the size limit check first,
                            // so only a very large configured limit could overflow the cast.
                            oldFiles[j].setSize((int) currentFiles[i].length());
                            oldFiles[j].setLastModified("" + currentFiles[i].lastModified());
                            filesToSave.add(oldFiles[j]);
                            modifiedFiles.add(currentFiles[i]);
                        }
                    }
                    // File names are matched exactly and case-sensitively; the first stored record
                    // with the same name wins.
                    break;
                }
            }
            // New files that are empty or too large get no record, so they are examined again as
            // new on every staging run until they become valid.
            if (!found) {
                // size in bytes
                if (currentFiles[i].length() < 1) {
                    logger.debug("found NEW file [" + getFileInfo(currentFiles[i]) + "]. File will be skipped because it is empty.");
                } else if (currentFiles[i].length() > maxSizeKb * 1024) {
                    logger.info("found NEW file [" + getFileInfo(currentFiles[i]) + "]. File will be skipped because max filesize is " + maxSizeKb + " kB.");
                } else {
                    logger.info("found NEW file [" + getFileInfo(currentFiles[i]) + "]");
                    try {
                        PublicationFile pubFile = new PublicationFile();
                        pubFile.setFile(currentFiles[i].getName());
                        pubFile.setSize((int) currentFiles[i].length());
                        pubFile.setLastModified("" + currentFiles[i].lastModified());
                        filesToSave.add(pubFile);
                        newFiles.add(currentFiles[i]);
                    } catch (Exception e) {
                        throw new PublicationStagingException("could not create PublicationFile", e);
                    }
                }
            }
        }
        // Stored files are compared against every directory entry, subdirectories included, so a
        // stored name that now belongs to a directory is not reported as removed.
        for (int i = 0; i < oldFiles.length; i++) {
            found = false;
            for (int j = 0; j < currentFiles.length; j++) {
                if (oldFiles[i].getFile().equals(currentFiles[j].getName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                logger.info("found REMOVED file [" + oldFiles[i] + "]");
                removedFiles.add(oldFiles[i]);
            }
        }

        // distribute new and changed files to all clients, delete removed
        // files on the clients
        distribute(detailedPublication, newFiles, modifiedFiles, unchangedFiles, removedFiles);
        
        // save publication with new file information
        try {
            // filesToSave holds unchanged, modified and valid new files only, so removed and
            // rejected files vanish from the stored publication.
            detailedPublication.setFiles(filesToSave.toArray(new PublicationFile[filesToSave.size()]));
            setDetailed(detailedPublication, "[system]");
        } catch (Exception e) {
            throw new PublicationStagingException("could not update publication", e);
        }
        
    }
    
    /*
     * Copy added and changed files from staging area to all devices.
     * Delete removed files on the devices.
     * Create a message box or sync transition if configured.
     */
    private void distribute(Publication publication, Collection<java.io.File> newFiles, Collection<java.io.File> modifiedFiles, Collection<java.io.File> unchangedFiles, Collection<PublicationFile> removedFiles) {
        // Every distributed file name starts with this prefix, which keeps files of different
        // publications apart in the shared device publication folder.
        String filePrefix = createFilePrefix(publication.getPublicationDTO());
        Device[] devices = publication.getDevices();
                
        // for each device do
        for (int i = 0; i < devices.length; i++) {
            boolean madeChanges = false;
            logger.debug("distributing possible changes to device \"id=" + devices[i].getId() + ", name=" + devices[i].getName() + ", description=" + devices[i].getDescription() + "\"");
            java.io.File syncDir;
            try {
                // A device whose folder cannot be created is skipped entirely and gets neither
                // file changes nor a transition.
                syncDir = fileDataDao.createDeviceFolder(devices[i].getDeviceDTO(), DeviceBO.PATH_PUBLICATION);
            } catch (IOException e) {
                logger.error("could not get device folder", e);
                continue;
            }
                
            // remove all removed files, presume they are not there
            for (PublicationFile file : removedFiles) {
                try {
                    String filename = filePrefix + file.getFile();
                    fileDataDao.deleteFile(devices[i].getDeviceDTO(), new java.io.File(DeviceBO.PATH_PUBLICATION, filename));
                    // Any successful delete counts as a change, even when the file was not present
                    // on the device.
                    madeChanges = true;
                } catch (IOException e) {
                    logger.warn("could not remove file " + file.getFile(), e);
                }
            }

            // update all modified files, presume they exist
            for (java.io.File file : modifiedFiles) {
                try {
                    String filename = filePrefix + file.getName();
                    fileDataDao.copyFile(file, new java.io.File(syncDir, filename));
                    madeChanges = true;
                } catch (IOException e) {
                    logger.warn("could not update file " + file.getName(), e);
                }
            }
          
            // copy all new files, presume they don't exist
            for (java.io.File file : newFiles) {
                try {
                    String filename = filePrefix + file.getName();
                    fileDataDao.copyFile(file, new java.io.File(syncDir, filename));
                    madeChanges = true;
                } catch (IOException e) {
                    logger.warn("could not add file " + file.getName(), e);
                }
            }
            
            // repair possible conisistency issues where the publication may be
            // corrupt on a client for unknown reasons
            for (java.io.File file : unchangedFiles) {
                try {
                    String filename = filePrefix + file.getName();
                    // file does not exist on device, copy
                    if (!fileDataDao.exists(devices[i].getDeviceDTO(), new java.io.File(DeviceBO.PATH_PUBLICATION, filename))) {
                        logger.debug("file \"" + filename + "\" does not exist in publication folder, copying file.");
                        fileDataDao.copyFile(file, new java.io.File(syncDir, filename));
                        madeChanges = true;
                    }
                } catch (IOException e) {
                    logger.warn("could not add file " + file.getName(), e);
                }
            }
            
            // done updating files for this device
            // create message box or sync transition if some files have changed and if configured
            if (madeChanges && publication.getPushChanges()) {
                boolean sendMsgBox = false;
                // should a message box be sent?
                if (publication.getSendNotification() && (publication.getNotificationText().length() > 0)) {
                    DeviceInfo deviceInfo = new DeviceInfo(devices[i], true);
                    DeviceInfo2 deviceInfo2 = new DeviceInfo2(devices[i]);
                    // set sendMsgBox to true if client has a good enough version
                    if (deviceInfo2.isSymbianDevice() && (deviceInfo.getSmartManClientVersion() != null) && (deviceInfo.getSmartManClientVersion().compareTo(MIN_VERSION_FOR_MSGBOX_SYMBIAN) >= 0)) {
                        sendMsgBox = true;
                    }
                    if (deviceInfo2.isWinmobileDevice() && (deviceInfo.getSmartManClientVersion() != null) && (deviceInfo.getSmartManClientVersion().compareTo(MIN_VERSION_FOR_MSGBOX_WINMOBILE) >= 0)) {
                        sendMsgBox = true;
                    }
                }
                if (sendMsgBox) {
                    TransitionUtils.getInstance().createMsgBoxTransition(devices[i].getDeviceDTO(), TRIGGER_TASK_NAME, MSGBOX_TITLE, publication.getNotificationText(), "system");
                } else if (!TransitionUtils.getInstance().isActiveTransitionExisting(devices[i].getDeviceDTO())){
                    TransitionUtils.getInstance().createSyncTransition(devices[i].getDeviceDTO(), TRIGGER_TASK_NAME, "system");
                }
            }
        }
    }

    /*
     * Delete all distributed files associated with this publication from the
     * specified device.
     */
    private void removeFilesFromDevice(PublicationDTO publication, DeviceDTO device) {
        logger.info("removing files of publication from device, device=id=" + device.getId() + ", name=" + device.getName());
        String filePrefix = createFilePrefix(publication);
        Set<PublicationFileDTO> files = publication.getFiles();
        Iterator<PublicationFileDTO> iter = files.iterator();
        while (iter.hasNext()) {
            String filename = filePrefix + iter.next().getFile();
            try {
                fileDataDao.deleteFile(device, new java.io.File(DeviceBO.PATH_PUBLICATION, filename));
            } catch (IOException e) {
                // Failures are logged and skipped so one missing file does not stop removal of the
                // rest.
                logger.warn("could not delete file \"" + filename + "\" from publication directory. Reason: " + e.getMessage());
            }
        }
    }
    
    private String getFileInfo(java.io.File file) {
        return "\"" + file.getName() + "\", " + file.length()+ " bytes, last modified on \"" + new Date(file.lastModified()) + "\"";
    }
    
    /*
     * The prefix used in the names of the files on the devices.
     */
    private String createFilePrefix(PublicationDTO publication) {
        String pubName = publication.getName();
        pubName = pubName.replaceAll("[^a-zA-Z0-9.]", "_");
        return publication.getId() + "_" + pubName + "__SM__";
    }
    
    /**
     * It selects {@link com.tornebex.smartman.data.bo.Publication} objects from the database using the
     * parameters from the filter object. This method is for loading only that
     * data which is necessary for a list view. Only publications which belong
     * to the customer set on this object are selected.
     * If the filter object is null then it selects all
     * {@link com.tornebex.smartman.data.bo.Publication} objects of that customer.<br>
     * <br>
     * For more information about the parameters see
     * {@link PublicationSortFilter}
     * 
     * @param filter Object which contains the selection parameters.
     * 
     * @return Selected {@link com.tornebex.smartman.data.bo.Publication} objects. If no
     *                    objects were found it returns an empty array.
     *    
     * @throws PersistenceException  When data cannot be loaded via data access layer
     * @throws UnknownException  When an unexpected event occurs
     */
    public Publication[] getList(PublicationSortFilter filter) throws PersistenceException, UnknownException {
        if (filter == null) {
            filter = new PublicationSortFilter();
        }
        // The customer id is written into the caller's filter for the query and reset afterwards;
        // if the query throws, it stays set on the filter.
        filter.setCustomer(customerId);
        factory.beginTransaction();
        PublicationDTO[] resultDto;
        try {
            resultDto = factory.getPublicationDAO().selectPublication(filter);
            factory.commitTransaction();
        } catch (com.tornebex.smartman.data.dao.exception.SelectException e) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not create list of publications, filter=\"" + filter + "\"", e);
        } catch (RuntimeException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (Throwable t) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not create list of publications, filter=\"" + filter + "\"", t);
        }
        filter.resetCustomer();
        Publication[] result = new Publication[resultDto.length];
        for(int i = 0; i < result.length; i++){
            result[i] = new Publication(resultDto[i]);
        }
        return result;
    }

    /**
     * It counts the number of {@link com.tornebex.smartman.data.bo.Publication} objects which would
     * be selected with this filter. Only publications which belong to the
     * customer set on this object are counted. If the filter
     * object is null then it counts all
     * {@link com.tornebex.smartman.data.bo.Publication} objects of that customer.<br>
     * <br>
     * For more information about the parameters see
     * {@link PublicationSortFilter}
     * 
     * @param filter Object which contains the parameters.
     * 
     * @return Number of objects
     *         {@link com.tornebex.smartman.data.bo.Publication} which would be selected with the
     *         parameters. Returns 0 if there not such objects.
     * 
     */
     public long getCount(PublicationSortFilter filter) throws PersistenceException, UnknownException {

         if (filter == null) {
             filter = new PublicationSortFilter();
         }
         filter.setCustomer(customerId);
         factory.beginTransaction();
         long result;
         try {
             result = factory.getPublicationDAO().countPublication(filter);
             factory.commitTransaction();
         } catch(com.tornebex.smartman.data.dao.exception.CountException e) {
             factory.rollbackTransaction();
             throw new PersistenceException("Could not get number of publications, filter=\"" + filter + "\"", e);
         } catch (RuntimeException e) {
             factory.rollbackTransaction();
             throw e;
         } catch (Throwable t) {
             factory.rollbackTransaction();
             throw new UnknownException("Could get number of publications, filter=\"" + filter + "\"", t);
         }
         filter.resetCustomer();
         return result;
    }
    


    /**
     * The object which is loaded corresponds to the specified id. If there is
     * no
     * {@link com.tornebex.smartman.data.bo.Publication} object with this id set
     * then it throws a PublicationNotFoundException.
     * 
     * @param id
     *            id of the
     *            {@link com.tornebex.smartman.data.bo.Publication} object which should be
     *            loaded.
     * 
     * @return The
     *         {@link com.tornebex.smartman.data.bo.Publication} object with the
     *         specified id.
     * 
     * @throws PublicationNotFoundException  {@link java.lang.Exception} Exception if no
     *          {@link com.tornebex.smartman.data.bo.Publication} object is found with this id.
     *          
     * @throws PersistenceException When data cannot be loaded via data access layer.
     *            
     * @throws UnknownException  When an unexpected event occurs     
     * 
     */
    public Publication getDetailed(Integer id) throws PublicationNotFoundException, PersistenceException, UnknownException {
        PublicationDTO publicationDto;
        factory.beginTransaction();
        try {
            publicationDto = factory.getPublicationDAO().findPublication(id);
            // A publication with no customer id is readable by any customer; otherwise the ids
            // must match.
            if (publicationDto.getCustomerId() != null && !publicationDto.getCustomerId().equals(customerId)) {
                throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId + " for publication with customerId=" + publicationDto.getCustomerId());
            }
            factory.commitTransaction();
            return new Publication(publicationDto);
        } catch (com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException e) {
            factory.rollbackTransaction();
            throw new com.tornebex.smartman.data.bo.exception.PersistenceException("load access not allowed", e);
        } catch (com.tornebex.smartman.data.dao.exception.DtoNotFoundException e) {
            factory.rollbackTransaction();
            throw new PublicationNotFoundException("Could not find publication, id=\"" + id + "\"", e);
        } catch (com.tornebex.smartman.data.dao.exception.FindException e) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not get publication , id=\"" + id + "\"", e);
        } catch (IllegalArgumentException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (Throwable t) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not get publication, id=\"" + id + "\"", t);
        }
    }


    /**
     * It marks the changes which were made in the
     * {@link com.tornebex.smartman.data.bo.Publication} object as application data in
     * the persistence. If this object already exists in the persistence then
     * the changes are updated. If this object does not exists in the
     * persistence yet then it will be stored as a new object (insert).
     * 
     * @param publication Changed value object which should be stored.
     * 
     * @throws PersistenceException  When data cannot be inserted/updated via Smart Man-DAO layer
     * @throws UnknownException  When an unexpected event occurs
     * @throws PropertyCheckException  When at least one of the value objects' properties is not formally correct
     */
    public void setDetailed(Publication publication, String savedBy) throws PersistenceException, UnknownException, PublicationNotFoundException, PropertyCheckException {
        // The customer id is set before checkPath so the path is checked against this object's
        // customer.
        publication.getPublicationDTO().setCustomerId(customerId);
        checkPath(publication);
        factory.beginTransaction();
        try {
            publication.getPublicationDTO().setCustomerId(customerId);
            
            if (publication.getId() != null) {
                // if devices have been removed from this publication, delete
                // the publication files from those devices
                // compute new and old device set
                PublicationDTO stored = factory.getPublicationDAO().findPublication(publication.getId());
                if (stored.getCustomerId() != null && !stored.getCustomerId().equals(customerId)) {
                    throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId + " for publication with customerId=" + stored.getCustomerId());
                }
                Set<DeviceDTO> devicesOld = stored.getDevices();
                Set<Integer> oldIds = new HashSet<Integer>();
                Iterator<DeviceDTO> iterOld = devicesOld.iterator();
                while (iterOld.hasNext()) {
                    oldIds.add(iterOld.next().getId());
                }
                Set<Integer> newIds = new HashSet<Integer>();
                for (int i = 0; i < publication.getDevices().length; i++) {
                    newIds.add(publication.getDevices()[i].getId());
                }
                // What remains are ids present before but absent now, i.e. devices removed from
                // the publication.
                oldIds.removeAll(newIds);
                
                // all devices which are left in the oldSet have been removed in
                // the current update and their publication files must be deleted
                Iterator<Integer> iterRemoved = oldIds.iterator();
                while (iterRemoved.hasNext()) {
                    DeviceDTO device = factory.getDeviceDAO().findDevice(iterRemoved.next());
                    logger.info("device has been removed from publication, removing publication files, device=" + device);
                    removeFilesFromDevice(publication.getPublicationDTO(), device);
                }
                factory.getPublicationDAO().updatePublication(publication.getPublicationDTO(), savedBy);
            } else {
                factory.getPublicationDAO().insertPublication(publication.getPublicationDTO(), savedBy);
            }
            factory.commitTransaction();
        } catch (com.tornebex.smartman.data.dao.exception.InsertException e) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not store publication, publication=\"" + publication + "\"", e);
        } catch (com.tornebex.smartman.data.dao.exception.UpdateException e) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not store publication, publication=\"" + publication + "\"", e);
        } catch (IllegalArgumentException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (Throwable t) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not store publication, publication=\"" + publication + "\"", t);
        }
        
        // create folder for files
        java.io.File path = new java.io.File(publication.getPath());
        if (!(path.exists())) {
            path.mkdirs();
        }
    }
     
     /**
      * It deletes the
      * {@link com.tornebex.smartman.data.bo.Publication} object which is stored in the
      * persistence which corresponds to this id.
      * 
      * @param id The id which will be deleted
      * 
      * @throws PersistenceException  When data cannot be deleted via Smart Man-DAO layer
      * @throws UnknownException  When an unexpected error occurs
      */
    public void remove(Integer id, String deletedBy) throws PersistenceException, UnknownException {
        factory.beginTransaction();
        try {
            doRemove(id, deletedBy);
            factory.commitTransaction();
        } catch(com.tornebex.smartman.data.dao.exception.DeleteException e) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not delete publication, id=\"" + id + "\"", e);
        }  catch (IllegalArgumentException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (Throwable t) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not delete publication, id=\"" + id + "\"", t);
        }
    }
     
    /**
     * It deletes more
     * {@link com.tornebex.smartman.data.bo.Publication} objects which are stored in
     * the persistence. The ids which should be deleted are the values of the
     * array id[].
     * 
     * @param ids Ids which should be deleted
     * 
     * @throws PersistenceException  When data cannot be deleted via Smart Man-DAO layer
     * @throws UnknownException  When an unexpected error occurs
     */
    public void remove(Integer[] ids, String deletedBy) throws PersistenceException, UnknownException {
        // All ids are removed in one transaction; any failure rolls back the database deletes of
        // all of them, though files already deleted from devices stay deleted.
        factory.beginTransaction();
        try {
            for (int i = 0; i < ids.length; i++) {
                doRemove(ids[i], deletedBy);
            }
            factory.commitTransaction();
        } catch(com.tornebex.smartman.data.dao.exception.DeleteException e) {
            factory.rollbackTransaction();
            // The array is concatenated directly, so the message shows the array reference rather
            // than the ids.
            throw new PersistenceException("Could not delete publications, ids=\"" + ids + "\"", e);
        } catch(com.tornebex.smartman.data.dao.exception.FindException e) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not delete publications, ids=\"" + ids + "\"", e);
        } catch (IllegalArgumentException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (Throwable t) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not delete publications, ids=\"" + ids + "\"", t);
        }
    }
    
    /*
     * Remove publication: delete the publication files from all devices.
     * Remove publication from DB.
     * Publication files are not deleted from the staging area.
     */
    private void doRemove(Integer id, String deletedBy) throws com.tornebex.smartman.data.dao.exception.SelectException, IllegalArgumentException, com.tornebex.smartman.data.dao.exception.UpdateException, com.tornebex.smartman.data.dao.exception.DeleteException, com.tornebex.smartman.data.dao.exception.FindException {
        try {        
            PublicationDTO toDelete = factory.getPublicationDAO().findPublication(id);
            if (toDelete.getCustomerId() != null && !toDelete.getCustomerId().equals(customerId)) {
                throw new com.tornebex.smartman.data.dao.exception.DeleteException("delete access not allowed", new IllegalObjectAccessException("illegal method access with customerId=" + customerId + " for publication with customerId=" + toDelete.getCustomerId()));
            }
            
            // remove all files from all devices
            Set<DeviceDTO> devices = toDelete.getDevices();
            Iterator<DeviceDTO> devIter = devices.iterator();
            while (devIter.hasNext()) {
                removeFilesFromDevice(toDelete, devIter.next());                
            }
            
            // delete association to devices
            toDelete.setDevices(Collections.emptySet());
            factory.getPublicationDAO().updatePublication(toDelete, deletedBy);
            
            // delete publication object from db
            factory.getPublicationDAO().deletePublication(id, deletedBy);
        } catch (com.tornebex.smartman.data.dao.exception.DtoNotFoundException e) {
            throw new com.tornebex.smartman.data.dao.exception.FindException("could not find publication to delete", e);
        }
    }
    
    /**
     * Requires the path to lie below "<basePath>\<customerId>\" and to contain no "..". Slashes
     * are unified to backslashes and the prefix test ignores case, so "c:/Pub/3/x" passes for base
     * "C:\pub" and customer 3.
     */
    private void checkPath(Publication publication) throws PropertyCheckException {
        String basePath = BoUtil.getInstance().getCorePublicationBasePath();
		
		// no base path configured: any path is allowed
		if (basePath == null || basePath.length() == 0) {
			return;
		}
		
		String toCheck = publication.getPath();
        basePath = basePath.replace('/', '\\');
        toCheck = toCheck.replace('/', '\\');
        if (!basePath.endsWith("\\")) {
            basePath += "\\";
        }
        // A null customer id is appended as the text "null".
        basePath = basePath + customerId;
        basePath = basePath + "\\";
        if (!(toCheck.toLowerCase().startsWith(basePath.toLowerCase()))) {
            throw new com.tornebex.smartman.data.bo.exception.PropertyCheckException("path not allowed, must start with \"" + basePath + "\"");
        }
        if (toCheck.indexOf("..") != -1) {
            throw new com.tornebex.smartman.data.bo.exception.PropertyCheckException("path must not contain \"..\"");
        }
    }
     
    public Integer getCustomerId() {
        return customerId;
    }
     
    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }
     
}
