package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * Data access interface for class {@link ServerCommandDTO ServerCommand}. The methods of this class
 * manage the persistence of {@link ServerCommandDTO ServerCommand} objects.
 *
 * @see com.tornebex.smartman.data.dao.ServerCommandDTO
 * @see com.tornebex.smartman.data.dao.DeviceDAO
 * @see com.tornebex.smartman.data.dao.RcsMoDAO
 * @see com.tornebex.smartman.data.dao.OsDAO
 * @see com.tornebex.smartman.data.dao.CustomerDTO
 * @see com.tornebex.smartman.data.dao.RcsMoDTO
 * @see com.tornebex.smartman.data.dao.DeviceDTO
 * @see com.tornebex.smartman.data.dao.OsDTO
 * @see com.tornebex.smartman.data.dao.ServerCommandParameterDTO
 */
public interface ServerCommandDAO {
    /**
     * Updates a row w/ data from the specified serverCommand in the SERSERVERCOMMAND table.
     *
     * @param serverCommand        serverCommand object containing the full data for one row from the SERSERVERCOMMAND table.
     * @param updatedByPrincipalId the unique ID of the user who made the update.
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws UpdateException          If a type of {@link UpdateException} occurred when updating the data in the data source
     * @see ServerCommandDTO#setId
     */
    public void updateServerCommand(ServerCommandDTO serverCommand, String updatedByPrincipalId)
            throws IllegalArgumentException, UpdateException;

    /**
     * Inserts a new row from the specified serverCommand into the SERSERVERCOMMAND table.
     *
     * @param serverCommand        serverCommand object containing the full data for one row from the SERSERVERCOMMAND table.  The id property
     *                             Property id automatically sets by DB.
     * @param insertedByPrincipalId the unique ID of the user who made the insert.
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws InsertException          If a type of {@link InsertException} occurred when inserting the data in the data source
     */

    public void insertServerCommand(ServerCommandDTO serverCommand, String insertedByPrincipalId)
            throws IllegalArgumentException, InsertException;

    /**
     * Deletes a row from the SERSERVERCOMMAND table w/ the specfied serverCommand object
     *
     * @param serverCommand        serverCommand object containing the full data for one row from the SERSERVERCOMMAND table.
     * @param deletedByPrincipalId the unique ID of the user who logically deleted object.If null - object will be physically removed
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws DeleteException          If a type of {@link DeleteException} occurred when deleting the data in the data source
     */
    public void deleteServerCommand(ServerCommandDTO serverCommand, String deletedByPrincipalId)
            throws IllegalArgumentException, DeleteException;

    /**
     * Deletes a row from the SERSERVERCOMMAND table w/ the specfied serverCommand id
     *
     * @param serverCommandId      id of the serverCommand row in the SERSERVERCOMMAND table.
     * @param deletedByPrincipalId the unique ID of the user who logically deleted object.If null - object will be physically removed
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws DeleteException          If a type of {@link DeleteException} occurred when deleting the data in the data source
     */
    public void deleteServerCommand(Integer serverCommandId, String deletedByPrincipalId)
            throws IllegalArgumentException, DeleteException;

    /**
     * Find a row from the SERSERVERCOMMAND table with the specfied serverCommand id
     *
     * @param serverCommandId id of the {@link com.tornebex.smartman.data.rep.ServerCommand ServerCommand} to find
     * @throws IllegalArgumentException If the passed value is <code>null</code> or not accepted.
     * @throws FindException            If a type of {@link FindException} occurred when finding the data in the data source
     * @throws DtoNotFoundException     If a object cannot find with this id
     */
    public ServerCommandDTO findServerCommand(Integer serverCommandId)
            throws IllegalArgumentException, FindException, DtoNotFoundException;

    /**
     * Return an array of {@link com.tornebex.smartman.data.rep.ServerCommand ServerCommand} objects, based on a filter condition.
     *
     * @param filter       Defines the conditions that must be met by items for them to be included in the result
     *                     If there is no filter, then the filter <code>null</code> can be given.
     * @return Empty array if no object was found.  Otherwise all findings are available
     * @throws SelectException If a error occurred while retrieving data from the data source.
     */
    public ServerCommandDTO[] selectServerCommand(Filter filter) throws SelectException;

    /**
     * Return the count of  {@link com.tornebex.smartman.data.rep.ServerCommand ServerCommand} objects, based on a filter condition.
     *
     * @param filter       Defines the conditions that must be met by items for them to be included in the result
     *                     If there is no filter, then the filter <code>null</code> can be given.
     * @return The number of rows that would be returned by a call to {@link #selectServerCommand selectServerCommand()} passing the same arguments.
     * @throws CountException If a error occurred while retrieving data from the data source.
     */
    public long countServerCommand(Filter filter) throws CountException;
}
