package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.OmaDmProfileDTO;

import java.io.Serializable;

/**
 * Oma Dm profile transfer object
 * 
 */

public class OmaDmProfile implements Serializable {
    private static final long serialVersionUID = -6556977940580951254L;

    /** Data Access Object */
    OmaDmProfileDTO profile;

    /**
     * create new OmaDmProfile
     * 
     */    
    public OmaDmProfile() {
        this(BoUtil.getInstance().getCoreDtoFactory().createOmaDmProfileDTO());
    }

    
    /**
     * create new OmaDmProfile
     * 
     * @param dto data access object
     */
    OmaDmProfile(final OmaDmProfileDTO dto) {
        super();
        if (dto == null) {
            throw new IllegalArgumentException("OmaDmProfileDto cannot be null");
        }
        profile = dto;
    }
    
    
    /**
     * set value
     * 
     * @param value value
     */
    public void setValue(final String value) {
        profile.setValue(value);
    }

    /**
     * get value
     * 
     * @return value
     */
    public String getValue() {
        return profile.getValue();
    }

    /**
     * get data access object
     * 
     * @return data access object
     */
    OmaDmProfileDTO getOmaDmProfileDTO() {
        return profile;
    }    
}
