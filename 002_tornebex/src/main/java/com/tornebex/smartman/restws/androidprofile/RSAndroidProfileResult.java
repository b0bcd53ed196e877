/*
 * Carries the summary fields of an Android profile for the REST list: name, version, object id and
 * an editable flag. The fields are filled either from an RcsMo or, through valueOf, from JSON
 * parsed by Jackson, and unknown fields are ignored. A profile whose isAssignedFromMta() is true
 * is marked not editable. When parsing fails, valueOf logs the error and returns null.
 */
package com.tornebex.smartman.restws.androidprofile;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tornebex.smartman.data.bo.RcsMo;

import java.io.IOException;

import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * This is the basic RS Result, which only the
 * most important stuff, which is listed in the
 * main list. Detailed result can be get by
 * RSAndroidProfileDetailedResult.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSAndroidProfileResult
{
    @JsonIgnore
    private static final Logger logger = Logger.getLogger(RSAndroidProfileResult.class);

    protected String name;
    protected String version;
    protected Integer rcsObjectId;
    protected boolean editable;

    public RSAndroidProfileResult(RcsMo profile)
    {
        name = profile.getName();
        rcsObjectId = profile.getId();
        version = profile.getVersion();

        // If isAssignedFromMta() is true, editable is false. If it is false, editable is true.
        editable = !(profile.isAssignedFromMta());
    }

    public RSAndroidProfileResult()
    {
        // This is the default when Jackson builds the object, so JSON without an editable field
        // gives an editable profile.
        editable = true;
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public Integer getRcsObjectId()
    {
        return rcsObjectId;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public static RSAndroidProfileResult valueOf(String json)
    {
        try
        {
            // A new mapper is made on each call. Jackson's parse and mapping exceptions extend
            // IOException, so malformed JSON ends in a log entry and a null return. The result is
            // always the base class, and any detailed fields in the JSON are dropped.
            ObjectMapper om = new ObjectMapper();
            RSAndroidProfileResult profile = om.readValue(json, RSAndroidProfileResult.class);
            return profile;
        }
        catch (IOException e)
        {
            logger.error("could not read rs android profile", e);
            return null;
        }
    }

}
