package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * General interface for a BackupConfigDAO
 */
public interface BackupConfigDAO {
	
	/**
	 * Update the backupConfig data.
	 * 
	 * @param backupConfig - the BackupConfig.
	 * @param updater - the client id of the instance who is updating backupConfig.
	 * @throws IllegalArgumentException - if backupConfig is not transient.
	 * @throws UpdateException - if backupConfig cannot be updated.
	 */
	void updateBackupConfig(BackupConfigDTO backupConfig, String updater)
		throws IllegalArgumentException, UpdateException;
	
	/**
	 * Persist a new instance of a BackupConfig.
	 * 
	 * @param backupConfig - the BackupConfig.
	 * @param creator - the client id of the instance who is creating backupConfig.
	 * @throws IllegalArgumentException - if backupConfig is not transient.
	 * @throws InsertException - if backupConfig cannot be persisted.
	 */
	void insertBackupConfig(BackupConfigDTO backupConfig, String creator)
		throws IllegalArgumentException, InsertException;
	
	/**
	 * Delete persisted backupConfig.
	 * 
	 * @param backupConfig - the BackupConfig.
	 * @param deleter - the client id of the instance who is deleting backupConfig.
	 * @throws IllegalArgumentException - if backupConfig is not persistent.
	 * @throws DeleteException - if backupConfig cannot be deleted.
	 */
	void deleteBackupConfig(BackupConfigDTO backupConfig, String deleter)
		throws IllegalArgumentException, DeleteException;
	
	/**
	 * Delete persisted backupConfig.
	 * 
	 * @param id - the backupConfig instance id.
	 * @param deleter - the client id of the instance who is deleting backupConfig.
	 * @throws IllegalArgumentException - if backupConfig is not persistent.
	 * @throws DeleteException - if backupConfig cannot be deleted.
	 */
	void deleteBackupConfig(Integer id, String deleter)
		throws IllegalArgumentException, DeleteException;
	
	/**
	 * Find a backupConfig by unique id if one exists.
	 * 
	 * @param id - the instance id.
	 * @return BackupConfig - the persisted backupConfig object with passed Id.
	 * @throws IllegalArgumentException - if id is null.
	 * @throws FindException - if database problem occurs.
	 * @throws DtoNotFoundException - if there does not exist an entry with passed id.
	 */
	BackupConfigDTO findBackupConfig(Integer id) 
		throws IllegalArgumentException, FindException, DtoNotFoundException;
	
	/**
	 * Find a list of backupConfigs by passed filter.
	 * 
	 * @param filter - the filter instance.
	 * @return BackupConfig[] - list of backupConfigs matching to filter.
	 * @throws SelectException - if selecting database items was not successful.
	 */
	BackupConfigDTO[] selectBackupConfig(Filter filter)
		throws SelectException;
	
	/**
	 * Retrieve count of matching backupConfigs to passed filter.
	 * 
	 * @param filter - the filter instance.
	 * @return long - number of backupConfigs entries in database.
	 * @throws CountException - if a database problem occurs.
	 */
	long countBackupConfig(Filter filter)
		throws CountException;

}
