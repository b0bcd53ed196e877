/*
 * Extends the basic Android profile REST result with audit dates, a description and the profile's
 * key/value properties, all copied out of an RcsMo when the object is built. The no-argument
 * constructor leaves these fields null so Jackson can fill them from JSON, and unknown JSON fields
 * are ignored. toString prints the non-null audit fields and the description, but never the
 * property list.
 */
package com.tornebex.smartman.restws.androidprofile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoProperty;
import com.tornebex.smartman.restws.RSMoProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RSAndroidProfileDetailedResult extends RSAndroidProfileResult
{
    protected Date updateDate;
    protected Date insertDate;
    protected String updatedby;
    protected String insertedby;
    protected String description;

    protected List<RSMoProperty> properties;

    public RSAndroidProfileDetailedResult(RcsMo profile)
    {
        super(profile);
        // updatedby and insertedby are set to empty strings, not taken from the profile, so
        // toString still prints them with empty values.
        updatedby = "";
        // Both dates are read from the profile's DTO, so getRcsMoDTO() must return a non-null
        // object or this constructor throws a NullPointerException.
        insertDate = profile.getRcsMoDTO().getInsertDate();
        updateDate =  profile.getRcsMoDTO().getUpdateDate();
        description = profile.getDescription();
        insertedby = "";

        // getProperties() must return a non-null array. For a profile with no properties the list
        // stays null, so getProperties() on this object returns null rather than an empty list.
        if (profile.getProperties().length > 0)
        {
            properties = new ArrayList<>();
            for (RcsMoProperty prop : profile.getProperties())
            {
                // Each RcsMoProperty becomes one RSMoProperty that carries only its key and value,
                // and the list keeps the array's order.
                RSMoProperty rsProp = new RSMoProperty();
                rsProp.setPropertyKey(prop.getPropertyKey());
                rsProp.setPropertyValue(prop.getValue());
                properties.add(rsProp);
            }
        }
    }

    /**
     * The superclass no-argument constructor runs implicitly, so editable starts as true and every
     * other field is null.
     */
    public RSAndroidProfileDetailedResult()
    {

    }

    public Date getUpdateDate()
    {
        return updateDate;
    }

    public Date getInsertDate()
    {
        return insertDate;
    }

    public String getUpdatedby()
    {
        return updatedby;
    }

    public String getInsertedby()
    {
        return insertedby;
    }

    public String getDescription()
    {
        return description;
    }

    public List<RSMoProperty> getProperties()
    {
        return properties;
    }

    public void setProperties(List<RSMoProperty> properties)
    {
        this.properties = properties;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("RSAndroidProfileDetailed [");
        // Each field is appended only when it is non-null, and only description has no trailing
        // separator. With only insertDate set, for example, the output ends in ", ]".
        if (updateDate != null)
        {
            builder.append("updateDate=");
            builder.append(updateDate);
            builder.append(", ");
        }
        if (insertDate != null)
        {
            builder.append("insertDate=");
            builder.append(insertDate);
            builder.append(", ");
        }
        if (updatedby != null)
        {
            builder.append("updatedby=");
            builder.append(updatedby);
            builder.append(", ");
        }
        if (insertedby != null)
        {
            builder.append("insertedby=");
            builder.append(insertedby);
            builder.append(", ");
        }
        if (description != null)
        {
            builder.append("description=");
            builder.append(description);
        }
        builder.append("]");
        return builder.toString();
    }
}
