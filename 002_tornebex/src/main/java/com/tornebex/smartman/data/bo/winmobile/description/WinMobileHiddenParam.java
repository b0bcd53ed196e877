package com.tornebex.smartman.data.bo.winmobile.description;

import org.simpleframework.xml.Attribute;

/**
 * A param that is written without being shown. When parentValue is true it takes the value of the
 * param or selection it belongs to, otherwise its own fixed value.
 */
public class WinMobileHiddenParam {

    @Attribute
    private String name;
    @Attribute(required = false)
    private String value;
    /**
     * When this is empty or missing, the parm element is written without a datatype attribute.
     */
    @Attribute(required = false)
    private String dataType;
    /**
     * The initializer stays when the attribute is absent, so such a param writes its own fixed
     * value. name is the only attribute a read requires.
     */
    @Attribute(required = false)
    private Boolean parentValue = false;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDataType() {
        return dataType;
    }

    public Boolean getParentValue() {
        return parentValue;
    }

}
