/*
 * The value a user saved for one setting of one option, mapped to XML as three attributes, all
 * required by Simple's default. The two-argument constructor leaves value null until setValue is
 * called.
 */
package com.tornebex.smartman.data.bo.winmobile;

import org.simpleframework.xml.Attribute;

public class WinMobileValue {

    @Attribute
    private String value;
    @Attribute
    private Integer optionID;
    @Attribute
    private Integer settingsID;

    public WinMobileValue() {}
    
    public WinMobileValue(Integer optionID, Integer settingsID) {
        super();
        this.settingsID = settingsID;
        this.optionID = optionID;
    }
    
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getOptionID() {
        return optionID;
    }

    public void setOptionID(Integer optionID) {
        this.optionID = optionID;
    }

    public Integer getSettingsID() {
        return settingsID;
    }

    public void setSettingsID(Integer settingsID) {
        this.settingsID = settingsID;
    }

}
