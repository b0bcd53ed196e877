/*
 * Lists, counts, loads, saves and deletes SmartMan system parameters (key/value rows) through the
 * system DAO from a shared DAO factory, with no customer scoping. Each public method runs in one
 * transaction on that factory and commits on success. Otherwise it rolls back and rethrows,
 * passing IllegalArgumentException through, wrapping expected DAO failures in PersistenceException
 * (or SmartManSystemParamNotFoundException on lookup) and any other throwable in UnknownException.
 * Before writing, a save queries for rows with the same key and refuses to store the parameter if
 * a different row already holds that key, compared with equalsIgnoreCase.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.SmartManSystemParamNotFoundException;
import com.tornebex.smartman.data.bo.exception.SystemParamAlreadyExistException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmartManSystemDAO;
import com.tornebex.smartman.data.dao.SmartManSystemDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * Business object for SmartMan system parameters manipulation
 */
public class SmartManSystemBO {
	/**
	 * Taken once per instance from the BoUtil singleton; all begin, commit and rollback calls
	 * below go to this factory.
	 */
	SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
	
	/**
	 * Not used
	 */
	Integer customerId;	
	
	/**
	 * Get list of SmartMan system params.
	 * @param filter sort filter, nullable
	 */
	public SmartManSystemParam[] getList(SmartManSystemParamSortFilter filter) throws PersistenceException, UnknownException { 
		// No customer restriction is added; the filter's setCustomer and resetCustomer do nothing,
		// so the select covers all parameters matching the filter.
		if (filter == null) filter = new SmartManSystemParamSortFilter();
		factory.beginTransaction();
		SmartManSystemDTO[] resultDto;
		try {
			resultDto = factory.getSmartManSystemDAO().selectSystemParam(filter);
			factory.commitTransaction(); 
		} catch (SelectException e) {
			factory.rollbackTransaction(); throw new PersistenceException("Could not create list of smartMan params, filter=\"" + filter + "\"", e);
		} catch (IllegalArgumentException e) {
			// IllegalArgumentException is rethrown unwrapped; it has to be caught before
			// Throwable, or it would become UnknownException.
			factory.rollbackTransaction(); throw e; 
		} catch (Throwable t) {
			factory.rollbackTransaction(); throw new UnknownException("Could not create list of smartMan params, filter=\"" + filter + "\"", t);
		}
		// Wrapping happens after the commit; an empty selection gives an empty array.
		SmartManSystemParam[] result = new SmartManSystemParam[resultDto.length];
		for (int i = 0; i < result.length; i++) result[i] = new SmartManSystemParam(resultDto[i]);
		return result;
	}
	
