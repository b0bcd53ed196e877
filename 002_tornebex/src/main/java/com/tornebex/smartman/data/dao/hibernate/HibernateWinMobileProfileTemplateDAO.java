/*
 * Provides create, read, update, delete, list and count for WinMobileProfileTemplate records by
 * delegating every call to HibernateBaseDAO. WinMobileProfileTemplate.class is passed wherever the
 * base needs the entity type. getFilterPrefix supplies "WINMOBILEPROFILETEMPLATE." and
 * getSortFilterMap a two-entry key table filled in the constructor. Select catches only
 * IllegalArgumentException and turns it into an empty array, while every other declared exception
 * reaches the caller.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.WinMobileProfileTemplateDAO;
import com.tornebex.smartman.data.dao.WinMobileProfileTemplateDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.WinMobileProfileTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link com.tornebex.smartman.data.dao.WinMobileProfileTemplateDAO}.
 * 
 */
public class HibernateWinMobileProfileTemplateDAO extends HibernateBaseDAO implements WinMobileProfileTemplateDAO
{	
	/**
	 * Maps "ID" to "id" and "FOREIGN_ID" to "foreignId"; these two are the only keys, and nothing
	 * writes to the table after construction.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

    /**
     * Package-private, so the DAO is built only from this package; the factory reaches the base
     * before the keys are stored.
     */
    HibernateWinMobileProfileTemplateDAO(SmHibernateDAOFactory daoFactory)
    {
        super(daoFactory);
        sortFilterMap.put("ID", "id");
        sortFilterMap.put("FOREIGN_ID", "foreignId");
    }

    public void updateWinMobileProfileTemplate(WinMobileProfileTemplateDTO winMobileProfileTemplate, String updatedBy) throws UpdateException, IllegalArgumentException
    {
        this.update(winMobileProfileTemplate, updatedBy);
    }

    public void insertWinMobileProfileTemplate(WinMobileProfileTemplateDTO winMobileProfileTemplate, String insertedBy) throws IllegalArgumentException, InsertException
    {
        this.insert(winMobileProfileTemplate, insertedBy);
    }

    public void deleteWinMobileProfileTemplate(WinMobileProfileTemplateDTO winMobileProfileTemplate, String deletedBy) throws IllegalArgumentException, DeleteException
    {
        this.delete(winMobileProfileTemplate, deletedBy);
    }

    /**
     * Removal by id; the class argument names the entity, since an Integer alone does not.
     */
    public void deleteWinMobileProfileTemplate(Integer id , String deletedBy) throws IllegalArgumentException, DeleteException
    {
        this.delete(id, WinMobileProfileTemplate.class, deletedBy);
    }

    /**
     * The result is cast to the DTO interface, which relies on the base loading a
     * WinMobileProfileTemplate.
     */
    public WinMobileProfileTemplateDTO findWinMobileProfileTemplate(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException
    {
        return (WinMobileProfileTemplateDTO)this.find(id, WinMobileProfileTemplate.class);
    }

    public WinMobileProfileTemplateDTO[] selectWinMobileProfileTemplate(Filter filter) throws SelectException
    {
        // The empty initial list is what the method returns, as a zero-length array, if select
        // throws IllegalArgumentException.
        List resultList = new ArrayList();
        try {
            resultList = this.select(filter, WinMobileProfileTemplate.class);
        } catch (IllegalArgumentException ie) {
        // ignored; an empty result is returned
        }
        // The array length equals the list size, so one matching template gives a one-element
        // array.
        return (WinMobileProfileTemplateDTO[]) resultList.toArray(new WinMobileProfileTemplateDTO[resultList.size()]);
    }

    public long countWinMobileProfileTemplate(Filter filter) throws CountException
    {
        return this.count(filter, WinMobileProfileTemplate.class);
    }

    /**
     * The prefix string goes with the sortFilterMap keys for this entity.
     */
    @Override
    protected String getFilterPrefix() {
        return "WINMOBILEPROFILETEMPLATE.";
    }

    @Override
    protected Map<String, String> getSortFilterMap() {
        return sortFilterMap;
    }
}
