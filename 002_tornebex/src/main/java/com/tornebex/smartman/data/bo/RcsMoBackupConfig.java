package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.RcsMoDTO;

/**
 * The backup config is kept only in this object and is not stored in the DTO.
 */
public class RcsMoBackupConfig extends RcsMo {

	private static final long serialVersionUID = -5511996676539114948L;

	public static final String TYPE_NAME = "BackupConfig";

	BackupConfig config;
	
	public RcsMoBackupConfig() {
		super();
		
		this.setBackupConfig(null);
		
		// sets the type
		dto.setObjectType(TYPE_NAME);
	}

	/**
	 * The type is written into the passed DTO, overwriting whatever type it held before.
	 */
	RcsMoBackupConfig(RcsMoDTO dto, BackupConfig config) {
		super(dto);
		
		// sets the type
		dto.setObjectType(TYPE_NAME);
		
		this.setBackupConfig(config);
	}
	
	/**
	 * gets the backup config related to this RCS MO
	 * @return the backup config
	 */
	public BackupConfig getBackupConfig() {
		return config;
	}
		
	/**
	 * sets the backup config related to this RCS MO
	 * @param config the backup config
	 */
	public void setBackupConfig(BackupConfig config) {
		this.config = config;
	}
}
