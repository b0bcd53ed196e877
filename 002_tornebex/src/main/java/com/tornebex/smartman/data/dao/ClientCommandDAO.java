package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * General interface for a ClientCommandDAO
 */
public interface ClientCommandDAO {
	
	/**
	 * Update the clientCommand data.
	 * 
	 * @param clientCommand - the ClientCommand.
	 * @param updater - the client id of the instance who is updating clientCommand.
	 * @throws IllegalArgumentException - if clientCommand is not transient.
	 * @throws UpdateException - if clientCommand cannot be updated.
	 */
	void updateClientCommand(ClientCommandDTO clientCommand, String updater)
		throws IllegalArgumentException, UpdateException;
	
	/**
	 * Persist a new instance of a ClientCommand.
	 * 
	 * @param clientCommand - the ClientCommand.
	 * @param creator - the client id of the instance who is creating clientCommand.
	 * @throws IllegalArgumentException - if clientCommand is not transient.
	 * @throws InsertException - if clientCommand cannot be persisted.
	 */
	void insertClientCommand(ClientCommandDTO clientCommand, String creator)
		throws IllegalArgumentException, InsertException;
	
	/**
	 * Delete persisted clientCommand.
	 * 
	 * @param clientCommand - the ClientCommand.
	 * @param deleter - the client id of the instance who is deleting clientCommand.
	 * @throws IllegalArgumentException - if clientCommand is not persistent.
	 * @throws DeleteException - if clientCommand cannot be deleted.
	 */
	void deleteClientCommand(ClientCommandDTO clientCommand, String deleter)
		throws IllegalArgumentException, DeleteException;
	
	/**
	 * Delete persisted clientCommand.
	 * 
	 * @param id - the clientCommand instance id.
	 * @param deleter - the client id of the instance who is deleting clientCommand.
	 * @throws IllegalArgumentException - if clientCommand is not persistent.
	 * @throws DeleteException - if clientCommand cannot be deleted.
	 */
	void deleteClientCommand(Integer id, String deleter)
		throws IllegalArgumentException, DeleteException;
	
	/**
	 * Find a clientCommand by unique id if one exists.
	 * 
	 * @param id - the instance id.
	 * @return ClientCommand - the persisted clientCommand object with passed Id.
	 * @throws IllegalArgumentException - if id is null.
	 * @throws FindException - if database problem occurs.
	 * @throws DtoNotFoundException - if there does not exist an entry with passed id.
	 */
	ClientCommandDTO findClientCommand(Integer id) 
		throws IllegalArgumentException, FindException, DtoNotFoundException;
	
	/**
	 * Find a list of clientCommands by passed filter.
	 * 
	 * @param filter - the filter instance.
	 * @return ClientCommand[] - list of clientCommands matching to filter.
	 * @throws SelectException - if selecting database items was not successful.
	 */
	ClientCommandDTO[] selectClientCommand(Filter filter)
		throws SelectException;
	
	/**
	 * Retrieve count of matching clientCommands to passed filter.
	 * 
	 * @param filter - the filter instance.
	 * @return long - number of clientCommands entries in database.
	 * @throws CountException - if a database problem occurs.
	 */
	long countClientCommand(Filter filter)
		throws CountException;

}
