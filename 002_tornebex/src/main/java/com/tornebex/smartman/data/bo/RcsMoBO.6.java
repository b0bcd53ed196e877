package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.BESOperationDAO;
import com.tornebex.smartman.data.dao.BESOperationDTO;
import com.tornebex.smartman.data.dao.BackupConfigDAO;
import com.tornebex.smartman.data.dao.BackupConfigDTO;
import com.tornebex.smartman.data.dao.ClientCommandDAO;
import com.tornebex.smartman.data.dao.ClientCommandDTO;
import com.tornebex.smartman.data.dao.FileDAO;
import com.tornebex.smartman.data.dao.FileDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDAO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDTO;
import com.tornebex.smartman.data.dao.RcsMoDAO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.DaoException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RcsMoBO {
    private static final Log logger = LogFactory.getLog(RcsMoBO.class);

    SmDAOFactory factory;

    FileDataDAO fileDataDao;


    /**
    * @param dao the DAO
    * @param rcsMo the rcs mo
    * @param user the user
    * @throws DaoException the dao exception
    * @throws IOException Signals that an IO exception has occurred.
    */
    private void saveRcsMoWinPhoneProfile(RcsMoDAO dao, RcsMo rcsMo, String user) throws DaoException, IOException {
        logger.trace("Entering saveRcsMoWinPhoneProfile");
        
        RcsMoWinPhoneProfile winphoneProfile = (RcsMoWinPhoneProfile)rcsMo;
        
        boolean newRcsMo = (rcsMo.getId() == null);
        
        List<FileDTO> fileSave = new ArrayList<FileDTO>();
        List<FileDTO> fileDelete = new ArrayList<FileDTO>();
        
        FileDAO fileDao = factory.getFileDAO();
        
        // add all file objects to the save list
        File[] file = winphoneProfile.getFiles();
        for (int i = 0; i < file.length; i++) {
            // The DTO list is built from the profile's current files; getFiles() must not return
            // null or this loop throws NullPointerException. An empty array means every stored
            // file gets deleted below.
            fileSave.add(file[i].getFileDTO());
        }
        
        // determine all file objects currently stored in the database
        if (!newRcsMo) {
            FileFilter fileFilter = new FileFilter();
            fileFilter.setRcsObjectId(winphoneProfile.getId());
            FileDTO[] fileDto = fileDao.selectFile(fileFilter);
            fileDelete = new ArrayList<FileDTO>(Arrays.asList(fileDto));
                
            // remove all file objects with a matching id both from the save list and
            // the delete list
            for (Iterator<FileDTO> iter1 = fileSave.iterator(); iter1.hasNext();) {
                FileDTO f1 = iter1.next();
                if (f1.getId() == null) {
                    continue;
                }
                for (Iterator<FileDTO> iter2 = fileDelete.iterator(); iter2.hasNext();) {
                    FileDTO f2 = iter2.next();
                    // Stored files are assumed to always carry an id; a stored row with a null id
                    // would throw here. Matching is by id only, so a saved DTO with the same id
                    // keeps the stored row even if its content differs.
                    if (f2.getId().equals(f1.getId())) {
                        // A stored file with an id that is still present in the profile is kept;
                        // whatever remains in this list afterwards is no longer referenced by the
                        // profile and is removed.
                        iter2.remove();
                        break;
                    }
                }
            }
        
            // delete all remaining file objects again
            for (Iterator<FileDTO> iterator = fileDelete.iterator(); iterator.hasNext();) {
                FileDTO f = iterator.next();
                logger.trace("Try to delete file, file=\"" + f + "\"");
                
                // File data is removed before the database row, using the owning rcs object to
                // locate it. If the data removal throws, the row stays and the next save retries
                // the delete.
                fileDataDao.deleteFile(winphoneProfile.getRcsMoDTO(), f);
                fileDao.deleteFile(f.getId(), user);
            }
        }
        
        // insert or update the remaining file objects
        for (Iterator<FileDTO> iterator = fileSave.iterator(); iterator.hasNext();) {
            FileDTO f = iterator.next();
                
            RcsMoDTO oldParent = null;
            // A file whose rcs object id differs from this profile's id either is new to this
            // profile or was attached to another one. For a new profile the DTO id must already be
            // set here, otherwise this call throws NullPointerException.
            if (!winphoneProfile.getRcsMoDTO().getId().equals(f.getRcsObjectId())) {
                if (f.getRcsObjectId() != null) {
                    // The previous owner is looked up only when the file had one, so that its data
                    // can be moved instead of copied.
                    oldParent = dao.findRcsMo(f.getRcsObjectId());
                }
                f.setRcsObjectId(winphoneProfile.getRcsMoDTO().getId());
            }
            // Three cases follow: no id means a new row with copied data; an id with no previous
            // owner means an update with freshly copied data; an id with a previous owner means
            // the data is moved from that owner and the row updated.
            if (f.getId() == null) {
                logger.trace("Try to save file, file=\"" + f + "\"");
                
                fileDataDao.copyFile(winphoneProfile.getRcsMoDTO(), f);
                // Data is copied before the row is written, so a failed copy leaves no row
                // pointing at missing data.
                fileDao.insertFile(f, user);
                
            } else if (oldParent == null) {
                logger.trace("Try to save file, file=\"" + f + "\"");
                
                fileDataDao.copyFile(winphoneProfile.getRcsMoDTO(), f);
                fileDao.updateFile(f, user);
                
            } else {
                logger.trace("Try to move file, file=\"" + f + "\"");
                
                // Moving rather than copying keeps the data only under the new owner; the row is
                // then updated with the rcs object id set just above.
                fileDataDao.moveFile(oldParent, winphoneProfile.getRcsMoDTO(), f);
                fileDao.updateFile(f, user);
            }
        }
        
        logger.trace("Leaving saveRcsMoWinPhoneProfile");
    }


    /**
    * @param dao the DAO
    * @param rcsMo the rcs mo
    * @param user the user
    * @throws DaoException the dao exception
    * @throws IOException Signals that an IO exception has occurred.
    */
    private void saveRcsMoIphoneProvisioningProfile(RcsMoDAO dao, RcsMo rcsMo, String user) throws DaoException, IOException {
        logger.trace("Entering saveRcsMoIphoneProvisioningProfile");
        
        RcsMoIphoneProvisioningProfile provisioningProfile = (RcsMoIphoneProvisioningProfile)rcsMo;
        
        boolean newRcsMo = (rcsMo.getId() == null);
        
        List<FileDTO> fileSave = new ArrayList<FileDTO>();
        List<FileDTO> fileDelete = new ArrayList<FileDTO>();
        
        FileDAO fileDao = factory.getFileDAO();
        
        // add all file objects to the save list
        File[] file = provisioningProfile.getFiles();
        for (int i = 0; i < file.length; i++) {
            fileSave.add(file[i].getFileDTO());
        }
        
        // determine all file objects currently stored in the database
        if (!newRcsMo) {
            FileFilter fileFilter = new FileFilter();
            fileFilter.setRcsObjectId(provisioningProfile.getId());
            FileDTO[] fileDto = fileDao.selectFile(fileFilter);
            fileDelete = new ArrayList<FileDTO>(Arrays.asList(fileDto));
                
            // remove all file objects with a matching id both from the save list and
            // the delete list
            for (Iterator<FileDTO> iter1 = fileSave.iterator(); iter1.hasNext();) {
                FileDTO f1 = iter1.next();
                if (f1.getId() == null) {
                    continue;
                }
                for (Iterator<FileDTO> iter2 = fileDelete.iterator(); iter2.hasNext();) {
                    FileDTO f2 = iter2.next();
                    if (f2.getId().equals(f1.getId())) {
                        iter2.remove();
                        break;
                    }
                }
            }
        
            // delete all remaining file objects again
            for (Iterator<FileDTO> iterator = fileDelete.iterator(); iterator.hasNext();) {
                FileDTO f = iterator.next();
                logger.trace("Try to delete file, file=\"" + f + "\"");
                
                fileDataDao.deleteFile(provisioningProfile.getRcsMoDTO(), f);
                fileDao.deleteFile(f.getId(), user);
            }
        }
        
        // insert or update the remaining file objects
        for (Iterator<FileDTO> iterator = fileSave.iterator(); iterator.hasNext();) {
            FileDTO f = iterator.next();
                
            RcsMoDTO oldParent = null;
            // Same ownership check as for the Windows Phone profile: a file from another rcs
            // object is reassigned here and its data moved from the old owner below.
            if (!provisioningProfile.getRcsMoDTO().getId().equals(f.getRcsObjectId())) {
                if (f.getRcsObjectId() != null) {
                    oldParent = dao.findRcsMo(f.getRcsObjectId());
                }
                f.setRcsObjectId(provisioningProfile.getRcsMoDTO().getId());
            }
            if (f.getId() == null) {
                logger.trace("Try to save file, file=\"" + f + "\"");
                
                fileDataDao.copyFile(provisioningProfile.getRcsMoDTO(), f);
                fileDao.insertFile(f, user);
                
            } else if (oldParent == null) {
                logger.trace("Try to save file, file=\"" + f + "\"");
                
                fileDataDao.copyFile(provisioningProfile.getRcsMoDTO(), f);
                fileDao.updateFile(f, user);
                
            } else {
                logger.trace("Try to move file, file=\"" + f + "\"");
                
                fileDataDao.moveFile(oldParent, provisioningProfile.getRcsMoDTO(), f);
                fileDao.updateFile(f, user);
            }
        }
        
        logger.trace("Leaving saveRcsMoIphoneProvisioningProfile");
    }


    /**
    * @param dao the DAO
    * @param dto the dto
    * @return the rcs mo
    * @throws DaoException the dao exception
    */
    private RcsMo loadRcsMoIphoneProfile(RcsMoDAO dao, RcsMoDTO dto) throws DaoException {
        logger.trace("Entering loadRcsMoIphoneProfile");
        
        FileFilter filter = new FileFilter();
        filter.setRcsObjectId(dto.getId());
        
        FileDAO fileDao = factory.getFileDAO();
        
        logger.trace("Try to load file objects for rcsmo, rcsMo=\"" + dto + "\"");
        FileDTO[] fileDto = fileDao.selectFile(filter);
        
        // Each stored file row is wrapped in a File in the order returned by the query; an rcs
        // object without files yields an empty array rather than null.
        File[] file = new File[fileDto.length];
        for (int i = 0; i < fileDto.length; i++) {
            file[i] = new File(fileDto[i]);
        }
        
        logger.trace("Try to create RcsMoIphoneProfile");
        RcsMoIphoneProfile result = new RcsMoIphoneProfile(dto, file);
        
        logger.trace("Leaving loadRcsMoIphoneProfile");
        return result;
    }


    /**
    * @param dao the DAO
    * @param dto the dto
    * @return the rcs mo
    * @throws DaoException the dao exception
    */
    private RcsMo loadRcsMoAndroidProfile(RcsMoDAO dao, RcsMoDTO dto) throws DaoException {
        logger.trace("Entering loadRcsMoAndroidProfile");
        
        FileFilter filter = new FileFilter();
        filter.setRcsObjectId(dto.getId());
        
        FileDAO fileDao = factory.getFileDAO();
        
        logger.trace("Try to load file objects for rcsmo, rcsMo=\"" + dto + "\"");
        FileDTO[] fileDto = fileDao.selectFile(filter);
        
        File[] file = new File[fileDto.length];
        for (int i = 0; i < fileDto.length; i++) {
            file[i] = new File(fileDto[i]);
        }
        
        logger.trace("Try to create RcsMoAndroidProfile");
        RcsMoAndroidProfile result = new RcsMoAndroidProfile(dto, file);
        
        logger.trace("Leaving loadRcsMoAndroidProfile");
        return result;
    }


    /**
    * @param dao the DAO
    * @param dto the dto
    * @return the rcs mo
    * @throws DaoException the dao exception
    */
    private RcsMo loadRcsMoWinPhoneProfile(RcsMoDAO dao, RcsMoDTO dto) throws DaoException {
        logger.trace("Entering loadRcsMoWinPhoneProfile");
        
        FileFilter filter = new FileFilter();
        filter.setRcsObjectId(dto.getId());
        
        FileDAO fileDao = factory.getFileDAO();
        
        logger.trace("Try to load file objects for rcsmo, rcsMo=\"" + dto + "\"");
        FileDTO[] fileDto = fileDao.selectFile(filter);
        
        File[] file = new File[fileDto.length];
        for (int i = 0; i < fileDto.length; i++) {
            file[i] = new File(fileDto[i]);
        }
        
        logger.trace("Try to create RcsMoWinPhoneProfile");
        RcsMoWinPhoneProfile result = new RcsMoWinPhoneProfile(dto, file);
        
        logger.trace("Leaving loadRcsMoWinPhoneProfile");
        return result;
    }


    /**
    * @param dao the DAO
    * @param dto the dto
    * @return the rcs mo
    * @throws DaoException the dao exception
    */
    private RcsMo loadRcsMoIphoneProvisioningProfile(RcsMoDAO dao, RcsMoDTO dto) throws DaoException {
        logger.trace("Entering loadRcsMoIphoneProvisioningProfile");
        
        FileFilter filter = new FileFilter();
        filter.setRcsObjectId(dto.getId());
        
        FileDAO fileDao = factory.getFileDAO();
        
        logger.trace("Try to load file objects for rcsmo, rcsMo=\"" + dto + "\"");
        FileDTO[] fileDto = fileDao.selectFile(filter);
        
        File[] file = new File[fileDto.length];
        for (int i = 0; i < fileDto.length; i++) {
            file[i] = new File(fileDto[i]);
        }
        
        logger.trace("Try to create RcsMoIphoneProvisioningProfile");
        RcsMoIphoneProvisioningProfile result = new RcsMoIphoneProvisioningProfile(dto, file);
        
        logger.trace("Leaving loadRcsMoIphoneProvisioningProfile");
        return result;
    }


    /**
    * @param dao the DAO
    * @param dto the dto
    * @return the rcs mo
    * @throws DaoException the dao exception
    */
    private RcsMo loadRcsMoBackupConfig(RcsMoDAO dao, RcsMoDTO dto) throws DaoException {
        logger.trace("Entering loadRcsMoBackupConfig");
        
        BackupConfigFilter filter = new BackupConfigFilter();
        filter.setForeignId(dto.getId());
        
        BackupConfigDAO profileDao = factory.getBackupConfigDAO();
        
        logger.trace("Try to load BackupConfig for rcsmo, rcsMo=\"" + dto + "\"");
        BackupConfigDTO[] profileDto = profileDao.selectBackupConfig(filter);
        // Exactly one backup config is expected per rcs object; only the first row is used, and an
        // empty result throws ArrayIndexOutOfBoundsException.
        BackupConfig profile = new BackupConfig(profileDto[0]);
        
        logger.trace("Try to create RcsMoBackupConfig");
        RcsMoBackupConfig result = new RcsMoBackupConfig(dto, profile);
        
        logger.trace("Leaving loadRcsMoBackupConfig");
        return result;
    }
    
    /**
    * @param dao the DAO
    * @param dto the dto
    * @param user the user
    * @throws DaoException the dao exception
    */
    private void removeRcsMoBackupConfig(RcsMoDAO dao, RcsMoDTO dto, String user) throws DaoException {
        logger.trace("Entering removeRcsMoBackupConfig");
        
        BackupConfigFilter filter = new BackupConfigFilter();
        filter.setForeignId(dto.getId());
        
        BackupConfigDAO configDao = factory.getBackupConfigDAO();
        
        BackupConfigDTO[] config = configDao.selectBackupConfig(filter);
        
        // Every backup config row belonging to the rcs object is deleted, so duplicates are
        // cleared as well.
        for (int i = 0; i < config.length; i++) {
            logger.trace("Try to delete backup config, config=\"" + config[i] + "\"");
            configDao.deleteBackupConfig(config[i].getId(), user);
        }
        
        ClientCommandFilter ccFilter = new ClientCommandFilter();
        // Only client commands of type 0 tied to this rcs object are removed; commands of other
        // types with the same foreign id are left in place.
        ccFilter.setType(new Integer(0));
        ccFilter.setForeignId(dto.getId());
        
        ClientCommandDAO commandDao = factory.getClientCommandDAO();
        
        ClientCommandDTO[] command = commandDao.selectClientCommand(ccFilter);
        
        for (int i = 0; i < command.length; i++) {
            logger.trace("Try to delete client command, command=\"" + command[i] + "\"");
            commandDao.deleteClientCommand(command[i].getId(), user);
        }
        
        logger.trace("Leaving removeRcsMoBackupConfig");
    }


    /**
    * @param dao the DAO
    * @param rcsMo the rcs mo
    * @param user the user
    * @throws DaoException the dao exception
    */
    private void saveRcsMoBackupConfig(RcsMoDAO dao, RcsMo rcsMo, String user) throws DaoException {
        logger.trace("Entering saveRcsMoBackupConfig");
        
        RcsMoBackupConfig profileMo = (RcsMoBackupConfig)rcsMo;
        
        boolean newRcsMo = (rcsMo.getId() == null);
        
        List<BackupConfigDTO> profileSave = new ArrayList<BackupConfigDTO>();
        List<BackupConfigDTO> profileDelete = new ArrayList<BackupConfigDTO>();
        
        BackupConfigDAO profileDao = factory.getBackupConfigDAO();
        
        // add all backup config objects to the save list
        BackupConfig profile = profileMo.getBackupConfig();
        // A backup config rcs object holds exactly one config, so the save list always has one
        // entry; getBackupConfig() must not return null.
        profileSave.add(profile.getBackupConfigDTO());
        
        // determine all backup config objects currently stored in the database
        if (!newRcsMo) {
            BackupConfigFilter filter = new BackupConfigFilter();
            filter.setForeignId(profileMo.getId());
            BackupConfigDTO[] profileDto = profileDao.selectBackupConfig(filter);
            // All stored configs for this object start as delete candidates; the one still
            // referenced by id is removed from this list, and any other stored rows are deleted. A
            // config without an id causes all stored rows to be replaced by a new insert.
            profileDelete = new ArrayList<BackupConfigDTO>(Arrays.asList(profileDto));
                
            // remove all backup configs with a matching id both from the save list and
            // the delete list
            for (Iterator<BackupConfigDTO> iter1 = profileSave.iterator(); iter1.hasNext();) {
                BackupConfigDTO f1 = iter1.next();
                if (f1.getId() == null) {
                    continue;
                }
                for (Iterator<BackupConfigDTO> iter2 = profileDelete.iterator(); iter2.hasNext();) {
                    BackupConfigDTO f2 = iter2.next();
                    if (f2.getId().equals(f1.getId())) {
                        iter2.remove();
                        break;
                    }
                }
            }
        
            // delete all remaining backup config objects again
            for (Iterator<BackupConfigDTO> iter = profileDelete.iterator(); iter.hasNext();) {
                BackupConfigDTO f = iter.next();
                logger.trace("Try to delete BackupConfig, config=\"" + f + "\"");
                
                profileDao.deleteBackupConfig(f.getId(), user);
            }
        }
        
        // insert or update the remaining backup config objects
        for (Iterator<BackupConfigDTO> iter = profileSave.iterator(); iter.hasNext();) {
            BackupConfigDTO f = iter.next();
                
            // The foreign id is forced to this rcs object's id so the config is always stored
            // under its current owner; for a new object the rcs object DTO must already have its
            // id.
            if (!profileMo.getRcsMoDTO().getId().equals(f.getForeignId())) {
                f.setForeignId(profileMo.getRcsMoDTO().getId());
            }
            // No id means the config was never stored and gets inserted; otherwise the existing
            // row is updated in place.
            if (f.getId() == null) {
                logger.trace("Try to save BackupConfig, config=\"" + f + "\"");
                
                profileDao.insertBackupConfig(f, user);
                
            } else {
                logger.trace("Try to save BackupConfig, config=\"" + f + "\"");
                
                profileDao.updateBackupConfig(f, user);
            }
        }
    }


    /**
    * @param dao the DAO
    * @param dto the dto
    * @return the rcs mo
    * @throws DaoException the dao exception
    */
    private RcsMo loadRcsMoBESOperation(RcsMoDAO dao, RcsMoDTO dto) throws DaoException {
        logger.trace("Entering loadRcsMoBESOperation");
        
        BESOperationFilter filter = new BESOperationFilter();
        filter.setForeignId(dto.getId());
        
        BESOperationDAO profileDao = factory.getBESOperationDAO();
        
        logger.trace("Try to load BESOperation for rcsmo, rcsMo=\"" + dto + "\"");
        BESOperationDTO[] profileDto = profileDao.selectBESOperation(filter);
        // As with backup configs, one BES operation per rcs object is expected; only the first row
        // is used and an empty result throws ArrayIndexOutOfBoundsException.
        BESOperation profile = new BESOperation(profileDto[0]);
        
        logger.trace("Try to create RcsMoBESOperation");
        RcsMoBESOperation result = new RcsMoBESOperation(dto, profile);
        
        logger.trace("Leaving loadRcsMoBESOperation");
        return result;
    }
    
    /**
    * @param dao the DAO
    * @param dto the dto
    * @param user the user
    * @throws DaoException the dao exception
    */
    private void removeRcsMoBESOperation(RcsMoDAO dao, RcsMoDTO dto, String user) throws DaoException {
        logger.trace("Entering removeRcsMoBESOperation");
        
        BESOperationFilter filter = new BESOperationFilter();
        filter.setForeignId(dto.getId());
        
        BESOperationDAO operationDao = factory.getBESOperationDAO();
        
        BESOperationDTO[] operation = operationDao.selectBESOperation(filter);
        
        // All BES operation rows whose foreign id is this rcs object are deleted one by one, each
        // recorded with the acting user.
        for (int i = 0; i < operation.length; i++) {
            logger.trace("Try to delete bes operation, operation=\"" + operation[i] + "\"");
            operationDao.deleteBESOperation(operation[i].getId(), user);
        }
        
        logger.trace("Leaving removeRcsMoBESOperation");
    }


    /**
    * @param dao the DAO
    * @param rcsMo the rcs mo
    * @param user the user
    * @throws DaoException the dao exception
    */
    private void saveRcsMoBESOperation(RcsMoDAO dao, RcsMo rcsMo, String user) throws DaoException {
        logger.trace("Entering saveRcsMoBESOperation");
        
        RcsMoBESOperation operationMo = (RcsMoBESOperation)rcsMo;
        
        boolean newRcsMo = (rcsMo.getId() == null);
        
        List<BESOperationDTO> operationSave = new ArrayList<BESOperationDTO>();
        List<BESOperationDTO> operationDelete = new ArrayList<BESOperationDTO>();
        
        BESOperationDAO operationDao = factory.getBESOperationDAO();
        
        // add all bes operation objects to the save list
        BESOperation operation = operationMo.getBESOperation();
        // The save list holds the single BES operation of this rcs object; stored rows with other
        // ids are deleted below.
        operationSave.add(operation.getBESOperationDTO());
        
        // determine all bes operation objects currently stored in the database
        if (!newRcsMo) {
            BESOperationFilter filter = new BESOperationFilter();
            filter.setForeignId(operationMo.getId());
            BESOperationDTO[] operationDto = operationDao.selectBESOperation(filter);
            operationDelete = new ArrayList<BESOperationDTO>(Arrays.asList(operationDto));
                
            // remove all bes operations with a matching id both from the save list and
            // the delete list
            for (Iterator<BESOperationDTO> iter1 = operationSave.iterator(); iter1.hasNext();) {
                BESOperationDTO f1 = iter1.next();
                if (f1.getId() == null) {
                    continue;
                }
                for (Iterator<BESOperationDTO> iter2 = operationDelete.iterator(); iter2.hasNext();) {
                    BESOperationDTO f2 = iter2.next();
                    if (f2.getId().equals(f1.getId())) {
                        iter2.remove();
                        break;
                    }
                }
            }
        
            // delete all remaining bes operation objects again
            for (Iterator<BESOperationDTO> iter = operationDelete.iterator(); iter.hasNext();) {
                BESOperationDTO f = iter.next();
                logger.trace("Try to delete BESOperation, operation=\"" + f + "\"");
                
                operationDao.deleteBESOperation(f.getId(), user);
            }
        }
        
        // insert or update the remaining bes operation objects
        for (Iterator<BESOperationDTO> iter = operationSave.iterator(); iter.hasNext();) {
            BESOperationDTO f = iter.next();
                
            // The operation is always bound to the current rcs object's id before insert or
            // update, so a reused DTO from another object moves to this one.
            if (!operationMo.getRcsMoDTO().getId().equals(f.getForeignId())) {
                f.setForeignId(operationMo.getRcsMoDTO().getId());
            }
            if (f.getId() == null) {
                logger.trace("Try to save BESOperation, operation=\"" + f + "\"");
                
                operationDao.insertBESOperation(f, user);
                
            } else {
                logger.trace("Try to save BESOperation, operation=\"" + f + "\"");
                
                operationDao.updateBESOperation(f, user);
            }
        }
    }
    
    /**
    * @param dao the DAO
    * @param dto the dto
    * @param user the user
    * @throws DaoException the dao exception
    */
    private void removeRcsMoIOSMDMCommand(RcsMoDAO dao, RcsMoDTO dto, String user) throws DaoException {
        logger.trace("Entering removeIOSMDMCommand");
        
        IOSMDMCommandFilter filter = new IOSMDMCommandFilter();
        filter.setForeignId(dto.getId());
        
        IOSMDMCommandDAO commandDao = factory.getIOSMDMCommandDAO();
        
        IOSMDMCommandDTO[] command = commandDao.selectIOSMDMCommand(filter);
        
        // Every iOS MDM command row whose foreign id is this rcs object is deleted; none are kept
        // by type.
        for (int i = 0; i < command.length; i++) {
            logger.trace("Try to delete iosmdm command, command=\"" + command[i] + "\"");
            commandDao.deleteIOSMDMCommand(command[i].getId(), user);
        }
        
        logger.trace("Leaving removeIOSMDMCommand");
    }


}
