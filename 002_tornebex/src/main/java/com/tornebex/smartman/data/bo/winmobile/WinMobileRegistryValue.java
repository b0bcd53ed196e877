package com.tornebex.smartman.data.bo.winmobile;

import org.simpleframework.xml.Attribute;

/**
 * One value of a registry key; written as a parm element with name, value and datatype.
 */
public class WinMobileRegistryValue {

    /**
     * keyName and dataTyp are required, so reading an element without them fails; keyValue is
     * optional and may stay null.
     */
    @Attribute
    private String keyName;
    @Attribute(required = false)
    private String keyValue;
    @Attribute
    private String dataTyp;

    public String getKeyName() {
        return keyName;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public String getDataTyp() {
        return dataTyp;
    }

}
