/*
 * Stores OMA DM profile template records by handing each insert, update, delete, find, select and
 * count call to the inherited HibernateBaseDAO method. Calls that need a persistence type pass the
 * OmaDmProfileTemplate class. The DTO is passed through unchanged on every write. Sorting and
 * filtering depend on the map and prefix returned by the two overridden hooks at the end.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.OmaDmProfileTemplateDAO;
import com.tornebex.smartman.data.dao.OmaDmProfileTemplateDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.OmaDmProfileTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hibernate based DAO implementation.
 */
public class HibernateOmaDmProfileTemplateDAO extends HibernateBaseDAO implements OmaDmProfileTemplateDAO  {

	/**
	 * Lookup from the sort keys a Filter may name to template property names; "FOREIGN_ID" becomes
	 * "foreignId".
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

    /**
     * Only code in this package can call this constructor.
     */
    HibernateOmaDmProfileTemplateDAO(SmHibernateDAOFactory f) {
    	super(f);
    	this.sortFilterMap.put("ID", "id");
    	this.sortFilterMap.put("FOREIGN_ID", "foreignId");
    }

	/**
	 * @see OmaDmProfileTemplateDAO#updateOmaDmProfileTemplate(OmaDmProfileTemplateDTO, String)
	 */
	public void updateOmaDmProfileTemplate(final OmaDmProfileTemplateDTO omaDmProfileTemplate, final String updatedBy)
			throws UpdateException, IllegalArgumentException {

		// Unlike the OMA DM command DAO, no nested list is renumbered or dated before the update.
		update(omaDmProfileTemplate, updatedBy);
	}
	
	/**
	 * @see OmaDmProfileTemplateDAO#insertOmaDmProfileTemplate(OmaDmProfileTemplateDTO, String)
	 */
	public void insertOmaDmProfileTemplate(final OmaDmProfileTemplateDTO omaDmProfileTemplate, final String insertedBy)
			throws IllegalArgumentException, InsertException {

		insert(omaDmProfileTemplate, insertedBy);
	}

	/**
	 * @see OmaDmProfileTemplateDAO#deleteOmaDmProfileTemplate(OmaDmProfileTemplateDTO, String)
	 */
    public void deleteOmaDmProfileTemplate(final OmaDmProfileTemplateDTO omaDmProfileTemplate, final String deletedBy) 
    		throws IllegalArgumentException, DeleteException {
    	// Deletes using the DTO itself, whereas the overload below needs only an id and the
    	// persistence class.
    	delete(omaDmProfileTemplate, deletedBy);
    }

	/**
	 * @see OmaDmProfileTemplateDAO#deleteOmaDmProfileTemplate(Integer, String)
	 */
    public void deleteOmaDmProfileTemplate(Integer id, final String deletedBy) 
    		throws IllegalArgumentException, DeleteException {
    	delete(id, OmaDmProfileTemplate.class, deletedBy);
    }

	/**
	 * @see OmaDmProfileTemplateDAO#findOmaDmProfileTemplate(Integer)
	 */
	public OmaDmProfileTemplateDTO findOmaDmProfileTemplate(Integer id) 
    		throws DtoNotFoundException, FindException, IllegalArgumentException {
    	// The cast relies on find returning an object that is also an OmaDmProfileTemplateDTO.
    	return (OmaDmProfileTemplateDTO)find(id, OmaDmProfileTemplate.class);
    }
    
	/**
	 * @see OmaDmProfileTemplateDAO#selectOmaDmProfileTemplate(Filter)
	 */
    public OmaDmProfileTemplateDTO[] selectOmaDmProfileTemplate(Filter filter) throws SelectException {
    	List resultList = new ArrayList();
        try {
            resultList = select(filter, OmaDmProfileTemplate.class);
        } catch (IllegalArgumentException e) {}
        return (OmaDmProfileTemplateDTO[])resultList.toArray(new OmaDmProfileTemplateDTO[resultList.size()]);
    }

	/**
	 * @see OmaDmProfileTemplateDAO#countOmaDmProfileTemplate(Filter)
	 */
    public long countOmaDmProfileTemplate(Filter filter) throws CountException {
    	return count(filter, OmaDmProfileTemplate.class);
    }

	@Override
	protected String getFilterPrefix() {
		// Filter prefix for this entity.
		return "OMADMPROFILETEMPLATE.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return this.sortFilterMap;
	}

}
