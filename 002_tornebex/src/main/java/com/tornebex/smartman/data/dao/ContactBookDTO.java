/*
 * Holds a contact book as get/set pairs: customerId, name, description, and raw Sets of contact
 * groups and devices, whose element types the compiler does not check.
 */
package com.tornebex.smartman.data.dao;

import java.util.Set;

public interface ContactBookDTO
    extends BaseDTO
{
    public Integer getCustomerId();

    public void setCustomerId( Integer deviceId );

    public String getName();

    public void setName( String name );

    public String getDescription();

    public void setDescription( String description );

    public Set getContactGroups();

    public void setContactGroups( Set contactGroups );

    public Set getDevices();

    public void setDevices( Set devices );

}
