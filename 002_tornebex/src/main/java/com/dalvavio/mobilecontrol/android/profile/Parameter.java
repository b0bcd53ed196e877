package com.dalvavio.mobilecontrol.android.profile;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One parameter of a profile section: the key (see the constants in the keys package) as an
 * attribute, the value as the element text.
 */
@Root(name = "parameter")
public class Parameter {

    /**
     * Key is a required attribute, so a parameter element without one fails to parse.
     */
    @Attribute
    private String key;

    /**
     * Not required, so a parameter element without text still parses.
     */
    @Text(required = false)
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
