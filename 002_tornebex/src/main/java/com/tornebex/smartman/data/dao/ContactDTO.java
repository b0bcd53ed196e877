/*
 * Holds a contact as get/set pairs for customerId and two raw Sets, details and groups, whose
 * element types are unchecked.
 */
package com.tornebex.smartman.data.dao;

import java.util.Set;

/**
 * Class for associating with the table <code>contact</code>.
 */
public interface ContactDTO
    extends BaseDTO
{
    public Integer getCustomerId();

    public void setCustomerId( Integer deviceId );

    public Set getDetails();

    public void setDetails( Set details );

    public Set getGroups();

    public void setGroups( Set details );

}
