/*
 * Holds one device property as get/set pairs for propertyKey, value and type, all Strings;
 * DeviceTemplatePropertyDTO has the same shape.
 */
package com.tornebex.smartman.data.dao;

/**
 * Class for associating with the table <code>device_property</code>.
 */
public interface DevicePropertyDTO
    extends BaseDTO
{
    public String getPropertyKey();

    public void setPropertyKey( String propertyKey );

    public String getValue();

    public void setValue( String value );

    public String getType();

    public void setType( String value );
}
