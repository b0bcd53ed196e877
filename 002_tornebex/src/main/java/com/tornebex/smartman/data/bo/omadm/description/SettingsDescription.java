package com.tornebex.smartman.data.bo.omadm.description;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * Description of one setting as read from XML; the Boolean field flags are all optional and read
 * as false when absent, except showWarningEnabled, whose getter unboxes directly.
 */
public class SettingsDescription implements Comparable<SettingsDescription> {

	/**
	 * Name of the setting
	 */
	@Attribute
	private String settingsName;

	/**
	 * ID of the setting
	 */
	@Attribute
	private Integer settingsID;

	/**
	 * Defines if setting is a input text field
	 */
	@Attribute(required=false)
	private Boolean textField;

	/**
	 * Defines if setting is a
	 * text area field
	 */
	@Attribute(required=false)
	private Boolean textAreaField;

	/**
	 * Defines if setting is a select field with only one distinct list element selectable
	 */
	@Attribute(required=false)
	private Boolean selectOneField;

	/**
	 * Defines if setting is a selectable field with more than one distinct list elements possible
	 */
	@Attribute(required=false)
	private Boolean selectManyField;

	/**
	 * Defines if setting is based on a selectionOptionSet element
	 */
	@Attribute(required=false)
	private Boolean selectOptionSetField;

	/**
	 * Defines if setting is based on an RCS MO package
	 */
	@Attribute(required=false)
	private Boolean selectRcsMoPackageField;

	/**
	 * Id of a selection element which this setting depends to
	 */
	@Attribute(required=false)
	private Integer selectionDependency;

	/**
	 * Defines the id of the option of which the settings selection will be build
	 */
	@Attribute(required=false)
	private Integer selectOptionID;

	/**
	 * Defines the used validator for each setting
	 */
	@Attribute(required=false)
	private String validator = "defaultValidator";

	/**
	 * Defines the selectable items for the description
	 */
	@ElementList(entry="selectOneSelection", required=false, inline=true)
	private List<SelectionDescription> selectOneSelections;

	/**
	 * Defines the selectable items for the description
	 */
	@ElementList(entry="selectManySelection", required=false, inline=true)
	private List<SelectionDescription> selectManySelections;

	/**
	 * Defines the listing position
	 */
	@Attribute
	private Integer sortPosition;
	
	@Attribute(required=false)
	private String dmPath;
	
	/**
	 * Same inline entry name as in SelectionDescription; null when no autoSetting elements exist.
	 */
	@ElementList(entry="autoSetting", required=false, inline=true)
	private List<AutoSetting> autoSettings;
	
	@Attribute(required=false)
	private String valueFormat;
	
	@Attribute(required=false)
	private String type;
	
	@Attribute(required=false)
	private String command;
	
	@Attribute(required=false)
	private String defaultValue;
	
	@Attribute(required=false)
	private String title;
	
	/**
	 * Style used unless the XML gives one.
	 */
	@Attribute(required=false)
	private String styleClass = "omadm_column_0";
	
	/**
	 * Defaults to false, but setting null through the field would make isShowWarningEnabled throw
	 * on unboxing.
	 */
	@Attribute(required=false)
	private Boolean showWarningEnabled = new Boolean(false);
	
	@Override
	public int compareTo(SettingsDescription o) {
		// Sorted by sortPosition first, then by settingsName to break ties; e.g. positions 2 and 2
		// with names "b" and "a" put "a" first. A null sortPosition or name throws.
		int returnValue = sortPosition.compareTo(o.getSortPosition());
		if (returnValue == 0) {
			returnValue = settingsName.compareTo(o.getSettingsName());
		}
		return returnValue;
	}

	/**
	 * Getter for TextField
	 * @return true if setting is based on a text field
	 */
	public boolean isTextField() {
		// Absent attribute means not a text field.
		if (textField == null) {
			return false;
		}
		return textField;
	}

	/**
	 * Setter for TextField
	 * @param textField true, if setting is a text field
	 */
	public void setTextField(boolean textField) {
		this.textField = textField;
	}

	/**
	 * Getter for TextAreaField
	 * @return true if setting is a text area field
	 */
	public boolean isTextAreaField() {
		if (textAreaField == null) {
			return false;
		}
		return textAreaField;
	}

	/**
	 * Setter for TextAreaField
	 * @param textAreaField
	 */
	public void setTextAreaField(Boolean textAreaField) {
		this.textAreaField = textAreaField;
	}

	/**
	 * Getter for SelectOneField
	 * @return true if setting is based on input field with select option
	 */
	public boolean isSelectOneField() {
		if (selectOneField == null) {
			return false;
		}
		return selectOneField;
	}

	/**
	 * Setter for SelectOneField
	 * @param selectOneField
	 */
	public void setSelectOneField(boolean selectOneField) {
		this.selectOneField = selectOneField;
	}

	/**
	 * Getter for selectManyField
	 * @return true if setting is based on a input field with select option and more than one possible option
	 */
	public boolean isSelectManyField() {
		if (selectManyField == null) {
			return false;
		}
		return selectManyField;
	}

	/**
	 * Setter for selectManyField
	 * @param selectManyField true if setting is a input field with select option and more than on possible options
	 */
	public void setSelectManyField(boolean selectManyField) {
		this.selectManyField = selectManyField;
	}

	/**
	 * Getter for selectOptionSet
	 * @return true if setting is based on a OptionSet element
	 */
	public boolean isSelectOptionSetField() {
		if (selectOptionSetField == null) {
			return false;
		}
		return selectOptionSetField;
	}

