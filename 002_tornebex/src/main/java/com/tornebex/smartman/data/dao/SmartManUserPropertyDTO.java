package com.tornebex.smartman.data.dao;

/**
 * This interface declares getter and setter methods for class SmartManUserProperty.
 *
 * @see SmartManUserDTO
 */
public interface SmartManUserPropertyDTO extends BaseDTO {

    /**
     * Return the property name of the Smart Man user property.
     *
     * @return the property name of the Smart Man user property.
     */
    public String getPropertyKey();

    /**
     * The new property name to the Smart Man user.
     *
     * @param key new property name of the Smart Man user.
     */
    public void setPropertyKey(String key);

    /**
     * Returns the value of the Smart Man user property.
     *
     * @return the value of the Smart Man user.
     */
    public String getValue();

    /**
     * Sets a new value to the Smart Man user.
     *
     * @param value new value of the Smart Man user.
     */
    public void setValue(String value);

}
