/*
 * Gives system parameters their data access by forwarding every call to the shared base DAO, with
 * SmartMan_System as the entity class, "SMARTMAN_SYSTEM." as the filter prefix and a two-key map
 * for filtering and sorting. Select alone adds behavior, turning a rejected filter into an empty
 * array.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.SmartManSystemDAO;
import com.tornebex.smartman.data.dao.SmartManSystemDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.SmartMan_System;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of SmartManSystemDAO for Hibernate (db-dao)
 */
public class HibernateSmartManSystemDAO extends HibernateBaseDAO implements SmartManSystemDAO {
	/**
	 * Filter and sort keys mapped to entity property names; filled in the constructor and returned
	 * unchanged by getSortFilterMap.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

	HibernateSmartManSystemDAO(SmHibernateDAOFactory factory) {
		super(factory);
		this.sortFilterMap.put("ID", "id");
		// The filter key PARAMKEY reaches the entity property named key.
		this.sortFilterMap.put("PARAMKEY", "key");
	}

	@Override
	public void updateSystemParam(SmartManSystemDTO systemParam, String updatedBy) throws IllegalArgumentException, UpdateException {
		update(systemParam, updatedBy);
	}

	@Override
	public void insertSystemParam(SmartManSystemDTO systemParam, String insertedBy) throws IllegalArgumentException, InsertException {
		insert(systemParam, insertedBy);
	}

	@Override
	public void deleteSystemParam(SmartManSystemDTO systemParam, String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(systemParam, deletedBy);
	}

	@Override
	public void deleteSystemParam(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
		// Deleting by id passes the entity class, since there is no DTO to identify the type.
		delete(id, SmartMan_System.class, deletedBy);
	}

	@Override
	public SmartManSystemDTO findSystemParam(Integer id) throws IllegalArgumentException, FindException, DtoNotFoundException {
		// The found object is cast to SmartManSystemDTO; an object of another type would raise
		// ClassCastException.
		return (SmartManSystemDTO) find(id, SmartMan_System.class);
	}

	@Override
	public SmartManSystemDTO[] selectSystemParam(Filter filter) throws SelectException {
		List resultList = new ArrayList();
		try {
			resultList = select(filter, SmartMan_System.class);
		} catch (IllegalArgumentException e) {
			// an unusable filter yields an empty result
		}
		// Zero-length when nothing matched or the filter was rejected; each element must be a
		// SmartManSystemDTO, or toArray throws ArrayStoreException.
		return (SmartManSystemDTO[]) resultList.toArray(new SmartManSystemDTO[resultList.size()]);
	}

	@Override
	public long countSystemParams(Filter filter) throws CountException {
		return count(filter, SmartMan_System.class);
	}

	@Override
	protected String getFilterPrefix() {
		return "SMARTMAN_SYSTEM.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return this.sortFilterMap;
	}
}
