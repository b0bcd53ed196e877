/*
 * The values saved for one option of a profile. optionId selects the description in the profile's
 * options map. Values are keyed by settingsID, which createCharacteristics matches against each
 * parameter's id.
 */
package com.tornebex.smartman.data.bo.winmobile.description;

import com.tornebex.smartman.data.bo.winmobile.WinMobileValue;

import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementMap;

public class SavedOption {

    @Attribute
    private Integer optionId;
    /**
     * Each map entry becomes an inline value element, with its key written as a settingsID
     * attribute.
     */
    @ElementMap(entry = "value", key = "settingsID", attribute = true, inline = true)
    private Map<Integer, WinMobileValue> values;

    public Integer getOptionId() {
        return optionId;
    }

    public void setOptionId(Integer optionId) {
        this.optionId = optionId;
    }

    public Map<Integer, WinMobileValue> getValues() {
        return values;
    }

    public void setValues(Map<Integer, WinMobileValue> values) {
        this.values = values;
    }

}
