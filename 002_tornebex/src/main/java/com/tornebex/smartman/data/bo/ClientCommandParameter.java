/*
 * Wraps a ClientCommandParameterDTO and passes each get and set through to it, so this object
 * holds no values of its own. The text and numeric setters clear the other value when they store a
 * non-null one. ClientCommand reads the wrapped DTO back through the package-private getter to
 * rebuild its parameter list.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.ClientCommandParameterDTO;

import java.io.Serializable;

public class ClientCommandParameter implements Serializable
{
	static final long serialVersionUID = 8852391686810121853L;
	
	ClientCommandParameterDTO parameter;
	
	public ClientCommandParameter()
	{
		this(BoUtil.getInstance().getCoreDtoFactory().createClientCommandParameterDTO(null));
	}
	
	ClientCommandParameter(ClientCommandParameterDTO parameter)
	{
		// A wrapper without a DTO would fail on every accessor, so construction is refused
		// instead.
		if (parameter == null) {
			throw new IllegalArgumentException("ClientCommandParameterDto cannot be null");
		}
		this.parameter = parameter;
	}

	public String getName()
	{
		return parameter.getName();
	}

	public void setName(String name)
	{
		parameter.setName(name);
	}

	public String getTextValue()
	{
		return parameter.getTextValue();
	}

	public void setTextValue(String value)
	{
		//implement logic to always "switch" between textual and numeric value (always keep one null)
		if (value != null && parameter.getNumericValue() != null) {
			parameter.setNumericValue(null);
		}
		// A null argument never clears the numeric value, so both values can end up null; after
		// setNumericValue(5), setTextValue("a") leaves text "a" and numeric null.
		parameter.setTextValue(value);
	}

	public Integer getNumericValue()
	{
		return parameter.getNumericValue();
	}

	public void setNumericValue(Integer value)
	{
		//implement logic to always "switch" between textual and numeric value (always keep one null)
		if (value != null && parameter.getTextValue() != null) {
			parameter.setTextValue(null);
		}
		parameter.setNumericValue(value);
	}

	/**
	 * Returns the wrapped DTO itself, so setter calls made after ClientCommand.setParameter also
	 * change the entry in the command's list.
	 */
	ClientCommandParameterDTO getClientCommandParameterDTO()
	{
		return parameter;
	}
}
