/*
 * Holds the short form of an iOS profile shown in the REST list: name, version, object id and
 * whether it is editable. It is filled from an RcsMo or read from JSON with Jackson, and fields it
 * does not know are ignored. A profile with isAssignedFromMta() true becomes read-only, and
 * valueOf turns a parse failure into a logged error and a null result.
 */
package com.tornebex.smartman.restws.iosprofile;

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
 * RSIosProfileDetailedResult.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSIosProfileResult
{
    @JsonIgnore
    private static final Logger logger = Logger.getLogger(RSIosProfileResult.class);

    protected String name;
    protected String version;
    protected Integer rcsObjectId;
    protected boolean editable;

    public RSIosProfileResult(RcsMo profile)
    {
        name = profile.getName();
        rcsObjectId = profile.getId();
        version = profile.getVersion();

        // The flag is the negation of isAssignedFromMta(): true there gives false here.
        editable = !(profile.isAssignedFromMta());
    }

    public RSIosProfileResult()
    {
        // Keeps editable true when the JSON being read has no editable field.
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

    public static RSIosProfileResult valueOf(String json)
    {
        try
        {
            // Each call creates its own mapper. Any IOException, including Jackson's parse errors,
            // is logged and gives null. The result is the base class only, so detailed fields are
            // ignored.
            ObjectMapper om = new ObjectMapper();
            RSIosProfileResult profile = om.readValue(json, RSIosProfileResult.class);
            return profile;
        }
        catch (IOException e)
        {
            logger.error("could not read rs ios profile", e);
            return null;
        }
    }

}
