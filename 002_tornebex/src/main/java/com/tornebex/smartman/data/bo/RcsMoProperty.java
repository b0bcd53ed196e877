package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.RcsMoPropertyDTO;

import java.io.Serializable;

/**
 * Business object that contains MO property information.
 * 
 */
public class RcsMoProperty implements Serializable {
    static final long serialVersionUID = -3760601758776304252L;
    RcsMoPropertyDTO dto;

    /**
     * Create instances of business objects generally using {@link BoUtil}.
     */
    public RcsMoProperty() {
        // Each new property gets a fresh DTO from the factory; every getter and setter below
        // delegates to it.
        dto = BoUtil.getInstance().getCoreDtoFactory().createRcsMoPropertyDTO(null);
    }

    /**
     * Package-private wrapper around an existing DTO; a null DTO is rejected, so dto is never null
     * afterwards.
     */
    RcsMoProperty(RcsMoPropertyDTO dto) throws IllegalArgumentException {
        if (dto == null)
            throw new IllegalArgumentException("RcsMoPropertyDto cannot be null");

        this.dto = dto;
    }
    
    /**
     * @return Key of this MO property.
     */
    public String getPropertyKey(){
        return dto.getPropertyKey();
    }
    
    /**
     * Set key for this MO property.
     * @param key Key to set on this MO property.
     */
    public void setPropertyKey( String key ){
        dto.setPropertyKey( key );
    }
    
    /**
     * @return Value of this MO property.
     */
    public String getValue(){
        return dto.getValue();
    }
    
    /**
     * Set value of this MO property.
     * @param value Value to set for this MO property.
     */
    public void setValue( String value ){
        dto.setValue( value );
    }

    /**
     * Exposes the backing DTO itself rather than a copy, so changes through it show up in this
     * object.
     */
    RcsMoPropertyDTO getRcsMoPropertyDTO() {
        return dto;
    }
}
