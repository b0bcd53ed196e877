/*
 * Provides ContactGroup persistence on top of HibernateBaseDAO. Insert, update, both delete forms,
 * find and count pass straight to the inherited helpers with the ContactGroup entity class. Select
 * turns the helper's list into a typed array. The constructor fills the sort and filter key table,
 * which is handed back to the base class through getSortFilterMap together with the
 * "CONTACTGROUP." prefix.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.ContactGroupDAO;
import com.tornebex.smartman.data.dao.ContactGroupDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.ContactGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HibernateContactGroupDAO extends HibernateBaseDAO implements ContactGroupDAO {
	/**
	 * Maps upper-case sort and filter keys to ContactGroup property names, for example "CUSTOMER"
	 * to "customerId". It is filled once in the constructor, and getSortFilterMap returns this
	 * same instance, so anything changed through that reference affects every later query of this
	 * DAO.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

	HibernateContactGroupDAO(SmHibernateDAOFactory factory) {
		super(factory);
		this.sortFilterMap.put("ID", "id");
		this.sortFilterMap.put("CUSTOMER", "customerId");
		this.sortFilterMap.put("CONTACTBOOKID", "contactBookId");
		this.sortFilterMap.put("NAME", "name");
	}

	@Override
	public void updateContactGroup(ContactGroupDTO contactGroup, String updatedBy) throws UpdateException, IllegalArgumentException {
		update(contactGroup, updatedBy);
	}

	@Override
	public void insertContactGroup(ContactGroupDTO contactGroup, String insertedBy) throws IllegalArgumentException, InsertException {
		insert(contactGroup, insertedBy);
	}

	@Override
	public void deleteContactGroup(ContactGroupDTO contactGroup, String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(contactGroup, deletedBy);
	}

	@Override
	public void deleteContactGroup(Integer contactGroupId, String deletedBy) throws IllegalArgumentException, DeleteException {
		// The id form must pass ContactGroup.class because only a key is given and the helper
		// needs to know which entity type to remove.
		delete(contactGroupId, ContactGroup.class, deletedBy);
	}

	@Override
	public ContactGroupDTO findContactGroup(Integer contactGroupId) throws DtoNotFoundException, FindException, IllegalArgumentException {
		return (ContactGroupDTO) find(contactGroupId, ContactGroup.class);
	}

	@Override
	public ContactGroupDTO[] selectContactGroup(Filter filter) throws SelectException {
		// Starts as an empty list so that an IllegalArgumentException from select, which is caught
		// and dropped, yields an empty array instead of an error.
		List resultList = new ArrayList();
		try {
			resultList = select(filter, ContactGroup.class);
		} catch (IllegalArgumentException e) {
		}
		// The array is sized exactly, so toArray fills and returns it. Every element must be a
		// ContactGroupDTO, or toArray throws ArrayStoreException.
		return (ContactGroupDTO[]) resultList.toArray(new ContactGroupDTO[resultList.size()]);
	}

	@Override
	public long countContactGroups(Filter filter) throws CountException {
		return count(filter, ContactGroup.class);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.data.dao.hibernate.HibernateBaseDAO#getFilterPrefix()
	 */
	@Override
	protected String getFilterPrefix() {
		return "CONTACTGROUP.";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.data.dao.hibernate.HibernateBaseDAO#getSortFilterMap()
	 */
	@Override
	protected Map<String, String> getSortFilterMap() {
		return this.sortFilterMap;
	}
}
