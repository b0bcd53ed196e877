/*
 * Holds one contact detail as get/set pairs: a propertyKey with its String value, a propertyType
 * String and an Integer position that the type lets be null.
 */
package com.tornebex.smartman.data.dao;

/**
 * Class for associating with the table <code>contact_detail</code>.
 */
public interface ContactDetailDTO
    extends BaseDTO
{
    public String getPropertyKey();

    public void setPropertyKey( String propertyKey );

    public String getValue();

    public void setValue( String value );

    public String getPropertyType();

    public void setPropertyType( String propertyType );

    public Integer getPosition();

    public void setPosition( Integer position );

}
