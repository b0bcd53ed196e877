package com.tornebex.smartman.restws.androidprofile;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tornebex.smartman.restws.RSMoProperty;

import java.io.IOException;
import java.util.List;

import org.jboss.logging.Logger;

/**
 * The profile fields a client sends to create or update a profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSAndroidProfile
{
    @JsonIgnore
    private static final Logger logger = Logger.getLogger(RSAndroidProfile.class);

    private String name;
    private String version;
    private String description;
    private List<RSMoProperty> properties;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public List<RSMoProperty> getProperties()
    {
        return properties;
    }

    public void setProperties(List<RSMoProperty> properties)
    {
        this.properties = properties;
    }

    /**
     * Returns null when the JSON cannot be parsed.
     */
    public static RSAndroidProfile valueOf(String json)
    {
        try
        {
            ObjectMapper om = new ObjectMapper();
            return om.readValue(json, RSAndroidProfile.class);
        }
        catch (IOException e)
        {
            logger.error("could not read rs android profile", e);
            return null;
        }
    }
}
