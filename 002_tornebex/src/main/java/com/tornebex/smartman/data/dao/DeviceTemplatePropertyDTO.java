/*
 * Holds one template property as get/set pairs for propertyKey, value and type, all Strings, the
 * same shape as DevicePropertyDTO.
 */
package com.tornebex.smartman.data.dao;

/**
 * Class for associating with the table <code>device_template_property</code>.
 */
public interface DeviceTemplatePropertyDTO
    extends BaseDTO
{
    public String getPropertyKey();

    public void setPropertyKey( String propertyKey );

    public String getValue();

    public void setValue( String value );

    public String getType();

    public void setType( String value );
}
