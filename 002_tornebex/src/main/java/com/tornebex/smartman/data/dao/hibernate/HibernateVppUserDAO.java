/*
 * Stores, loads, lists and counts VppUser records by handing every call to the inherited
 * HibernateBaseDAO operations, adding VppUser.class wherever the base needs the entity type. The
 * only state is a fixed table of sort and filter keys. It is filled once in the constructor and
 * returned by getSortFilterMap, alongside the "VPPUSER." prefix from getFilterPrefix. Delete works
 * either from a DTO or from an id, and select turns a failed argument check into an empty array.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.VppUserDAO;
import com.tornebex.smartman.data.dao.VppUserDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.VppUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HibernateVppUserDAO extends HibernateBaseDAO implements VppUserDAO
{
    /**
     * Maps the upper-case keys a Filter may name, such as "LASTNAME", to camel-case names such as
     * "lastName". It holds seven keys, written only in the constructor, so any other key has no
     * entry.
     */
    private Map<String, String> sortFilterMap = new HashMap<String, String>();

    /**
     * Package-private, so instances come only from code in this package; the factory goes to the
     * base before the keys are added.
     */
    HibernateVppUserDAO(SmHibernateDAOFactory daoFactory)
    {
        super(daoFactory);
        sortFilterMap.put("ID", "id");
        sortFilterMap.put("CUSTOMER", "customerId");
        sortFilterMap.put("GUID", "guid");
        sortFilterMap.put("FIRSTNAME", "firstName");
        sortFilterMap.put("LASTNAME", "lastName");
        sortFilterMap.put("EMAIL", "email");
        sortFilterMap.put("VPPSTATUS", "vppStatus");
    }

    public void updateVppUser(VppUserDTO vppUser, String updatedBy) throws IllegalArgumentException, UpdateException
    {
        this.update(vppUser, updatedBy);
    }

    public void insertVppUser(VppUserDTO vppUser, String insertedBy) throws IllegalArgumentException, InsertException
    {
        this.insert(vppUser, insertedBy);
    }

    public void deleteVppUser(VppUserDTO vppUser, String deletedBy) throws IllegalArgumentException, DeleteException
    {
        this.delete(vppUser, deletedBy);
    }

    public void deleteVppUser(Integer id , String deletedBy) throws IllegalArgumentException, DeleteException
    {
        this.delete(id, VppUser.class, deletedBy);
    }

    public VppUserDTO findVppUser(Integer id) throws IllegalArgumentException, FindException, DtoNotFoundException
    {
        return (VppUserDTO)this.find(id, VppUser.class);
    }

    /**
     * resultList starts as an empty list, so when select throws IllegalArgumentException the
     * caller gets a zero-length array rather than null; a SelectException still propagates to the
     * caller.
     */
    public VppUserDTO[] selectVppUser(Filter filter) throws SelectException
    {
        List resultList = new ArrayList();
        try {
        resultList = this.select(filter, VppUser.class);
        } catch (IllegalArgumentException ie) {
        // ignored; an empty result is returned
        }
        // The array is built as VppUser[] and cast, which relies on VppUser being a VppUserDTO;
        // three matches give an array of length 3.
        return (VppUserDTO[]) resultList.toArray(new VppUser[resultList.size()]);
    }

    public long countVppUser(Filter filter) throws CountException
    {
        return this.count(filter, VppUser.class);
    }


    /**
     * Returned to the base class as the prefix tied to this entity's filter keys.
     */
    @Override
    protected String getFilterPrefix() {
        return "VPPUSER.";
    }

    @Override
    protected Map<String, String> getSortFilterMap() {
        return sortFilterMap;
    }


}
