package com.tornebex.smartman.compliance.applist;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One entry of an application list of a compliance criterion (black, white or mandatory list).
 * An app matches by its name or by its identifier.
 */
@Root(name = "Application")
public class Application {

    @Attribute(name = "name")
    private String name;

    @Attribute(name = "identifier")
    private String identifier;

    /**
     * No-argument constructor for Simple XML, which fills the fields; both attributes are
     * required, so an entry lacking either fails to parse.
     */
    public Application() {
        super();
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }
}
