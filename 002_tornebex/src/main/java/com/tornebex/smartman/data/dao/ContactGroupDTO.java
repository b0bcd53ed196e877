/*
 * Holds a contact group as get/set pairs: customerId, an Integer contactBookId, name, description
 * and a raw Set of contacts. ContactBookDTO lists groups from the other side in its own raw Set.
 */
package com.tornebex.smartman.data.dao;

import java.util.Set;

/**
 * Class for associating with the table <code>contact_group</code>.
 */
public interface ContactGroupDTO
    extends BaseDTO
{
    public Integer getCustomerId();

    public void setCustomerId( Integer customerId );

    public Integer getContactBookId();

    public void setContactBookId( Integer contactBookId );

    public String getName();

    public void setName( String name );

    public String getDescription();

    public void setDescription( String description );

    public Set getContacts();

    public void setContacts( Set contacts );

}
