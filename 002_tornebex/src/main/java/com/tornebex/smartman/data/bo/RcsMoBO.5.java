package com.tornebex.smartman.data.bo;
import com.tornebex.smartman.data.bo.exception.ReferencedFromSSPException;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.FileDAO;
import com.tornebex.smartman.data.dao.FileDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.OmaDmProfileTemplateDAO;
import com.tornebex.smartman.data.dao.OmaDmProfileTemplateDTO;
import com.tornebex.smartman.data.dao.RcsMoDAO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.WinMobileProfileTemplateDAO;
import com.tornebex.smartman.data.dao.WinMobileProfileTemplateDTO;
import com.tornebex.smartman.data.dao.exception.DaoException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Business object that saves, loads and removes the child rows and file data that hang off an
 * RcsMo, one method set per profile kind. The factory and fileDataDao fields must be set before
 * any method runs.
 */
public class RcsMoBO {

    private static final Log logger = LogFactory.getLog(RcsMoBO.class);

    SmDAOFactory factory;
    FileDataDAO fileDataDao;
    
    private void removeRcsMoWinMobileProfileTemplate(RcsMoDAO dao,RcsMoDTO dto, String deletedBy) throws DaoException{
    	logger.trace("Entering removeRcsMoWinMobileProfileTemplate");
    	
    	// read all WinMobileProfileTemplateDTO of this RcsMo
    	WinMobileProfileTemplateFilter filter = new WinMobileProfileTemplateFilter();
    	filter.setForeignId(dto.getId());
    	WinMobileProfileTemplateDAO profileTemplateDao= factory.getWinMobileProfileTemplateDAO();
    	WinMobileProfileTemplateDTO[] templates = profileTemplateDao.selectWinMobileProfileTemplate(filter);
    	
    	// delete them
    	for (int i=0;i<templates.length;i++){
        	logger.trace("Try to delete win mobile profile template, template=\""+templates[i]+"\"");
			profileTemplateDao.deleteWinMobileProfileTemplate(templates[i].getId(), deletedBy);
        }
    	logger.trace("Leaving removeRcsMoWinMobileProfileTemplate");
    }
    
