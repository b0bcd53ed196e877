package com.tornebex.plist;

/**
 * A value written as an element of the given type name with the value as its text, e.g.
 * &lt;real&gt;1.5&lt;/real&gt;.
 */
public class GenericPlistType {

    private String typeName;

    private String value;

    /**
     * Neither the type name nor the value is checked. Both are stored as given.
     */
    public GenericPlistType(String typeName, String value) {
        this.typeName = typeName;
        this.value = value;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getValue() {
        return value;
    }
}
