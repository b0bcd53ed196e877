/*
 * Describes an operating system by name, platform and version, with an Integer customer id that
 * may be null because it is boxed.
 */
package com.tornebex.smartman.data.dao;

/**
 * An operating system, optionally bound to a customer.
 */
public interface OsDTO
    extends BaseDTO
{
    public Integer getCustomerId();

    public void setCustomerId( Integer customerId );

    public String getName();

    public void setName( String name );

    public String getPlatform();

    public void setPlatform( String platform );

    public String getVersion();

    public void setVersion( String version );
}
