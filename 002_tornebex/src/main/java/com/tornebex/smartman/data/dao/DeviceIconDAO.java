/*
 * Declares storage operations for device icons. updateIcon, insertIcon and two deleteIcon
 * overloads take a customerName with a DeviceIconDTO or an Integer key, while findIcon, selectIcon
 * and countIcons read by Integer id or Filter.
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
 * Interface for the DAO class <code>DeviceIcon</code>.
 */
public interface DeviceIconDAO
{
    public void updateIcon(DeviceIconDTO deviceIcon, String customerName)
            throws IllegalArgumentException, UpdateException;

    public void insertIcon(DeviceIconDTO deviceIcon, String customerName)
            throws IllegalArgumentException, InsertException;

    public void deleteIcon(DeviceIconDTO deviceIcon, String customerName)
            throws IllegalArgumentException, DeleteException;

    /**
     * Deletes by an Integer key named deviceID rather than by a DeviceIconDTO.
     */
    public void deleteIcon(Integer deviceID, String customerName)
            throws IllegalArgumentException, DeleteException;

    /**
     * DtoNotFoundException is declared beside FindException, so callers can catch each one on its
     * own.
     */
    public DeviceIconDTO findIcon(Integer id)
            throws IllegalArgumentException, FindException, DtoNotFoundException;

    public DeviceIconDTO[] selectIcon(Filter filter)
            throws SelectException;

    public long countIcons(Filter filter)
            throws CountException;

}
