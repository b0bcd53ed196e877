/*
 * Stores users together with their property set through the shared base DAO, with SmartMan_User as
 * the entity class and "SMARTMAN_USER." as the filter prefix. Properties carry the user's id, so
 * insert stores the user without them, stamps them with the generated id and writes them through a
 * follow-up update and session flush. Update rebinds stray properties before delegating.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.SmartManUserDAO;
import com.tornebex.smartman.data.dao.SmartManUserDTO;
import com.tornebex.smartman.data.dao.SmartManUserPropertyDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.SmartMan_User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;

/**
 * Implementation of SmartManUserDAO for Hibernate (db-dao)
 */
public class HibernateSmartManUserDAO extends HibernateBaseDAO implements SmartManUserDAO {
	/**
	 * Filter and sort keys ID, LOGINNAME, LASTNAME and CUSTOMER mapped to entity property names,
	 * built in the constructor.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

	HibernateSmartManUserDAO(SmHibernateDAOFactory factory) {
		super(factory);
		this.sortFilterMap.put("ID", "id");
		this.sortFilterMap.put("LOGINNAME", "loginName");
		this.sortFilterMap.put("LASTNAME", "lastName");
		this.sortFilterMap.put("CUSTOMER", "customerId");
	}

	@Override
	public void updateSmartManUser(SmartManUserDTO smartManUser, String updatedBy) throws IllegalArgumentException, UpdateException {
		// A property that is new, belongs to another user or has no tan is bound to this user
		// before the update.
		if (smartManUser.getProperties() != null) {
			for (Iterator<SmartManUserPropertyDTO> iter = smartManUser.getProperties().iterator(); iter.hasNext();) {
				SmartManUserPropertyDTO property = iter.next();
				// Example: a property with id 7 moved into user 5 gets id 5, keeps its insert date
				// and takes an update date instead; a new property with no dates gets only an
				// insert date.
				if (property.getId() == null || !property.getId().equals(smartManUser.getId()) || property.getTan() == null) {
					property.setId(smartManUser.getId());
					if (property.getInsertDate() == null) {
						property.setInsertDate(new Date());
					} else {
						property.setUpdateDate(new Date());
					}
				} else {
					property.setUpdateDate(new Date());
				}
			}
		}
		update(smartManUser, updatedBy);
	}

	@Override
	public void insertSmartManUser(SmartManUserDTO smartManUser, String insertedBy) throws IllegalArgumentException, InsertException {
		// properties are attached only after the user has been inserted and has an id
		Set<SmartManUserPropertyDTO> preservedProperties = smartManUser.getProperties();
		// Cleared before the insert so the user row is stored on its own; the set is held in
		// preservedProperties.
		smartManUser.setProperties(null);
		insert(smartManUser, insertedBy);
		if (preservedProperties != null && !preservedProperties.isEmpty()) {
			for (Iterator<SmartManUserPropertyDTO> iter = preservedProperties.iterator(); iter.hasNext();) {
				SmartManUserPropertyDTO property = iter.next();
				// Every property is treated as new: it takes the generated id, a fresh insert date
				// and a cleared update date, whatever it held before.
				property.setId(smartManUser.getId());
				property.setInsertDate(new Date());
				property.setUpdateDate(null);
			}
			// A null or empty set is not restored, so the properties field stays null after the
			// insert.
			smartManUser.setProperties(preservedProperties);
		}

		// The update and flush run even when there were no properties; an UpdateException, or a
		// HibernateException from the flush, becomes an InsertException with the original as
		// cause.
		try {
			update(smartManUser, insertedBy);
			getFactory().getSession().flush();
		} catch (UpdateException ue) {
			throw new InsertException("Could not update SmartManUserProperties, user=\"" + smartManUser + "\"", ue);
		} catch (HibernateException he) {
			throw new InsertException("Could not update SmartManUserProperties, user=\"" + smartManUser + "\"", he);
		}
	}

	@Override
	public void deleteSmartManUser(SmartManUserDTO smartManUser, String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(smartManUser, deletedBy);
	}

	@Override
	public void deleteSmartManUser(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
		// Deleting by id passes the entity class, since no DTO identifies the type.
		delete(id, SmartMan_User.class, deletedBy);
	}

	@Override
	public SmartManUserDTO findSmartManUser(Integer id) throws IllegalArgumentException, FindException, DtoNotFoundException {
		return (SmartManUserDTO) find(id, SmartMan_User.class);
	}

	@Override
	public SmartManUserDTO[] selectSmartManUser(Filter filter) throws SelectException {
		List resultList = new ArrayList();
		try {
			resultList = select(filter, SmartMan_User.class);
		} catch (IllegalArgumentException e) {
			// an unusable filter yields an empty result
		}
		// Zero-length when the filter was rejected; each element must be a SmartManUserDTO, or
		// toArray throws ArrayStoreException.
		return (SmartManUserDTO[]) resultList.toArray(new SmartManUserDTO[resultList.size()]);
	}

	@Override
	public long countSmartManUser(Filter filter) throws CountException {
		return count(filter, SmartMan_User.class);
	}

	@Override
	protected String getFilterPrefix() {
		return "SMARTMAN_USER.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return this.sortFilterMap;
	}
}
