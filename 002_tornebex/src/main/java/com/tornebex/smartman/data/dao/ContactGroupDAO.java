/*
 * Declares storage operations for contact groups. The update, insert and two delete overloads take
 * a ContactGroupDTO or an Integer key plus a customerName. findContactGroup reads one DTO by
 * Integer id, and selectContactGroup and countContactGroups take a Filter.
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
 * Interface for the DAO class <code>ContactGroup</code>.
 */
public interface ContactGroupDAO
{
    public void updateContactGroup(ContactGroupDTO contactGroup, String customerName)
            throws IllegalArgumentException, UpdateException;

    public void insertContactGroup(ContactGroupDTO contactGroup, String customerName)
            throws IllegalArgumentException, InsertException;

    public void deleteContactGroup(ContactGroupDTO contactGroup, String customerName)
            throws IllegalArgumentException, DeleteException;

    /**
     * Deletes by an Integer key named deviceID instead of a ContactGroupDTO.
     */
    public void deleteContactGroup(Integer deviceID, String customerName)
            throws IllegalArgumentException, DeleteException;

    /**
     * DtoNotFoundException is declared apart from FindException, so callers can handle each in its
     * own catch clause.
     */
    public ContactGroupDTO findContactGroup(Integer id)
            throws IllegalArgumentException, FindException, DtoNotFoundException;

    public ContactGroupDTO[] selectContactGroup(Filter filter)
            throws SelectException;

    public long countContactGroups(Filter filter)
            throws CountException;

}
