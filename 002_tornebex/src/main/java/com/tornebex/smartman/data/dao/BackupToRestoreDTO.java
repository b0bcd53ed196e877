/*
 * Links an owner, by foreign id, to the id of an RcsMo file record to restore.
 */
package com.tornebex.smartman.data.dao;

/**
 * General interface for a BackupToRestoreDTO
 */
public interface BackupToRestoreDTO extends BaseDTO {

	public Integer getForeignId();
	public void setForeignId(Integer foreignId);

	public Integer getRcsMoFileId();
	public void setRcsMoFileId(Integer rcsMoFileId);

}
