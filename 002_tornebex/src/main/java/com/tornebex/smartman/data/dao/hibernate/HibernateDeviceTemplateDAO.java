/*
 * Stores device templates through HibernateBaseDAO and keeps their property rows tied to the
 * template id. Insert detaches the property set, inserts the bare template to obtain its id,
 * stamps each property with that id and a new insert date, reattaches the set, and then updates
 * and flushes. Update relinks and dates every property before delegating. Delete, find, select and
 * count are thin wrappers over the base helpers using the DeviceTemplate entity class and the
 * "DEVICETEMPLATE." key prefix.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.DeviceTemplateDAO;
import com.tornebex.smartman.data.dao.DeviceTemplateDTO;
import com.tornebex.smartman.data.dao.DeviceTemplatePropertyDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.DeviceTemplate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;

public class HibernateDeviceTemplateDAO extends HibernateBaseDAO implements DeviceTemplateDAO {
	/**
	 * Besides plain fields, "OS" and "OSNAME" reach through the os association to os.id and
	 * os.name. The PROPERTY keys go into the deviceTemplateProperties collection; for example,
	 * "PROPERTY_VALUE" becomes deviceTemplateProperties.value.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

	HibernateDeviceTemplateDAO(SmHibernateDAOFactory factory) {
		super(factory);
		this.sortFilterMap.put("ID", "id");
		this.sortFilterMap.put("NAME", "name");
		this.sortFilterMap.put("DESCRIPTION", "description");
		this.sortFilterMap.put("OS", "os.id");
		this.sortFilterMap.put("OSNAME", "os.name");
		this.sortFilterMap.put("CUSTOMER", "customerId");
		this.sortFilterMap.put("PROPERTY_KEY", "deviceTemplateProperties.compositeId.propertyKey");
		this.sortFilterMap.put("PROPERTY_VALUE", "deviceTemplateProperties.value");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.data.dao.hibernate.HibernateBaseDAO#getFilterPrefix()
	 */
	@Override
	protected String getFilterPrefix() {
		return "DEVICETEMPLATE.";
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
	 * @see com.tornebex.smartman.data.dao.DeviceTemplateDAO#updateDeviceTemplate(com.tornebex.smartman.data.dao.DeviceTemplateDTO,
	 * java.lang.String)
	 */
	@Override
	public void updateDeviceTemplate(DeviceTemplateDTO deviceTemplate, String updatedBy) throws UpdateException, IllegalArgumentException {

		// The property set is iterated without a null check, so the template handed to update must
		// carry a non-null set, which may be empty.
		for (Iterator<DeviceTemplatePropertyDTO> iter = deviceTemplate.getDeviceTemplateProperties().iterator(); iter.hasNext();) {
			DeviceTemplatePropertyDTO deviceTemplateProperty = iter.next();
			// A property with no id, a different id or no tan is reassigned to this template's id.
			// Example: template 12 holding a property with id null gets id 12.
			if (deviceTemplateProperty.getId() == null || !deviceTemplateProperty.getId().equals(deviceTemplate.getId()) || deviceTemplateProperty.getTan() == null) {
				deviceTemplateProperty.setId(deviceTemplate.getId());
				// A reassigned property gets an insert date only if it has none. Otherwise it
				// keeps its original insert date and gets an update date.
				if (deviceTemplateProperty.getInsertDate() == null) {
					deviceTemplateProperty.setInsertDate(new Date());
				} else {
					deviceTemplateProperty.setUpdateDate(new Date());
				}
			} else {
				// A property already linked to this template only has its update date refreshed.
				deviceTemplateProperty.setUpdateDate(new Date());
			}
		}
		update(deviceTemplate, updatedBy);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.data.dao.DeviceTemplateDAO#insertDeviceTemplate(com.tornebex.smartman.data.dao.DeviceTemplateDTO,
	 * java.lang.String)
	 */
	@Override
	public void insertDeviceTemplate(DeviceTemplateDTO deviceTemplate, String insertedBy) throws IllegalArgumentException, InsertException {
		// properties are attached only after the template has been inserted and has an id
		Set<DeviceTemplatePropertyDTO> preservedProperties = deviceTemplate.getDeviceTemplateProperties();
		// The template is inserted without properties because they cannot carry its id until the
		// insert has produced one.
		deviceTemplate.setDeviceTemplateProperties(null);
		insert(deviceTemplate, insertedBy);
		// update deviceTemplateProperties...
		if (preservedProperties != null) {
			for (Iterator<DeviceTemplatePropertyDTO> iter = preservedProperties.iterator(); iter.hasNext();) {
				DeviceTemplatePropertyDTO deviceTemplateProperty = iter.next();
				// Reads the id that insert has set on this same DTO; every preserved property is
				// given that id.
				deviceTemplateProperty.setId(deviceTemplate.getId());
				deviceTemplateProperty.setInsertDate(new Date());
				// Clearing the update date makes each attached property look newly inserted,
				// whatever dates the caller supplied.
				deviceTemplateProperty.setUpdateDate(null);
			}
			// With a null set the template keeps null properties, and the update and flush below
			// still run.
			deviceTemplate.setDeviceTemplateProperties(preservedProperties);
		}

		try {
			// insertedBy serves as the updater here because this update completes the insert. The
			// flush makes any database error appear within this call.
			update(deviceTemplate, insertedBy);
			getFactory().getSession().flush();
		} catch (HibernateException e) {
			// HibernateException from the flush and UpdateException from the update are both
			// reported as InsertException. The bare template insert has already run by then.
			throw new InsertException("Could not update DeviceTemplateProperties or Tac, deviceTemplate=\"" + deviceTemplate + "\"", e);
		} catch (UpdateException ue) {
			throw new InsertException("Could not update DeviceTemplateProperties or Tac, deviceTemplate=\"" + deviceTemplate + "\"", ue);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.data.dao.DeviceTemplateDAO#deleteDeviceTemplate(com.tornebex.smartman.data.dao.DeviceTemplateDTO,
	 * java.lang.String)
	 */
	@Override
	public void deleteDeviceTemplate(DeviceTemplateDTO deviceTemplate, String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(deviceTemplate, deletedBy);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.data.dao.DeviceTemplateDAO#deleteDeviceTemplate(java.lang.Integer, java.lang.String)
	 */
	@Override
	public void deleteDeviceTemplate(Integer deviceTemplateId, String deletedBy) throws IllegalArgumentException, DeleteException {
		// The id form needs DeviceTemplate.class to tell the helper which entity the key belongs
		// to.
		delete(deviceTemplateId, DeviceTemplate.class, deletedBy);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.data.dao.DeviceTemplateDAO#findDeviceTemplate(java.lang.Integer)
	 */
	@Override
	public DeviceTemplateDTO findDeviceTemplate(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException {
		// A result that is not a DeviceTemplateDTO causes a ClassCastException at this cast.
		return (DeviceTemplateDTO) find(id, DeviceTemplate.class);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.data.dao.DeviceTemplateDAO#selectDeviceTemplate(com.tornebex.smartman.data.dao.Filter)
	 */
	@Override
	public DeviceTemplateDTO[] selectDeviceTemplate(Filter filter) throws SelectException {
		// Kept as an empty list when select throws IllegalArgumentException, so the method then
		// returns an empty array.
		List resultList = new ArrayList();
		try {
			resultList = select(filter, DeviceTemplate.class);
		} catch (IllegalArgumentException e) {
		}
		// toArray fills the exact-size array. Elements that are not DeviceTemplateDTO instances
		// raise ArrayStoreException.
		return (DeviceTemplateDTO[]) resultList.toArray(new DeviceTemplateDTO[resultList.size()]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.data.dao.DeviceTemplateDAO#countDeviceTemplate(com.tornebex.smartman.data.dao.Filter)
	 */
	@Override
	public long countDeviceTemplate(Filter filter) throws CountException {
		// Uses the same entity class and filter handling as select, but passes any CountException
		// on to the caller.
		return count(filter, DeviceTemplate.class);
	}
}
