/*
 * Stores file records through Hibernate by forwarding each insert, update, delete, find, select
 * and count to the inherited base methods with the File entity class. Filtering and sorting use
 * the "FILE." prefix and a two-entry map from uppercase keys to property names, and both reach the
 * base class through the overrides below.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.FileDAO;
import com.tornebex.smartman.data.dao.FileDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.File;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HibernateFileDAO 
	extends HibernateBaseDAO 
	implements FileDAO {

	/**
	 * Maps "RCSMO_ID" to the property rcsObjectId and "ID" to id; the constructor fills it once
	 * and the same instance is returned on every call.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

	HibernateFileDAO(SmHibernateDAOFactory factory) {
		super(factory);
		
		sortFilterMap.put("ID", "id");
		sortFilterMap.put("RCSMO_ID", "rcsObjectId");
	}

	@Override
	protected String getFilterPrefix() {
		return "FILE.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return sortFilterMap;
	}

	public void updateFile(FileDTO file, String updatedBy) throws UpdateException, IllegalArgumentException {
		update(file, updatedBy);
	}

	public void insertFile(FileDTO file, String insertedBy) throws IllegalArgumentException, InsertException {
		insert(file, insertedBy);
	}

	public void deleteFile(FileDTO file, String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(file, deletedBy);
	}

	public void deleteFile(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
		// Deletes by id alone; the File class tells the base method which mapped type to remove.
		delete(id, File.class, deletedBy);		
	}

	public FileDTO findFile(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException {
		// The cast means a base result of any other type fails with ClassCastException rather than
		// reaching the caller.
		return (FileDTO) find(id, File.class);
	}

	public FileDTO[] selectFile(Filter filter) throws SelectException {
		List resultList = new ArrayList();
		try {
			// An IllegalArgumentException from select leaves resultList as the empty list from
			// above, so the caller receives a zero-length array instead of an exception;
			// SelectException is not caught.
			resultList = select(filter, File.class);
		} catch (IllegalArgumentException e) {
			// nothing todo
		}
		return (FileDTO[]) resultList.toArray(new FileDTO[resultList.size()]);
	}

	public long countFile(Filter filter) throws CountException {
		return count(filter, File.class);
	}

}
