package com.tornebex.smartman.data.dao;

/**
 * <p>
 * Java bean for an iOS MDM bootstrap entry
 * </p>
 */
public interface IOSMDMBootstrapDTO extends BaseDTO {
    
    /**
     * Link to the owning record by its id.
     */
    public abstract Integer getForeignId();
    public abstract void setForeignId(Integer foreignId);

}