	/**
	 * Setter for selectOptionSet
	 * @param selectOptionSetField
	 */
	public void setSelectOptionSetField(boolean selectOptionSetField) {
		this.selectOptionSetField = selectOptionSetField;
	}

	/**
	 * Getter for selectRcsMoPackage
	 * @return true if setting is based on an RCS MO package
	 */
	public boolean isSelectRcsMoPackageField() {
		if (selectRcsMoPackageField == null) {
			return false;
		}
		return selectRcsMoPackageField;
	}

	/**
	 * @param selectRcsMoPackageField the selectRcsMoPackageField to set
	 */
	public void setSelectRcsMoPackageField(boolean selectRcsMoPackageField) {
		this.selectRcsMoPackageField = selectRcsMoPackageField;
	}

	/**
	 * Getter of selectionOptionID
	 * Defines the id of the option of which the settings selection will be build
	 * @return the option id, -1 if not set
	 */
	public Integer getSelectOptionID() {
		// -1 stands for "no option set"; callers compare against -1 rather than null.
		if (selectOptionID == null) {
			return new Integer(-1);
		}
		return selectOptionID;
	}

	/**
	 * Setter of selectionOptionID
	 * @param selectOptionID
	 */
	public void setSelectOptionID(Integer selectOptionID) {
		this.selectOptionID = selectOptionID;
	}

	/**
	 * Getter for validator
	 * @return validator name
	 */
	public String getValidator() {
		return validator;
	}

	/**
	 * Setter for validator
	 * @param validator validator name
	 */
	public void setValidator(String validator) {
		this.validator = validator;
	}

	/**
	 * Getter of the selectionDependency
	 * with -1 is not set, other values are the id of the selection element
	 * @return the selection dependency
	 */
	public Integer getSelectionDependcy() {
		// -1 stands for "no dependency"; any other value is the id of a selection element.
		if (selectionDependency == null) {
			return new Integer(-1);
		}
		return selectionDependency;
	}

	/**
	 * Setter of selectionDependency
	 * @param selectionDependcy
	 */
	public void setSelectionDependcy(Integer selectionDependcy) {
		this.selectionDependency = selectionDependcy;
	}

	/**
	 * Getter of the select-one-able elements
	 * @return list of elements
	 */
	public List<SelectionDescription> getSelectOneSelections() {
		return selectOneSelections;
	}

	/**
	 * Setter of the select-one-able elements
	 * @param selectOneSelections list of elements
	 */
	public void setSelectOneSelections(
			List<SelectionDescription> selectOneSelections) {
		this.selectOneSelections = selectOneSelections;
	}

	/**
	 * Getter of the select-many-able elements
	 * @return list of elements
	 */
	public List<SelectionDescription> getSelectManySelections() {
		return selectManySelections;
	}

	/**
	 * Setter of the select-many-able elements
	 * @param selectManySelections list of elements
	 */
	public void setSelectManySelections(
			List<SelectionDescription> selectManySelections) {
		this.selectManySelections = selectManySelections;
	}

	/**
	 * Setter of the sortPosition
	 * @param sortPosition
	 */
	public void setSortPosition(Integer sortPosition) {
		this.sortPosition = sortPosition;
	}

	/**
	 * Getter of the sortPosition
	 * @return sortPosition
	 */
	public Integer getSortPosition() {
		return sortPosition;
	}

	/**
	 * Getter for the setting name
	 * @return settings name
	 */
	public String getSettingsName() {
		return settingsName;
	}

	/**
	 * Setter for the setting name
	 * @param settingsName settings name
	 */
	public void setSettingsName(String settingsName) {
		this.settingsName = settingsName;
	}

	public Integer getSettingsID() {
		return settingsID;
	}

	public void setSettingsID(Integer settingsID) {
		this.settingsID = settingsID;
	}

	/**
	 * @param dmPath the dmPath to set
	 */
	public void setDmPath(String dmPath) {
		this.dmPath = dmPath;
	}

	/**
	 * @return the dmPath
	 */
	public String getDmPath() {
		return dmPath;
	}

	/**
	 * @param autoSettings the autoSettings to set
	 */
	public void setAutoSettings(List<AutoSetting> autoSettings) {
		this.autoSettings = autoSettings;
	}

	/**
	 * @return the autoSettings
	 */
	public List<AutoSetting> getAutoSettings() {
		return autoSettings;
	}

	/**
	 * @return the valueFormat
	 */
	public String getValueFormat() {
		return valueFormat;
	}

	/**
	 * @param valueFormat the valueFormat to set
	 */
	public void setValueFormat(String valueFormat) {
		this.valueFormat = valueFormat;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @param command the command to set
	 */
	public void setCommand(String command) {
		this.command = command;
	}

	/**
	 * @return the command
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * @param defaultValue the defaultValue to set
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * @return the defaultValue
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the styleClass
	 */
	public String getStyleClass() {
		return styleClass;
	}

	/**
	 * @param styleClass the styleClass to set
	 */
	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	/**
	 * @return the showWarningEnabled
	 */
	public boolean isShowWarningEnabled() {
		// Unboxes the field; throws NullPointerException if it was set to null.
		return showWarningEnabled;
	}

	/**
	 * @param showWarningEnabled the showWarningEnabled to set
	 */
	public void setShowWarningEnabled(boolean showWarningEnabled) {
		this.showWarningEnabled = showWarningEnabled;
	}

}
