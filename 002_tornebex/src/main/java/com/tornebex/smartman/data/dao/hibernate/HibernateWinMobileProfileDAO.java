/*
 * Handles WinMobileProfile records through the shared HibernateBaseDAO machinery. Each public
 * method forwards its DTO, id or Filter, plus WinMobileProfile.class where a type is needed, to
 * one inherited call. Filtering and sorting are configured through two overrides: the
 * "WINMOBILEPROFILE." prefix and a two-key table filled in the constructor. The select path always
 * yields an array, empty when the base rejects its arguments.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.WinMobileProfileDAO;
import com.tornebex.smartman.data.dao.WinMobileProfileDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.WinMobileProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link com.tornebex.smartman.data.dao.WinMobileProfileDAO}.
 * 
 */
public class HibernateWinMobileProfileDAO extends HibernateBaseDAO implements WinMobileProfileDAO
{	
	/**
	 * Key table from "ID" and "FOREIGN_ID" to "id" and "foreignId"; it is filled once and returned
	 * as-is by getSortFilterMap.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

    /**
     * Package-private constructor; the base is initialised with the factory before the sort keys
     * go in.
     */
    HibernateWinMobileProfileDAO(SmHibernateDAOFactory daoFactory)
    {
        super(daoFactory);
        sortFilterMap.put("ID", "id");
        sortFilterMap.put("FOREIGN_ID", "foreignId");
    }

    public void updateWinMobileProfile(WinMobileProfileDTO winMobileProfile, String updatedBy) throws UpdateException, IllegalArgumentException
    {
        this.update(winMobileProfile, updatedBy);
    }

    public void insertWinMobileProfile(WinMobileProfileDTO winMobileProfile, String insertedBy) throws IllegalArgumentException, InsertException
    {
        this.insert(winMobileProfile, insertedBy);
    }

    public void deleteWinMobileProfile(WinMobileProfileDTO winMobileProfile, String deletedBy) throws IllegalArgumentException, DeleteException
    {
        this.delete(winMobileProfile, deletedBy);
    }

    /**
     * The id overload needs WinMobileProfile.class so the base can tell which entity to remove.
     */
    public void deleteWinMobileProfile(Integer id , String deletedBy) throws IllegalArgumentException, DeleteException
    {
        this.delete(id, WinMobileProfile.class, deletedBy);
    }

    /**
     * The cast to WinMobileProfileDTO relies on find returning a WinMobileProfile for this class.
     */
    public WinMobileProfileDTO findWinMobileProfile(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException
    {
        return (WinMobileProfileDTO)this.find(id, WinMobileProfile.class);
    }

    public WinMobileProfileDTO[] selectWinMobileProfile(Filter filter) throws SelectException
    {
        // Starting from an empty list means that a caught IllegalArgumentException yields a
        // zero-length array and not null.
        List resultList = new ArrayList();
        try {
            resultList = this.select(filter, WinMobileProfile.class);
        } catch (IllegalArgumentException ie) {
        // ignored; an empty result is returned
        }
        // A SelectException skips this line and propagates; otherwise n results give an array of
        // length n.
        return (WinMobileProfileDTO[]) resultList.toArray(new WinMobileProfileDTO[resultList.size()]);
    }

    public long countWinMobileProfile(Filter filter) throws CountException
    {
        return this.count(filter, WinMobileProfile.class);
    }

    /**
     * Paired with sortFilterMap to mark which filter keys belong to this entity.
     */
    @Override
    protected String getFilterPrefix() {
        return "WINMOBILEPROFILE.";
    }

    @Override
    protected Map<String, String> getSortFilterMap() {
        return sortFilterMap;
    }
}
