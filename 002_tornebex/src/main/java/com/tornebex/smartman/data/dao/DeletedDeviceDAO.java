/*
 * Declares only insertDevice and selectDeletedDevice, so deleted-device rows can be added and read
 * through it but not updated, removed, found by id or counted.
 */
package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;

/**
 * Interface for the DAO class <code>DeletedDevice</code>.
 */
public interface DeletedDeviceDAO
{
    public void insertDevice(DeletedDeviceDTO deleteDevice, String customerName)
            throws IllegalArgumentException, InsertException;

    public DeletedDeviceDTO[] selectDeletedDevice(Filter filter)
            throws SelectException;
}
