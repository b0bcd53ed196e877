/*
 * Provides DeviceIcon persistence on top of HibernateBaseDAO. Update, delete, find and count
 * delegate directly. Insert also flushes the session so that errors appear during the call.
 * Lookups cast results to the DeviceIcon entity class, and select returns an array whose runtime
 * type is DeviceIcon[]. Sort and filter keys come from a four-entry table reported together with
 * the "DEVICEICON." prefix.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.DeviceIconDAO;
import com.tornebex.smartman.data.dao.DeviceIconDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.DeviceIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

public class HibernateDeviceIconDAO extends HibernateBaseDAO implements DeviceIconDAO {
	/**
	 * Maps "ID", "DEVICEID", "TYPE" and "NAME" to entity properties; for example, "DEVICEID"
	 * becomes deviceId.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

	HibernateDeviceIconDAO(SmHibernateDAOFactory factory) {
		super(factory);
		this.sortFilterMap.put("ID", "id");
		this.sortFilterMap.put("DEVICEID", "deviceId");
		this.sortFilterMap.put("TYPE", "type");
		this.sortFilterMap.put("NAME", "name");
	}

	@Override
	public void updateIcon(DeviceIconDTO icon, String updatedBy) throws UpdateException, IllegalArgumentException {
		update(icon, updatedBy);
	}

	@Override
	public void insertIcon(DeviceIconDTO icon, String insertedBy) throws IllegalArgumentException, InsertException {
		try {
			insert(icon, insertedBy);
			// Flushing right after insert forces the pending SQL to run now, so constraint or
			// database errors are caught below instead of at a later flush.
			getFactory().getSession().flush();
		} catch (InsertException ie) {
			// The InsertException is wrapped again so that the message names the icon;
			// HibernateException from the flush is mapped to the same type.
			throw new InsertException("Could not insert icon=\"" + icon + "\"", ie);
		} catch (HibernateException e) {
			throw new InsertException("Could not insert icon=\"" + icon + "\"", e);
		}
	}

	@Override
	public void deleteIcon(DeviceIconDTO icon, String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(icon, deletedBy);
	}

	@Override
	public void deleteIcon(Integer iconId, String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(iconId, DeviceIcon.class, deletedBy);
	}

	@Override
	public DeviceIconDTO findIcon(Integer iconId) throws DtoNotFoundException, FindException, IllegalArgumentException {
		// The cast to DeviceIcon requires the found object to be that entity class, and returning
		// it as DeviceIconDTO compiles only because DeviceIcon is assignable to it.
		return (DeviceIcon) find(iconId, DeviceIcon.class);
	}

	@Override
	public DeviceIconDTO[] selectIcon(Filter filter) throws SelectException {
		List resultList = new ArrayList();
		try {
			resultList = select(filter, DeviceIcon.class);
		} catch (IllegalArgumentException e) {
		}
		// The returned array is really a DeviceIcon[] seen as DeviceIconDTO[]. Storing a
		// DeviceIconDTO of any other class into it throws ArrayStoreException, and so does a list
		// element that is not a DeviceIcon.
		return (DeviceIcon[]) resultList.toArray(new DeviceIcon[resultList.size()]);
	}

	@Override
	public long countIcons(Filter filter) throws CountException {
		return count(filter, DeviceIcon.class);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.data.dao.hibernate.HibernateBaseDAO#getFilterPrefix()
	 */
	@Override
	protected String getFilterPrefix() {
		return "DEVICEICON.";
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
