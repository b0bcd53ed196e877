/*
 * Stores iOS MDM bootstrap records through Hibernate. The insert, update, delete, find, select and
 * count methods each pass their argument and the IOSMDMBootstrap entity class to the matching
 * inherited base method. The subclass adds only the "IOSMDMBOOTSTRAP." filter prefix and a small
 * key-to-property map, and both are returned through overrides for the base class to use. Only
 * code in this package can construct it.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.IOSMDMBootstrapDAO;
import com.tornebex.smartman.data.dao.IOSMDMBootstrapDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.IOSMDMBootstrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HibernateIOSMDMBootstrapDAO 
	extends HibernateBaseDAO 
	implements IOSMDMBootstrapDAO {

	/**
	 * Translates uppercase filter keys into entity property names, for example "FOREIGN_ID" into
	 * "foreignId". It is filled once in the constructor.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();
	
	/* package */ HibernateIOSMDMBootstrapDAO(SmHibernateDAOFactory factory) {
		super(factory);
		sortFilterMap.put("ID", "id");
		sortFilterMap.put("FOREIGN_ID", "foreignId");
	}

	public void updateIOSMDMBootstrap(IOSMDMBootstrapDTO iOSMDMBootstrap,
			String updatedBy) throws UpdateException, IllegalArgumentException {
		update(iOSMDMBootstrap, updatedBy);
	}

	public void insertIOSMDMBootstrap(IOSMDMBootstrapDTO iOSMDMBootstrap,
			String insertedBy) throws IllegalArgumentException, InsertException {
		insert(iOSMDMBootstrap, insertedBy);
	}

	public void deleteIOSMDMBootstrap(IOSMDMBootstrapDTO iOSMDMBootstrap,
			String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(iOSMDMBootstrap, deletedBy);
	}

	public void deleteIOSMDMBootstrap(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
		// Removal by primary key needs no loaded DTO; the entity class identifies which mapped
		// type the id refers to.
		delete(id, IOSMDMBootstrap.class, deletedBy);
	}

	public IOSMDMBootstrapDTO findIOSMDMBootstrap(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException {
		// Casting the base result means a non-DTO object would raise ClassCastException here.
		return (IOSMDMBootstrapDTO) find(id, IOSMDMBootstrap.class);
	}

	public IOSMDMBootstrapDTO[] selectIOSMDMBootstrap(Filter filter) throws SelectException {
		List resultList = new ArrayList();
		try {
			// When select throws IllegalArgumentException, the exception is dropped and the empty
			// list above remains, so the method returns an empty array; SelectException still
			// reaches the caller.
			resultList = select(filter, IOSMDMBootstrap.class);
		} catch (IllegalArgumentException e) {
			// nothing todo
		}
		return (IOSMDMBootstrapDTO[]) resultList.toArray(new IOSMDMBootstrapDTO[resultList.size()]);
	}

	public long countIOSMDMBootstrap(Filter filter) throws CountException {
		return count(filter, IOSMDMBootstrap.class);
	}

	@Override
	protected String getFilterPrefix() {
		return "IOSMDMBOOTSTRAP.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return sortFilterMap;
	}

}
