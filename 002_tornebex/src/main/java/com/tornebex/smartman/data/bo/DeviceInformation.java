package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.DeviceInformationDTO;

import java.io.Serializable;

/**  a key/value information entry of a device
 */
public class DeviceInformation implements Serializable {

    static final long serialVersionUID = 2914280296586158741L;
    DeviceInformationDTO dto;
    
    public DeviceInformation() {
	    // The public constructor creates a fresh DTO from the core DTO factory.
	    dto = BoUtil.getInstance().getCoreDtoFactory().createDeviceInformationDTO(null);
	}
    
    /**
     * Package-private constructor that wraps an existing DTO. A null DTO is rejected at once.
     */
    DeviceInformation (DeviceInformationDTO dto) {
	    if (dto == null) {
	        throw new java.lang.IllegalArgumentException("DeviceInformationDto cannot be null");
	    }
	    this.dto = dto;
	}

	/**
	 * @return the informationKey
	 */
	public String getInformationKey() {
		return dto.getInformationKey();
	}
	/**
	 * @param informationKey the informationKey to set
	 */
	public void setInformationKey(String informationKey) {
		dto.setInformationKey(informationKey);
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
	
	DeviceInformationDTO getDeviceInformationDTO() {
		return dto;
	}
}
