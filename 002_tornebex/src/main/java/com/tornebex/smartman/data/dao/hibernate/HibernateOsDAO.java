/*
 * Stores operating system records through the inherited HibernateBaseDAO methods, passing the Os
 * persistence class where a type is needed. Each DAO method is a single delegating call. Results
 * can be sorted by id, name, platform, version or customer.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.OsDAO;
import com.tornebex.smartman.data.dao.OsDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.Os;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HibernateOsDAO extends HibernateBaseDAO implements OsDAO {

	/**
	 * Package-visible, unlike the other DAOs' maps; it maps "CUSTOMER" to "customerId", so the
	 * sort key and the property name differ.
	 */
	Map<String, String> sortFilterMap = new HashMap<String, String>();
	
	/**
	 * Only code in this package can create this DAO.
	 */
	HibernateOsDAO(SmHibernateDAOFactory f) { 
    	super(f);
    	sortFilterMap.put("ID", "id");
    	sortFilterMap.put("NAME", "name");
    	sortFilterMap.put("PLATFORM", "platform");
    	sortFilterMap.put("VERSION", "version");
    	sortFilterMap.put("CUSTOMER", "customerId");
    }

	public void updateOs(final OsDTO os, String updatedBy) 
		throws UpdateException, IllegalArgumentException {
		update(os, updatedBy);
	}

	public void insertOs(OsDTO os, String insertedBy) 
		throws IllegalArgumentException, InsertException {
		insert(os, insertedBy);
	}

	public void deleteOs(OsDTO os, String deletedBy) 
		throws IllegalArgumentException, DeleteException {
		delete(os, deletedBy);
	}

	public void deleteOs(Integer id, String deletedBy) 
		throws IllegalArgumentException, DeleteException {
		delete(id, Os.class, deletedBy);
	}

    /**
     * @see HibernateOsDAO#findOs(Integer)
     */
    public OsDTO findOs(Integer id) 
		throws DtoNotFoundException, FindException, IllegalArgumentException {
    	// Casts the found object to OsDTO.
    	return (OsDTO)find(id, Os.class);
    }
 
  /**
     * @see HibernateOsDAO#selectOs(Filter)
     */
    public OsDTO[] selectOs( Filter filter) 
    	throws SelectException {
    	
    	List resultList = new ArrayList();
        try {
        	resultList = select( filter, Os.class);
        } catch (IllegalArgumentException e) {}
        return (OsDTO[])resultList.toArray(new OsDTO[resultList.size()]);
    }

    /**
     * @see HibernateOsDAO#countOs(Filter)
     */
    public long countOs(Filter filter) 
    	throws CountException {
    	return count(filter, Os.class);
    }
    	
	@Override
	protected String getFilterPrefix() {
		// Filter prefix for this entity.
		return "OS.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return this.sortFilterMap;
	}

}
