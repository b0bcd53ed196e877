/*
 * Stores iOS MDM command records through Hibernate. Each public method hands its argument and the
 * IOSMDMCommand entity class to the inherited insert, update, delete, find, select or count
 * method. Filtering and sorting rely on the "IOSMDMCOMMAND." prefix and a map of three uppercase
 * keys to property names, which the overrides at the end expose to the base class.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.IOSMDMCommandDAO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.IOSMDMCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HibernateIOSMDMCommandDAO 
	extends HibernateBaseDAO 
	implements IOSMDMCommandDAO {

	/**
	 * The map entries are "ID" to id, "FOREIGN_ID" to foreignId and "COMMANDUUID" to commandUUID.
	 * The constructor adds them once.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();
	
	/* package */ HibernateIOSMDMCommandDAO(SmHibernateDAOFactory factory) {
		super(factory);
		sortFilterMap.put("ID", "id");
		sortFilterMap.put("FOREIGN_ID", "foreignId");
		sortFilterMap.put("COMMANDUUID", "commandUUID");
	}

	public void updateIOSMDMCommand(IOSMDMCommandDTO iOSMDMCommand,
			String updatedBy) throws UpdateException, IllegalArgumentException {
		update(iOSMDMCommand, updatedBy);
	}

	public void insertIOSMDMCommand(IOSMDMCommandDTO iOSMDMCommand,
			String insertedBy) throws IllegalArgumentException, InsertException {
		insert(iOSMDMCommand, insertedBy);
	}

	public void deleteIOSMDMCommand(IOSMDMCommandDTO iOSMDMCommand,
			String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(iOSMDMCommand, deletedBy);
	}

	public void deleteIOSMDMCommand(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
		// Deletes by primary key without first loading the record; the class argument names the
		// mapped type.
		delete(id, IOSMDMCommand.class, deletedBy);
	}

	public IOSMDMCommandDTO findIOSMDMCommand(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException {
		// The cast to the DTO type throws ClassCastException if the base returns some other
		// object.
		return (IOSMDMCommandDTO) find(id, IOSMDMCommand.class);
	}

	public IOSMDMCommandDTO[] selectIOSMDMCommand(Filter filter) throws SelectException {
		List resultList = new ArrayList();
		try {
			// An IllegalArgumentException here is ignored and resultList keeps its empty initial
			// value, giving a zero-length array; a SelectException is passed on unchanged.
			resultList = select(filter, IOSMDMCommand.class);
		} catch (IllegalArgumentException e) {
			// nothing todo
		}
		return (IOSMDMCommandDTO[]) resultList.toArray(new IOSMDMCommandDTO[resultList.size()]);
	}

	public long countIOSMDMCommand(Filter filter) throws CountException {
		return count(filter, IOSMDMCommand.class);
	}

	@Override
	protected String getFilterPrefix() {
		return "IOSMDMCOMMAND.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return sortFilterMap;
	}

}
