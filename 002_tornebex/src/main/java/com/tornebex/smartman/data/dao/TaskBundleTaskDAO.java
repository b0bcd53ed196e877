package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * Data access interface for class {@link com.tornebex.smartman.data.dao.TaskBundleTaskDTO TaskBundleTask}. The methods of this class
 * manage the persistence of {@link com.tornebex.smartman.data.dao.TaskBundleTaskDTO TaskBundleTask} objects.
 *
 * @see com.tornebex.smartman.data.dao.TaskBundleTaskDTO
 */
public interface TaskBundleTaskDAO {
    /**
     * Updates a row w/ data from the specified taskBundleTask in the SERTASKBUNDLETASK table.
     *
     * @param taskBundleTask         taskBundleTask object containing the full data for one row from the SERTASKBUNDLETASK table.
     * @param updatedByPrincipalId the unique ID of the user who made the update.
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws UpdateException          If a type of {@link UpdateException} occurred when updating the data in the data source
     * @see TaskBundleTaskDTO#setId
     */
    public void updateTaskBundleTask(TaskBundleTaskDTO taskBundleTask, String updatedByPrincipalId)
            throws IllegalArgumentException, UpdateException;

    /**
     * Inserts a new row from the specified taskBundleTask into the SERTASKBUNDLETASK table.
     *
     * @param taskBundleTask         taskBundleTask object containing the full data for one row from the SERTASKBUNDLETASK table.  The id property
     *                             Property id automatically sets by DB.
     * @param insertedByPrincipalId the unique ID of the user who made the insert.
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws InsertException          If a type of {@link InsertException} occurred when inserting the data in the data source
     */

    public void insertTaskBundleTask(TaskBundleTaskDTO taskBundleTask, String insertedByPrincipalId)
            throws IllegalArgumentException, InsertException;

    /**
     * Deletes a row from the SERTASKBUNDLETASK table w/ the specfied taskBundleTask object
     *
     * @param taskBundleTask         taskBundleTask object containing the full data for one row from the SERTASKBUNDLETASK table.
     * @param deletedByPrincipalId the unique ID of the user who logically deleted object.If null - object will be physically removed
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws DeleteException          If a type of {@link DeleteException} occurred when deleting the data in the data source
     */
    public void deleteTaskBundleTask(TaskBundleTaskDTO taskBundleTask, String deletedByPrincipalId)
            throws IllegalArgumentException, DeleteException;

    /**
     * Deletes a row from the SERTASKBUNDLETASK table w/ the specfied taskBundleTask id
     *
     * @param taskBundleTaskId     id of the taskBundleTask row in the SERTASKBUNDLETASK table.
     * @param deletedByPrincipalId the unique ID of the user who logically deleted object.If null - object will be physically removed
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws DeleteException          If a type of {@link DeleteException} occurred when deleting the data in the data source
     */
    public void deleteTaskBundleTask(Integer taskBundleTaskId, String deletedByPrincipalId)
            throws IllegalArgumentException, DeleteException;

    /**
     * Find a row from the SERTASKBUNDLETASK table with the specfied taskBundleTask id
     *
     * @param taskBundleTaskId id of the {@link com.tornebex.smartman.data.dao.TaskBundleTaskDTO TaskBundleTask} to find
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws FindException            If a type of {@link FindException} occurred when finding the data in the data source
     * @throws DtoNotFoundException     If a object cannot find with this id
     */
    public TaskBundleTaskDTO findTaskBundleTask(Integer taskBundleTaskId)
            throws IllegalArgumentException, FindException, DtoNotFoundException;

    /**
     * Return an array of {@link com.tornebex.smartman.data.dao.TaskBundleTaskDTO TaskBundleTask} objects, based on a filter condition.
     *
     * @param filter       Defines the conditions that must be met by items for them to be included in the result
     *                     If there is no filter, then the filter <code>null</code> can be given.
     * @return Empty array if no object was found.  Otherwise all findings are available
     * @throws SelectException If a error occurred while retrieving data from the data source.
     */
    public TaskBundleTaskDTO[] selectTaskBundleTask(Filter filter) throws SelectException;

    /**
     * Return the count of  {@link com.tornebex.smartman.data.dao.TaskBundleTaskDTO TaskBundleTask} objects, based on a filter condition.
     *
     * @param filter       Defines the conditions that must be met by items for them to be included in the result
     *                     If there is no filter, then the filter <code>null</code> can be given.
     * @return The number of rows that would be returned by a call to {@link #selectTaskBundleTask selectTaskBundleTask()} passing the same arguments.
     * @throws CountException If a error occurred while retrieving data from the data source.
     */
    public long countTaskBundleTask(Filter filter) throws CountException;
}
