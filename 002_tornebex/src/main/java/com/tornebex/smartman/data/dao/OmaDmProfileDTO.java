package com.tornebex.smartman.data.dao;

/**
 * An OMA DM profile of a managed object.
 */
public interface OmaDmProfileDTO
    extends BaseDTO
{
    public Integer getForeignId();

    public void setForeignId( Integer foreignId );

    /**
     * The value is an opaque String to this type.
     */
    public String getValue();

    public void setValue( String value );
}
