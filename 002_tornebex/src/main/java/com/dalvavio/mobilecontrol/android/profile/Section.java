package com.dalvavio.mobilecontrol.android.profile;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * A group of parameters. The sections of a profile name their type (see the SECTION_TYPE
 * constants in the keys package); the meta section holds description and version.
 */
public class Section {

    /**
     * Optional, because the meta section carries no type.
     */
    @Attribute(required = false)
    private String type;

    /**
     * Starts as an empty list, so getParameter also works on a section without parameter elements.
     */
    @ElementList(entry = "parameter", inline = true, required = false)
    private List<Parameter> parameters = new ArrayList<Parameter>();

    /**
     * Returns the first parameter with the given key, or null when the section has none.
     */
    public Parameter getParameter(String key) {
        // Returns the first match. A later parameter with the same key is never reached. A null
        // key throws NullPointerException.
        for (Parameter parameter : parameters) {
            if (key.equals(parameter.getKey())) {
                return parameter;
            }
        }
        return null;
    }
}
