/*
 * Provides DeviceGroup persistence on top of HibernateBaseDAO, with every write, find and count
 * delegated to the inherited helpers. The constructor fills a table of seven sort and filter keys,
 * and the table is returned with the "DEVICEGROUP." prefix through the two protected hooks. Select
 * converts the helper's list into a DeviceGroupDTO array.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.DeviceGroupDAO;
import com.tornebex.smartman.data.dao.DeviceGroupDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.DeviceGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HibernateDeviceGroupDAO extends HibernateBaseDAO implements DeviceGroupDAO {
	/**
	 * The two compliance keys end in "ID", but they map to the property names
	 * complianceCriteriaSetCorporate and complianceCriteriaSetEmployee, which have no Id suffix.
	 * "CUSTOMER" maps to customerId.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

	HibernateDeviceGroupDAO(SmHibernateDAOFactory factory) {
		super(factory);
		this.sortFilterMap.put("ID", "id");
		this.sortFilterMap.put("NAME", "name");
		this.sortFilterMap.put("DESCRIPTION", "description");
		this.sortFilterMap.put("CUSTOMER", "customerId");
		this.sortFilterMap.put("COMPLIANCECRITERIASETCORPORATEID", "complianceCriteriaSetCorporate");
		this.sortFilterMap.put("COMPLIANCECRITERIASETEMPLOYEEID", "complianceCriteriaSetEmployee");
		this.sortFilterMap.put("AUTOENROLLMENTURL", "autoEnrollmentUrl");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.data.dao.hibernate.HibernateBaseDAO#getFilterPrefix()
	 */
	@Override
	protected String getFilterPrefix() {
		return "DEVICEGROUP.";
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

	@Override
	public void updateDeviceGroup(DeviceGroupDTO deviceGroup, String updatedBy) throws UpdateException, IllegalArgumentException {
		update(deviceGroup, updatedBy);
	}

	@Override
	public void insertDeviceGroup(DeviceGroupDTO deviceGroup, String insertedBy) throws IllegalArgumentException, InsertException {
		insert(deviceGroup, insertedBy);
	}

	@Override
	public void deleteDeviceGroup(DeviceGroupDTO deviceGroup, String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(deviceGroup, deletedBy);
	}

	@Override
	public void deleteDeviceGroup(Integer deviceGroupId, String deletedBy) throws IllegalArgumentException, DeleteException {
		// The id form passes DeviceGroup.class so the helper knows which entity the key belongs
		// to.
		delete(deviceGroupId, DeviceGroup.class, deletedBy);
	}

	@Override
	public DeviceGroupDTO findDeviceGroup(Integer deviceGroupId) throws DtoNotFoundException, FindException, IllegalArgumentException {
		// The result is cast to the DeviceGroup entity and returned as a DeviceGroupDTO. This
		// compiles only because the entity type is assignable to the DTO type, and a result of any
		// other class throws ClassCastException.
		return (DeviceGroup) find(deviceGroupId, DeviceGroup.class);
	}

	@Override
	public DeviceGroupDTO[] selectDeviceGroup(Filter filter) throws SelectException {
		// An empty list is the fallback when select throws IllegalArgumentException, which is
		// caught and ignored here.
		List resultList = new ArrayList();
		try {
			resultList = select(filter, DeviceGroup.class);
		} catch (IllegalArgumentException e) {
		}
		// The exact-size array is filled by toArray. An element that is not a DeviceGroupDTO
		// raises ArrayStoreException.
		return (DeviceGroupDTO[]) resultList.toArray(new DeviceGroupDTO[resultList.size()]);
	}

	@Override
	public long countDeviceGroup(Filter filter) throws CountException {
		// Counts matching rows with the same filter handling as select, but any CountException
		// reaches the caller unchanged.
		return count(filter, DeviceGroup.class);
	}
}
