/*
 * Stores OMA DS sync source records by forwarding each call to the inherited HibernateBaseDAO
 * method, with OmaDsSyncSource as the persistence class. Nothing in the DTO is changed before
 * insert or update. Filters use the "OMADSSYNCSOURCE." prefix, and the three sort keys map to id,
 * deviceId and syncSource.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.OmaDsSyncSourceDAO;
import com.tornebex.smartman.data.dao.OmaDsSyncSourceDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.OmaDsSyncSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HibernateOmaDsSyncSourceDAO extends HibernateBaseDAO implements OmaDsSyncSourceDAO {
	
	/**
	 * Filter sort key to property name, e.g. "DEVICEID" to "deviceId"; filled in the constructor.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

	/**
	 * Package-private; the factory goes to the base class first.
	 */
	HibernateOmaDsSyncSourceDAO(SmHibernateDAOFactory f) {
        super(f);
        
        this.sortFilterMap.put("ID", "id");
        this.sortFilterMap.put("DEVICEID", "deviceId");
        this.sortFilterMap.put("SYNCSOURCE", "syncSource");
    }
	
    public long countOmaDsSyncSource(Filter filter) throws CountException {
    	return count(filter, OmaDsSyncSource.class);
    }

	public void deleteOmaDsSyncSource(OmaDsSyncSourceDTO omaDsSyncSource,
		final String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(omaDsSyncSource, deletedBy);
    }

    /**
	 * @see com.tornebex.smartman.data.dao.OmaDsSyncSourceDAO#deleteOmaDsSyncSource(Integer, String)
	 * */
    public void deleteOmaDsSyncSource(final Integer id,
		final String deletedBy) throws IllegalArgumentException, DeleteException {
    	// Deletes by id without loading a DTO here; the class tells the base method which table
    	// type to use.
    	delete(id, OmaDsSyncSource.class, deletedBy);
    }

    public OmaDsSyncSourceDTO findOmaDsSyncSource(Integer id) 
    	throws IllegalArgumentException, FindException, DtoNotFoundException {
     // The result of find is cast to the DTO interface.
     return (OmaDsSyncSourceDTO)find(id, OmaDsSyncSource.class);
	}
    
    public void insertOmaDsSyncSource(final OmaDsSyncSourceDTO omaDsSyncSource, final String insertedBy) 
    	throws IllegalArgumentException, InsertException {
    	insert(omaDsSyncSource, insertedBy);
	}

    public OmaDsSyncSourceDTO[] selectOmaDsSyncSource(Filter filter) throws SelectException {
    	List resultList = new ArrayList();
	    try {
	    	resultList = select(filter, OmaDsSyncSource.class);
	    } catch (IllegalArgumentException e) {}
     return (OmaDsSyncSourceDTO[])resultList.toArray(new OmaDsSyncSourceDTO[resultList.size()]);
	}

	public void updateOmaDsSyncSource(final OmaDsSyncSourceDTO omaDsSyncSource, final String updatedBy) 
		throws IllegalArgumentException, UpdateException {
		update(omaDsSyncSource, updatedBy);
	}

	@Override
	protected String getFilterPrefix() {
		// Prefix returned to the base class for filter keys.
		return "OMADSSYNCSOURCE.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return this.sortFilterMap;
	}
}
