/*
 * Declares storage operations for device groups. The update, insert and two delete overloads each
 * take a customerName with either a DeviceGroupDTO or an Integer key, while findDeviceGroup,
 * selectDeviceGroup and countDeviceGroup read by Integer id or by Filter.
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
 * Interface for the DAO class <code>DeviceGroup</code>.
 */
public interface DeviceGroupDAO
{
    public void updateDeviceGroup(DeviceGroupDTO deviceGroup, String customerName)
            throws IllegalArgumentException, UpdateException;

    public void insertDeviceGroup(DeviceGroupDTO deviceGroup, String customerName)
            throws IllegalArgumentException, InsertException;

    public void deleteDeviceGroup(DeviceGroupDTO deviceGroup, String customerName)
            throws IllegalArgumentException, DeleteException;

    public void deleteDeviceGroup(Integer deviceID, String customerName)
            throws IllegalArgumentException, DeleteException;

    /**
     * DtoNotFoundException is declared apart from FindException, so each can be caught on its own.
     */
    public DeviceGroupDTO findDeviceGroup(Integer id)
            throws IllegalArgumentException, FindException, DtoNotFoundException;

    public DeviceGroupDTO[] selectDeviceGroup(Filter filter)
            throws SelectException;

    /**
     * Shares the Filter type with selectDeviceGroup, so one filter can be used for both calls.
     */
    public long countDeviceGroup(Filter filter)
            throws CountException;

}
