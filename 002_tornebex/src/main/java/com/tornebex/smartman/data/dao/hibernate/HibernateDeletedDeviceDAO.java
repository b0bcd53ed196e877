/*
 * Records deleted devices through HibernateBaseDAO and offers only insert and select, with no
 * update, delete, find or count. Queries use the "DELETEDDEVICE." prefix and a key table that maps
 * CUSTOMER, INSERTDATE and NAME to entity properties.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.DeletedDeviceDAO;
import com.tornebex.smartman.data.dao.DeletedDeviceDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.persistence.hibernate.DeletedDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of DeletedDeviceDAO for Hibernate (db-dao)
 * 
 */
public class HibernateDeletedDeviceDAO extends HibernateBaseDAO implements DeletedDeviceDAO {
	/**
	 * Holds three entries and has no "ID" key, so this table gives no mapping for sorting or
	 * filtering by id.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

	HibernateDeletedDeviceDAO(SmHibernateDAOFactory factory) {
		super(factory);
		this.sortFilterMap.put("CUSTOMER", "customerId");
		this.sortFilterMap.put("INSERTDATE", "insertDate");
		this.sortFilterMap.put("NAME", "name");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.data.dao.hibernate.HibernateBaseDAO#getFilterPrefix()
	 */
	@Override
	protected String getFilterPrefix() {
		return "DELETEDDEVICE.";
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.data.dao.DeletedDeviceDAO#insertDevice(DeletedDeviceDTO, java.lang.String)
	 */
	@Override
	public void insertDevice(DeletedDeviceDTO deletedDevice, String insertedBy) throws IllegalArgumentException, InsertException {
		insert(deletedDevice, insertedBy);
	}

	@Override
	public DeletedDeviceDTO[] selectDeletedDevice(Filter filter) throws SelectException {
		// An IllegalArgumentException from select is swallowed and this empty list remains, so the
		// caller receives an empty array rather than an error.
		List resultList = new ArrayList();
		try {
			resultList = select(filter, DeletedDevice.class);
		} catch (IllegalArgumentException e) {
		}
		// The array is sized to the result, so toArray fills it directly. An element that is not a
		// DeletedDeviceDTO would raise ArrayStoreException.
		return (DeletedDeviceDTO[]) resultList.toArray(new DeletedDeviceDTO[resultList.size()]);
	}
}
