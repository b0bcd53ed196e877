/*
 * Wraps each read or write of device icons in one transaction on an SmDAOFactory: begin, call the
 * factory's device icon DAO, commit, and on any failure roll back and rethrow as a business-layer
 * exception. List and count queries are limited to the customerId held on the instance, which is
 * written into the caller's filter before the DAO call and removed again after the call succeeds.
 * DAO results come back as DeviceIconDTO values and are each wrapped in a DeviceIcon, while writes
 * unwrap a DeviceIcon back to its DTO. IllegalArgumentException passes through unchanged, and
 * failures not mapped to PersistenceException or DeviceIconNotFoundException become
 * UnknownException.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.DeviceIconNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.dao.DeviceIconDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

public class DeviceIconBO
{
    /**
     * Source of transactions and of the device icon DAO; the constructor sets it once and rejects
     * null.
     */
    private SmDAOFactory factory;
    /**
     * Customer scope for getList and getCount; stays null until setCustomerId is called.
     */
    private Integer customerId;

    public DeviceIconBO()
    {
        // Default wiring takes the core DAO factory from the BoUtil singleton.
        this(BoUtil.getInstance().getCoreDaoFactory());
    }

    public DeviceIconBO(SmDAOFactory aFactory)
    {
        super();
        // Rejecting null here lets every other method use factory without a check.
        if (aFactory == null)
            throw new IllegalArgumentException("DAOFactory cannot be null");

        factory = aFactory;
    }

    /**
     * A null filter is replaced by a fresh DeviceIconSortFilter, so the select then carries only
     * the customer criterion set below.
     */
    public DeviceIcon[] getList(DeviceIconSortFilter aFilter) throws PersistenceException, UnknownException
    {
        if (aFilter == null)
            aFilter = new DeviceIconSortFilter();

        // This changes the caller's filter object; the customer criterion is removed again only
        // after the select succeeds.
        aFilter.setCustomer(customerId);

        DeviceIconDTO[] resultDto;

        // beginTransaction sits outside the try, so if it throws, no rollback is attempted.
        factory.beginTransaction();
        try
        {
            resultDto = factory.getDeviceIconDAO().selectIcon(aFilter);
            // Commit is inside the try, so a failing commit also reaches a catch block and is
            // rolled back.
            factory.commitTransaction();
        }
        catch (SelectException se)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not create list of device icons, filter=\"" + aFilter + "\"", se);
        }
        catch (IllegalArgumentException iae)
        {
            factory.rollbackTransaction();
            throw iae;
        }
        catch (Throwable t)
        {
            // Any other Throwable, Errors included, is rolled back and wrapped in the checked
            // UnknownException.
            factory.rollbackTransaction();
            throw new UnknownException("Could not create list of device icons, filter=\"" + aFilter + "\"", t);
        }

        aFilter.resetCustomer();

        // Conversion runs after the commit; an empty DTO array gives an empty result array.
        DeviceIcon[] result = new DeviceIcon[resultDto.length];

        for (int i = 0; i < result.length; i++)
            result[i] = new DeviceIcon(resultDto[i]);

        return result;
    }

    /**
     * Uses the same customer scoping and transaction steps as getList, but returns the DAO's count
     * instead of rows.
     */
    public long getCount(DeviceIconSortFilter aFilter) throws PersistenceException, UnknownException
    {
        if (aFilter == null)
            aFilter = new DeviceIconSortFilter();

        aFilter.setCustomer(customerId);

        long result;

        factory.beginTransaction();
        try
        {
            result = factory.getDeviceIconDAO().countIcons(aFilter);
            factory.commitTransaction();
        }
        catch (CountException se)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not get number of icons, filter=\"" + aFilter + "\"", se);
        }
        catch (RuntimeException re)
        {
            // Unlike getList, every RuntimeException is rolled back and rethrown as is, so a
            // NullPointerException here is not wrapped in UnknownException.
            factory.rollbackTransaction();
            throw re;
        }
        catch (Throwable t)
        {
            factory.rollbackTransaction();
            throw new UnknownException("Could get number of icons, filter=\"" + aFilter + "\"", t);
        }

        aFilter.resetCustomer();

        return result;
    }

    public Integer getCustomerId()
    {
        return customerId;
    }

    /**
     * Takes effect on the next getList or getCount call; the value is handed to the filter as
     * given, null included.
     */
    public void setCustomerId(Integer aCustomerId)
    {
        customerId = aCustomerId;
    }

    /**
     * Deletes all ids inside one transaction, so a failure on any id rolls back the single
     * transaction for the whole batch; an empty array commits an empty transaction, and a null
     * array ends as UnknownException.
     */
    public void remove(Integer[] ids, String aChangedBy) throws PersistenceException, UnknownException
    {
        factory.beginTransaction();
        try
        {
            for (int i = 0; i < ids.length; i++)
                doRemove(ids[i], aChangedBy);

            factory.commitTransaction();
        }
        catch (DeleteException de)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not delete contacts, ids=\"" + ids + "\"", de);
        }
        catch (SelectException se)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not delete contacts, ids=\"" + ids + "\"", se);
        }
        catch (IllegalArgumentException iae)
        {
            factory.rollbackTransaction();
            throw iae;
        }
        catch (Throwable t)
        {
            factory.rollbackTransaction();
            throw new UnknownException("Could not delete contacts, ids=\"" + ids + "\"", t);
        }
    }

    /**
     * Single-id variant with the same transaction steps and exception mapping as the array
     * version.
     */
    public void remove(Integer aId, String aChangedBy) throws PersistenceException, UnknownException
    {
        factory.beginTransaction();
        try
        {
            doRemove(aId, aChangedBy);
            factory.commitTransaction();
        }
        catch (DeleteException de)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not delete icon, id=\"" + aId + "\"", de);
        }
        catch (SelectException se)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not delete icon, id=\"" + aId + "\"", se);
        }
        catch (IllegalArgumentException iae)
        {
            factory.rollbackTransaction();
            throw iae;
        }
        catch (Throwable t)
        {
            factory.rollbackTransaction();
            throw new UnknownException("Could not delete icon, id=\"" + aId + "\"", t);
        }
    }

    /**
     * Shared by both remove overloads; it opens no transaction of its own, so callers must call
     * beginTransaction first.
     */
    private void doRemove(Integer aId, String aChangedBy)
        throws IllegalArgumentException, DeleteException, SelectException
    {
        factory.getDeviceIconDAO().deleteIcon(aId, aChangedBy);
    }

    /**
     * Looks the icon up by id in its own transaction and maps the not-found case to its own
     * exception, so callers can tell it apart from storage failures.
     */
    public DeviceIcon getDetailed(Integer id)
        throws PersistenceException, UnknownException, DeviceIconNotFoundException
    {
        DeviceIconDTO resultDto;

        factory.beginTransaction();
        try
        {
            resultDto = factory.getDeviceIconDAO().findIcon(id);
            factory.commitTransaction();
        }
        catch (DtoNotFoundException dnfe)
        {
            // DtoNotFoundException is handled before the general FindException, so a missing id
            // reaches the caller as DeviceIconNotFoundException.
            factory.rollbackTransaction();
            throw new DeviceIconNotFoundException("Could not find icon, id=\"" + id + "\"", dnfe);
        }
        catch (FindException fe)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not get icon , id=\"" + id + "\"", fe);
        }
        catch (IllegalArgumentException iae)
        {
            factory.rollbackTransaction();
            throw iae;
        }
        catch (Throwable t)
        {
            factory.rollbackTransaction();
            throw new UnknownException("Could not get icon, id=\"" + id + "\"", t);
        }

        return new DeviceIcon(resultDto);
    }

    /**
     * Stores one icon: a null id means a new record and goes to insertIcon, any other id goes to
     * updateIcon, and both receive aChangedBy unchanged.
     */
    public void setDetailed(DeviceIcon aDeviceIcon, String aChangedBy)
        throws PersistenceException, UnknownException
    {
        factory.beginTransaction();
        try
        {
            // A null aDeviceIcon fails here with NullPointerException inside the try, which is
            // rolled back and surfaces as UnknownException.
            if (aDeviceIcon.getId() == null)
                factory.getDeviceIconDAO().insertIcon(aDeviceIcon.getDeviceIconDTO(), aChangedBy);
            else
                factory.getDeviceIconDAO().updateIcon(aDeviceIcon.getDeviceIconDTO(), aChangedBy);

            factory.commitTransaction();
        }
        catch (InsertException ie)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not store icon, icon=\"" + aDeviceIcon + "\"", ie);
        }
        catch (UpdateException ue)
        {
            factory.rollbackTransaction();
            throw new PersistenceException("Could not store icon, icon=\"" + aDeviceIcon + "\"", ue);
        }
        catch (IllegalArgumentException iae)
        {
            factory.rollbackTransaction();
            throw iae;
        }
        catch (Throwable t)
        {
            factory.rollbackTransaction();
            throw new UnknownException("Could not store icon, icon=\"" + aDeviceIcon + "\"", t);
        }
    }
}
