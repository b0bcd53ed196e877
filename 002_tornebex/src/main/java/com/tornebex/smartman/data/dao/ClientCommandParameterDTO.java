/*
 * Named command parameter at a given position, with separate text and Integer value slots that
 * this interface does not tie together.
 */
package com.tornebex.smartman.data.dao;

/**
 * General interface for a ClientCommandParameterDTO
 */
public interface ClientCommandParameterDTO extends BaseDTO {

	public Integer getPosition();
	public void setPosition(Integer position);

	public String getName();
	public void setName(String name);

	public String getTextValue();
	public void setTextValue(String textValue);

	public Integer getNumericValue();
	public void setNumericValue(Integer numericValue);

}
