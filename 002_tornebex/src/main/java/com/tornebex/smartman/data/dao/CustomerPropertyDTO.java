package com.tornebex.smartman.data.dao;

/**
 * Class for associating with the table <code>customer_property</code>.
 */
public interface CustomerPropertyDTO
    extends BaseDTO
{
    /**
     * Key naming which customer property this row holds.
     */
    public String getPropertyKey();

    public void setPropertyKey( String propertyKey );

    public String getValue();

    public void setValue( String value );
}
