package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.SmartManUserPropertyDTO;

import java.io.Serializable;

/**
 * This class represents an user's property.
 */
public class SmartManUserProperty implements Serializable {
	private static final long serialVersionUID = 9082420475261490346L;
	SmartManUserPropertyDTO dto;

	/**
	 * Creates a user property object with no assigned DTO.
	 */
	public SmartManUserProperty() {
		// The property starts with a null key until setPropertyKey is called;
		// SmartManUser.setProperty fails on properties whose key is still null.
		this.dto = BoUtil.getInstance().getCoreDtoFactory().createSmartManUserPropertyDTO(null);
	}

	/**
	 * Creates a user property object with an assigned DTO.
	 * 
	 * @param dto
	 *            user property DTO
	 * @throws IllegalArgumentException
	 *             if dto is null
	 */
	SmartManUserProperty(SmartManUserPropertyDTO dto) {
		if (dto == null) {
			throw new IllegalArgumentException("SmartManUserPropertyDto cannot be null");
		}
		this.dto = dto;
	}

	/**
	 * 
	 * @return the name of the property
	 */
	public String getPropertyKey() {
		return dto.getPropertyKey();
	}

	/**
	 * 
	 * @param propertyKey
	 *            name of property
	 */
	public void setPropertyKey(String propertyKey) {
		dto.setPropertyKey(propertyKey);
	}

	/**
	 * 
	 * @return the value of the property
	 */
	public String getValue() {
		return dto.getValue();
	}

	/**
	 * 
	 * @param value
	 *            property's value
	 */
	public void setValue(String value) {
		dto.setValue(value);
	}

	/**
	 * This returns the live DTO; SmartManUser adds it to its property set directly, so later
	 * setValue calls change the stored user.
	 */
	SmartManUserPropertyDTO getSmartManUserPropertyDTO() {
		return dto;
	}
}
