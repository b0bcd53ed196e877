package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * General interface for a AssignedRcsMoDAO
 */
public interface AssignedRcsMoDAO {
	
	/**
	 * Update the assignedRcsMo data.
	 * 
	 * @param assignedRcsMo - the AssignedRcsMo.
	 * @param updater - the client id of the instance who is updating assignedRcsMo.
	 * @throws IllegalArgumentException - if assignedRcsMo is not transient.
	 * @throws UpdateException - if assignedRcsMo cannot be updated.
	 */
	void updateAssignedRcsMo(AssignedRcsMoDTO assignedRcsMo, String updater)
		throws IllegalArgumentException, UpdateException;
	
	/**
	 * Persist a new instance of an AssignedRcsMo.
	 * 
	 * @param assignedRcsMo - the AssignedRcsMo.
	 * @param creator - the client id of the instance who is creating assignedRcsMo.
	 * @throws IllegalArgumentException - if assignedRcsMo is not transient.
	 * @throws InsertException - if assignedRcsMo cannot be persisted.
	 */
	void insertAssignedRcsMo(AssignedRcsMoDTO assignedRcsMo, String creator)
		throws IllegalArgumentException, InsertException;
	
	/**
	 * Delete persisted assignedRcsMo.
	 * 
	 * @param assignedRcsMo - the AssignedRcsMo.
	 * @param deleter - the client id of the instance who is deleting assignedRcsMo.
	 * @throws IllegalArgumentException - if assignedRcsMo is not persistent.
	 * @throws DeleteException - if assignedRcsMo cannot be deleted.
	 */
	void deleteAssignedRcsMo(AssignedRcsMoDTO assignedRcsMo, String deleter)
		throws IllegalArgumentException, DeleteException;
	
	/**
	 * Delete persisted assignedRcsMo.
	 * 
	 * @param id - the assignedRcsMo instance id.
	 * @param deleter - the client id of the instance who is deleting assignedRcsMo.
	 * @throws IllegalArgumentException - if assignedRcsMo is not persistent.
	 * @throws DeleteException - if assignedRcsMo cannot be deleted.
	 */
	void deleteAssignedRcsMo(Integer id, String deleter)
		throws IllegalArgumentException, DeleteException;
	
	/**
	 * Find an assignedRcsMo by unique id if one exists.
	 * 
	 * @param id - the instance id.
	 * @return AssignedRcsMo - the persisted assignedRcsMo object with passed Id.
	 * @throws IllegalArgumentException - if id is null.
	 * @throws FindException - if database problem occurs.
	 * @throws DtoNotFoundException - if there does not exist an entry with passed id.
	 */
	AssignedRcsMoDTO findAssignedRcsMo(Integer id) 
		throws IllegalArgumentException, FindException, DtoNotFoundException;
	
	/**
	 * Find a list of assignedRcsMos by passed filter.
	 * 
	 * @param filter - the filter instance.
	 * @return AssignedRcsMo[] - list of assignedRcsMos matching to filter.
	 * @throws SelectException - if selecting database items was not successful.
	 */
	AssignedRcsMoDTO[] selectAssignedRcsMo(Filter filter)
		throws SelectException;
	
	/**
	 * Retrieve count of matching assignedRcsMos to passed filter.
	 * 
	 * @param filter - the filter instance.
	 * @return long - number of assignedRcsMos entries in database.
	 * @throws CountException - if a database problem occurs.
	 */
	long countAssignedRcsMo(Filter filter)
		throws CountException;

}
