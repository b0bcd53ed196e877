/*
 * One node in a tree of characteristics. type becomes the type attribute of the emitted
 * characteristic element. Nested characteristics are rendered first, then params, then
 * hiddenParams, all inside this element. Each list is optional, so a list can be null when its
 * elements are absent.
 */
package com.tornebex.smartman.data.bo.winmobile.description;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class WinMobileCharacteristics {

    @Attribute
    private String type;

    @ElementList(entry = "characteristic", required = false, inline = true)
    private List<WinMobileCharacteristics> characteristics;

    @ElementList(entry = "param", required = false, inline = true)
    private List<WinMobileParamElement> params;

    /**
     * These hidden parameters do not belong to any parameter, so they are rendered with an empty
     * parent value.
     */
    @ElementList(entry = "hiddenParam", required = false, inline = true)
    private List<WinMobileHiddenParam> hiddenParams;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<WinMobileCharacteristics> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(List<WinMobileCharacteristics> characteristics) {
        this.characteristics = characteristics;
    }

    public List<WinMobileParamElement> getParams() {
        return params;
    }

    public void setParams(List<WinMobileParamElement> params) {
        this.params = params;
    }

    public void setHiddenParams(List<WinMobileHiddenParam> hiddenParams) {
        this.hiddenParams = hiddenParams;
    }

    public List<WinMobileHiddenParam> getHiddenParams() {
        return hiddenParams;
    }

}
