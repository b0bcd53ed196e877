/*
 * Declares storage operations for device templates. The update, insert and two delete overloads
 * take a customerName with a DeviceTemplateDTO or an Integer key, and findDeviceTemplate,
 * selectDeviceTemplate and countDeviceTemplate read by Integer id or by Filter.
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
 * Interface for the DAO class <code>DeviceTemplate</code>.
 */
public interface DeviceTemplateDAO 
{
	public void updateDeviceTemplate(DeviceTemplateDTO deviceTemplate, String customerName)
		throws IllegalArgumentException, UpdateException;

	public void insertDeviceTemplate(DeviceTemplateDTO deviceTemplate, String customerName)
		throws IllegalArgumentException, InsertException;

	public void deleteDeviceTemplate(DeviceTemplateDTO deviceTemplate, String customerName)
		throws IllegalArgumentException, DeleteException;

	/**
	 * Deletes by an Integer key named deviceID instead of a DeviceTemplateDTO.
	 */
	public void deleteDeviceTemplate(Integer deviceID, String customerName) 
		throws IllegalArgumentException, DeleteException;
	
	/**
	 * DtoNotFoundException is declared apart from FindException, so the two can be caught
	 * separately.
	 */
	public DeviceTemplateDTO findDeviceTemplate(Integer id)
		throws IllegalArgumentException, FindException, DtoNotFoundException;
	
	public DeviceTemplateDTO [] selectDeviceTemplate(Filter filter)
		throws SelectException;
	
	/**
	 * Takes the same Filter type as selectDeviceTemplate but returns only a long.
	 */
	public long countDeviceTemplate(Filter filter)
		throws CountException;
	
}
