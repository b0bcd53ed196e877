/*
 * One choice of a selection parameter. When its selectionId, as decimal text, equals the saved
 * value of the parameter, its hidden parameters are emitted with that value. For example, id 3
 * matches the stored value "3".
 */
package com.tornebex.smartman.data.bo.winmobile.description;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class WinMobileSelectionDescription {

    @Attribute
    private Integer selectionId;
    @Attribute
    private String displayName;
    @ElementList(entry = "hiddenParam", required = false, inline = true)
    private List<WinMobileHiddenParam> hiddenparams;

    public Integer getSelectionId() {
        return selectionId;
    }

    public void setSelectionId(Integer selectionId) {
        this.selectionId = selectionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<WinMobileHiddenParam> getHiddenparams() {
        return hiddenparams;
    }

    public void setHiddenparams(List<WinMobileHiddenParam> hiddenparams) {
        this.hiddenparams = hiddenparams;
    }

}
