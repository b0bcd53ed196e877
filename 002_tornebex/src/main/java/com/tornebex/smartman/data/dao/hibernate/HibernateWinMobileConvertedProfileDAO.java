/*
 * Gives WinMobileConvertedProfile records insert, update, delete, find, select and count by
 * passing each DTO, id or Filter straight to the matching HibernateBaseDAO method, with
 * WinMobileConvertedProfile.class added where a type is needed. Sorting and filtering rest on two
 * overrides: getFilterPrefix returns "WINMOBILECONVERTEDPROFILE." and getSortFilterMap returns a
 * two-entry key table built in the constructor. Find casts the base result to the DTO interface.
 * Select never returns null, because an argument error leaves an empty list that becomes an empty
 * array.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.WinMobileConvertedProfileDAO;
import com.tornebex.smartman.data.dao.WinMobileConvertedProfileDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.WinMobileConvertedProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link com.tornebex.smartman.data.dao.WinMobileConvertedProfileDAO}.
 * 
 */
public class HibernateWinMobileConvertedProfileDAO extends HibernateBaseDAO implements WinMobileConvertedProfileDAO 
{
    /**
     * Only "ID" and "FOREIGN_ID" are mapped, to "id" and "foreignId"; a key outside these two has
     * no entry in the table.
     */
    private Map<String, String> sortFilterMap = new HashMap<String, String>();

    /**
     * Package-private, so only code in this package can build the DAO; super runs first, then the
     * two keys are added.
     */
    HibernateWinMobileConvertedProfileDAO(SmHibernateDAOFactory daoFactory)
    {
        super(daoFactory);
        sortFilterMap.put("ID", "id");
        sortFilterMap.put("FOREIGN_ID", "foreignId");
    }

    public void updateWinMobileConvertedProfile(WinMobileConvertedProfileDTO winMobileConvertedProfile, String updatedBy) throws UpdateException, IllegalArgumentException
    {
        this.update(winMobileConvertedProfile, updatedBy);
    }

    public void insertWinMobileConvertedProfile(WinMobileConvertedProfileDTO winMobileConvertedProfile, String insertedBy) throws IllegalArgumentException, InsertException
    {
        this.insert(winMobileConvertedProfile, insertedBy);
    }

    public void deleteWinMobileConvertedProfile(WinMobileConvertedProfileDTO winMobileConvertedProfile, String deletedBy) throws IllegalArgumentException, DeleteException
    {
        this.delete(winMobileConvertedProfile, deletedBy);
    }

    /**
     * Deletes by primary key alone; the entity class tells the base which table the id belongs to.
     */
    public void deleteWinMobileConvertedProfile(Integer id , String deletedBy) throws IllegalArgumentException, DeleteException
    {
        this.delete(id, WinMobileConvertedProfile.class, deletedBy);
    }

    public WinMobileConvertedProfileDTO findWinMobileConvertedProfile(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException
    {
        return (WinMobileConvertedProfileDTO)this.find(id, WinMobileConvertedProfile.class);
    }

    /**
     * An IllegalArgumentException from select leaves the initial empty list in place, so the
     * result is a zero-length array. A SelectException is not caught and reaches the caller.
     */
    public WinMobileConvertedProfileDTO[] selectWinMobileConvertedProfile(Filter filter) throws SelectException
    {
        List resultList = new ArrayList();
        try {
            resultList = this.select(filter, WinMobileConvertedProfile.class);
        } catch (IllegalArgumentException ie) {
        // ignored; an empty result is returned
        }
        // toArray sizes the target from the list, so a list of two profiles gives a two-element
        // DTO array.
        return (WinMobileConvertedProfileDTO[]) resultList.toArray(new WinMobileConvertedProfileDTO[resultList.size()]);
    }

    public long countWinMobileConvertedProfile(Filter filter) throws CountException
    {
        return this.count(filter, WinMobileConvertedProfile.class);
    }

    /**
     * Prefix paired with the keys in sortFilterMap for this entity.
     */
    @Override
    protected String getFilterPrefix() {
        return "WINMOBILECONVERTEDPROFILE.";
    }

    @Override
    protected Map<String, String> getSortFilterMap() {
        return sortFilterMap;
    }


}
