package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.data.bo.exception.OsNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.OsDAO;
import com.tornebex.smartman.data.dao.OsDTO;
import com.tornebex.smartman.data.dao.RcsMoDAO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * Used for accessing osen
 * 
 * It should always be used to access osen. Accesing them directly should not be done.<br>
 * OsBO provides basic CRUD functionality that is acting on OsDtos. OsDtos communicate with the database directly through OsDAO and are not used outside of OsBO.
 */
public class OsBO {
	Integer customerId;
	SmDAOFactory factory;
	
	public OsBO() {
		factory = BoUtil.getInstance().getCoreDaoFactory();
	}
	
	/**
	 * Returns an array of osen that are specified by the filter
	 * 
	 * @param filter Specifies the properties the osen reveiving must have
	 * @return an array of osen specified by filter, might be empty
	 * @throws PersistenceException
	 * @throws UnknownException
	 */
	public Os[] getList(OsSortFilter filter) throws PersistenceException, UnknownException {
		if (filter == null) {
			filter = new OsSortFilter();
		}
		
		// Scopes the query to this BO's customer; the filter is reset only after a successful
		// select, so on an exception the caller's filter keeps the customer.
		filter.setCustomer(customerId);
		
		OsDTO[] resultDto;
		
		factory.beginTransaction();
		
		try {
			resultDto = factory.getOsDAO().selectOs(filter);
			factory.commitTransaction();
			
		} catch (SelectException e) {
			// Every failure path rolls back before rethrowing, so no transaction is left open;
			// IllegalArgumentException passes through unwrapped.
			factory.rollbackTransaction();
			throw new PersistenceException("Could not create list of os, filter=\"" + filter + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException("Could not create list of os, filter=\"" + filter + "\"", t); 
		}
		
		filter.resetCustomer();
		
		Os result[] = new Os[resultDto.length];
		for (int i=0; i<result.length; i++) {
			result[i] = new Os(resultDto[i]);
		}
		
		return result;
	}
	
	/**
	 * Returns the number of osen that are specified by the filter
	 * 
	 * @param filter Specifies the properties the osen receiving must have
	 * @return the number of osen specified by filter, might be 0
	 * @throws PersistenceException
	 * @throws UnknownException
	 */
	public long getCount(OsSortFilter filter) throws PersistenceException, UnknownException {
		if (filter == null) {
			filter = new OsSortFilter();
		}
		
		filter.setCustomer(customerId);

		long result;
		
		factory.beginTransaction();
		
		try {
			result = factory.getOsDAO().countOs(filter);
			factory.commitTransaction();
		} catch (CountException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not get number of os, filter=\"" + filter + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException("Could get number of os, filter=\"" + filter + "\"", t);
		}
		
		filter.resetCustomer();
		
		return result;
	}
	
	/**
	 * removes the specified osen
	 * 
	 * @param ids an array of osen that should be deleted
	 * @param deletedBy the user accountName of the user that triggered delete action
	 * @throws PersistenceException
	 * @throws UnknownException
	 */
	public void remove(Integer[] ids, String deletedBy) throws PersistenceException, UnknownException {
		factory.beginTransaction();
		
		try {
			// All ids are deleted in one transaction, so one failure rolls back the whole batch. A
			// null array throws NullPointerException, which surfaces as UnknownException.
			for (int i=0; i<ids.length; i++) {
				doRemove(ids[i], deletedBy);
			}
			
			factory.commitTransaction();
			
		} catch (DeleteException e) {
			factory.rollbackTransaction();
			// Concatenating the array prints its identity, not the ids.
			throw new PersistenceException("Could not delete os, ids=\"" + ids + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException("Could not delete os, ids=\"" + ids + "\"", t);
		}
	}

	/**
	 * Removes the os with the specified id
	 * 
	 * @param id the id of the os that should be deleted
	 * @param deletedBy the user accountName of the user that triggered delete action
	 * @throws PersistenceException
	 * @throws UnknownException
	 */
	public void remove(Integer id, String deletedBy) throws PersistenceException, UnknownException {
		factory.beginTransaction();
		
		try {
			doRemove(id, deletedBy);
			
			factory.commitTransaction();
			
		} catch (DeleteException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not delete os, id=\"" + id + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException("Could not delete os, id=\"" + id + "\"", t);
		}
	}
	
	/**
	 * The caller owns the transaction; this method neither begins nor ends one.
	 */
	private void doRemove(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {

		try {
			OsDTO dto = factory.getOsDAO().findOs(id);	
			// An Os with a null customerId is shared and may be deleted by any customer; otherwise
			// the customer ids must match.
			if (dto.getCustomerId() != null && !dto.getCustomerId().equals(customerId)) {
				throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId + " for os with customerId=" + dto.getCustomerId());
			}
		} catch (IllegalObjectAccessException e) {
			throw new DeleteException("delete access not allowed", e);
		} catch (Throwable e) {
			throw new DeleteException("could not verify os's customerId against accessor's customerId", e);
		}
		
		factory.getOsDAO().deleteOs(id, deletedBy);
	}
	
	/**
	 * Returns the os with the specified id
	 * 
	 * @param id the id of the os that should be returned
	 * @return the os with the specified id
	 * @throws PersistenceException
	 * @throws UnknownException
	 * @throws OsNotFoundException
	 */
	public Os getDetailed(Integer id) throws PersistenceException, UnknownException, OsNotFoundException {
		OsDAO osDao = factory.getOsDAO();
		Os result;
		
		factory.beginTransaction();
		
		try {
			result = new Os(osDao.findOs(id));	
			// The same shared-or-owned rule as deletion applies; a foreign Os is reported as
			// PersistenceException, not as OsNotFoundException.
			if (result.osDto.getCustomerId() != null && !result.osDto.getCustomerId().equals(customerId)) {
				throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId + " for os with customerId=" + result.osDto.getCustomerId());
			}
			factory.commitTransaction();
			
		} catch (IllegalObjectAccessException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("load access not allowed", e);
		} catch (DtoNotFoundException e) {
			factory.rollbackTransaction();
			throw new OsNotFoundException("Could not find os, id=\"" + id + "\"", e);
		} catch (FindException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not get os, id=\"" + id + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException("Could not get os, id=\"" + id + "\"", t);
		}
		
		return result;
	}
	
	/**
	 * Stores all changes for this os to the database<br>
	 * The os is then aviable by getDetailed() or getList()<br>
	 * 
	 * A new osDTO is inserted into the database if the id of the Os returned by Os.getId() is <code>null<code>. Else the osDTO is updated
	 * 
	 * @param os the os that will be stored to the database
	 * @param savedBy the user accountName of the user that triggered the save action
	 * @throws PersistenceException
	 * @throws UnknownException
	 */
	public void setDetailed(Os os, String savedBy) throws PersistenceException, UnknownException {
		OsDAO osDao = factory.getOsDAO();
		OsDTO osDto = os.getOsDTO();
		
		factory.beginTransaction();
		
		// Saving always stamps this BO's customer, so saving a shared Os with a non-null
		// customerId makes it owned by that customer.
		osDto.setCustomerId(customerId);
		
		try {
			// A null id means insert and any other id means update of an Os that is shared or
			// this customer's.
			if (osDto.getId() == null) {
				osDao.insertOs(osDto, savedBy);
			} else {
				OsDTO stored = osDao.findOs(osDto.getId());
				if (stored.getCustomerId() != null && !stored.getCustomerId().equals(customerId)) {
					throw new IllegalObjectAccessException("illegal method access with customerId=" + customerId + " for os with customerId=" + stored.getCustomerId());
				}
				osDao.updateOs(osDto, savedBy);
			}
		} catch (InsertException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not store os, os=\"" + os + "\"", e);
		} catch (UpdateException e) {
			factory.rollbackTransaction();
			throw new PersistenceException("Could not store os, os=\"" + os + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction();
			throw e;
		} catch (Throwable t) {
			factory.rollbackTransaction();
			throw new UnknownException("Could not store os, os=\"" + os + "\"", t);
		}
		
		// The commit runs outside the try block, so a failing commit is not rolled back or wrapped
		// here.
		factory.commitTransaction();
	}
	
	/**
	 * Builds the display name from the platform label plus the raw version, for example "Android
	 * 2.2". PLATFORM_OTHER and unknown platforms are rejected before any transaction begins.
	 */
	public Os createAutoDetectedOs(String platform, String version, String savedBy) throws UnknownException, PersistenceException {
		Os newOs = new Os();
		newOs.setPlatform(platform);
		newOs.setVersion(version);
		if (platform.equals(Os.PLATFORM_SYMBIAN)) {
			newOs.setName(Os.NAME_SYMBIAN + " " + version);
		} else if (platform.equals(Os.PLATFORM_WINMOBILE)) {
			newOs.setName(Os.NAME_WINMOBILE + " " + version);
		} else if (platform.equals(Os.PLATFORM_WINPHONE)) {
			newOs.setName(Os.NAME_WINPHONE + " " + version);
		} else if (platform.equals(Os.PLATFORM_IOS)) {
				newOs.setName(Os.NAME_IOS + " " + version);
		} else if (platform.equals(Os.PLATFORM_ANDROID)) {
			newOs.setName(Os.NAME_ANDROID + " " + version);
		} else if (platform.equals(Os.PLATFORM_BLACKBERRY)) {
			newOs.setName(Os.NAME_BLACKBERRY + " " + version);
		} else {
			throw new UnknownException("could not create new auto detected OS, platform \"" + platform + "\" is unknown");
		}
		
		try {
			factory.beginTransaction();
			
			OsDAO osDao = factory.getOsDAO();
			// The insert shares the transaction with the updates below, so any later failure also
			// removes the new Os.
			osDao.insertOs(newOs.getOsDTO(), savedBy);
			
			OsSortFilter osFilter = new OsSortFilter();
			osFilter.setPlatform(platform);
			// Finds the platform's catch-all Os whose version is VERSION_UNKNOWN; its RcsMos are
			// the ones linked to the new Os.
			osFilter.setVersion(Os.VERSION_UNKNOWN);
			OsDTO[] oss = factory.getOsDAO().selectOs(osFilter);
			
			Integer anyOsId = null;
			
			if (oss.length == 0) {
				throw new UnknownException("could not find any os for platform \"" + platform + "\"");
			} else if (oss.length != 1) {
				if (platform.equals(Os.PLATFORM_SYMBIAN)) {
					for (OsDTO osDTO : oss) {
						if (osDTO.getName().equals(Os.NAME_SYMBIAN)) {
							anyOsId = osDTO.getId();
						}
					}
					
					if (anyOsId == null) {
						throw new UnknownException("could not find any os for platform \"" + platform + "\"");
					}
				} else {
					throw new UnknownException("could not find any os for platform \"" + platform + "\"");
				}
			} else {
				anyOsId = oss[0].getId();
			}
			
			RcsMoSortFilter filter = new RcsMoSortFilter();
			filter.setInvisible(false);
			filter.setOs(new Integer[]{anyOsId});
			filter.setInternalName(null);
			RcsMoDAO rcsMoDao = factory.getRcsMoDAO();
			CustomerBO customerBo = new CustomerBO();
			// Runs through every customer with a null filter, because CustomerBO is created
			// without a customer id set here. Each RcsMo linked to the catch-all Os also gains the
			// new Os.
			Customer[] customers = customerBo.getList(null);
			for(Customer customer : customers) {
				// The same filter is reused and only its customer is swapped on each pass.
				filter.setCustomer(customer.getId());
				RcsMoDTO[] rcsMos = rcsMoDao.selectRcsMo(filter);

				for (RcsMoDTO rcsMo : rcsMos) {
					rcsMo.getOs().add(newOs.getOsDTO());
					rcsMoDao.updateRcsMo(rcsMo, savedBy);
				}
			}
			
			factory.commitTransaction();
			
			return newOs;
		} catch (Exception e) {
			factory.rollbackTransaction();
			throw new UnknownException("could not insert new OS", e);
		}
	}
	
	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
}
