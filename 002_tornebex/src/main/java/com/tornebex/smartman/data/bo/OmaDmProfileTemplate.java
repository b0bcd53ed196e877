package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.OmaDmProfileTemplateDTO;

import java.io.Serializable;

/**
 * Oma Dm profile template transfer object
 *
 */

public class OmaDmProfileTemplate implements Serializable {
    private static final long serialVersionUID = 6003324996908501638L;

    /** Data Access Object */
    OmaDmProfileTemplateDTO template;
    
    /**
     * create new OmaDmProfileTemplate
     * 
     */    
    public OmaDmProfileTemplate() {
        this(BoUtil.getInstance().getCoreDtoFactory().createOmaDmProfileTemplateDTO());
    }
    
    /**
     * create new OmaDmProfileTemplate
     * 
     * @param dto data access object
     */
    OmaDmProfileTemplate(final OmaDmProfileTemplateDTO dto) {
        super();
        if (dto == null) {
            throw new IllegalArgumentException("OmaDmProfileTemplateDto cannot be null");
        }
        template = dto;
    }
    
    
    /**
     * set value
     * 
     * @param value value
     */
    public void setValue(final String value) {
        template.setValue(value);
    }

    /**
     * get value
     * 
     * @return value
     */
    public String getValue() {
        return template.getValue();
    }

    /**
     * get data access object
     * 
     * @return data access object
     */
    OmaDmProfileTemplateDTO getOmaDmProfileTemplateDTO() {
        return template;
    }    
}
