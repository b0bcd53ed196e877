/*
 * Maps a profile XML element through Simple XML annotations onto three attributes, one required
 * meta section and optional typed sections, read through getters.
 */
package com.dalvavio.mobilecontrol.android.profile;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * An Android configuration profile: uuid, identifier and name, a meta section and the sections
 * with the settings.
 */
@Root(name = "profile")
public class SMCProfile {

    @Attribute
    private String uuid;

    @Attribute
    private String identifier;

    @Attribute
    private String name;

    @Element(name = "meta")
    private Section meta;

    /**
     * Inline means each section element sits directly in the profile element without a wrapping
     * list element; none are required.
     */
    @ElementList(entry = "section", inline = true, required = false)
    private List<Section> sections;

    public String getUuid() {
        return uuid;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public Section getMeta() {
        return meta;
    }
}
