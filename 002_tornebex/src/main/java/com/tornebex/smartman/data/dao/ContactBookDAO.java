/*
 * Declares storage operations for contact books: update, insert and two delete overloads, each
 * with a customerName, plus lookup by Integer id, Filter selection into an array and a Filter
 * count. Only the write methods take customerName.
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
 * Interface for the DAO class <code>ContactBook</code>.
 */
public interface ContactBookDAO
{
    public void updateContactBook(ContactBookDTO contactBook, String customerName)
            throws IllegalArgumentException, UpdateException;

    public void insertContactBook(ContactBookDTO contactBook, String customerName)
            throws IllegalArgumentException, InsertException;

    public void deleteContactBook(ContactBookDTO contactBook, String customerName)
            throws IllegalArgumentException, DeleteException;

    /**
     * Deletes by an Integer key named deviceID rather than by a ContactBookDTO.
     */
    public void deleteContactBook(Integer deviceID, String customerName)
            throws IllegalArgumentException, DeleteException;

    /**
     * DtoNotFoundException is declared beside FindException, so the two can be caught separately.
     */
    public ContactBookDTO findContactBook(Integer id)
            throws IllegalArgumentException, FindException, DtoNotFoundException;

    public ContactBookDTO[] selectContactBook(Filter filter)
            throws SelectException;

    public long countContactBooks(Filter filter)
            throws CountException;

}
