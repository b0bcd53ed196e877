/*
 * Declares storage operations for customers. The update, insert and two delete overloads take a
 * CustomerDTO or an Integer key together with a customerName String, while findCustomer,
 * selectCustomer and countCustomer read by Integer id or by Filter.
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
 * Interface for the DAO class <code>Customer</code>.
 */
public interface CustomerDAO
{
    public void updateCustomer(CustomerDTO customer, String customerName)
            throws IllegalArgumentException, UpdateException;

    public void insertCustomer(CustomerDTO customer, String customerName)
            throws IllegalArgumentException, InsertException;

    public void deleteCustomer(CustomerDTO customer, String customerName)
            throws IllegalArgumentException, DeleteException;

    /**
     * Removes by an Integer key named deviceID, without needing a loaded CustomerDTO.
     */
    public void deleteCustomer(Integer deviceID, String customerName)
            throws IllegalArgumentException, DeleteException;

    public CustomerDTO findCustomer(Integer id)
            throws IllegalArgumentException, FindException, DtoNotFoundException;

    public CustomerDTO[] selectCustomer(Filter filter)
            throws SelectException;

    /**
     * Takes the same Filter type as selectCustomer and returns a long, so a count can be taken
     * without fetching the array.
     */
    public long countCustomer(Filter filter)
            throws CountException;

}
