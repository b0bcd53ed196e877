/*
 * Declares storage operations for contacts in the same shape as ContactBookDAO. The update, insert
 * and two delete overloads take a customerName, while findContact by Integer id, selectContact by
 * Filter into an array and countContacts by Filter into a long take none.
 */
package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * Interface for the DAO class <code>Contact</code>.
 */
public interface ContactDAO
{
    public void updateContact(ContactDTO contact, String customerName)
            throws IllegalArgumentException, UpdateException;

    public void insertContact(ContactDTO contact, String customerName)
            throws IllegalArgumentException, InsertException;

    public void deleteContact(ContactDTO contact, String customerName)
            throws IllegalArgumentException, DeleteException;

    /**
     * Deletes by an Integer key named deviceID instead of a ContactDTO.
     */
    public void deleteContact(Integer deviceID, String customerName)
            throws IllegalArgumentException, DeleteException;

    public ContactDTO findContact(Integer id)
            throws IllegalArgumentException, FindException, DtoNotFoundException;

    public ContactDTO[] selectContact(Filter filter)
            throws SelectException;

    /**
     * Uses the same Filter type as selectContact, so one filter can serve both a count and a
     * select.
     */
    public long countContacts(Filter filter)
            throws CountException;

}
