/*
 * Declares storage operations for devices. updateDevice, insertDevice and two deleteDevice
 * overloads take a customerName with a DeviceDTO or an Integer key, while findDevice, selectDevice
 * and countDevice read by Integer id or Filter. DeletedDeviceDAO declares its own insertDevice for
 * DeletedDeviceDTO.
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
 * Interface for the DAO class <code>Device</code>.
 */
public interface DeviceDAO
{
    public void updateDevice(DeviceDTO device, String customerName)
            throws IllegalArgumentException, UpdateException;

    public void insertDevice(DeviceDTO device, String customerName)
            throws IllegalArgumentException, InsertException;

    public void deleteDevice(DeviceDTO device, String customerName)
            throws IllegalArgumentException, DeleteException;

    /**
     * Deletes by an Integer deviceID instead of a DeviceDTO.
     */
    public void deleteDevice(Integer deviceID, String customerName)
            throws IllegalArgumentException, DeleteException;

    /**
     * DtoNotFoundException is declared next to FindException, so callers can handle each in its
     * own catch.
     */
    public DeviceDTO findDevice(Integer id)
            throws IllegalArgumentException, FindException, DtoNotFoundException;

    public DeviceDTO[] selectDevice(Filter filter)
            throws SelectException;

    public long countDevice(Filter filter)
            throws CountException;


}
