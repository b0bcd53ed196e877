package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.data.bo.exception.MtaRcsMoReferenceException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.RcsMoNotFoundException;
import com.tornebex.smartman.data.bo.exception.TaskBundleInvalidForComplianceViolationActionException;
import com.tornebex.smartman.data.bo.exception.TaskBundleInvalidForSSPException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.exception.WrongRcsMoTypeException;
import com.tornebex.smartman.data.dao.ClientCommandDAO;
import com.tornebex.smartman.data.dao.ClientCommandDTO;
import com.tornebex.smartman.data.dao.ClientCommandParameterDTO;
import com.tornebex.smartman.data.dao.FileDAO;
import com.tornebex.smartman.data.dao.FileDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.RcsMoDAO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.DaoException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RcsMoBO {
	
    private static final Log logger =
    	LogFactory.getLog(RcsMoBO.class);
	
    /**
     * This is the customer on whose behalf every load and save is checked. doSave needs it to be
     * non-null.
     */
    Integer customerId;
    boolean clientMode;
    boolean commandBundleMode;
    SmDAOFactory factory;
    FileDataDAO fileDataDao;
	
    Map<String, Method> methodMap = new HashMap<>();

	/**
	 * Runs the load in its own transaction. Lookup failures are mapped as follows: a missing row
	 * becomes RcsMoNotFoundException, and DAO errors become PersistenceException.
	 */
	public RcsMo getDetailed(Integer id) throws PersistenceException, WrongRcsMoTypeException, UnknownException, RcsMoNotFoundException {
		factory.beginTransaction();
		try {
			RcsMo result = doLoad(id);
			factory.commitTransaction();
			return result;
		} catch (DtoNotFoundException e) {
			factory.rollbackTransaction();
			throw new RcsMoNotFoundException("Could not find rcsmo, id=\"" + id + "\"", e);
		} catch (DaoException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not get rcsmo, id=\"" + id + "\"", e);
        } catch (WrongRcsMoTypeException e) {
            factory.rollbackTransaction();
            throw e;
		}catch (IllegalObjectAccessException e) {
			factory.commitTransaction();
			throw new PersistenceException("could not get detailed rcsMo with id=\"" + id + "\"" , e);
        }catch (UnknownException e) {
            factory.rollbackTransaction();
            throw e;
        }catch (IllegalArgumentException e) {
            factory.rollbackTransaction();
            throw e;
        }catch (Throwable x) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not get rcsmo, id=\"" + id + "\"", x);
		}
	}

	/**
	 * Runs inside a transaction that the caller has already opened and will finish. Only the
	 * not-found path rolls it back here.
	 */
	public RcsMo getDetailedInTransaction(Integer id) throws PersistenceException, WrongRcsMoTypeException, UnknownException, RcsMoNotFoundException {
		try {
			RcsMo result = doLoad(id);
			return result;
		} catch (DtoNotFoundException e) {
			factory.rollbackTransaction();
			throw new RcsMoNotFoundException("Could not find rcsmo, id=\"" + id + "\"", e);
		} catch (DaoException e) {
			throw new PersistenceException("Could not get rcsmo, id=\"" + id + "\"", e);
        } catch (WrongRcsMoTypeException e) {
            throw e;
		}catch (IllegalObjectAccessException e) {
			throw new PersistenceException("could not get detailed rcsMo with id=\"" + id + "\"" , e);
        }catch (UnknownException e) {
            throw e;
        }catch (IllegalArgumentException e) {
            throw e;
        }catch (Throwable x) {
            throw new UnknownException("Could not get rcsmo, id=\"" + id + "\"", x);
        }
	}

    private RcsMo doLoad(Integer id) throws DaoException, WrongRcsMoTypeException, UnknownException, IllegalObjectAccessException {
        RcsMoDAO rcsMoDao = factory.getRcsMoDAO();
        RcsMoDTO rcsMoDto = rcsMoDao.findRcsMo(id);
        //check if a rcsMo object is loaded, which could no longer be accessed by the current customer
        if(rcsMoDto.getCustomerId() != null && !rcsMoDto.getCustomerId().equals(customerId)) {
            //check if the current customer is related to this object
            if(!rcsMoDto.getRelatedCustomers().contains(customerId)){
                throw new IllegalObjectAccessException("illegal load method access " +
                        "with customerId=" + customerId + " for rcs mo with customerId=" +
                        rcsMoDto.getCustomerId());
            }
        }
        // Loaders are looked up reflectively by the key "loadRcsMo" followed by the stored object
        // type, so a type such as "File" resolves to loadRcsMoFile. A type with no entry in
        // methodMap is reported as WrongRcsMoTypeException rather than loaded.
        Method m = methodMap.get("loadRcsMo" + rcsMoDto.getObjectType());
        if(m == null) {
            throw new WrongRcsMoTypeException("Unknown rcsmo type, type=\"" + rcsMoDto.getObjectType()  + "\", rcsMo=\"" + rcsMoDto + "\"");
        }
        try {
            return (RcsMo) m.invoke(this, new Object[] {rcsMoDao, rcsMoDto});
        }
        catch (IllegalAccessException e) {
            logger.fatal("Error in internal method call", e);
            throw new UnknownException("FATAL: Could not request rcsmo, id=\"" + id + "\"", e);
        } catch (InvocationTargetException e) {
            // Checked exceptions thrown inside the invoked loader arrive wrapped in
            // InvocationTargetException. They are unwrapped here so callers see the same types a
            // direct call would throw; anything else becomes UnknownException.
            if (e.getTargetException() instanceof DaoException) throw (DaoException)e.getTargetException();
            if (e.getTargetException() instanceof WrongRcsMoTypeException) throw (WrongRcsMoTypeException)e.getTargetException();
            if (e.getTargetException() instanceof UnknownException) throw (UnknownException)e.getTargetException();
            logger.fatal("Error in internal method call", e);
            throw new UnknownException("FATAL: Could not request rcsmo, id=\"" + id + "\"", e.getTargetException());
        }
    }

	/**
	 * Runs inside the caller's transaction. Only the three bundle and reference exceptions roll it
	 * back here; every other failure leaves the outcome to the caller.
	 */
	public void setDetailedInTransaction(RcsMo mo, String savedBy) throws PersistenceException, UnknownException, WrongRcsMoTypeException, IOException, TaskBundleInvalidForSSPException, MtaRcsMoReferenceException, TaskBundleInvalidForComplianceViolationActionException {
		try {
			doSave(mo, savedBy);
        }catch (MtaRcsMoReferenceException e) {
            factory.rollbackTransaction();
            throw e;
        }catch (TaskBundleInvalidForSSPException e) {
            factory.rollbackTransaction();
            throw e;
        }catch (TaskBundleInvalidForComplianceViolationActionException e) {
            factory.rollbackTransaction();
            throw e;
        }catch (DaoException e) {
			throw new PersistenceException("Could not store rcsmo, rcsMo=\"" + mo + "\"", e);
		} catch (IOException e) {
			throw e;
        } catch (WrongRcsMoTypeException e) {
            throw e;
		} catch (UnknownException e) {
		    throw e;
        } catch (PersistenceException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Throwable x) {
            throw new UnknownException("Could not store rcsmo, rcsMo=\"" + mo + "\"", x);
        }
		
	}

    /**
     * Wraps doSave in its own transaction. Every failure rolls back before it is rethrown or
     * wrapped.
     */
    public void setDetailed(RcsMo mo, String savedBy) throws PersistenceException, UnknownException, WrongRcsMoTypeException, IOException, TaskBundleInvalidForSSPException, MtaRcsMoReferenceException, TaskBundleInvalidForComplianceViolationActionException {
        factory.beginTransaction();
        try {
            doSave(mo, savedBy);
            factory.commitTransaction();
        }catch (MtaRcsMoReferenceException e) {
            factory.rollbackTransaction();
            throw e;
        }catch (TaskBundleInvalidForSSPException e) {
            factory.rollbackTransaction();
            throw e;
        }catch (TaskBundleInvalidForComplianceViolationActionException e) {
            factory.rollbackTransaction();
            throw e;
        }catch (DaoException e) {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not store rcsmo, rcsMo=\"" + mo + "\"", e);
        } catch (IOException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (WrongRcsMoTypeException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (UnknownException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (IllegalArgumentException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (PersistenceException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (Throwable x) {
            factory.rollbackTransaction();
            throw new UnknownException("Could not store rcsmo, rcsMo=\"" + mo + "\"", x);
        }

    }

    /**
     * The access checks run first and throw PersistenceException before any write. An object owned
     * by another customer can never be saved through this instance.
     */
    private void doSave(RcsMo mo, String savedBy) throws DaoException, IOException, PersistenceException, WrongRcsMoTypeException, UnknownException, TaskBundleInvalidForSSPException, MtaRcsMoReferenceException, TaskBundleInvalidForComplianceViolationActionException {
        if(mo.getRcsMoDTO().getCustomerId() != null && !mo.getRcsMoDTO().getCustomerId().equals(customerId)) {
            throw new PersistenceException("save access not allowed",
                    new IllegalObjectAccessException("illegal method access " +
                            "with customerId=" + customerId + " for rcs mo with customerId=" +
                            mo.getRcsMoDTO().getCustomerId()));
        }
        // Only the MTA customer may relate an object to arbitrary customers. Any other customer
        // may list at most one related customer, and it must be itself; an empty list is allowed.
        if(!customerId.equals(Customer.MTA_CUSTOMER_ID)){
            if(mo.getRelatedCustomers().length == 1){
                if(!mo.getRelatedCustomers()[0].equals(customerId)){
                    throw new PersistenceException("save access not allowed",
                            new IllegalObjectAccessException("illegal try to add customer relations" +
                                    " for rcs mo=\"" + mo + "\""));
                }
            }else if(mo.getRelatedCustomers().length > 1){
                throw new PersistenceException("save access not allowed",
                        new IllegalObjectAccessException("illegal try to add customer relations" +
                                " for rcs mo=\"" + mo + "\""));
            }
        }

		RcsMoDAO rcsMoDao = factory.getRcsMoDAO();
		boolean newInstance = (mo.getId() == null);
        // Objects assigned from the MTA are checked for references in bundles before anything is
        // written, so a rejected save leaves no partial rows.
        if(mo.isAssignedFromMta()) {
            checkForReferencesInBundles(mo);
        }
        // The owner is always overwritten with the current customer. The check above has already
        // ensured the previous owner was either null or this same customer.
        mo.getRcsMoDTO().setCustomerId(customerId);
        // The version is assigned only once, when the object has none. For "File" objects it
        // becomes one more than the highest version among this customer's objects with the same
        // internal name. For example, existing versions 0 and 2 give 3, and no match gives 0.
        // Other types always get 0.
        if(mo.getRcsMoDTO().getInternalVersion() == null) {
            int version = 0;
            if("File".equals(mo.getType())) {
                RcsMoSortFilter filter = new RcsMoSortFilter();
                filter.setCustomer(customerId);
                filter.setInternalName(mo.getInternalName());
                RcsMoDTO[] resultDto = rcsMoDao.selectRcsMo(filter);
                for(int i = 0; i < resultDto.length; i++) {
                    if(version <= resultDto[i].getInternalVersion().intValue()) {
                        version = resultDto[i].getInternalVersion().intValue() + 1;
                    }
                }
            }
            mo.getRcsMoDTO().setInternalVersion(new Integer(version));
        }
        logger.trace("Try to save rcsmo, rcsMo=\"" + mo + "\"");
	    // The base row is written before the type-specific save runs. A new object therefore has
	    // its id by the time saveRcsMoFile compares file owners against it.
	    if (newInstance) {
	        rcsMoDao.insertRcsMo(mo.getRcsMoDTO(), savedBy);
		}
	    else {
		    rcsMoDao.updateRcsMo(mo.getRcsMoDTO(), savedBy);
	    }
		// Savers use the same reflective scheme as loaders, with the prefix "saveRcsMo". An
		// unknown type is only detected after the base row has been inserted or updated.
		Method m = methodMap.get("saveRcsMo" + mo.getRcsMoDTO().getObjectType());
        if(m == null) {
            throw new WrongRcsMoTypeException("Unknown rcsmo type, type=\""  + mo.getRcsMoDTO().getObjectType()  + "\", rcsMo=\"" + mo.getRcsMoDTO() + "\"");
        }
		try {
            m.invoke(this, new Object[] {rcsMoDao, mo, savedBy});
		}
		catch (IllegalAccessException e) {
			logger.fatal("Error in internal method call", e);
			throw new UnknownException("FATAL: Could not store rcsmo, rcsMo=\"" + mo + "\"", e);
		} catch (InvocationTargetException e) {
			// Each checked exception the saver may throw is rethrown unwrapped, in the same way as
			// in doLoad. MtaRcsMoReferenceException is not in this list, so if a saver throws it,
			// it surfaces as UnknownException.
			if (e.getTargetException() instanceof DaoException) throw (DaoException)e.getTargetException();
			if (e.getTargetException() instanceof IllegalArgumentException) throw (IllegalArgumentException)e.getTargetException();
			if (e.getTargetException() instanceof IOException) throw (IOException)e.getTargetException();
            if (e.getTargetException() instanceof WrongRcsMoTypeException) throw (WrongRcsMoTypeException)e.getTargetException();
			if (e.getTargetException() instanceof UnknownException) throw (UnknownException)e.getTargetException();
			if (e.getTargetException() instanceof TaskBundleInvalidForSSPException) throw (TaskBundleInvalidForSSPException)e.getTargetException();
            if (e.getTargetException() instanceof TaskBundleInvalidForComplianceViolationActionException) throw (TaskBundleInvalidForComplianceViolationActionException)e.getTargetException();
            logger.fatal("Error in internal method call", e);
			throw new UnknownException("FATAL: Could not store rcsmo, rcsMo=\"" + mo + "\"", e.getTargetException());
		}
	}

	public boolean isClientMode() {
		return clientMode;
	}
	
	public void setClientMode(boolean clientMode) {
		this.clientMode = clientMode;
	}
	
	public boolean isCommandBundleMode() {
		return commandBundleMode;
	}
	
	public void setCommandBundleMode(boolean commandBundleMode) {
		this.commandBundleMode = commandBundleMode;
	}

	public Integer getCustomerId() {
		return customerId;
	}
	
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	
	private void removeRcsMoFile(RcsMoDAO dao, RcsMoDTO dto, String deletedBy) throws DaoException, IOException {
		logger.trace("Entering removeRcsMoFile");
		FileFilter filter = new FileFilter();
		filter.setRcsObjectId(dto.getId());
		FileDAO fileDao = factory.getFileDAO();
		FileDTO[] files = fileDao.selectFile(filter);
		// Each file row is deleted along with its data, so no data is left behind for a removed
		// object.
		for (int i = 0; i < files.length; i++) {
			logger.trace("Try to delete file, file=\"" + files[i].toString() + "\"");
			fileDao.deleteFile(files[i].getId(), deletedBy);
			fileDataDao.deleteFile(dto, files[i]);
		}
		logger.trace("Leaving removeRcsMoFile");
	}
	
	/**
	 * Brings the stored files in line with the object's current file list. It deletes dropped
	 * files, then inserts, updates or moves the rest.
	 */
	private void saveRcsMoFile(RcsMoDAO rcsMoDao, RcsMo mo, String savedBy) throws DaoException, IOException {
		logger.trace("Entering saveRcsMoFile");
		RcsMoFile fileMo = (RcsMoFile)mo;
		boolean newInstance = (mo.getId() == null);
		List<FileDTO> fileSaveList = new ArrayList<>();
		List<FileDTO> fileDeleteList = new ArrayList<>();
		FileDAO fileDao = factory.getFileDAO();
		File[] files = fileMo.getFiles();
		for (int i = 0; i < files.length; i++) {
			fileSaveList.add(files[i].getFileDTO());
		}
		if (!newInstance) {
			FileFilter fileFilter = new FileFilter();
			fileFilter.setRcsObjectId(fileMo.getId());
			FileDTO[] fileDto = fileDao.selectFile(fileFilter);
			fileDeleteList = new ArrayList<>(Arrays.asList(fileDto));
			// files that are still referenced are kept, all others are deleted
			Iterator<FileDTO> iterSave = fileSaveList.iterator();
			while (iterSave.hasNext()) {
				FileDTO fileSave = iterSave.next();
				if (fileSave.getId() == null) continue;
				Iterator<FileDTO> iterDelete = fileDeleteList.iterator();
				while (iterDelete.hasNext()) {
					FileDTO fileDelete = iterDelete.next();
					if (fileDelete.getId().equals(fileSave.getId())) {
						iterDelete.remove();
						break;
					}
				}
			}
			for (Iterator<FileDTO> iter = fileDeleteList.iterator(); iter.hasNext();) {
				FileDTO file = iter.next();
				logger.trace("Try to delete file, file=\"" + file + "\"");
				// For each dropped file, the file data is removed first and then the file row is
				// deleted.
				fileDataDao.deleteFile(fileMo.getRcsMoDTO(), file);
				fileDao.deleteFile(file.getId(), savedBy);
			}
		}
		for (Iterator<FileDTO> iter = fileSaveList.iterator(); iter.hasNext();) {
			FileDTO file = iter.next();
			RcsMoDTO oldDto = null;
			// A file that currently belongs to another object is re-pointed to this one. The
			// previous owner is loaded so its data can be moved instead of copied. A file with no
			// owner is simply re-pointed.
			if (!fileMo.getRcsMoDTO().getId().equals(file.getRcsObjectId())) {
				if (file.getRcsObjectId() != null) {
					oldDto = rcsMoDao.findRcsMo(file.getRcsObjectId());
				}
				file.setRcsObjectId(fileMo.getRcsMoDTO().getId());
			}
			// A file with no id is new. Its data is copied and the row is inserted.
			if (file.getId() == null) {
				logger.trace("Try to save file, file=\"" + file + "\"");
				fileDataDao.copyFile(fileMo.getRcsMoDTO(), file);
				fileDao.insertFile(file, savedBy);
			}
			else {
				// An existing file that was already owned by this object has its data copied again
				// and its row updated. A file taken over from another object has its data moved
				// from the old owner's location.
				if (oldDto == null) {
					logger.trace("Try to save file, file=\"" + file + "\"");
					fileDataDao.copyFile(fileMo.getRcsMoDTO(), file);
					fileDao.updateFile(file, savedBy);
				}
				else {
					logger.trace("Try to move file, file=\"" + file + "\"");
					fileDataDao.moveFile(oldDto, fileMo.getRcsMoDTO(), file);
					fileDao.updateFile(file, savedBy);
				}
			}
		}
		logger.trace("Leaving saveRcsMoFile");
	}
	
	/**
	 * Builds a RcsMoFile holding every file row that references this object. With no rows, the
	 * file array is empty.
	 */
	private RcsMo loadRcsMoFile(RcsMoDAO rcsMoDao, RcsMoDTO dto) throws DaoException {
		logger.trace("Entering loadRcsMoFile");
		FileFilter filter = new FileFilter();
		filter.setRcsObjectId(dto.getId());
		FileDAO fileDao = factory.getFileDAO();
		logger.trace("Try to load file objects for rcsmo, rcsMo=\"" + dto + "\"");
		FileDTO[] fileDto = fileDao.selectFile(filter);
		File[] file = new File[fileDto.length];
		for (int i = 0; i < fileDto.length; i++) {
			file[i] = new File(fileDto[i]);
		}
		logger.trace("Try to create RcsMoFile");
		RcsMo result = new RcsMoFile(dto, file);		
		logger.trace("Leaving loadRcsMoFile");
		return result;	
	}
	
	private void removeRcsMoClientCommand(RcsMoDAO dao, RcsMoDTO dto, String deletedBy) throws DaoException {
		logger.trace("Entering removeRcsMoClientCommand");
		ClientCommandFilter filter = new ClientCommandFilter();
		// Type 0 selects commands whose foreign id refers to a rcsmo, as opposed to other owners.
		filter.setType(new Integer(0));
		filter.setForeignId(dto.getId());
		ClientCommandDAO commandDao = factory.getClientCommandDAO();
		ClientCommandDTO[] commands = commandDao.selectClientCommand(filter);
		for (int i = 0; i < commands.length; i++) {
			logger.trace("Try to delete client command, command=\"" + commands[i] + "\"");
			
			// A RestoreBackup command carries the id of its backup object in the "file" parameter.
			// That object is removed together with the command. Any failure is turned into
			// DaoException, so the surrounding transaction handling applies.
			if(commands[i].getName().equals("RestoreBackup")) {
				List<ClientCommandParameterDTO> params = commands[i].getParameter();
				for(Iterator iterator = params.iterator(); iterator.hasNext();) {
					ClientCommandParameterDTO param = (ClientCommandParameterDTO)iterator.next();
					if(param.getName().equals("file")) {
						//this is a RestoreBackup command --> remove corresponding RcsMoFile
						Integer rcsId = param.getNumericValue();
						try {
							doRemove(rcsId, null);
						}catch (Exception e) {
							throw new DaoException("is RestoreBackup command, could not delete " +
									"corresponding RcsMoFile with id=" + rcsId);
						}
						// Only the first "file" parameter is used.
						break;
					}
				}	
			}
			
			commandDao.deleteClientCommand(commands[i].getId(), deletedBy);
		}
		logger.trace("Leaving removeRcsMoClientCommand");
	}
}
