/*
 * Stores OMA DM profile records by passing each call straight to the matching inherited
 * HibernateBaseDAO method, together with the OmaDmProfile persistence class. No field of the
 * profile is touched on the way. Filters use the "OMADMPROFILE." prefix and sort through a
 * two-entry key map built in the constructor.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.OmaDmProfileDAO;
import com.tornebex.smartman.data.dao.OmaDmProfileDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.OmaDmProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hibernate based DAO implementation.
 */
public class HibernateOmaDmProfileDAO extends HibernateBaseDAO implements OmaDmProfileDAO  {

	/**
	 * Sort keys from a Filter mapped to property names, e.g. "ID" to "id"; filled only in the
	 * constructor.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

    /**
     * Package-private constructor; the factory is handed to the base class.
     */
    HibernateOmaDmProfileDAO(SmHibernateDAOFactory f) {
    	super(f);
    	this.sortFilterMap.put("ID", "id");
    	this.sortFilterMap.put("FOREIGN_ID", "foreignId");
    }

	/**
	 * @see OmaDmProfileDAO#updateOmaDmProfile(OmaDmProfileDTO, String)
	 */
	public void updateOmaDmProfile(final OmaDmProfileDTO omaDmProfile, final String updatedBy)
			throws UpdateException, IllegalArgumentException {

		// The profile goes to update as given, with no child records prepared first.
		update(omaDmProfile, updatedBy);
	}
	
	/**
	 * @see OmaDmProfileDAO#insertOmaDmProfile(OmaDmProfileDTO, String)
	 */
	public void insertOmaDmProfile(final OmaDmProfileDTO omaDmProfile, final String insertedBy)
			throws IllegalArgumentException, InsertException {

		insert(omaDmProfile, insertedBy);
	}

	/**
	 * @see OmaDmProfileDAO#deleteOmaDmProfile(OmaDmProfileDTO, String)
	 */
    public void deleteOmaDmProfile(final OmaDmProfileDTO omaDmProfile, final String deletedBy) 
    		throws IllegalArgumentException, DeleteException {
    	delete(omaDmProfile, deletedBy);
    }

	/**
	 * @see OmaDmProfileDAO#deleteOmaDmProfile(Integer, String)
	 */
    public void deleteOmaDmProfile(Integer id, final String deletedBy) 
    		throws IllegalArgumentException, DeleteException {
    	// The class argument tells the base method which persistence type the id belongs to.
    	delete(id, OmaDmProfile.class, deletedBy);
    }

	/**
	 * @see OmaDmProfileDAO#findOmaDmProfile(Integer)
	 */
	public OmaDmProfileDTO findOmaDmProfile(Integer id) 
    		throws DtoNotFoundException, FindException, IllegalArgumentException {
    	return (OmaDmProfileDTO)find(id, OmaDmProfile.class);
    }
    
	/**
	 * @see OmaDmProfileDAO#selectOmaDmProfile(Filter)
	 */
    public OmaDmProfileDTO[] selectOmaDmProfile(Filter filter) throws SelectException {
    	List resultList = new ArrayList();
        try {
            resultList = select(filter, OmaDmProfile.class);
        } catch (IllegalArgumentException e) {}
        return (OmaDmProfileDTO[])resultList.toArray(new OmaDmProfileDTO[resultList.size()]);
    }

	/**
	 * @see OmaDmProfileDAO#countOmaDmProfile(Filter)
	 */
    public long countOmaDmProfile(Filter filter) throws CountException {
    	return count(filter, OmaDmProfile.class);
    }

	@Override
	protected String getFilterPrefix() {
		// Prefix this DAO reports for its filter keys.
		return "OMADMPROFILE.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return this.sortFilterMap;
	}

}
