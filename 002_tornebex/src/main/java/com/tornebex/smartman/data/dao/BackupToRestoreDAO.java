package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * General interface for a BackupToRestoreDAO
 */
public interface BackupToRestoreDAO {
	
	/**
	 * Update the backupToRestore data.
	 * 
	 * @param backupToRestore - the BackupToRestore.
	 * @param updater - the client id of the instance who is updating backupToRestore.
	 * @throws IllegalArgumentException - if backupToRestore is not transient.
	 * @throws UpdateException - if backupToRestore cannot be updated.
	 */
	void updateBackupToRestore(BackupToRestoreDTO backupToRestore, String updater)
		throws IllegalArgumentException, UpdateException;
	
	/**
	 * Persist a new instance of a BackupToRestore.
	 * 
	 * @param backupToRestore - the BackupToRestore.
	 * @param creator - the client id of the instance who is creating backupToRestore.
	 * @throws IllegalArgumentException - if backupToRestore is not transient.
	 * @throws InsertException - if backupToRestore cannot be persisted.
	 */
	void insertBackupToRestore(BackupToRestoreDTO backupToRestore, String creator)
		throws IllegalArgumentException, InsertException;
	
	/**
	 * Delete persisted backupToRestore.
	 * 
	 * @param backupToRestore - the BackupToRestore.
	 * @param deleter - the client id of the instance who is deleting backupToRestore.
	 * @throws IllegalArgumentException - if backupToRestore is not persistent.
	 * @throws DeleteException - if backupToRestore cannot be deleted.
	 */
	void deleteBackupToRestore(BackupToRestoreDTO backupToRestore, String deleter)
		throws IllegalArgumentException, DeleteException;
	
	/**
	 * Delete persisted backupToRestore.
	 * 
	 * @param id - the backupToRestore instance id.
	 * @param deleter - the client id of the instance who is deleting backupToRestore.
	 * @throws IllegalArgumentException - if backupToRestore is not persistent.
	 * @throws DeleteException - if backupToRestore cannot be deleted.
	 */
	void deleteBackupToRestore(Integer id, String deleter)
		throws IllegalArgumentException, DeleteException;
	
	/**
	 * Find a backupToRestore by unique id if one exists.
	 * 
	 * @param id - the instance id.
	 * @return BackupToRestore - the persisted backupToRestore object with passed Id.
	 * @throws IllegalArgumentException - if id is null.
	 * @throws FindException - if database problem occurs.
	 * @throws DtoNotFoundException - if there does not exist an entry with passed id.
	 */
	BackupToRestoreDTO findBackupToRestore(Integer id) 
		throws IllegalArgumentException, FindException, DtoNotFoundException;
	
	/**
	 * Find a list of backupToRestores by passed filter.
	 * 
	 * @param filter - the filter instance.
	 * @return BackupToRestore[] - list of backupToRestores matching to filter.
	 * @throws SelectException - if selecting database items was not successful.
	 */
	BackupToRestoreDTO[] selectBackupToRestore(Filter filter)
		throws SelectException;
	
	/**
	 * Retrieve count of matching backupToRestores to passed filter.
	 * 
	 * @param filter - the filter instance.
	 * @return long - number of backupToRestores entries in database.
	 * @throws CountException - if a database problem occurs.
	 */
	long countBackupToRestore(Filter filter)
		throws CountException;

}
