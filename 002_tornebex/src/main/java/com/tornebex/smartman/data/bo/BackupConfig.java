package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.BackupConfigDTO;

import java.io.Serializable;

/**
 * Objects of this class are used to hold backup configuration data.
 */
public class BackupConfig implements Serializable  {

    private static final long serialVersionUID = 403185993879763826L;
    BackupConfigDTO config;
    
    /**
     * Default constructor.
     */
    public BackupConfig() {
        // Starts from a fresh DTO made by the core DTO factory, so the value is null until it is
        // set.
        this(BoUtil.getInstance().getCoreDtoFactory().createBackupConfigDTO());
    }
    
    /**
     * Creates a BackupConfig object.
     * @param config BackupConfigDTO. Must not be null.
     */
    BackupConfig(BackupConfigDTO config) {
        // Every getter and setter delegates to this DTO, so a null one would fail on first use.
        if(config==null) {
            throw new IllegalArgumentException("BackupConfigDto cannot be null");
        }
        this.config = config;
    }

    /**
     * Sets the backup config data.
     * @param value backup config data.
     */
    public void setValue(String value) {
        this.config.setValue(value);
    }
    
    /**
     * Gets the backup config data.
     * @return backup config data.
     */
    public String getValue() {
        return this.config.getValue();
    }
    
    /**
     * Package-private so only this package's business objects reach the underlying DTO.
     */
    BackupConfigDTO getBackupConfigDTO() {
        return this.config;
    }
}