	/**
	 * Get number of datasets according to the same filter of #getList.
	 */
	public long getCount(SmartManSystemParamSortFilter filter) throws PersistenceException, UnknownException { 
		if (filter == null) filter = new SmartManSystemParamSortFilter();
		factory.beginTransaction();
		try {
			// Uses the same filter rules as getList, so count and list see the same restriction.
			long result = factory.getSmartManSystemDAO().countSystemParams(filter);
			factory.commitTransaction();
			return result;
		} catch (CountException e) {
			factory.rollbackTransaction(); throw new PersistenceException("Could not get number of smartMan params, filter=\"" + filter + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction(); throw e; 
		} catch (Throwable t) {
			factory.rollbackTransaction(); throw new UnknownException("Could get number of smartMan params, filter=\"" + filter + "\"", t);
		}
	}
	
	/**
	 * Retrieve SmartMan param from pool.
	 * @param id param id
	 */
	public SmartManSystemParam getDetailed(Integer id) throws PersistenceException, UnknownException, SmartManSystemParamNotFoundException { 
		factory.beginTransaction();
		SmartManSystemDTO paramDto = null;
		try {
			// Loads by id with no ownership check, unlike the role lookup.
			paramDto = factory.getSmartManSystemDAO().findSystemParam(id);
			factory.commitTransaction();
		} catch (DtoNotFoundException e) {
			// A missing id is reported as SmartManSystemParamNotFoundException so callers can tell
			// it apart from other lookup failures.
			factory.rollbackTransaction(); throw new SmartManSystemParamNotFoundException("Could not find smartMan system param, id=\"" + id + "\"", e);
		} catch (FindException e) {
			factory.rollbackTransaction(); throw new PersistenceException("Could not get smartMan system param , id=\"" + id + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction(); throw e; 
		} catch (Throwable t) {
			factory.rollbackTransaction(); throw new UnknownException("Could not get smartMan system param, id=\"" + id + "\"", t);
		} 
		return new SmartManSystemParam(paramDto);
	}
	
	/**
	 * Save SmartMan system param. 
	 * @param param SmartMan system param to persist
	 */
	public void setDetailed(SmartManSystemParam param, String savedBy) throws PersistenceException, UnknownException { 
		factory.beginTransaction();
		
		try {
			// Check if the param key already exists
			SmartManSystemParamSortFilter filter = new SmartManSystemParamSortFilter();
			// A non-null key adds a case-insensitive equality criterion. A null key removes the
			// criterion instead, and the loop below then finds no conflict, because
			// equalsIgnoreCase(null) is false.
			filter.setKey(param.getKey());
			filter.setSortField(SmartManSystemParamSortFilter.SORT_KEY);
			SmartManSystemDTO[] sSParams = factory.getSmartManSystemDAO().selectSystemParam(filter);
			// Example: an existing row has id 5 and key "FOO". Saving id 5 with key "foo" passes,
			// since it is the same row. Saving a new param (null id) or id 6 with key "Foo" throws
			// SystemParamAlreadyExistException.
			for (int i = 0; i < sSParams.length; i++) {
				if (sSParams[i].getKey().equalsIgnoreCase(param.getKey()) && 
					(param.getId() == null || param.getId().intValue() != sSParams[i].getId().intValue())) 
					throw new SystemParamAlreadyExistException("Key already exists, key=\"" + param.getKey() + "\"");
			}
			
			// A null id means insert and any other id means update. The key lookup and the write
			// share this transaction, so they commit or roll back together.
			if (param.getId() == null) factory.getSmartManSystemDAO().insertSystemParam(param.getSmartManSystemDTO(), savedBy);
			else factory.getSmartManSystemDAO().updateSystemParam(param.getSmartManSystemDTO(), savedBy);
			factory.commitTransaction();
		} catch (SystemParamAlreadyExistException e) {
			// A duplicate key reaches the caller as PersistenceException, with
			// SystemParamAlreadyExistException as its cause.
			factory.rollbackTransaction(); throw new PersistenceException("Could not store smartMan system param, param=\"" 
																		+ param + "\"", e);
		} catch (InsertException e) {
			factory.rollbackTransaction(); throw new PersistenceException("Could not store smartMan system param, param=\"" 
																		+ param + "\"", e);
		} catch (UpdateException e) {
			factory.rollbackTransaction(); throw new PersistenceException("Could not store smartMan system param, param=\""
																		+ param + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction(); throw e; 
		} catch (Throwable t) {
			factory.rollbackTransaction(); throw new UnknownException("Could not store smartMan system param, param=\"" + param + "\"", t);
		}
	}

	/**
	 * Delete multiple smartMan params from pool.
	 * @param ids Integer []
	 */
	public void remove(Integer[] ids, String deletedBy) throws PersistenceException, UnknownException {
		factory.beginTransaction();
		try {
			// All ids are deleted in one transaction; the first failure stops the loop and the
			// whole transaction is rolled back. An empty array commits with nothing deleted.
			for (int i = 0; i < ids.length; i++) doRemove(ids[i], deletedBy);
			factory.commitTransaction();
		} catch (DeleteException e) {
			factory.rollbackTransaction(); throw new PersistenceException("Could not delete smartMan system params, ids=\""
																		+ ids + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction(); throw e; 
		} catch (Throwable t) {
			factory.rollbackTransaction(); throw new UnknownException("Could not delete smartMan system params, ids=\"" + ids + "\"", t);
		}
	}	

	/**
	 * Delete a single smartMan param from pool.
	 * @param id Integer id
	 */
	public void remove(Integer id, String deletedBy) throws PersistenceException, UnknownException { 
		factory.beginTransaction();
		try {
			doRemove(id, deletedBy);
			factory.commitTransaction();
		} catch (DeleteException e) {
			factory.rollbackTransaction(); throw new PersistenceException("Could not delete smartMan system param, id=\"" 
					+ id + "\"", e);
		} catch (IllegalArgumentException e) {
			factory.rollbackTransaction(); throw e; 
		} catch (Throwable t) {
			factory.rollbackTransaction(); throw new UnknownException("Could not delete smartMan system param, id=\"" + id + "\"", t);
		} 
	}	

	/**
	 * Deletes directly without loading the row first, so no existence or ownership check happens
	 * here; the DAO alone decides what an unknown id does.
	 */
	private void doRemove(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
		SmartManSystemDAO dao =  factory.getSmartManSystemDAO();
		dao.deleteSystemParam(id, deletedBy);
	}
}
