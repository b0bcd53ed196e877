/*
 * Gives customer-scoped access to SmartMan roles: it lists, counts, loads, saves and deletes them
 * through the role DAO taken from a shared DAO factory. Each public method opens a transaction on
 * that factory and commits when the DAO work succeeds. Otherwise it rolls back and rethrows:
 * IllegalArgumentException unchanged, expected DAO failures as PersistenceException (or
 * SmartManRoleNotFoundException on lookup), and anything else as UnknownException. Set customerId
 * before calling, because list and count filters are restricted to it, and single-row loads,
 * updates and deletes compare it with the row's customer id. A row whose customer id is null is
 * open to every caller.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.SmartManRoleNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmartManRoleDAO;
import com.tornebex.smartman.data.dao.SmartManRoleDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * Business object for SmartMan roles
 */
public class SmartManRoleBO {
	/**
	 * Taken once per instance from the BoUtil singleton; every method below brackets its DAO calls
	 * with this factory's begin, commit and rollback.
	 */
	SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
	/**
	 * Customer of the caller; it stays null until setCustomerId is called. While it is null, only
	 * rows whose customer id is also null pass the access checks, because equals(null) is false.
	 */
	Integer customerId;
	
	/**
	 * Get list of SmartMan roles.
	 * @param filter sort filter, nullable
	 */
	public SmartManRole[] getList(SmartManRoleSortFilter filter) throws PersistenceException, UnknownException { 
		// A null filter is replaced by a fresh one, while a filter passed in is changed in place,
		// so the caller's object keeps this customer restriction after the call.
		if (filter == null) filter = new SmartManRoleSortFilter();
		filter.setCustomer(customerId);
		factory.beginTransaction();
		SmartManRoleDTO[] resultDto;
		try {
			resultDto = factory.getSmartManRoleDAO().selectSmartManRole(filter);
			factory.commitTransaction(); 
		} catch (SelectException e) {
			factory.rollbackTransaction(); throw new PersistenceException("Could not create list of smartMan roles, filter=\"" + filter + "\"", e);
		} catch (IllegalArgumentException e) {
			// IllegalArgumentException is passed through unwrapped, and it has to be caught before
			// Throwable, or it would be reported as UnknownException.
			factory.rollbackTransaction(); throw e; 
		} catch (Throwable t) {
			factory.rollbackTransaction(); throw new UnknownException("Could not create list of smartMan roles, filter=\"" + filter + "\"", t);
		}
		// DTOs are wrapped only after the commit; an empty selection yields an empty array rather
		// than null.
		SmartManRole[] result = new SmartManRole[resultDto.length];
		for (int i = 0; i < result.length; i++) result[i] = new SmartManRole(resultDto[i]);
		return result;
	}
	
