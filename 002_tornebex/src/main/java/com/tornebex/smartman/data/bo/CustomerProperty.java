/*
 * Wraps a CustomerPropertyDTO and reads and writes its key and value straight through to it. The
 * public constructor builds a fresh DTO from the core factory, while the package constructor
 * adopts an existing one.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.CustomerPropertyDTO;

import java.io.Serializable;

public class CustomerProperty implements Serializable {

	private static final long serialVersionUID = 4727349487312153315L;

	CustomerPropertyDTO dto;

	public CustomerProperty() {
		this.dto = BoUtil.getInstance().getCoreDtoFactory()
				.createCustomerPropertyDTO(null);
	}

	/**
	 * Rejecting null here keeps every accessor from dereferencing a null dto.
	 */
	CustomerProperty(CustomerPropertyDTO dto) {
		if (dto == null)
			throw new IllegalArgumentException(
					"CustomerPropertyDto cannot be null");
		this.dto = dto;
	}

	public String getPropertyKey() {
		return dto.getPropertyKey();
	}

	public void setPropertyKey(String propertyKey) {
		dto.setPropertyKey(propertyKey);
	}

	public String getValue() {
		return dto.getValue();
	}

	public void setValue(String value) {
		dto.setValue(value);
	}

	/**
	 * Returns the wrapped DTO itself, so changes through it and through this object's setters
	 * affect the same data.
	 */
	CustomerPropertyDTO getCustomerPropertyDTO() {
		return dto;
	}
}
