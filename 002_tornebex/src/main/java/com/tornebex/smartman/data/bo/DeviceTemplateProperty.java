/*
 * Serializable business-side wrapper around a DeviceTemplatePropertyDTO that exposes its key,
 * value and type. The DTO holds all state; each getter and setter reads or writes it directly, and
 * the package-private accessor hands that same DTO to code in this package.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.DeviceTemplatePropertyDTO;

import java.io.Serializable;

public class DeviceTemplateProperty implements Serializable {
    /**
     * Use for serialization.
     */
    static final long serialVersionUID = -3385915304101100563L;
    
    DeviceTemplatePropertyDTO dto;
    
    /**
     * Starts from an empty DTO made by the core DTO factory, which is passed null as its argument.
     */
    public DeviceTemplateProperty() {
        this(BoUtil.getInstance().getCoreDtoFactory().createDeviceTemplatePropertyDTO(null));
    }
    
    /**
     * Refuses null so that the delegating accessors below never dereference a missing DTO.
     */
    DeviceTemplateProperty(DeviceTemplatePropertyDTO dto) throws IllegalArgumentException {
        if (dto == null) {
            throw new IllegalArgumentException("DeviceTemplatePropertyDto cannot be null");
        }
        this.dto = dto;
    }
    
    public String getPropertyKey() {
        return this.dto.getPropertyKey();
    }
    
    public void setPropertyKey(String key) {
        this.dto.setPropertyKey(key);
    }
    
    public String getValue() {
        return this.dto.getValue();
    }
    
    public void setValue(String Value) {
        this.dto.setValue(Value);
    }
    
    public String getType() {
        return this.dto.getType();
    }
    
    public void setType(String Type) {
        this.dto.setType(Type);
    }
    
    /**
     * Returns the wrapped DTO itself, not a copy, so changes made through this object are visible
     * to whoever holds it.
     */
    DeviceTemplatePropertyDTO getDeviceTemplatePropertyDTO() {
        return this.dto;
    }
}
