package com.tornebex.smartman.data.bo;
import com.tornebex.smartman.data.dao.FileDAO;
import com.tornebex.smartman.data.dao.FileDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.IOSMDMBootstrapDAO;
import com.tornebex.smartman.data.dao.IOSMDMBootstrapDTO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDAO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDTO;
import com.tornebex.smartman.data.dao.RcsMoDAO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TaskBundleTaskDAO;
import com.tornebex.smartman.data.dao.TaskBundleTaskDTO;
import com.tornebex.smartman.data.dao.WinPhoneEnrollmentDAO;
import com.tornebex.smartman.data.dao.WinPhoneEnrollmentDTO;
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
     * Removes every iOS MDM bootstrap row and every file linked to the given RcsMo id. Each file's
     * row is deleted first and then its stored data. Nothing is deleted when the id has no
     * matching rows.
     */
    private void removeRcsMoIOSMDMBootstrap(RcsMoDAO dao, RcsMoDTO dto, String deletedBy) throws DaoException, IOException {
        logger.trace("Entering removeRcsMoIOSMDMBootstrap");

        IOSMDMBootstrapFilter filter = new IOSMDMBootstrapFilter();
        filter.setForeignId(dto.getId());

        IOSMDMBootstrapDAO bootstrapDao = factory.getIOSMDMBootstrapDAO();
        IOSMDMBootstrapDTO[] bootstraps = bootstrapDao.selectIOSMDMBootstrap(filter);

        for (int i = 0; i < bootstraps.length; i++) {
            logger.trace("Try to delete iOS MDM bootstrap, bootstrap=\"" + bootstraps[i] + "\"");

            bootstrapDao.deleteIOSMDMBootstrap(bootstraps[i].getId(), deletedBy);
        }

        FileFilter fileFilter = new FileFilter();
        fileFilter.setRcsObjectId(dto.getId());

        FileDAO fileDao = factory.getFileDAO();
        FileDTO[] files = fileDao.selectFile(fileFilter);

        for (int i = 0; i < files.length; i++) {
            logger.trace("Try to delete file, file=\"" + files[i].toString() + "\"");

            fileDao.deleteFile(files[i].getId(), deletedBy);
            // The file data is removed after its row, so a failure here leaves the data without a
            // row.
            fileDataDao.deleteFile(dto, files[i]);
        }

        logger.trace("Leaving removeRcsMoIOSMDMBootstrap");
    }

    /**
     * Same removal as for the bootstrap, but for Windows Phone enrollment rows and the files
     * linked to the RcsMo id.
     */
    private void removeRcsMoWinPhoneEnrollment(RcsMoDAO dao, RcsMoDTO dto, String deletedBy) throws DaoException, IOException {
        logger.trace("Entering removeRcsMoWinPhoneEnrollment");

        WinPhoneEnrollmentFilter filter = new WinPhoneEnrollmentFilter();
        filter.setForeignId(dto.getId());

        WinPhoneEnrollmentDAO enrollmentDao = factory.getWinPhoneEnrollmentDAO();
        WinPhoneEnrollmentDTO[] enrollments = enrollmentDao.selectWinPhoneEnrollment(filter);

        for (int i = 0; i < enrollments.length; i++) {
            logger.trace("Try to delete win phone enrollment, enrollment=\"" + enrollments[i] + "\"");

            enrollmentDao.deleteWinPhoneEnrollment(enrollments[i].getId(), deletedBy);
        }

        FileFilter fileFilter = new FileFilter();
        fileFilter.setRcsObjectId(dto.getId());

        FileDAO fileDao = factory.getFileDAO();
        FileDTO[] files = fileDao.selectFile(fileFilter);

        for (int i = 0; i < files.length; i++) {
            logger.trace("Try to delete file, file=\"" + files[i].toString() + "\"");

            fileDao.deleteFile(files[i].getId(), deletedBy);
            fileDataDao.deleteFile(dto, files[i]);
        }

        logger.trace("Leaving removeRcsMoWinPhoneEnrollment");
    }

    /**
     * Stores the command list of an iOS MDM command object. Each command's position is taken from
     * its index in the array, so the array order is what gets persisted. Stored commands missing
     * from the array are deleted before the rest are inserted or updated.
     */
    private void saveRcsMoIOSMDMCommand(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException {
        logger.trace("Entering saveRcsMoIOSMDMCommand");

        RcsMoIOSMDMCommand commandMo = (RcsMoIOSMDMCommand) mo;

        boolean newInstance = (mo.getId() == null);

        List<IOSMDMCommandDTO> saveList = new ArrayList<IOSMDMCommandDTO>();
        List<IOSMDMCommandDTO> deleteList = new ArrayList<IOSMDMCommandDTO>();

        IOSMDMCommandDAO commandDao = factory.getIOSMDMCommandDAO();

        IOSMDMCommand[] commands = commandMo.getIOSMDMCommands();
        for (int i = 0; i < commands.length; i++) {
            // Positions are rewritten on every save, so a reordered array renumbers the stored
            // commands from 0 upward. For example, three commands get positions 0, 1 and 2.
            commands[i].getIOSMDMCommandDTO().setPosition(new Integer(i));
            saveList.add(commands[i].getIOSMDMCommandDTO());
        }

        // An object without an id has nothing stored yet, so the delete step is skipped and every
        // entry is inserted.
        if (newInstance == false) {
            IOSMDMCommandFilter filter = new IOSMDMCommandFilter();
            filter.setForeignId(commandMo.getId());

            IOSMDMCommandDTO[] commandDto = commandDao.selectIOSMDMCommand(filter);
            deleteList =
                new ArrayList<IOSMDMCommandDTO>(Arrays.asList(commandDto));

            // stored commands that are still in the save list are kept, the others get deleted
            Iterator<IOSMDMCommandDTO> iterSave = saveList.iterator();
            while (iterSave.hasNext()) {
                IOSMDMCommandDTO commandSave = iterSave.next();
                // Entries without an id are new and cannot match a stored row, so they are left
                // out of the matching.
                if (commandSave.getId() == null) {
                    continue;
                }
                Iterator<IOSMDMCommandDTO> iterDelete = deleteList.iterator();
                while (iterDelete.hasNext()) {
                    IOSMDMCommandDTO configDelete = iterDelete.next();
                    // Stored ids are assumed non-null here. The break removes at most one stored
                    // row per saved entry.
                    if (configDelete.getId().equals(commandSave.getId())) {
                        iterDelete.remove();

                        break;
                    }
                }
            }

            // Deletions run before any insert or update, so a row removed from the list is gone
            // before the new state is written.
            Iterator<IOSMDMCommandDTO> iter = deleteList.iterator();
            while (iter.hasNext()) {
                IOSMDMCommandDTO tmp = iter.next();

                logger.trace("Try to delete iOS MDM command, command=\"" + tmp + "\"");
                commandDao.deleteIOSMDMCommand(tmp.getId(), savedBy);
            }

        }

        Iterator<IOSMDMCommandDTO> iter = saveList.iterator();
        while (iter.hasNext()) {
            IOSMDMCommandDTO conf = iter.next();
            // Rows taken from another object are re-pointed at this one. The foreign key is the
            // RcsMo DTO id, not mo.getId(), and it must be non-null.
            if (commandMo.getRcsMoDTO().getId().equals(conf.getForeignId()) == false) {
                conf.setForeignId(commandMo.getRcsMoDTO().getId());
            }

            // A null id means insert and any other id means update. The same DTO decides both the
            // earlier matching and this choice.
            if (conf.getId() == null) {
                logger.trace("Try to save iOS MDM command, command=\"" + conf + "\"");
                commandDao.insertIOSMDMCommand(conf, savedBy);
            } else {
                logger.trace("Try to save iOS MDM command, command=\"" + conf + "\"");
                commandDao.updateIOSMDMCommand(conf, savedBy);
            }
        }
    }

    /**
     * Syncs the single bootstrap and the file list of a bootstrap object with what is stored:
     * stored rows and files no longer listed are deleted, then the current ones are inserted or
     * updated. The RcsMo DTO id must already be set, since it is read without a null check and
     * becomes the foreign key of every saved row.
     */
    private void saveRcsMoIOSMDMBootstrap(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException, IOException {
        logger.trace("Entering saveRcsMoIOSMDMBootstrap");

        RcsMoIOSMDMBootstrap bootstrapMo = (RcsMoIOSMDMBootstrap) mo;

        boolean newInstance = (mo.getId() == null);

        List<IOSMDMBootstrapDTO> saveList = new ArrayList<IOSMDMBootstrapDTO>();
        List<IOSMDMBootstrapDTO> deleteList = new ArrayList<IOSMDMBootstrapDTO>();

        List<FileDTO> fileSaveList = new ArrayList<FileDTO>();
        List<FileDTO> fileDeleteList = new ArrayList<FileDTO>();

        IOSMDMBootstrapDAO bootstrapDao = factory.getIOSMDMBootstrapDAO();
        FileDAO fileDao = factory.getFileDAO();

        IOSMDMBootstrap bootstrap = bootstrapMo.getBootstrap();
        // The object has exactly one bootstrap, so the save list always holds one entry and every
        // other stored bootstrap for this id gets deleted.
        saveList.add(bootstrap.getIOSMDMBootstrapDTO());

        File[] files = bootstrapMo.getFiles();
        for (int i = 0; i < files.length; i++) {
            fileSaveList.add(files[i].getFileDTO());
        }

        if (newInstance == false) {
            IOSMDMBootstrapFilter filter = new IOSMDMBootstrapFilter();
            filter.setForeignId(bootstrapMo.getId());

            IOSMDMBootstrapDTO[] bootstrapDto = bootstrapDao.selectIOSMDMBootstrap(filter);
            deleteList =
                new ArrayList<IOSMDMBootstrapDTO>(Arrays.asList(bootstrapDto));

            // stored bootstraps that are still in the save list are kept, the others get deleted
            Iterator<IOSMDMBootstrapDTO> iterSave = saveList.iterator();
            while (iterSave.hasNext()) {
                IOSMDMBootstrapDTO save = iterSave.next();
                if (save.getId() == null) {
                    continue;
                }
                Iterator<IOSMDMBootstrapDTO> iterDelete = deleteList.iterator();
                while (iterDelete.hasNext()) {
                    IOSMDMBootstrapDTO delete = iterDelete.next();
                    if (delete.getId().equals(save.getId())) {
                        iterDelete.remove();

                        break;
                    }
                }
            }

            Iterator<IOSMDMBootstrapDTO> iter = deleteList.iterator();
            while (iter.hasNext()) {
                IOSMDMBootstrapDTO tmp = iter.next();

                logger.trace("Try to delete IOSMDMBootstrap, bootstrap=\"" + tmp + "\"");
                bootstrapDao.deleteIOSMDMBootstrap(tmp.getId(), savedBy);
            }

            // Stored files are matched by id against the object's current files. Those not matched
            // lose their data first and then their row.
            FileFilter fileFilter = new FileFilter();
            fileFilter.setRcsObjectId(bootstrapMo.getId());

            FileDTO[] fileDto = fileDao.selectFile(fileFilter);
            fileDeleteList =
                new ArrayList<FileDTO>(Arrays.asList(fileDto));

            Iterator<FileDTO> iterFilesSave = fileSaveList.iterator();
            while (iterFilesSave.hasNext()) {
                FileDTO fileSave = iterFilesSave.next();
                if (fileSave.getId() == null) {
                    continue;
                }
                Iterator<FileDTO> iterDelete = fileDeleteList.iterator();
                while (iterDelete.hasNext()) {
                    FileDTO fileDelete = iterDelete.next();
                    if (fileDelete.getId().equals(fileSave.getId())) {
                        iterDelete.remove();

                        break;
                    }
                }
            }

            Iterator<FileDTO> deleteFilesIter = fileDeleteList.iterator();
            while (deleteFilesIter.hasNext()) {
                FileDTO file = deleteFilesIter.next();

                logger.trace("Try to delete file, file=\"" + file + "\"");

                // In the save path the data is deleted before the row. This is the reverse of the
                // order used in the remove methods.
                fileDataDao.deleteFile(bootstrapMo.getRcsMoDTO(), file);
                fileDao.deleteFile(file.getId(), savedBy);
            }

        }

        Iterator<IOSMDMBootstrapDTO> iter = saveList.iterator();
        while (iter.hasNext()) {
            IOSMDMBootstrapDTO boot = iter.next();
            if (bootstrapMo.getRcsMoDTO().getId().equals(boot.getForeignId()) == false) {
                boot.setForeignId(bootstrapMo.getRcsMoDTO().getId());
            }

            if (boot.getId() == null) {
                logger.trace("Try to save IOSMDMBootstrap, bootstrap=\"" + boot + "\"");
                bootstrapDao.insertIOSMDMBootstrap(boot, savedBy);
            } else {
                logger.trace("Try to save IOSMDMBootstrap, bootstrap=\"" + boot + "\"");
                bootstrapDao.updateIOSMDMBootstrap(boot, savedBy);
            }
        }

        // files that belonged to another object are moved, the rest are copied
        Iterator<FileDTO> fileIter = fileSaveList.iterator();
        while (fileIter.hasNext()) {
            FileDTO file = fileIter.next();

            // oldDto stays null when the file already belongs to this object or had no owner at
            // all. Only a non-null oldDto sends an existing file down the move path.
            RcsMoDTO oldDto = null;
            if (bootstrapMo.getRcsMoDTO().getId().equals(file.getRcsObjectId()) == false) {
                if (file.getRcsObjectId() != null) {
                    oldDto = rcsMoDao.findRcsMo(file.getRcsObjectId());
                }
                file.setRcsObjectId(bootstrapMo.getRcsMoDTO().getId());
            }

            // A file without an id gets a new row, and its data is always copied even if it was
            // taken over from another owner.
            if (file.getId() == null) {
                logger.trace("Try to save file, file=\"" + file + "\"");
                fileDataDao.copyFile(bootstrapMo.getRcsMoDTO(), file);
                fileDao.insertFile(file, savedBy);
            } else {
                if (oldDto == null) {
                    logger.trace("Try to save file, file=\"" + file + "\"");
                    fileDataDao.copyFile(bootstrapMo.getRcsMoDTO(), file);
                    fileDao.updateFile(file, savedBy);
                } else {
                    logger.trace("Try to move file, file=\"" + file + "\"");
                    fileDataDao.moveFile(oldDto, bootstrapMo.getRcsMoDTO(), file);
                    fileDao.updateFile(file, savedBy);
                }
            }
        }
    }

    /**
     * Windows Phone enrollment counterpart of the bootstrap save. It keeps one enrollment row plus
     * the file list, applying the same delete, insert, update and move or copy rules.
     */
    private void saveRcsMoWinPhoneEnrollment(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException, IOException {
        logger.trace("Entering saveRcsMoWinPhoneEnrollment");

        RcsMoWinPhoneEnrollment enrollmentMo = (RcsMoWinPhoneEnrollment) mo;

        boolean newInstance = (mo.getId() == null);

        List<WinPhoneEnrollmentDTO> saveList = new ArrayList<WinPhoneEnrollmentDTO>();
        List<WinPhoneEnrollmentDTO> deleteList = new ArrayList<WinPhoneEnrollmentDTO>();

        List<FileDTO> fileSaveList = new ArrayList<FileDTO>();
        List<FileDTO> fileDeleteList = new ArrayList<FileDTO>();

        WinPhoneEnrollmentDAO enrollmentDao = factory.getWinPhoneEnrollmentDAO();
        FileDAO fileDao = factory.getFileDAO();

        WinPhoneEnrollment enrollment = enrollmentMo.getWinPhoneEnrollment();
        // There is a single enrollment, so any other stored enrollment for this id is removed.
        saveList.add(enrollment.getWinPhoneEnrollmentDTO());

        File[] files = enrollmentMo.getFiles();
        for (int i = 0; i < files.length; i++) {
            fileSaveList.add(files[i].getFileDTO());
        }

        if (newInstance == false) {
            WinPhoneEnrollmentFilter filter = new WinPhoneEnrollmentFilter();
            filter.setForeignId(enrollmentMo.getId());

            WinPhoneEnrollmentDTO[] enrollmentDto = enrollmentDao.selectWinPhoneEnrollment(filter);
            deleteList =
                new ArrayList<WinPhoneEnrollmentDTO>(Arrays.asList(enrollmentDto));

            // stored enrollments that are still in the save list are kept, the others get deleted
            Iterator<WinPhoneEnrollmentDTO> iterSave = saveList.iterator();
            while (iterSave.hasNext()) {
                WinPhoneEnrollmentDTO save = iterSave.next();
                if (save.getId() == null) {
                    continue;
                }
                Iterator<WinPhoneEnrollmentDTO> iterDelete = deleteList.iterator();
                while (iterDelete.hasNext()) {
                    WinPhoneEnrollmentDTO delete = iterDelete.next();
                    if (delete.getId().equals(save.getId())) {
                        iterDelete.remove();

                        break;
                    }
                }
            }

            Iterator<WinPhoneEnrollmentDTO> iter = deleteList.iterator();
            while (iter.hasNext()) {
                WinPhoneEnrollmentDTO tmp = iter.next();

                logger.trace("Try to delete WinPhoneEnrollment, enrollment=\"" + tmp + "\"");
                enrollmentDao.deleteWinPhoneEnrollment(tmp.getId(), savedBy);
            }

            // Files stored under this object but no longer listed lose their data and then their
            // row.
            FileFilter fileFilter = new FileFilter();
            fileFilter.setRcsObjectId(enrollmentMo.getId());

            FileDTO[] fileDto = fileDao.selectFile(fileFilter);
            fileDeleteList =
                new ArrayList<FileDTO>(Arrays.asList(fileDto));

            Iterator<FileDTO> iterFilesSave = fileSaveList.iterator();
            while (iterFilesSave.hasNext()) {
                FileDTO fileSave = iterFilesSave.next();
                if (fileSave.getId() == null) {
                    continue;
                }
                Iterator<FileDTO> iterDelete = fileDeleteList.iterator();
                while (iterDelete.hasNext()) {
                    FileDTO fileDelete = iterDelete.next();
                    if (fileDelete.getId().equals(fileSave.getId())) {
                        iterDelete.remove();

                        break;
                    }
                }
            }

            Iterator<FileDTO> deleteFilesIter = fileDeleteList.iterator();
            while (deleteFilesIter.hasNext()) {
                FileDTO file = deleteFilesIter.next();

                logger.trace("Try to delete file, file=\"" + file + "\"");

                fileDataDao.deleteFile(enrollmentMo.getRcsMoDTO(), file);
                fileDao.deleteFile(file.getId(), savedBy);
            }

        }

        Iterator<WinPhoneEnrollmentDTO> iter = saveList.iterator();
        while (iter.hasNext()) {
            WinPhoneEnrollmentDTO boot = iter.next();
            if (enrollmentMo.getRcsMoDTO().getId().equals(boot.getForeignId()) == false) {
                boot.setForeignId(enrollmentMo.getRcsMoDTO().getId());
            }

            if (boot.getId() == null) {
                logger.trace("Try to save WinPhoneEnrollment, enrollment=\"" + boot + "\"");
                enrollmentDao.insertWinPhoneEnrollment(boot, savedBy);
            } else {
                logger.trace("Try to save WinPhoneEnrollment, enrollment=\"" + boot + "\"");
                enrollmentDao.updateWinPhoneEnrollment(boot, savedBy);
            }
        }

        // files that belonged to another object are moved, the rest are copied
        Iterator<FileDTO> fileIter = fileSaveList.iterator();
        while (fileIter.hasNext()) {
            FileDTO file = fileIter.next();

            // A null oldDto means the file was unowned or already belonged here, so its data is
            // copied rather than moved.
            RcsMoDTO oldDto = null;
            if (enrollmentMo.getRcsMoDTO().getId().equals(file.getRcsObjectId()) == false) {
                if (file.getRcsObjectId() != null) {
                    oldDto = rcsMoDao.findRcsMo(file.getRcsObjectId());
                }
                file.setRcsObjectId(enrollmentMo.getRcsMoDTO().getId());
            }

            if (file.getId() == null) {
                logger.trace("Try to save file, file=\"" + file + "\"");
                fileDataDao.copyFile(enrollmentMo.getRcsMoDTO(), file);
                fileDao.insertFile(file, savedBy);
            } else {
                if (oldDto == null) {
                    logger.trace("Try to save file, file=\"" + file + "\"");
                    fileDataDao.copyFile(enrollmentMo.getRcsMoDTO(), file);
                    fileDao.updateFile(file, savedBy);
                } else {
                    logger.trace("Try to move file, file=\"" + file + "\"");
                    fileDataDao.moveFile(oldDto, enrollmentMo.getRcsMoDTO(), file);
                    fileDao.updateFile(file, savedBy);
                }
            }
        }
    }

    /**
     * Builds a task bundle object from the given DTO and all TaskBundleTask rows whose foreign id
     * is the DTO id. The tasks keep the order returned by the select, and no matching rows give an
     * empty task array.
     */
    private RcsMo loadRcsMoTaskBundle(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
        logger.trace("Entering loadRcsMoTaskBundle");

        TaskBundleTaskFilter filter = new TaskBundleTaskFilter();
        filter.setForeignId(dto.getId());

        TaskBundleTaskDAO dao = factory.getTaskBundleTaskDAO();

        logger.trace("Try to load TaskBundleTask for rcsmo, rcsMo=\"" + dto + "\"");

        TaskBundleTaskDTO[] taskDtos = dao.selectTaskBundleTask(filter);
        TaskBundleTask[] tasks = new TaskBundleTask[taskDtos.length];
        for (int i = 0; i < taskDtos.length; i++) {
            tasks[i] = new TaskBundleTask(taskDtos[i]);
        }

        logger.trace("Try to create RcsMoTaskBundleTask");

        RcsMo result = new RcsMoTaskBundle(dto, tasks);

        logger.trace("Leaving loadRcsMoTaskBundleTask");

        return result;
    }

}
