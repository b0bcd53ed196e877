/*
 * Stores download code records through Hibernate. Each insert, update, delete, lookup, list and
 * count call is forwarded to the inherited base method together with the DownloadCode entity
 * class. The class itself adds only the "DOWNLOADCODE." filter prefix and a map from uppercase
 * keys to entity property names, and both are handed to the base class through overrides. Only
 * code in this package, passing a SmHibernateDAOFactory, can construct an instance.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.DownloadCodeDAO;
import com.tornebex.smartman.data.dao.DownloadCodeDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.DownloadCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HibernateDownloadCodeDAO 
	extends HibernateBaseDAO 
	implements DownloadCodeDAO
{

	/**
	 * Keys are the uppercase names callers use and values are the DownloadCode property names, so
	 * "TRANSITIONID" becomes "transitionId". The constructor fills the map once, and
	 * getSortFilterMap returns this same instance every time.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();
	
	/* package */ HibernateDownloadCodeDAO(SmHibernateDAOFactory factory) {
		super(factory);
		sortFilterMap.put("ID", "id");
		sortFilterMap.put("CODE", "code");
		sortFilterMap.put("TRANSITIONID", "transitionId");
	}

	public void updateDownloadCode(DownloadCodeDTO downloadCode,
			String updatedBy) throws IllegalArgumentException, UpdateException {
		update(downloadCode, updatedBy);
	}

	public void insertDownloadCode(DownloadCodeDTO downloadCode,
			String insertedBy) throws IllegalArgumentException, InsertException {
		insert(downloadCode, insertedBy);
	}

	public void deleteDownloadCode(DownloadCodeDTO downloadCode,
			String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(downloadCode, deletedBy);
	}

	public void deleteDownloadCode(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
		// Deletes by primary key alone, so the caller need not load a DTO first; the class
		// argument tells the base method which mapped type the id belongs to.
		delete(id, DownloadCode.class, deletedBy);
	}

	public DownloadCodeDTO findDownloadCode(Integer id)
			throws IllegalArgumentException, FindException, DtoNotFoundException {
		// The base result is cast to the DTO type, so any other object returned would raise
		// ClassCastException.
		return (DownloadCodeDTO) find(id, DownloadCode.class);
	}

	public DownloadCodeDTO[] selectDownloadCode(Filter filter)
			throws SelectException {
		List resultList = new ArrayList();
		try {
			// If select throws IllegalArgumentException it is swallowed and resultList stays the
			// empty list created above, so the call returns a zero-length array instead of
			// failing; SelectException still propagates.
			resultList = select(filter, DownloadCode.class);
		} catch (IllegalArgumentException e) {
		}
		return (DownloadCodeDTO[]) resultList.toArray(new DownloadCodeDTO[resultList.size()]);
	}

	public long countDownloadCode(Filter filter) throws CountException {
		return count(filter, DownloadCode.class);
	}

	@Override
	protected String getFilterPrefix() {
		return "DOWNLOADCODE.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return sortFilterMap;
	}

}
