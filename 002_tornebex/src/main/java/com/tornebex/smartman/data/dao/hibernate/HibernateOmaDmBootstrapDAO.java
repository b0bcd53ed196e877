/*
 * Stores OMA DM bootstrap records through Hibernate by passing each call and the OmaDmBootstrap
 * entity class to the matching inherited insert, update, delete, find, select or count method. The
 * subclass supplies only the "OMADMBOOTSTRAP." filter prefix and a two-entry map from uppercase
 * keys to property names, which reach the base class through overrides. Only code in this package
 * can construct it.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.OmaDmBootstrapDAO;
import com.tornebex.smartman.data.dao.OmaDmBootstrapDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.OmaDmBootstrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HibernateOmaDmBootstrapDAO 
	extends HibernateBaseDAO 
	implements OmaDmBootstrapDAO {

	/**
	 * Converts caller keys such as "FOREIGN_ID" into entity properties such as foreignId. The
	 * constructor fills it once and getSortFilterMap returns the same instance each time.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();
	
	/* package */ HibernateOmaDmBootstrapDAO(SmHibernateDAOFactory factory) {
		super(factory);
		sortFilterMap.put("ID", "id");
		sortFilterMap.put("FOREIGN_ID", "foreignId");
	}

	public void updateOmaDmBootstrap(OmaDmBootstrapDTO omaDmBootstrap,
			String updatedBy) throws UpdateException, IllegalArgumentException {
		update(omaDmBootstrap, updatedBy);
	}

	public void insertOmaDmBootstrap(OmaDmBootstrapDTO omaDmBootstrap,
			String insertedBy) throws IllegalArgumentException, InsertException {
		insert(omaDmBootstrap, insertedBy);
	}

	public void deleteOmaDmBootstrap(OmaDmBootstrapDTO omaDmBootstrap,
			String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(omaDmBootstrap, deletedBy);
	}

	public void deleteOmaDmBootstrap(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
		// Deleting by id avoids loading the record; the entity class names which mapped type the
		// key belongs to.
		delete(id, OmaDmBootstrap.class, deletedBy);
	}

	public OmaDmBootstrapDTO findOmaDmBootstrap(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException {
		// A base result that is not an OmaDmBootstrapDTO would fail this cast with
		// ClassCastException.
		return (OmaDmBootstrapDTO) find(id, OmaDmBootstrap.class);
	}

	public OmaDmBootstrapDTO[] selectOmaDmBootstrap(Filter filter) throws SelectException {
		List resultList = new ArrayList();
		try {
			// If select rejects its arguments with IllegalArgumentException, the exception is
			// discarded and the empty list above yields a zero-length array; SelectException is
			// not caught.
			resultList = select(filter, OmaDmBootstrap.class);
		} catch (IllegalArgumentException e) {
			// nothing todo
		}
		return (OmaDmBootstrapDTO[]) resultList.toArray(new OmaDmBootstrapDTO[resultList.size()]);
	}

	public long countOmaDmBootstrap(Filter filter) throws CountException {
		return count(filter, OmaDmBootstrap.class);
	}

	@Override
	protected String getFilterPrefix() {
		return "OMADMBOOTSTRAP.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return sortFilterMap;
	}

}