	/**
	 * Get number of datasets according to the same filter of #getList.
	 */
	public long getCount(SmartManRoleSortFilter filter) throws PersistenceException, UnknownException { 
		// The filter is prepared the same way as in getList, so count and list apply the same
		// customer restriction.
		if (filter == null) filter = new SmartManRoleSortFilter();
		filter.setCustomer(customerId);
		factory.beginTransaction();
		try {
			long result = factory.getSmartManRoleDAO().countSmartManRoles(filter);
			factory.commitTransaction();
			return result;
		} catch (CountException e) {
			factory.rollbackTransaction(); throw new PersistenceException("Could not get number of smartMan roles, filter=\"" + filter + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction(); throw e; 
		} catch (Throwable t) {
			factory.rollbackTransaction(); throw new UnknownException("Could get number of smartMan roles, filter=\"" + filter + "\"", t);
		}
	}
	
	/**
	 * Retrieve SmartMan role from pool.
	 * @param id role id
	 */
	public SmartManRole getDetailed(Integer id) throws PersistenceException, UnknownException, SmartManRoleNotFoundException { 
		factory.beginTransaction();
		SmartManRoleDTO roleDto = null;
		try {
			roleDto = factory.getSmartManRoleDAO().findSmartManRole(id);
			// check accessor's customer id against smartman customer id if not null
			if (roleDto.getCustomerId() != null && !roleDto.getCustomerId().equals(customerId)) {
				// Example: a row with customer 7 passes for caller 7, but fails for caller 8 or a
				// null caller and surfaces as PersistenceException "load access not allowed". A
				// row with a null customer id passes for any caller.
				throw new IllegalObjectAccessException("illegal method access with customerId=" + 
						customerId + " for smartman role with customerId=" + roleDto.getCustomerId());
			}
			factory.commitTransaction();
		} catch (IllegalObjectAccessException e) {
			factory.rollbackTransaction(); throw new PersistenceException("load access not allowed", e);
		} catch (DtoNotFoundException e) {
			// A missing id is reported as SmartManRoleNotFoundException, so callers can tell it
			// apart from other lookup failures.
			factory.rollbackTransaction(); throw new SmartManRoleNotFoundException("Could not find smartMan role, id=\"" + id + "\"", e);
		} catch (FindException e) {
			factory.rollbackTransaction(); throw new PersistenceException("Could not get smartMan role , id=\"" + id + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction(); throw e; 
		} catch (Throwable t) {
			factory.rollbackTransaction(); throw new UnknownException("Could not get smartMan role, id=\"" + id + "\"", t);
		} 
		return new SmartManRole(roleDto);
	}
	
	/**
	 * Save SmartMan role. 
	 * @param role SmartMan role to persist
	 */
	public void setDetailed(SmartManRole role, String savedBy) throws PersistenceException, UnknownException { 
		// set customerId of accessing employee
		role.getSmartManRoleDTO().setCustomerId(customerId);
		// The customer id stamped onto the DTO just above goes into the store on both the insert
		// path and the update path.
		factory.beginTransaction();
		try {
			// A null id means the role is new and gets inserted. Any other id is treated as an
			// update of an existing row, which must be shared or this customer's.
			if (role.getId() == null) factory.getSmartManRoleDAO().insertSmartManRole(role.getSmartManRoleDTO(), savedBy);
			else {
				// The stored row is reloaded so that the access check uses the owner already in
				// the store, not the customer id just written into the DTO.
				SmartManRoleDTO stored = factory.getSmartManRoleDAO().findSmartManRole(role.getId());
				if (stored.getCustomerId() != null && !stored.getCustomerId().equals(customerId)) {
					throw new IllegalObjectAccessException("illegal method access with customerId=" + 
							customerId + " for smartman role with customerId=" + stored.getCustomerId());
				}
				factory.getSmartManRoleDAO().updateSmartManRole(role.getSmartManRoleDTO(), savedBy);
			}
			factory.commitTransaction();
		} catch (InsertException e) {
			factory.rollbackTransaction(); throw new PersistenceException("Could not store smartMan role , role=\"" 
																		+ role + "\"", e);
		} catch (UpdateException e) {
			factory.rollbackTransaction(); throw new PersistenceException("Could not store smartMan role , role=\""
																		+ role + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction(); throw e; 
		} catch (Throwable t) {
			factory.rollbackTransaction(); throw new UnknownException("Could not store smartMan role , role=\"" + role + "\"", t);
		}
	}

	/**
	 * Delete multiple smartMan roles from pool.
	 * @param ids Integer []
	 */
	public void remove(Integer[] ids, String deletedBy) throws PersistenceException, UnknownException {
		factory.beginTransaction();
		try {
			// All ids are deleted inside one transaction; the first failing id stops the loop and
			// the transaction is rolled back instead of committed. An empty array commits without
			// deleting anything.
			for (int i = 0; i < ids.length; i++) doRemove(ids[i], deletedBy);
			factory.commitTransaction();
		} catch (DeleteException e) {
			factory.rollbackTransaction(); throw new PersistenceException("Could not delete smartMan roles, ids=\""
																		+ ids + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction(); throw e; 
		} catch (Throwable t) {
			factory.rollbackTransaction(); throw new UnknownException("Could not delete smartMan roles, ids=\"" + ids + "\"", t);
		}
	}	

	/**
	 * Delete a single smartMan role from pool.
	 * @param id Integer id
	 */
	public void remove(Integer id, String deletedBy) throws PersistenceException, UnknownException { 
		factory.beginTransaction();
		try {
			doRemove(id, deletedBy);
			factory.commitTransaction();
		} catch (DeleteException e) {
			factory.rollbackTransaction(); throw new PersistenceException("Could not delete smartMan role, id=\""
					+ id + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction(); throw e; 
		} catch (Throwable t) {
			factory.rollbackTransaction(); throw new UnknownException("Could not delete smartMan role, id=\"" + id + "\"", t);
		} 
	}	

	/**
	 * Checks ownership and then deletes, inside the caller's transaction; it starts none of its
	 * own. Any failure during the lookup or the check, including an unknown id, is turned into a
	 * DeleteException, which the callers report as PersistenceException.
	 */
	private void doRemove(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
		SmartManRoleDAO roleDao =  factory.getSmartManRoleDAO();
		try {
			SmartManRoleDTO role = roleDao.findSmartManRole(id);
			// check accessor's customer id against smartman customer id if not null
			if (role.getCustomerId() != null && !role.getCustomerId().equals(customerId)) {
				throw new IllegalObjectAccessException("illegal method access with customerId=" +
						customerId + " for smartman role with customerId="	+ role.getCustomerId());
			}
		} catch (IllegalObjectAccessException ex) {
			throw new DeleteException("delete access not allowed", ex);
		} catch (Throwable ex) {
			throw new DeleteException("could not verify smartman role's customerId against accessor's customerId", ex);
		}
		// The delete sits outside the try, so its own exceptions reach the caller unchanged
		// instead of being rewrapped as verification failures.
		roleDao.deleteSmartManRole(id, deletedBy);
	}
	
	/**
	 * Return customer id used to identify accessing employee.
	 */
	public Integer getCustomerId() { return customerId; }

	/**
	 * Set customer id used to identify accessing employee.
	 */
	public void setCustomerId(Integer customerId) { this.customerId = customerId; }
}
