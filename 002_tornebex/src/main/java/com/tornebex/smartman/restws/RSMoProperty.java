package com.tornebex.smartman.restws;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One key/value property of a profile, as read from and written to JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSMoProperty
{
    private String propertyKey;
    private String propertyValue;

    public String getPropertyKey()
    {
        return propertyKey;
    }

    public void setPropertyKey(String propertyKey)
    {
        this.propertyKey = propertyKey;
    }

    public String getPropertyValue()
    {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue)
    {
        this.propertyValue = propertyValue;
    }
}
