package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.SmartManSystemDTO;

import java.io.Serializable;

/**
 * Business object wrapping a SmartMan system param data transfer object.
 */
public class SmartManSystemParam implements Serializable
{
    static final long serialVersionUID = -4331181386087903072L;
	
    /**	'Interface' to internal data transfer object */
	SmartManSystemDTO dto;
	
	public static final String PROPERTY_WEBSITE_CA_CERT = "WEBSITE_CA_CERT";
	
	/**
	 * Instantiate a new model sharing the data transfer object of the original
	 */
	public SmartManSystemParam(SmartManSystemParam original) {
		// Both objects share one DTO, so a change made through either one is seen by the other.
		super(); dto = original.dto;
	}

	/**
	 * Instantiate a new model with default values
	 */
	public SmartManSystemParam() {
		super();
		BoUtil bUtil = BoUtil.getInstance();
		// A fresh DTO without an id, so setDetailed will insert it.
		dto = bUtil.getCoreDtoFactory().createSmartManSystemDTO();
	}
	
	/**
	 * Instantiate a new BO from given DTO
	 * @throws IllegalArgumentException if dto is null
	 */
	SmartManSystemParam(SmartManSystemDTO dto) throws IllegalArgumentException {
		super();
		// Rejecting null here keeps every getter safe from a null DTO.
		if (dto == null) throw new IllegalArgumentException("SmartManSystemDTO cannot be null");
		this.dto = dto;
	}

	/**
	 * 'Interface' to internal data transfer object
	 */
	SmartManSystemDTO getSmartManSystemDTO() { return this.dto; }
	
	/** Identify the param */
	public Integer getId() { return dto.getId(); }
	/** Param key */
	public String getKey() { return dto.getKey(); }
	/** Param value */
	public String getValue() { return dto.getValue(); }
	
	/**	@see #getKey */
	public void setKey(String name) { dto.setKey(name); }
	/**	@see #getValue */
	public void setValue(String value) { dto.setValue(value); }
}
