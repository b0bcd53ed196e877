/*
 * Gives roles their data access by forwarding every call to the shared base DAO, with
 * SmartMan_Role as the entity class, "SMARTMAN_ROLE." as the filter prefix and a three-key map for
 * filtering and sorting. Only select adds behavior of its own, turning a rejected filter into an
 * empty array.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.SmartManRoleDAO;
import com.tornebex.smartman.data.dao.SmartManRoleDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.SmartMan_Role;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of SmartManRoleDAO for Hibernate (db-dao)
 */
public class HibernateSmartManRoleDAO extends HibernateBaseDAO implements SmartManRoleDAO {
	/**
	 * Shared by filtering and sorting; built once per DAO instance in the constructor and not
	 * changed afterwards in this class.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

	HibernateSmartManRoleDAO(SmHibernateDAOFactory factory) {
		super(factory);
		this.sortFilterMap.put("ID", "id");
		this.sortFilterMap.put("NAME", "name");
		// A filter or sort on CUSTOMER works on the role's customerId property.
		this.sortFilterMap.put("CUSTOMER", "customerId");
	}

	@Override
	public void updateSmartManRole(SmartManRoleDTO smartManRole, String updatedBy) throws IllegalArgumentException, UpdateException {
		update(smartManRole, updatedBy);
	}

	@Override
	public void insertSmartManRole(SmartManRoleDTO smartManRole, String insertedBy) throws IllegalArgumentException, InsertException {
		insert(smartManRole, insertedBy);
	}

	@Override
	public void deleteSmartManRole(SmartManRoleDTO smartManRole, String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(smartManRole, deletedBy);
	}

	@Override
	public void deleteSmartManRole(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
		// Deletion by id needs the entity class, since no DTO is at hand to identify the type.
		delete(id, SmartMan_Role.class, deletedBy);
	}

	@Override
	public SmartManRoleDTO findSmartManRole(Integer id) throws IllegalArgumentException, FindException, DtoNotFoundException {
		// The base result is cast to SmartManRoleDTO, so an object of any other type would raise
		// ClassCastException.
		return (SmartManRoleDTO) find(id, SmartMan_Role.class);
	}

	@Override
	public SmartManRoleDTO[] selectSmartManRole(Filter filter) throws SelectException {
		List resultList = new ArrayList();
		try {
			resultList = select(filter, SmartMan_Role.class);
		} catch (IllegalArgumentException e) {
			// an unusable filter yields an empty result
		}
		// An empty or rejected result gives a zero-length array; elements that are not
		// SmartManRoleDTO would raise ArrayStoreException.
		return (SmartManRoleDTO[]) resultList.toArray(new SmartManRoleDTO[resultList.size()]);
	}

	@Override
	public long countSmartManRoles(Filter filter) throws CountException {
		return count(filter, SmartMan_Role.class);
	}

	@Override
	protected String getFilterPrefix() {
		return "SMARTMAN_ROLE.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return this.sortFilterMap;
	}
}