    /**
     * Makes the stored OmaDm templates of this RcsMo match its single in-memory template. Stored
     * rows that are not kept are deleted, and the kept one is inserted or updated. Example: stored
     * ids 4 and 7, in-memory id 7 gives delete 4, update 7. In-memory id null gives delete 4 and
     * 7, then insert. The RcsMo DTO must already carry an id, since the foreign-id check below
     * calls equals on it.
     */
    private void saveRcsMoOmaDmProfileTemplate(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException {
    	logger.trace("Entering saveRcsMoOmaDmProfileTemplate");

        RcsMoOmaDmProfileTemplate templateMo = (RcsMoOmaDmProfileTemplate) mo;
        // A null id means the RcsMo has no stored rows yet, so the delete pass is skipped
        // entirely.
        boolean newInstance = mo.getId() == null;

        List<OmaDmProfileTemplateDTO> templateSaveList = new ArrayList<OmaDmProfileTemplateDTO>();
        List<OmaDmProfileTemplateDTO> templateDeleteList = new ArrayList<OmaDmProfileTemplateDTO>();

        OmaDmProfileTemplateDAO templateDao = factory.getOmaDmProfileTemplateDAO();

        OmaDmProfileTemplate template = templateMo.getProfileTemplate();
        templateSaveList.add(template.getOmaDmProfileTemplateDTO());

        // only change new list if objects already exists
        if (!newInstance) {

            // read old list of templates
            OmaDmProfileTemplateFilter filter = new OmaDmProfileTemplateFilter();
            filter.setForeignId(templateMo.getId());
            OmaDmProfileTemplateDTO[] templateDto = templateDao.selectOmaDmProfileTemplate(filter);

            // Copied into an ArrayList because the list from Arrays.asList is fixed-size and
            // iterDelete.remove() would fail on it.
            templateDeleteList = new ArrayList<OmaDmProfileTemplateDTO>(Arrays.asList(templateDto));

            // remove saved templates from delete list
            Iterator<OmaDmProfileTemplateDTO> iterSave = templateSaveList.iterator();
            // The label lets the inner loop jump straight to the next saved item after its first
            // match. Each saved id therefore removes at most one stored row.
            l1:
            while (iterSave.hasNext()) {
                OmaDmProfileTemplateDTO templateSave = iterSave.next();

                // Elements without an ID have never been saved
                if (templateSave.getId() == null) {
                    continue; // while
                } else {
                    Iterator<OmaDmProfileTemplateDTO> iterDelete = templateDeleteList.iterator();
                    while (iterDelete.hasNext()) {
                        OmaDmProfileTemplateDTO templateDelete = iterDelete.next();
                        // Stored rows come from the database, so their id is taken as non-null
                        // here. Only the saved side is null-checked.
                        if (templateDelete.getId().equals(templateSave.getId())) {
                            iterDelete.remove();
                            continue l1; // while
                        }
                    }
                }
            }

            // delete templates which are obsolete
            Iterator<OmaDmProfileTemplateDTO> iter = templateDeleteList.iterator();
            while (iter.hasNext()) {
                OmaDmProfileTemplateDTO tmp = iter.next();
                logger.trace("Try to delete OmaDmProfileTemplate, template=\"" + tmp + "\"");
                templateDao.deleteOmaDmProfileTemplate(tmp.getId(), savedBy);
            }
        }

        // add or update templates
        Iterator<OmaDmProfileTemplateDTO> iter = templateSaveList.iterator();
        while (iter.hasNext()) {
            OmaDmProfileTemplateDTO templ = iter.next();

            // update foregin id, if necessary
            if (!templateMo.getRcsMoDTO().getId().equals(templ.getForeignId())) {

                // id has changed (not yet saved object)
                templ.setForeignId(templateMo.getRcsMoDTO().getId());
            }

            // create new or update profile template
            if (templ.getId() == null) {
                logger.trace("Try to save OmaDmProfileTemplate, template=\"" + templ + "\"");
                templateDao.insertOmaDmProfileTemplate(templ, savedBy);
            } else {

                // update meta data
                logger.trace("Try to save OmaDmProfileTemplate, template=\"" + templ + "\"");
                templateDao.updateOmaDmProfileTemplate(templ, savedBy);
            }
        }
    }

    /**
     * Same reconcile as the OmaDm variant, for the single WinMobile template. Template rows the
     * new state no longer holds are deleted, then the kept one is inserted or updated.
     */
    private void saveRcsMoWinMobileProfileTemplate(RcsMoDAO rcsMoDao,RcsMo mo, String savedBy) throws DaoException{
    	logger.trace("Entering saveRcsMoWinMobileProfileTemplate");
    	
    	RcsMoWinMobileProfileTemplate templateMo = (RcsMoWinMobileProfileTemplate)mo;
    	boolean newInstance = mo.getId()==null;
    	
    	List<WinMobileProfileTemplateDTO> templateSaveList = new ArrayList<WinMobileProfileTemplateDTO>();
    	List<WinMobileProfileTemplateDTO> templateDeleteList = new ArrayList<WinMobileProfileTemplateDTO>();
    	
    	WinMobileProfileTemplateDAO templateDao= factory.getWinMobileProfileTemplateDAO();
    	
    	WinMobileProfileTemplate template = templateMo.getProfileTemplate();
    	templateSaveList.add(template.getWinMobileProfileTemplateDTO());
    	
    	// only change new list if objects already exists
    	if (!newInstance){
    		
    		// read old list of templates
    		WinMobileProfileTemplateFilter filter = new WinMobileProfileTemplateFilter();
        	filter.setForeignId(templateMo.getId());
    		WinMobileProfileTemplateDTO[] templateDto = templateDao.selectWinMobileProfileTemplate(filter);    		
    		
    		// Mutable copy, needed because entries are removed through the iterator below.
    		templateDeleteList = new ArrayList<WinMobileProfileTemplateDTO>(Arrays.asList(templateDto));

    		// remove saved templates from delete list
    		Iterator<WinMobileProfileTemplateDTO> iterSave = templateSaveList.iterator();
    		// Jumps to the next saved template once its stored counterpart is found.
    		l1:
    		while(iterSave.hasNext()){
    			WinMobileProfileTemplateDTO templateSave =iterSave.next();

    			// Elements without an ID have never been saved
                if (templateSave.getId() == null) {
                    continue; // while
                }
                else {
                    Iterator<WinMobileProfileTemplateDTO> iterDelete = templateDeleteList.iterator();
                    while (iterDelete.hasNext()) {
                        WinMobileProfileTemplateDTO templateDelete = iterDelete.next();
                        if (templateDelete.getId().equals(templateSave.getId())) {
                            iterDelete.remove();
                            continue l1; // while
                        }
                    }
                }
                
    		}
            
            // delete templates which are obsolete
    		Iterator<WinMobileProfileTemplateDTO> iter = templateDeleteList.iterator();
    		while(iter.hasNext()){
    			WinMobileProfileTemplateDTO tmp = iter.next();
    			logger.trace("Try to delete WinMobileProfileTemplate, template=\""+tmp+"\"");
    			templateDao.deleteWinMobileProfileTemplate(tmp.getId(), savedBy);
    		}            
    	}
    	
    	// add or update templates
    	Iterator<WinMobileProfileTemplateDTO> iter = templateSaveList.iterator();
    	while(iter.hasNext()){
    		WinMobileProfileTemplateDTO templ = iter.next();
    		
    		// update foregin id, if necessary
    		if (!templateMo.getRcsMoDTO().getId().equals(templ.getForeignId())){
    			
    			// id has changed (not yet saved object)
    			templ.setForeignId(templateMo.getRcsMoDTO().getId());
    		}
    		
    		// create new or update profile template
    		if (templ.getId()==null){
				logger.trace("Try to save WinMobileProfileTemplate, template=\""+templ+"\"");
				templateDao.insertWinMobileProfileTemplate(templ, savedBy);    			
    		}
    		else{
    			
    			// update meta data
    			logger.trace("Try to save WinMobileProfileTemplate, template=\""+templ+"\"");
    			templateDao.updateWinMobileProfileTemplate(templ, savedBy);
    		}
    	}
    }
    
    /**
     * Builds the OmaDm variant from its stored template. At least one template row must exist, or
     * indexing [0] throws. Any further rows are ignored.
     */
    private RcsMo loadRcsMoOmaDmProfileTemplate(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {

        logger.trace("Entering loadRcsMoOmaDmProfileTemplate");

        OmaDmProfileTemplateFilter filter = new OmaDmProfileTemplateFilter();
        filter.setForeignId(dto.getId());

        OmaDmProfileTemplateDAO templateDao = factory.getOmaDmProfileTemplateDAO();

        logger.trace("Try to load OmaDmProfileTemplate for rcsmo, rcsMo=\"" + dto + "\"");
        OmaDmProfileTemplateDTO[] templateDto = templateDao.selectOmaDmProfileTemplate(filter);

        // only one template
        OmaDmProfileTemplate template = new OmaDmProfileTemplate(templateDto[0]);

        logger.trace("Try to create RcsMoOmaDmProfileTemplate");
        RcsMo result = new RcsMoOmaDmProfileTemplate(dto, template);

        logger.trace("Leaving loadRcsMoOmaDmProfileTemplate");
        return result;
    }

    /**
     * WinMobile counterpart of the load above, with the same rule: at least one row is required
     * and only the first is used.
     */
    private RcsMo loadRcsMoWinMobileProfileTemplate(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
    	
    	logger.trace("Entering loadRcsMoWinMobileProfileTemplate");
    	
    	WinMobileProfileTemplateFilter filter = new WinMobileProfileTemplateFilter();
    	filter.setForeignId(dto.getId());
    	
    	WinMobileProfileTemplateDAO templateDao = factory.getWinMobileProfileTemplateDAO();
    	
    	logger.trace("Try to load WinMobileProfileTemplate for rcsmo, rcsMo=\""+dto+"\"");
    	WinMobileProfileTemplateDTO[] templateDto = templateDao.selectWinMobileProfileTemplate(filter);
    	
    	// only one template
    	WinMobileProfileTemplate template = new WinMobileProfileTemplate(templateDto[0]);
    	
    	logger.trace("Try to create RcsMoOmaDmProfileTemplate");
    	RcsMo result = new RcsMoWinMobileProfileTemplate(dto, template);
    	
    	logger.trace("Leaving loadRcsMoWinMobileProfileTemplate");
    	return result;
    }    
    
    /**
     * Deletes every file of the RcsMo. For each file the metadata row goes first, then the stored
     * data. An IOException on the data side leaves that file's row already deleted.
     */
    private void removeRcsMoIphoneProfile(RcsMoDAO dao,RcsMoDTO dto, String deletedBy) throws DaoException, IOException{
    	logger.trace("Entering removeRcsMoIphoneProfile");
    	
    	// read all FileDTO of this RcsMo
    	FileFilter filter = new FileFilter();
    	filter.setRcsObjectId(dto.getId());
    	FileDAO fileDao= factory.getFileDAO();
    	FileDTO[] files = fileDao.selectFile(filter);
    	
    	// delete them
    	for (int i=0;i<files.length;i++){
        	logger.trace("Try to delete file, file=\""+files[i].toString()+"\"");
			fileDao.deleteFile(files[i].getId(), deletedBy);
			fileDataDao.deleteFile(dto,files[i]);
        }
    	logger.trace("Leaving removeRcsMoIphoneProfile");
    }
    
    private void removeRcsMoAndroidProfile(RcsMoDAO dao,RcsMoDTO dto, String deletedBy) throws DaoException, IOException{
    	logger.trace("Entering removeRcsMoAndroidProfile");
    	
    	// read all FileDTO of this RcsMo
    	FileFilter filter = new FileFilter();
    	filter.setRcsObjectId(dto.getId());
    	FileDAO fileDao= factory.getFileDAO();
    	FileDTO[] files = fileDao.selectFile(filter);
    	
    	// delete them
    	for (int i=0;i<files.length;i++){
        	logger.trace("Try to delete file, file=\""+files[i].toString()+"\"");
			fileDao.deleteFile(files[i].getId(), deletedBy);
			fileDataDao.deleteFile(dto,files[i]);
        }
    	logger.trace("Leaving removeRcsMoAndroidProfile");
    }
    
    /**
     * Like the other file removals, but a visible winphone profile may not be removed while an SSP
     * config of its customer points at it.
     */
    private void removeRcsMoWinPhoneProfile(RcsMoDAO dao,RcsMoDTO dto, String deletedBy) throws DaoException, IOException, ReferencedFromSSPException{
    	logger.trace("Entering removeRcsMoWinPhoneProfile");
    	 
    	// do not delete, if winphone profile is used in winphone ssp
    	if (dto.getInvisible()==null || dto.getInvisible()==false){
    		CustomerDTO customerDto = null;
            try {
                  customerDto = factory.getCustomerDAO().findCustomer(dto.getCustomerId());
            	      
            	      Customer customer = new Customer(customerDto);
                  List<SSPProvisioningConfig> sspConfigs = customer.getSspProvisioningConfigs();
                  for (SSPProvisioningConfig config: sspConfigs) {
                	  if (dto.getId().equals(config.getWinPhoneProfileId())){

                		  throw new ReferencedFromSSPException("winphone profile \""+dto+"\"" + " is used for SSP and can not be deleted");
                	  }
                  }

            }
            catch(ReferencedFromSSPException e){
            	// Rethrown as is, so the catch below does not wrap the SSP refusal into a
            	// DeleteException.
            	throw e;
            }
            catch(Exception e){
            	// Any other failure while reading the customer, including a missing customer or
            	// null config list, becomes a DeleteException. No file is touched in that case.
            	throw new DeleteException("could not get customer of winphone profile with id=" + dto.getId() , e);
            }
    	}
    	
    	// read all FileDTO of this RcsMo
    	FileFilter filter = new FileFilter();
    	filter.setRcsObjectId(dto.getId());
    	FileDAO fileDao= factory.getFileDAO();
    	FileDTO[] files = fileDao.selectFile(filter);
    	
    	// delete them
    	for (int i=0;i<files.length;i++){
        	logger.trace("Try to delete file, file=\""+files[i].toString()+"\"");
			fileDao.deleteFile(files[i].getId(), deletedBy);
			fileDataDao.deleteFile(dto,files[i]);
        }
    	logger.trace("Leaving removeRcsMoWinPhoneProfile");
    }
    
    private void removeRcsMoIphoneProvisioningProfile(RcsMoDAO dao,RcsMoDTO dto, String deletedBy) throws DaoException, IOException{
    	logger.trace("Entering removeRcsMoIphoneProvisioningProfile");
    	
    	// read all FileDTO of this RcsMo
    	FileFilter filter = new FileFilter();
    	filter.setRcsObjectId(dto.getId());
    	FileDAO fileDao= factory.getFileDAO();
    	FileDTO[] files = fileDao.selectFile(filter);
    	
    	// delete them
    	for (int i=0;i<files.length;i++){
        	logger.trace("Try to delete file, file=\""+files[i].toString()+"\"");
			fileDao.deleteFile(files[i].getId(), deletedBy);
			fileDataDao.deleteFile(dto,files[i]);
        }
    	logger.trace("Leaving removeRcsMoIphoneProvisioningProfile");
    }

    /**
     * Reconciles files of an iPhone profile. Stored files not in the new list are removed with
     * their data, new files are copied and inserted, and files taken over from another RcsMo have
     * their data moved.
     */
    private void saveRcsMoIphoneProfile(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException, IOException{
    	logger.trace("Entering saveRcsMoIphoneProfile");
    	
    	RcsMoIphoneProfile profileMo = (RcsMoIphoneProfile)mo;
    	boolean newInstance = mo.getId()==null;
    	
    	List<FileDTO> fileSaveList = new ArrayList<FileDTO>();
    	List<FileDTO> fileDeleteList = new ArrayList<FileDTO>();
    	
    	FileDAO fileDao= factory.getFileDAO();
    	
    	File[] files = profileMo.getFiles();
    	for (int i=0;i<files.length;i++){
    		fileSaveList.add(files[i].getFileDTO());
    	}
    	
    	// only change new list if objects already exists
    	if (!newInstance){
    		
    		// read old list of files
    		FileFilter fileFilter = new FileFilter();
    		fileFilter.setRcsObjectId(profileMo.getId());
    		FileDTO[] fileDto = fileDao.selectFile(fileFilter);
    		
    		// Mutable copy of the stored files, so matches can be removed through the iterator.
    		fileDeleteList = new ArrayList<FileDTO>(Arrays.asList(fileDto));

    		// remove saved files from delete list
    		Iterator<FileDTO> iterSave = fileSaveList.iterator();
    		// After a saved file matches a stored one, the search moves on to the next saved file.
    		l1:
    		while(iterSave.hasNext()){
    			FileDTO fileSave =iterSave.next();

    			// Elements without an ID have never been saved
                if (fileSave.getId() == null) {
                    continue; // while
                }
                else {
                    Iterator<FileDTO> iterDelete = fileDeleteList.iterator();
                    while (iterDelete.hasNext()) {
                        FileDTO fileDelete = iterDelete.next();
                        if (fileDelete.getId().equals(fileSave.getId())) {
                            iterDelete.remove();
                            continue l1; // while
                        }
                    }
                }
                
    		}
            
            // delete files which are obsolete
    		Iterator<FileDTO> iter = fileDeleteList.iterator();
    		while(iter.hasNext()){
    			FileDTO file = iter.next();
    			logger.trace("Try to delete file, file=\""+file+"\"");
    			// Here the data is deleted before the metadata row, unlike the remove methods,
    			// which delete the row first.
    			fileDataDao.deleteFile(profileMo.getRcsMoDTO(), file);
    			fileDao.deleteFile(file.getId(), savedBy);
    		}            
    	}
    	
    	// add or update new files
    	Iterator<FileDTO> iter = fileSaveList.iterator();
    	while(iter.hasNext()){
    		FileDTO file = iter.next();
    		
    		// Stays null unless the file is being taken over from another stored RcsMo.
    		RcsMoDTO oldDto = null;
    		
    		// update foregin id, if necessary
    		if (!profileMo.getRcsMoDTO().getId().equals(file.getRcsObjectId())){
    			
    			// save old dto
    			if (file.getRcsObjectId()!=null)
    				oldDto = rcsMoDao.findRcsMo(file.getRcsObjectId());
    			
    			// id has changed (not yet saved object)
    			// => copy file to new location an update meta data
    			file.setRcsObjectId(profileMo.getRcsMoDTO().getId());
    		}
    		
    		// create new or update profile
    		if (file.getId()==null){
				logger.trace("Try to save file, file=\""+file+"\"");
				// The data is copied before the row is inserted. A failed copy therefore leaves no
				// row pointing at missing data.
				fileDataDao.copyFile(profileMo.getRcsMoDTO(), file);
				fileDao.insertFile(file, savedBy);    			
    		}
    		else{
    			
    			// update meta data
    			if (oldDto==null){
    				logger.trace("Try to save file, file=\""+file+"\"");
    				fileDataDao.copyFile(profileMo.getRcsMoDTO(), file);
    				fileDao.updateFile(file, savedBy);
    			}
    			else{
    				logger.trace("Try to move file, file=\""+file+"\"");
    				// A file owned by another RcsMo has its data moved from the old owner's
    				// location to this one.
    				fileDataDao.moveFile(oldDto, profileMo.getRcsMoDTO(), file);
    				fileDao.updateFile(file, savedBy);
    			}
    		}
    	}
    	logger.trace("Leaving saveRcsMoIphoneProfile");
    }
    
    /**
     * Android counterpart of saveRcsMoIphoneProfile, with the same ordering. Obsolete data is
     * deleted before its row, data is copied before an insert, and data from a foreign owner is
     * moved.
     */
    private void saveRcsMoAndroidProfile(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException, IOException{
    	logger.trace("Entering saveRcsMoAndroidProfile");
    	
    	RcsMoAndroidProfile profileMo = (RcsMoAndroidProfile)mo;
    	boolean newInstance = mo.getId()==null;
    	
    	List<FileDTO> fileSaveList = new ArrayList<FileDTO>();
    	List<FileDTO> fileDeleteList = new ArrayList<FileDTO>();
    	    	
    	FileDAO fileDao= factory.getFileDAO();
    	
    	File[] files = profileMo.getFiles();
    	for (int i=0;i<files.length;i++){
    		fileSaveList.add(files[i].getFileDTO());
    	}
    	
    	// only change new list if objects already exists
    	if (!newInstance){
    		
    		// read old list of files
    		FileFilter fileFilter = new FileFilter();
    		fileFilter.setRcsObjectId(profileMo.getId());
    		FileDTO[] fileDto = fileDao.selectFile(fileFilter);
    		
    		// Mutable copy, because entries are removed while iterating.
    		fileDeleteList = new ArrayList<FileDTO>(Arrays.asList(fileDto));

    		// remove saved files from delete list
    		Iterator<FileDTO> iterSave = fileSaveList.iterator();
    		l1:
    		while(iterSave.hasNext()){
    			FileDTO fileSave =iterSave.next();

    			// Elements without an ID have never been saved
                if (fileSave.getId() == null) {
                    continue; // while
                }
                else {
                    Iterator<FileDTO> iterDelete = fileDeleteList.iterator();
                    while (iterDelete.hasNext()) {
                        FileDTO fileDelete = iterDelete.next();
                        if (fileDelete.getId().equals(fileSave.getId())) {
                            iterDelete.remove();
                            continue l1; // while
                        }
                    }
                }
                
    		}
            
            // delete files which are obsolete
    		Iterator<FileDTO> iter = fileDeleteList.iterator();
    		while(iter.hasNext()){
    			FileDTO file = iter.next();
    			logger.trace("Try to delete file, file=\""+file+"\"");
    			fileDataDao.deleteFile(profileMo.getRcsMoDTO(), file);
    			fileDao.deleteFile(file.getId(), savedBy);
    		}            
    	}
    	
    	// add or update new files
    	Iterator<FileDTO> iter = fileSaveList.iterator();
    	while(iter.hasNext()){
    		FileDTO file = iter.next();
    		
    		RcsMoDTO oldDto = null;
    		
    		// update foregin id, if necessary
    		if (!profileMo.getRcsMoDTO().getId().equals(file.getRcsObjectId())){
    			
    			// save old dto
    			if (file.getRcsObjectId()!=null)
    				oldDto = rcsMoDao.findRcsMo(file.getRcsObjectId());
    			
    			// id has changed (not yet saved object)
    			// => copy file to new location an update meta data
    			file.setRcsObjectId(profileMo.getRcsMoDTO().getId());
    		}
    		
    		// create new or update profile
    		if (file.getId()==null){
				logger.trace("Try to save file, file=\""+file+"\"");
				fileDataDao.copyFile(profileMo.getRcsMoDTO(), file);
				fileDao.insertFile(file, savedBy);    			
    		}
    		else{
    			
    			// update meta data
    			if (oldDto==null){
    				logger.trace("Try to save file, file=\""+file+"\"");
    				fileDataDao.copyFile(profileMo.getRcsMoDTO(), file);
    				fileDao.updateFile(file, savedBy);
    			}
    			else{
    				logger.trace("Try to move file, file=\""+file+"\"");
    				// The move needs both the old and the new owner, so that the data ends up
    				// under this RcsMo.
    				fileDataDao.moveFile(oldDto, profileMo.getRcsMoDTO(), file);
    				fileDao.updateFile(file, savedBy);
    			}
    		}
    	}
    	logger.trace("Leaving saveRcsMoAndroidProfile");
    }
}
