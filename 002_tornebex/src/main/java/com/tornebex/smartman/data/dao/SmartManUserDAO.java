package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * Persistence contract for SmartManUser rows in SERSMARTMANUSER. Inserts take the id from the
 * database, so the DTO id is not filled in by the caller. Both delete overloads decide between a
 * logical and a physical delete by deletedByPrincipalId: a non-null value marks the row deleted by
 * that user, while null removes the row outright, so passing null by accident destroys data.
 * updateSmartManUser locates the row through the DTO id. findSmartManUser throws
 * DtoNotFoundException for an unknown id and never returns null for it. selectSmartManUser returns
 * an empty array when nothing matches and accepts a null filter to mean no condition.
 * countSmartManUser with the same filter must give the length select would return.
 */
public interface SmartManUserDAO {
    /**
     * Updates a row w/ data from the specified smartManUser in the SERSMARTMANUSER table.
     *
     * @param smartManUser         smartManUser object containing the full data for one row from the SERSMARTMANUSER table.
     * @param updatedByPrincipalId the unique ID of the user who made the update.
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws UpdateException          If a type of {@link UpdateException} occurred when updating the data in the data source
     * @see SmartManUserDTO#setId
     */
    public void updateSmartManUser(SmartManUserDTO smartManUser, String updatedByPrincipalId)
            throws IllegalArgumentException, UpdateException;

    /**
     * Inserts a new row from the specified smartManUser into the SERSMARTMANUSER table.
     *
     * @param smartManUser         smartManUser object containing the full data for one row from the SERSMARTMANUSER table.  The id property
     *                             Property id automatically sets by DB.
     * @param insertedByPrincipalId the unique ID of the user who made the insert.
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws InsertException          If a type of {@link InsertException} occurred when inserting the data in the data source
     */
    public void insertSmartManUser(SmartManUserDTO smartManUser, String insertedByPrincipalId)
            throws IllegalArgumentException, InsertException;

    /**
     * Deletes a row from the SERSMARTMANUSER table w/ the specfied smartManUser object
     *
     * @param smartManUser         smartManUser object containing the full data for one row from the SERSMARTMANUSER table.
     * @param deletedByPrincipalId the unique ID of the user who logically deleted object.If null - object will be physically removed
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws DeleteException          If a type of {@link DeleteException} occurred when deleting the data in the data source
     */
    public void deleteSmartManUser(SmartManUserDTO smartManUser, String deletedByPrincipalId)
            throws IllegalArgumentException, DeleteException;

    /**
     * Deletes a row from the SERSMARTMANUSER table w/ the specfied smartManUser id
     *
     * @param smartManUserId       id of the smartManUser row in the SERSMARTMANUSER table.
     * @param deletedByPrincipalId the unique ID of the user who logically deleted object.If null - object will be physically removed
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws DeleteException          If a type of {@link DeleteException} occurred when deleting the data in the data source
     */
    public void deleteSmartManUser(Integer smartManUserId, String deletedByPrincipalId)
            throws IllegalArgumentException, DeleteException;

    /**
     * Find a row from the SERSMARTMANUSER table with the specfied smartManUser id
     *
     * @param smartManUserId id of the {@link com.tornebex.smartman.data.dao.SmartManUserDTO SmartManUser} to find
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws FindException            If a type of {@link FindException} occurred when finding the data in the data source
     * @throws DtoNotFoundException     If a object cannot find with this id
     */
    public SmartManUserDTO findSmartManUser(Integer smartManUserId)
            throws IllegalArgumentException, FindException, DtoNotFoundException;

    /**
     * Return an array of {@link com.tornebex.smartman.data.dao.SmartManUserDTO SmartManUser} objects, based on a filter condition.
     *
     * @param filter       Defines the conditions that must be met by items for them to be included in the result
     *                     If there is no filter, then the filter <code>null</code> can be given.
     * @return Empty array if no object was found.  Otherwise all findings are available
     * @throws SelectException If a error occurred while retrieving data from the data source.
     */
    public SmartManUserDTO[] selectSmartManUser(Filter filter) throws SelectException;

    /**
     * Return the count of  {@link com.tornebex.smartman.data.dao.SmartManUserDTO SmartManUser} objects, based on a filter condition.
     *
     * @param filter       Defines the conditions that must be met by items for them to be included in the result
     *                     If there is no filter, then the filter <code>null</code> can be given.
     * @return The number of rows that would be returned by a call to {@link #selectSmartManUser selectSmartManUser()} passing the same arguments.
     * @throws CountException If a error occurred while retrieving data from the data source.
     */
    public long countSmartManUser(Filter filter) throws CountException;

}
