/*
 * Gives a customer as get/set pairs for externalId, name, description and a raw Set of properties.
 * It adds a lookup by property name and six technical-contact fields, each with a setter in the
 * first block and a matching getter in the second.
 */
package com.tornebex.smartman.data.dao;

import java.util.Set;

/**
 * Class for associating with the table <code>customer</code>.
 */
public interface CustomerDTO
    extends BaseDTO
{
    public String getExternalId();

    public void setExternalId( String externalId );

    public String getName();

    public void setName( String name );

    public String getDescription();

    public void setDescription( String description );

    public Set getProperties();

    public void setProperties(Set properties);

    /**
     * Returns a single property value by name, so callers need not walk the raw Set from
     * getProperties; the result for an unknown name is left to the implementation.
     */
    public String getPropertyValueByName(String propertyName);

    public void setTechnicalContactForename(String technicalContactForename);

    public void setTechnicalContactSurname(String technicalContactSurname);

    public void setTechnicalContactEmail(String technicalContactEmail);

    public void setTechnicalContactMobilePhoneNumber(String technicalContactMobilePhoneNumber);

    public void setTechnicalContactPhoneNumber(String technicalContactPhoneNumber);

    public void setTechnicalContactAdditionalInfo(String technicalContactAdditionalInfo);

    public String getTechnicalContactForename();

    public String getTechnicalContactSurname();

    public String getTechnicalContactEmail();

    public String getTechnicalContactPhoneNumber();

    public String getTechnicalContactMobilePhoneNumber();

    public String getTechnicalContactAdditionalInfo();
}
