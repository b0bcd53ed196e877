package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * General interface for a BESOperationDAO
 */
public interface BESOperationDAO {
	
	/**
	 * Update the besOperation data.
	 * 
	 * @param besOperation - the BESOperation.
	 * @param updater - the client id of the instance who is updating besOperation.
	 * @throws IllegalArgumentException - if besOperation is not transient.
	 * @throws UpdateException - if besOperation cannot be updated.
	 */
	void updateBESOperation(BESOperationDTO besOperation, String updater)
		throws IllegalArgumentException, UpdateException;
	
	/**
	 * Persist a new instance of a BESOperation.
	 * 
	 * @param besOperation - the BESOperation.
	 * @param creator - the client id of the instance who is creating besOperation.
	 * @throws IllegalArgumentException - if besOperation is not transient.
	 * @throws InsertException - if besOperation cannot be persisted.
	 */
	void insertBESOperation(BESOperationDTO besOperation, String creator)
		throws IllegalArgumentException, InsertException;
	
	/**
	 * Delete persisted besOperation.
	 * 
	 * @param besOperation - the BESOperation.
	 * @param deleter - the client id of the instance who is deleting besOperation.
	 * @throws IllegalArgumentException - if besOperation is not persistent.
	 * @throws DeleteException - if besOperation cannot be deleted.
	 */
	void deleteBESOperation(BESOperationDTO besOperation, String deleter)
		throws IllegalArgumentException, DeleteException;
	
	/**
	 * Delete persisted besOperation.
	 * 
	 * @param id - the besOperation instance id.
	 * @param deleter - the client id of the instance who is deleting besOperation.
	 * @throws IllegalArgumentException - if besOperation is not persistent.
	 * @throws DeleteException - if besOperation cannot be deleted.
	 */
	void deleteBESOperation(Integer id, String deleter)
		throws IllegalArgumentException, DeleteException;
	
	/**
	 * Find a besOperation by unique id if one exists.
	 * 
	 * @param id - the instance id.
	 * @return BESOperation - the persisted besOperation object with passed Id.
	 * @throws IllegalArgumentException - if id is null.
	 * @throws FindException - if database problem occurs.
	 * @throws DtoNotFoundException - if there does not exist an entry with passed id.
	 */
	BESOperationDTO findBESOperation(Integer id) 
		throws IllegalArgumentException, FindException, DtoNotFoundException;
	
	/**
	 * Find a list of besOperations by passed filter.
	 * 
	 * @param filter - the filter instance.
	 * @return BESOperation[] - list of besOperations matching to filter.
	 * @throws SelectException - if selecting database items was not successful.
	 */
	BESOperationDTO[] selectBESOperation(Filter filter)
		throws SelectException;
	
	/**
	 * Retrieve count of matching besOperations to passed filter.
	 * 
	 * @param filter - the filter instance.
	 * @return long - number of besOperations entries in database.
	 * @throws CountException - if a database problem occurs.
	 */
	long countBESOperation(Filter filter)
		throws CountException;

}
