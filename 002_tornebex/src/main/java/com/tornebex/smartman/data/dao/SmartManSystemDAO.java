package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * Data access interface for class {@link com.tornebex.smartman.data.dao.SmartManSystemDTO SmartManSystem}.
 */
public interface SmartManSystemDAO {

    /**
     * Updates a row w/ data from the specified SmartManSystemDTO in the PLATFORM.SERSYSMANSYS table.
     *
     * @param systemParam          {@link com.tornebex.smartman.data.dao.SmartManSystemDTO SmartManSystem}
     *                             object containing the full data for one row from the SERSYSMANSYS table.
     * @param updatedByPrincipalId the unique ID of the user who made the update.
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws UpdateException          If a type of {@link UpdateException} occurred when updating the data in the data source
     */
    public void updateSystemParam(SmartManSystemDTO systemParam, String updatedByPrincipalId)
            throws IllegalArgumentException, UpdateException;

    /**
     * Inserts a new row from the specified SmartManSystemDTO into the PLATFORM.SERSYSMANSYS table.
     *
     * @param systemParam          {@link com.tornebex.smartman.data.dao.SmartManSystemDTO SmartManSystem}
     *                             object containing the full data for one row from the SERSYSMANSYS table.  The id property
     *                             Property id automatically sets by DB.
     * @param insertedByPrincipalId the unique ID of the user who made the insert.
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws InsertException          If a type of {@link InsertException} occurred when inserting the data in the data source
     */
    public void insertSystemParam(SmartManSystemDTO systemParam, String insertedByPrincipalId)
            throws IllegalArgumentException, InsertException;

    /**
     * Deletes a row from the PLATFORM.SERSYSMANSYS table w/ the specfied
     * {@link com.tornebex.smartman.data.dao.SmartManSystemDTO SmartManSystem} object
     *
     * @param systemParam          {@link com.tornebex.smartman.data.dao.SmartManSystemDTO}
     *                             object containing the full data for one row from the SERSYSMANSYS table.
     * @param deletedByPrincipalId the unique ID of the user who logically deleted object.If null - object will be physically removed
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws DeleteException          If a type of {@link DeleteException} occurred when deleting the data in the data source
     */
    public void deleteSystemParam(SmartManSystemDTO systemParam, String deletedByPrincipalId)
            throws IllegalArgumentException, DeleteException;

    /**
     * Deletes a row from the PLATFORM.SERSYSMANSYS table w/ the specfied
     * {@link com.tornebex.smartman.data.dao.SmartManSystemDTO SmartManSystem}
     *
     * @param systemParamId          id of the {@link com.tornebex.smartman.data.dao.SmartManSystemDTO
     *                             SmartManSystem} object containing the full data for one row from the PLATFORM.SERSYSMANSYS table.
     * @param deletedByPrincipalId the unique ID of the user who logically deleted object.If null - object will be physically removed
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws DeleteException          If a type of {@link DeleteException} occurred when deleting the data in the data source
     */
    public void deleteSystemParam(Integer systemParamId, String deletedByPrincipalId)
            throws IllegalArgumentException, DeleteException;

    /**
     * Find a row from the PLATFORM.SERSYSMANSYS table with the specfied
     * {@link com.tornebex.smartman.data.dao.SmartManSystemDTO SmartManSystem} id
     *
     * @param systemParamId id of the {@link com.tornebex.smartman.data.dao.SmartManSystemDTO
     *                      SmartManSystem} to find
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws FindException            If a type of {@link FindException} occurred when finding the data in the data source
     * @throws DtoNotFoundException     If a object cannot find with this id
     */
    public SmartManSystemDTO findSystemParam(Integer systemParamId)
            throws IllegalArgumentException, FindException, DtoNotFoundException;

    /**
     * Return an array of {@link com.tornebex.smartman.data.dao.SmartManSystemDTO SmartManSystem}
     * objects, based on a filter condition.
     *
     * @param filter       Defines the conditions that must be met by items for them to be included in the result
     *                     If there is no filter, then the filter <code>null</code> can be given.
     * @return Empty array if no object was found.  Otherwise all findings are available
     * @throws SelectException If a error occurred while retrieving data from the data source.
     */
    public SmartManSystemDTO[] selectSystemParam(Filter filter) throws SelectException;

    /**
     * Return the count of  {@link com.tornebex.smartman.data.dao.SmartManSystemDTO
     * SmartManSystem} objects, based on a filter condition.
     *
     * @param filter       Defines the conditions that must be met by items for them to be included in the result
     *                     If there is no filter, then the filter <code>null</code> can be given.
     * @return The number of rows that would be returned by a call to
     * {@link #selectSystemParam selectSystemParam()} passing the same arguments.
     * @throws CountException If a error occurred while retrieving data from the data source.
     */
    public long countSystemParams(Filter filter) throws CountException;

}
