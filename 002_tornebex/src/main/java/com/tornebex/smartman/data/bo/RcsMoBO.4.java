package com.tornebex.smartman.data.bo;
import com.tornebex.smartman.data.dao.FileDAO;
import com.tornebex.smartman.data.dao.FileDTO;
import com.tornebex.smartman.data.dao.IOSMDMBootstrapDAO;
import com.tornebex.smartman.data.dao.IOSMDMBootstrapDTO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDAO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDTO;
import com.tornebex.smartman.data.dao.OmaDmBootstrapDAO;
import com.tornebex.smartman.data.dao.OmaDmBootstrapDTO;
import com.tornebex.smartman.data.dao.OmaDmProfileDAO;
import com.tornebex.smartman.data.dao.OmaDmProfileDTO;
import com.tornebex.smartman.data.dao.OmaDmProfileTemplateDAO;
import com.tornebex.smartman.data.dao.OmaDmProfileTemplateDTO;
import com.tornebex.smartman.data.dao.RcsMoDAO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.WinMobileConvertedProfileDAO;
import com.tornebex.smartman.data.dao.WinMobileConvertedProfileDTO;
import com.tornebex.smartman.data.dao.WinMobileProfileDAO;
import com.tornebex.smartman.data.dao.WinMobileProfileDTO;
import com.tornebex.smartman.data.dao.WinPhoneEnrollmentDAO;
import com.tornebex.smartman.data.dao.WinPhoneEnrollmentDTO;
import com.tornebex.smartman.data.dao.exception.DaoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RcsMoBO {
  private static final Log logger =
      LogFactory.getLog(RcsMoBO.class);

  SmDAOFactory factory;
  
  /**
   * remove all WinMobileProfile belonging to a rcs mobile object
   * @param dao the DAO doing the operation
   * @param dto the rcs mobile object for which the WinMobileProfile are to be deleted
   * @param deletedBy ID of the user who removed the rcsmo
   * @throws DaoException on error in DAO
   */
  private void removeRcsMoWinMobileProfile(RcsMoDAO dao, RcsMoDTO dto, String deletedBy) throws DaoException {
    logger.trace("Entering removeRcsMoWinMobileProfile");
    WinMobileProfileFilter filter = new WinMobileProfileFilter();
    // All profiles with this rcs mobile object id as foreign id are selected; none found means
    // nothing is deleted.
    filter.setForeignId(dto.getId());
    
    WinMobileProfileDAO profileDao = factory.getWinMobileProfileDAO();
    WinMobileProfileDTO [] profiles = profileDao.selectWinMobileProfile(filter);
    for(int i = 0; i < profiles.length; i++) {
      logger.trace("Try to delete winMobile profile, profile=\"" + profiles[i] + "\"");
      // Profiles are deleted one at a time, so a DaoException part way leaves the earlier ones
      // deleted and the rest in place.
      profileDao.deleteWinMobileProfile(profiles[i].getId(), deletedBy);
    }
       
    logger.trace("Leaving removeRcsMoWinMobileProfile");
  }

  /**
   * remove all WinMobileConvertedProfile belonging to a rcs mobile object
   * @param dao the DAO doing the operation
   * @param dto the rcs mobile object for which the WinMobileConvertedProfile are to be deleted
   * @param deletedBy ID of the user who removed the rcsmo
   * @throws DaoException on error in DAO
   */
  private void removeRcsMoWinMobileConvertedProfile(RcsMoDAO dao, RcsMoDTO dto, String deletedBy) throws DaoException {
    logger.trace("Entering removeRcsMoWinMobileConvertedProfile");
    WinMobileConvertedProfileFilter filter = new WinMobileConvertedProfileFilter();
    // All converted profiles whose foreign id is this rcs mobile object id are selected and
    // deleted; an empty result is a no-op.
    filter.setForeignId(dto.getId());
    
    WinMobileConvertedProfileDAO profileDao = factory.getWinMobileConvertedProfileDAO();
    WinMobileConvertedProfileDTO [] profiles = profileDao.selectWinMobileConvertedProfile(filter);
    for(int i = 0; i < profiles.length; i++) {
      logger.trace("Try to delete winMobile converted profile, profile=\"" + profiles[i] + "\"");
      profileDao.deleteWinMobileConvertedProfile(profiles[i].getId(), deletedBy);
    }
       
    logger.trace("Leaving removeRcsMoWinMobileConvertedProfile");
  }

  /**
   * Saves the specified RcsMo instance into the persistant storage
   * @param rcsMoDao the DAO doing the operation
   * @param mo the object to save to the persistant storage
   * @param savedBy the id of the subject who saved the object
   * @throws DaoException on error in DAO
   */
  private void saveRcsMoOmaDmProfile(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException {
    logger.trace("Entering saveRcsMoOmaDmProfile");
    // The cast throws ClassCastException unless the caller passes a RcsMoOmaDmProfile; the
    // dispatch on type must match this method.
    RcsMoOmaDmProfile profileMo = (RcsMoOmaDmProfile)mo;	  
    // A null id means the rcs mobile object has never been stored, so there can be no old profiles
    // to delete and the select is skipped.
    boolean newInstance = mo.getId() == null;
    OmaDmProfileFilter filter;
    List<OmaDmProfileDTO> profileSaveList = new ArrayList<OmaDmProfileDTO>();
    List<OmaDmProfileDTO> profileDeleteList = new ArrayList<OmaDmProfileDTO>();
    OmaDmProfileDAO profileDao;
    
    profileDao = factory.getOmaDmProfileDAO();
    OmaDmProfile profile = profileMo.getProfile();
    // The save list only ever holds the single profile of this object, so at most one existing row
    // survives and every other profile stored under this foreign id is deleted.
    profileSaveList.add(profile.getOmaDmProfileDTO());
    
    if(!newInstance) {
      filter = new OmaDmProfileFilter();
      filter.setForeignId(profileMo.getId());
      OmaDmProfileDTO [] profileDto = profileDao.selectOmaDmProfile(filter);
      // The array is copied into an ArrayList because the list view from Arrays.asList does not
      // support iterator removal, which the loop below needs.
      profileDeleteList = new ArrayList<OmaDmProfileDTO>(Arrays.asList(profileDto));
      // Now collect the items to remove from the database
      for(Iterator<OmaDmProfileDTO> iterSave = profileSaveList.iterator(); iterSave.hasNext();) {
        OmaDmProfileDTO profileSave = iterSave.next();
        // A profile without id is not yet in the database, so it cannot match any stored row and
        // nothing is kept from the delete list for it.
        if(profileSave.getId() == null) // this is a new item
          continue;

        // Once here the item is not a new item and already has an id
        for(Iterator<OmaDmProfileDTO> iterDelete = profileDeleteList.iterator(); iterDelete.hasNext();) {
          OmaDmProfileDTO profileDelete = iterDelete.next();
          // Stored profiles are assumed to have a non null id; a null id here would throw
          // NullPointerException.
          if(profileDelete.getId().equals(profileSave.getId())) {
            // Remove the profile from the delete list
            iterDelete.remove();
            // Break, because there can only be one entry with the
            // given id
            break;
          }
        }
      }

      // now delete the profiles in the delete list
      for(Iterator<OmaDmProfileDTO> iter = profileDeleteList.iterator(); iter.hasNext();) {
        OmaDmProfileDTO tmp = iter.next();
        logger.trace("Try to delete OmaDmProfile, profile=\"" + tmp + "\"");
        // Deletes run before the insert or update below, so a failure here leaves the new profile
        // unsaved while some old rows may already be gone.
        profileDao.deleteOmaDmProfile(tmp.getId(), savedBy);
      }
    }
    
    // profileSaveList contains only the profiles saved to the storage
    for(Iterator<OmaDmProfileDTO> iter = profileSaveList.iterator(); iter.hasNext();) {
      OmaDmProfileDTO prof = iter.next();
      // The foreign id is taken from the rcs mobile object DTO, which must already carry an id at
      // this point; for a new instance the caller has to store the rcs mobile object first,
      // otherwise getId() returns null and this throws NullPointerException.
      if(!profileMo.getRcsMoDTO().getId().equals(prof.getForeignId()))
        prof.setForeignId(profileMo.getRcsMoDTO().getId());
      
      // The id decides insert versus update: null means the profile was never stored, for example
      // after the rcs mobile object was created, so it is inserted.
      if(prof.getId() == null) {
        logger.trace("Try to save OmaDmProfile, profile=\"" + prof + "\"");
        profileDao.insertOmaDmProfile(prof, savedBy);
      }
      else {
        logger.trace("Try to save OmaDmProfile, profile=\"" + prof + "\"");
        profileDao.updateOmaDmProfile(prof, savedBy);
      }
    }
   
  }

  /**
   * Saves the specified RcsMo instance into the persistant storage
   * @param rcsMoDao the DAO doing the operation
   * @param mo the object to save to the persistant storage
   * @param savedBy the id of the subject who saved the object
   * @throws DaoException on error in DAO
   */
  private void saveRcsMoWinMobileProfile(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException {
    logger.trace("Entering saveRcsMoWinMobileProfile");
    // The cast throws ClassCastException unless the caller passes a RcsMoWinMobileProfile.
    RcsMoWinMobileProfile profileMo = (RcsMoWinMobileProfile)mo;
    
    // A null id means the rcs mobile object is new and no stored profiles can exist, so the delete
    // pass is skipped.
    boolean newInstance = mo.getId() == null;
    WinMobileProfileFilter filter;
    List<WinMobileProfileDTO> profileSaveList = new ArrayList<WinMobileProfileDTO>();
    List<WinMobileProfileDTO> profileDeleteList = new ArrayList<WinMobileProfileDTO>();
    WinMobileProfileDAO profileDao;
    
    profileDao = factory.getWinMobileProfileDAO();
    WinMobileProfile profile = profileMo.getProfile();
    profileSaveList.add(profile.getWinMobileProfileDTO());
    
    if(!newInstance) {
      filter = new WinMobileProfileFilter();
      filter.setForeignId(profileMo.getId());
      WinMobileProfileDTO[] profileDto = profileDao.selectWinMobileProfile(filter);
      // Copied into an ArrayList so the iterator below can remove entries; the fixed size list
      // from Arrays.asList would throw on remove.
      profileDeleteList = new ArrayList<WinMobileProfileDTO>(Arrays.asList(profileDto));
      
      // Now collect the items to remove from the database
      for(Iterator<WinMobileProfileDTO> iterSave = profileSaveList.iterator(); iterSave.hasNext();) {
        WinMobileProfileDTO profileSave = iterSave.next();
        // A new profile has no id and matches no stored row, so nothing is spared from deletion
        // for it.
        if(profileSave.getId() == null) // this is a new item
          continue;

        // Once here the item is not a new item and already has an id
        for(Iterator<WinMobileProfileDTO> iterDelete = profileDeleteList.iterator(); iterDelete.hasNext();) {
          WinMobileProfileDTO profileDelete = iterDelete.next();
          if(profileDelete.getId().equals(profileSave.getId())) {
            // Remove the profile from the delete list
            iterDelete.remove();
            // Break, because there can only be one entry with the
            // given id
            break;
          }
        }
      }

      // now delete the profiles in the delete list
      for(Iterator<WinMobileProfileDTO> iter = profileDeleteList.iterator(); iter.hasNext();) {
        WinMobileProfileDTO tmp = iter.next();
        logger.trace("Try to delete WinMobileProfile, profile=\"" + tmp + "\"");
        // Every stored profile whose id differs from the current one is deleted before the current
        // one is saved.
        profileDao.deleteWinMobileProfile(tmp.getId(), savedBy);
      }
    }
    
    // profileSaveList contains only the profiles saved to the storage
    for(Iterator<WinMobileProfileDTO> iter = profileSaveList.iterator(); iter.hasNext();) {
      WinMobileProfileDTO prof = iter.next();
      // Requires the rcs mobile object DTO to have an id already, otherwise getId() throws
      // NullPointerException.
      if(!profileMo.getRcsMoDTO().getId().equals(prof.getForeignId()))
        prof.setForeignId(profileMo.getRcsMoDTO().getId());
      
      // Null id means insert, otherwise the existing row with that id is updated.
      if(prof.getId() == null) {
        logger.trace("Try to save WinMobileProfile, profile=\"" + prof + "\"");
        profileDao.insertWinMobileProfile(prof, savedBy);
      }
      else {
        logger.trace("Try to save WinMobileProfile, profile=\"" + prof + "\"");
        profileDao.updateWinMobileProfile(prof, savedBy);
      }
    }
   
  }

  /**
   * Saves the specified RcsMo instance into the persistant storage
   * @param rcsMoDao the DAO doing the operation
   * @param mo the object to save to the persistant storage
   * @param savedBy the id of the subject who saved the object
   * @throws DaoException on error in DAO
   */
  private void saveRcsMoWinMobileConvertedProfile(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException {
    logger.trace("Entering saveRcsMoWinMobileConvertedProfile");
    // The cast throws ClassCastException unless the caller passes a
    // RcsMoWinMobileConvertedProfile.
    RcsMoWinMobileConvertedProfile profileMo = (RcsMoWinMobileConvertedProfile)mo;
    
    // For a new rcs mobile object the select and delete pass below are skipped because nothing can
    // be stored under it yet.
    boolean newInstance = mo.getId() == null;
    WinMobileConvertedProfileFilter filter;
    List<WinMobileConvertedProfileDTO> profileSaveList = new ArrayList<WinMobileConvertedProfileDTO>();
    List<WinMobileConvertedProfileDTO> profileDeleteList = new ArrayList<WinMobileConvertedProfileDTO>();
    WinMobileConvertedProfileDAO profileDao;
    
    profileDao = factory.getWinMobileConvertedProfileDAO();
    WinMobileConvertedProfile profile = profileMo.getProfile();
    profileSaveList.add(profile.getWinMobileConvertedProfileDTO());
    
    if(!newInstance) {
      filter = new WinMobileConvertedProfileFilter();
      filter.setForeignId(profileMo.getId());
      WinMobileConvertedProfileDTO[] profileDto = profileDao.selectWinMobileConvertedProfile(filter);
      // Copied into an ArrayList so entries can be removed through the iterator.
      profileDeleteList = new ArrayList<WinMobileConvertedProfileDTO>(Arrays.asList(profileDto));
      
      // Now collect the items to remove from the database
      for(Iterator<WinMobileConvertedProfileDTO> iterSave = profileSaveList.iterator(); iterSave.hasNext();) {
        WinMobileConvertedProfileDTO profileSave = iterSave.next();
        // A profile without id is new and cannot keep any stored row alive.
        if(profileSave.getId() == null) // this is a new item
          continue;

        // Once here the item is not a new item and already has an id
        for(Iterator<WinMobileConvertedProfileDTO> iterDelete = profileDeleteList.iterator(); iterDelete.hasNext();) {
          WinMobileConvertedProfileDTO profileDelete = iterDelete.next();
          if(profileDelete.getId().equals(profileSave.getId())) {
            // Remove the profile from the delete list
            iterDelete.remove();
            // Break, because there can only be one entry with the
            // given id
            break;
          }
        }
      }

      // now delete the profiles in the delete list
      for(Iterator<WinMobileConvertedProfileDTO> iter = profileDeleteList.iterator(); iter.hasNext();) {
        WinMobileConvertedProfileDTO tmp = iter.next();
        logger.trace("Try to delete WinMobileConvertedProfile, profile=\"" + tmp + "\"");
        // Stored profiles not matching the current profile's id are deleted before the save.
        profileDao.deleteWinMobileConvertedProfile(tmp.getId(), savedBy);
      }
    }
    
    // profileSaveList contains only the profiles saved to the storage
    for(Iterator<WinMobileConvertedProfileDTO> iter = profileSaveList.iterator(); iter.hasNext();) {
      WinMobileConvertedProfileDTO prof = iter.next();
      // Requires the rcs mobile object DTO to already carry an id, otherwise this throws
      // NullPointerException.
      if(!profileMo.getRcsMoDTO().getId().equals(prof.getForeignId()))
        prof.setForeignId(profileMo.getRcsMoDTO().getId());
      
      // Null id means insert, otherwise update of the row with that id.
      if(prof.getId() == null) {
        logger.trace("Try to save WinMobileConvertedProfile, profile=\"" + prof + "\"");
        profileDao.insertWinMobileConvertedProfile(prof, savedBy);
      }
      else {
        logger.trace("Try to save WinMobileConvertedProfile, profile=\"" + prof + "\"");
        profileDao.updateWinMobileConvertedProfile(prof, savedBy);
      }
    }
   
  }

  /**
   * This method loads the rcs mobile object implementation which
   * is a RcsMoOmaDmBootstrap
   * @param rcsMoDao the DAO used to load the rcs mobile object
   * @param dto the data transfer object for the rcs mobile object
   * @return the fully initialized rcs mobile object
   * @throws DaoException on error in the underlying DAO
   */
  private RcsMo loadRcsMoOmaDmBootstrap(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
    logger.trace("Entering loadRcsMoOmaDmBootstrap");
 
    // get the OmaBootstrap object
    OmaDmBootstrapFilter filter = new OmaDmBootstrapFilter();
    filter.setForeignId(dto.getId());
    OmaDmBootstrapDAO bootstrapDao = factory.getOmaDmBootstrapDAO();
    logger.trace("Try to load OmaDmBootstrap for rcsmo, rcsMo=\"" + dto + "\"");
    OmaDmBootstrapDTO[] bootstrapDto = bootstrapDao.selectOmaDmBootstrap(filter);
    // Exactly one bootstrap is expected per rcs mobile object; an empty result throws
    // ArrayIndexOutOfBoundsException and any extra rows are ignored.
    OmaDmBootstrap bootstrap = new OmaDmBootstrap(bootstrapDto[0]);
    
    RcsMo result;
    logger.trace("Try to create RcsMoOmaDmBootstrap");
    result = new RcsMoOmaDmBootstrap(dto, bootstrap);

    logger.trace("Leaving loadRcsMoOmaDmBootstrap");
    return result;
  }
  
  /**
   * This method loads the rcs mobile object implementation which
   * is a RcsMoOmaDmProfile
   * @param rcsMoDao the DAO used to load the rcs mobile object
   * @param dto the data transfer object for the rcs mobile object
   * @return the fully initialized rcs mobile object
   * @throws DaoException on error in the underlying DAO
   */
  private RcsMo loadRcsMoOmaDmProfile(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
    logger.trace("Entering loadRcsMoOmaDmProfile");
 
    // get the OmaDmProfile object
    OmaDmProfileFilter filter = new OmaDmProfileFilter();
    filter.setForeignId(dto.getId());
    OmaDmProfileDAO profileDao = factory.getOmaDmProfileDAO();
    logger.trace("Try to load OmaDmProfile for rcsmo, rcsMo=\"" + dto + "\"");
    OmaDmProfileDTO[] profileDto = profileDao.selectOmaDmProfile(filter);
    // Only the first profile found is used; an empty result throws ArrayIndexOutOfBoundsException.
    // The save method keeps at most one profile per rcs mobile object.
    OmaDmProfile profile = new OmaDmProfile(profileDto[0]);
    
    RcsMo result;
    logger.trace("Try to create RcsMoOmaDmProfile");
    result = new RcsMoOmaDmProfile(dto, profile);

    logger.trace("Leaving loadRcsMoOmaDmProfile");
    return result;
  }
  
  /**
   * This method loads the rcs mobile object implementation which
   * is a RcsMoWinMobileProfile
   * @param rcsMoDao the DAO used to load the rcs mobile object
   * @param dto the data transfer object for the rcs mobile object
   * @return the fully initialized rcs mobile object
   * @throws DaoException on error in the underlying DAO
   */
  private RcsMo loadRcsMoWinMobileProfile(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
    logger.trace("Entering loadRcsMoWinMobileProfile");
 
    // get the WinMobileProfile object
    WinMobileProfileFilter filter = new WinMobileProfileFilter();
    filter.setForeignId(dto.getId());
    WinMobileProfileDAO profileDao = factory.getWinMobileProfileDAO();
    logger.trace("Try to load WinMobileProfile for rcsmo, rcsMo=\"" + dto + "\"");
    WinMobileProfileDTO[] profileDto = profileDao.selectWinMobileProfile(filter);
    // Only the first profile is used; an empty result throws ArrayIndexOutOfBoundsException.
    WinMobileProfile profile = new WinMobileProfile(profileDto[0]);
    
    RcsMo result;
    logger.trace("Try to create RcsMoWinMobileProfile");
    result = new RcsMoWinMobileProfile(dto, profile);

    logger.trace("Leaving loadRcsMoWinMobileProfile");
    return result;
  }
  
  /**
   * This method loads the rcs mobile object implementation which
   * is a RcsMoWinMobileConvertedProfile
   * @param rcsMoDao the DAO used to load the rcs mobile object
   * @param dto the data transfer object for the rcs mobile object
   * @return the fully initialized rcs mobile object
   * @throws DaoException on error in the underlying DAO
   */
  private RcsMo loadRcsMoWinMobileConvertedProfile(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
    logger.trace("Entering loadRcsMoWinMobileConvertedProfile");
 
    // get the WinMobileConvertedProfile object
    WinMobileConvertedProfileFilter filter = new WinMobileConvertedProfileFilter();
    filter.setForeignId(dto.getId());
    WinMobileConvertedProfileDAO profileDao = factory.getWinMobileConvertedProfileDAO();
    logger.trace("Try to load WinMobileConvertedProfile for rcsmo, rcsMo=\"" + dto + "\"");
    WinMobileConvertedProfileDTO[] profileDto = profileDao.selectWinMobileConvertedProfile(filter);
    // Only the first profile is used; an empty result throws ArrayIndexOutOfBoundsException.
    WinMobileConvertedProfile profile = new WinMobileConvertedProfile(profileDto[0]);
    
    RcsMo result;
    logger.trace("Try to create RcsMoWinMobileConvertedProfile");
    result = new RcsMoWinMobileConvertedProfile(dto, profile);

    logger.trace("Leaving loadRcsMoWinMobileConvertedProfile");
    return result;
  }
  
  /**
   * This method loads the rcs mobile object implementation which
   * is a RcsMoIOSMDMCommand
   * @param rcsMoDao the DAO used to load the rcs mobile object
   * @param dto the data transfer object for the rcs mobile object
   * @return the fully initialized rcs mobile object
   * @throws DaoException on error in the underlying DAO
   */
  private RcsMo loadRcsMoIOSMDMCommand(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
    logger.trace("Entering loadRcsMoIOSMDMCommand");
    
    // now get the IOSMDMCommands
    IOSMDMCommandFilter filter = new IOSMDMCommandFilter();
    filter.setForeignId(dto.getId());
    IOSMDMCommandDAO dao = factory.getIOSMDMCommandDAO();
    logger.trace("Try to load IOSMDMCommand for rcsmo, rcsMo=\"" + dto + "\"");
    // Unlike the other loaders, any number of commands is accepted, and an empty result yields an
    // empty array rather than an exception.
    IOSMDMCommandDTO[] commandDtos = dao.selectIOSMDMCommand(filter);
    IOSMDMCommand[] commands = new IOSMDMCommand[commandDtos.length];
    for(int i = 0; i < commandDtos.length; i++) {
      commands[i] = new IOSMDMCommand(commandDtos[i]);
    }
   
    RcsMo result;
    logger.trace("Try to create RcsMoIOSMDMCommand");
    result = new RcsMoIOSMDMCommand(dto, commands);    
    
    logger.trace("Leaving loadRcsMoIOSMDMCommand");
    return result;
  }
  
  /**
   * This method loads the rcs mobile object implementation which
   * is a RcsMoIOSMDMBootstrap
   * @param rcsMoDao the DAO used to load the rcs mobile object
   * @param dto the data transfer object for the rcs mobile object
   * @return the fully initialized rcs mobile object
   * @throws DaoException on error in the underlying DAO
   */
  private RcsMo loadRcsMoIOSMDMBootstrap(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
    logger.trace("Entering loadRcsMoIOSMDMBootstrap");
   
    // get the IOSMDMBootstrap object
    IOSMDMBootstrapFilter filter = new IOSMDMBootstrapFilter();
    filter.setForeignId(dto.getId());
    IOSMDMBootstrapDAO bootstrapDao = factory.getIOSMDMBootstrapDAO();
    logger.trace("Try to load IOSMDMBootstrap for rcsmo, rcsMo=\"" + dto + "\"");
    IOSMDMBootstrapDTO[] bootstrapDto = bootstrapDao.selectIOSMDMBootstrap(filter);
    // Only the first bootstrap is used; an empty result throws ArrayIndexOutOfBoundsException.
    IOSMDMBootstrap bootstrap = new IOSMDMBootstrap(bootstrapDto[0]);

    FileDAO fileDao = factory.getFileDAO();
    logger.trace("Try to load file objects for rcsmo, rcsMo=\"" + dto + "\"");
    // The bootstrap filter, keyed on the rcs mobile object id, is reused to select the files, so
    // the files are looked up by the same foreign id.
    FileDTO[] fileDto = fileDao.selectFile(filter);
    // An empty file result gives an empty array, which is passed on as is.
    File[] files = new File[fileDto.length];
    for(int i = 0; i < fileDto.length; i++) {
      files[i] = new File(fileDto[i]);
    }
    
    RcsMo result;
    logger.trace("Try to create RcsMoIOSMDMBootstrap");
    result = new RcsMoIOSMDMBootstrap(dto, bootstrap, files);
 
    logger.trace("Leaving loadRcsMoIOSMDMBootstrap");
    return result;
  }
  
  /**
   * This method loads the rcs mobile object implementation which
   * is a RcsMoWinPhoneEnrollment
   * @param rcsMoDao the DAO used to load the rcs mobile object
   * @param dto the data transfer object for the rcs mobile object
   * @return the fully initialized rcs mobile object
   * @throws DaoException on error in the underlying DAO
   */
  private RcsMo loadRcsMoWinPhoneEnrollment(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
    logger.trace("Entering loadRcsMoWinPhoneEnrollment");
   
    // get the WinPhoneEnrollment object
    WinPhoneEnrollmentFilter filter = new WinPhoneEnrollmentFilter();
    filter.setForeignId(dto.getId());
    WinPhoneEnrollmentDAO dao = factory.getWinPhoneEnrollmentDAO();
    logger.trace("Try to load WinPhoneEnrollment for rcsmo, rcsMo=\"" + dto + "\"");
    WinPhoneEnrollmentDTO[] enrollmentDto = dao.selectWinPhoneEnrollment(filter);
    // Only the first enrollment is used; an empty result throws ArrayIndexOutOfBoundsException.
    WinPhoneEnrollment enrollment = new WinPhoneEnrollment(enrollmentDto[0]);

    FileDAO fileDao = factory.getFileDAO();
    logger.trace("Try to load file objects for rcsmo, rcsMo=\"" + dto + "\"");
    // The enrollment filter, keyed on the rcs mobile object id, is reused to select the files
    // belonging to the same object.
    FileDTO[] fileDto = fileDao.selectFile(filter);
    File[] files = new File[fileDto.length];
    for(int i = 0; i < fileDto.length; i++) {
      files[i] = new File(fileDto[i]);
    }

    RcsMo result;
    logger.trace("Try to create RcsMoWinPhoneEnrollment");
    result = new RcsMoWinPhoneEnrollment(dto, enrollment, files);    
    
    logger.trace("Leaving loadRcsMoWinPhoneEnrollment");
    return result;
  }
  
  /**
   * This method removes all OmaDmProfileTemplate belonging to a
   * rcs mobile object
   * @param dao the DAO doing the operation
   * @param dto the data transfer object for the rcs mobile object
   * @param deletedBy the id of the subject who removed the object
   * @throws DaoException on error in the underlying DAO
   */
  private void removeRcsMoOmaDmProfileTemplate(RcsMoDAO dao, RcsMoDTO dto, String deletedBy) throws DaoException {
    logger.trace("Entering removeRcsMoOmaDmProfileTemplate");
    OmaDmProfileTemplateFilter filter = new OmaDmProfileTemplateFilter();
    // All templates stored under this rcs mobile object id are deleted one by one; a failure part
    // way leaves the remaining ones stored.
    filter.setForeignId(dto.getId());
    OmaDmProfileTemplateDAO profileTemplateDao = factory.getOmaDmProfileTemplateDAO();
    
    OmaDmProfileTemplateDTO[] templates = profileTemplateDao.selectOmaDmProfileTemplate(filter);
    for(int i = 0; i < templates.length; i++) {
      logger.trace("Try to delete omaDm profile template, template=\"" + templates[i] + "\"");
      profileTemplateDao.deleteOmaDmProfileTemplate(templates[i].getId(), deletedBy);
    }
       
    logger.trace("Leaving removeRcsMoOmaDmProfileTemplate");
  }
  
}
