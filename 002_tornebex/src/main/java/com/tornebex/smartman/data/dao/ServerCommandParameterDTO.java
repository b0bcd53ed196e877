package com.tornebex.smartman.data.dao;

/**
 * This interface declares getter and setter methods for class ServerCommandParameter.
 *
 * @see ServerCommandDTO
 */
public interface ServerCommandParameterDTO extends BaseDTO {
    /**
     * Returns the position of the server command parameter.
     */
    public Integer getPosition();

    /**
     * Sets the position of the server command parameter.
     *
     * @param _position the position of server command parameter.
     */
    public void setPosition(Integer _position);

    /**
     * Returns the parameter name of the server command parameter
     */
    public String getName();

    /**
     * Sets the parameter name of server command parameter.
     *
     * @param _parameterName the parameter name of server command parameter.
     */
    public void setName(String _parameterName);

    /**
     * Returns the parameter text value of the server command parameter.
     */
    public String getTextValue();

    /**
     * Sets the Parameter text value of server command parameter.
     *
     * @param _textValue the Parameter text value of server command parameter.
     */
    public void setTextValue(String _textValue);

    /**
     * Returns the parameter numeric value of the server command parameter.
     */
    public Integer getNumericValue();

    /**
     * Sets the parameter numeric value of server command parameter.
     *
     * @param _numericValue the parameter numeric value of server command parameter.
     */
    public void setNumericValue(Integer _numericValue);
}
