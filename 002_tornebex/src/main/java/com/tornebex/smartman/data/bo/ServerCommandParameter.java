package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.ServerCommandParameterDTO;

import java.io.Serializable;

public class ServerCommandParameter implements Serializable {

	static final long serialVersionUID = 5183593539250423639L;
	ServerCommandParameterDTO parameter;

	/**
	 * Constructor.
	 */
	public ServerCommandParameter() {
		this(BoUtil.getInstance().getCoreDtoFactory().createServerCommandParameterDTO(null));
	}

	/**
	 * Wraps the DTO directly, so changes made here write straight into the parameter's DTO.
	 */
	ServerCommandParameter(ServerCommandParameterDTO parameter) {
		if (parameter == null) {
			throw new IllegalArgumentException("ServerCommandParameterDto cannot be null");
		}
		this.parameter = parameter;
	}

	/**
	 * @return	the name of the server command parameter
	 */
	public String getName() {
		return parameter.getName();
	}

	/**
	 * Sets the name of the server command parameter
	 * 
	 * @param name	the name of the server command parameter
	 */
	public void setName(String name) {
		parameter.setName(name);
	}

	/**
	 * @return	the parameter text value
	 */
	public String getTextValue() {
		return parameter.getTextValue();
	}

	/**
	 * Sets the parameter text value
	 * 
	 * @param value		the parameter text value
	 */
	public void setTextValue(String value) {
		// A parameter holds either a text or a numeric value. Setting a non-null text value clears
		// the numeric one; setting null clears nothing.
		if (value != null) {
			if (parameter.getNumericValue() != null) {
				parameter.setNumericValue(null);
			}
		}
		parameter.setTextValue(value);
	}

	/**
	 * @return	the parameter numeric value
	 */
	public Integer getNumericValue() {
		return parameter.getNumericValue();
	}

	/**
	 * Sets the parameter numeric value
	 * 
	 * @param value	the parameter numeric value
	 */
	public void setNumericValue(Integer value) {
		// A non-null number clears the text value, mirroring setTextValue.
		if (value != null) {
			if (parameter.getTextValue() != null) {
				parameter.setTextValue(null);
			}
		}
		parameter.setNumericValue(value);
	}

	ServerCommandParameterDTO getServerCommandParameterDTO() {
		return parameter;
	}
}
