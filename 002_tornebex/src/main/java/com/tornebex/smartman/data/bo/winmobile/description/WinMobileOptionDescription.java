/*
 * Describes one configurable option: a name, an id, and the characteristics emitted when a saved
 * option refers to this id. Instances are ordered by id first and by name second.
 */
package com.tornebex.smartman.data.bo.winmobile.description;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class WinMobileOptionDescription implements Comparable<WinMobileOptionDescription> {

    @Attribute
    private String optionName;
    @Attribute
    private Integer optionId;
    @ElementList(entry = "characteristic", required = false, inline = true)
    private List<WinMobileCharacteristics> characteristics;

    @Override
    public int compareTo(WinMobileOptionDescription o) {
        // Ordering works like this: (1, "b") compared with (1, "a") ties on the id, and the name
        // comparison then returns a positive number, so (1, "a") sorts first.
        int value  = optionId.compareTo(o.getOptionId());
        if (value == 0){
            value = optionName.compareTo(o.getOptionName());
        }
        return value;
    }
    
    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionsName) {
        this.optionName = optionsName;
    }

    public Integer getOptionId() {
        return optionId;
    }

    public void setOptionId(Integer optionId) {
        this.optionId = optionId;
    }

    public void setCharacteristics(List<WinMobileCharacteristics> characteristics) {
        this.characteristics = characteristics;
    }

    public List<WinMobileCharacteristics> getCharacteristics() {
        return characteristics;
    }

}
