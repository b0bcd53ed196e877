package com.tornebex.smartman.data.dao;

/**
 * This interface declares getter and setter methods for class SmartManSystem.
 */
public interface SmartManSystemDTO extends BaseDTO {

    /**
     * Returns the key of the SmartMan system parameter.
     *
     * @return the "key" of the SmartMan system.
     */
    public String getKey();

    /**
     * Sets a new key.
     *
     * @param key new key of the system.
     */
    public void setKey(String key);

    /**
     * Returns the value of the SmartMan system parameter.
     *
     * @return the value of the SmartMan system.
     */
    public String getValue();

    /**
     * Sets a new value of system to the  SmartMan system.
     *
     * @param value new system value of the SmartMan system.
     */
    public void setValue(String value);

}
