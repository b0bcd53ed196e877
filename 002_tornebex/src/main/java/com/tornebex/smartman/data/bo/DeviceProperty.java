package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.DevicePropertyDTO;

import java.io.Serializable;

/**  a typed key/value property of a device
 */
public class DeviceProperty implements Serializable {

	static final long serialVersionUID = 2275084991798348635L;
    
	public static final String TYPE_DEVICE = "device";
	public static final String TYPE_SERVER = "server";
	public static final String TYPE_CLIENT_FEATURE = "clientfeature";
	public static final String TYPE_CUSTOM = "custom";
	public static final String TYPE_APPINSTALLATIONPROGRESS = "appinstallationprogress";
    DevicePropertyDTO dto;
    
    public DeviceProperty() {
	    // The public constructor creates a fresh DTO from the core DTO factory.
	    dto = BoUtil.getInstance().getCoreDtoFactory().createDevicePropertyDTO(null);
	}
    
    /**
     * Package-private constructor that wraps an existing DTO. A null DTO is rejected at once.
     */
    DeviceProperty (DevicePropertyDTO dto) {
	    if (dto == null) {
	        throw new java.lang.IllegalArgumentException("DevicePropertyDto cannot be null");
	    }
	    this.dto = dto;
	}
    
	/**
	 * @return the propertyKey
	 */
	public String getPropertyKey() {
		return dto.getPropertyKey();
	}
	/**
	 * @param propertyKey the propertyKey to set
	 */
	public void setPropertyKey(String propertyKey) {
		dto.setPropertyKey(propertyKey);
	}
	/**
	 * @return the value
	 */
	public String getValue() {
		return dto.getValue();
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		dto.setValue(value);
	}
	
	/**
	 * @return the type
	 */
	public String getType() {
		return dto.getType();
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		dto.setType(type);
	}
	
	/**
	 * Returns the wrapped DTO itself, so changes made through it show up in this property.
	 */
	DevicePropertyDTO getDevicePropertyDTO() {
		return dto;
	}
}
