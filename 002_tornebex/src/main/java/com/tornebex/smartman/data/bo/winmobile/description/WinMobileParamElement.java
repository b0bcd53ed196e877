/*
 * Describes one parameter of a characteristic. createCharacteristics decides its output as
 * follows: a text field writes a parm with the saved value, while a selection field writes the
 * hidden parameters of the selection that matches that value. dataType decides whether a datatype
 * attribute is written, and id links the parameter to a saved value. The defaults below stay in
 * place until an attribute or a setter replaces them.
 */
package com.tornebex.smartman.data.bo.winmobile.description;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class WinMobileParamElement {

    @Attribute
    private String name;
    @Attribute
    private String displayName;
    /**
     * A null or empty data type produces a parm without a datatype attribute.
     */
    @Attribute(required = false)
    private String dataType;
    @Attribute(required = false)
    private String defaultValue;
    /**
     * This id is the key used to look up the saved value in the SavedOption values map.
     */
    @Attribute(required = false)
    private Integer id;
    @Attribute(required = false)
    private String toolTipp = "";
    @Attribute(required = false)
    private String styleClass = "omadm_column_0";
    /**
     * If both this flag and selectionField are true, the text field handling takes precedence.
     */
    @Attribute(required = false)
    private Boolean textField = false;
    /**
     * When this is true, the saved value is compared with each selection's id to choose which
     * hidden parameters are emitted.
     */
    @Attribute(required = false)
    private Boolean selectionField = false;
    @Attribute(required = false)
    private Boolean showWarning = false;
    @Attribute(required = false)
    private Integer sortPosition = 1;
    /**
     * These hidden parameters are emitted after this parameter with the saved value, whichever
     * kind of field it is.
     */
    @ElementList(entry = "hiddenParam", required = false, inline = true)
    private List<WinMobileHiddenParam> hiddenparams;
    @ElementList(entry = "selection", required = false, inline = true)
    private List<WinMobileSelectionDescription> selections;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getToolTipp() {
        return toolTipp;
    }

    public void setToolTipp(String toolTipp) {
        this.toolTipp = toolTipp;
    }

    public String getStyleClass() {
        return styleClass;
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    public Boolean getTextField() {
        return textField;
    }

    public void setTextField(Boolean textField) {
        this.textField = textField;
    }

    public Boolean getSelectionField() {
        return selectionField;
    }

    public void setSelectionField(Boolean selectionField) {
        this.selectionField = selectionField;
    }

    public Boolean getShowWarning() {
        return showWarning;
    }

    public void setShowWarning(Boolean showWarning) {
        this.showWarning = showWarning;
    }

    public Integer getSortPosition() {
        return sortPosition;
    }

    public void setSortPosition(Integer sortPosition) {
        this.sortPosition = sortPosition;
    }

    public List<WinMobileHiddenParam> getHiddenparams() {
        return hiddenparams;
    }

    public void setHiddenparams(List<WinMobileHiddenParam> hiddenparams) {
        this.hiddenparams = hiddenparams;
    }

    public List<WinMobileSelectionDescription> getSelections() {
        return selections;
    }

    public void setSelections(List<WinMobileSelectionDescription> selections) {
        this.selections = selections;
    }

}
