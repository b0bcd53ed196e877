package com.tornebex.smartman.data.dao;

/**
 * This interface declares getter and setter methods for class RcsMoProperty.
 */
public interface RcsMoPropertyDTO extends BaseDTO {
    /**
    * Returns the the property key of the rcs mo property.
    */
    public String getPropertyKey();

    /**
    * Sets the the property key of rcs mo property.
    *
    * @param _propertyKey the property key of rcs mo property.
    */
    public void setPropertyKey(String _propertyKey);

    /**
    * Returns the the value of the rcs mo property.
    */
    public String getValue();

    /**
    * Sets the the value of rcs mo property.
    *
    * @param _value the value of rcs mo property.
    */
    public void setValue(String _value);
}
