package com.tornebex.smartman.data.bo.omadm.description;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * One selectable item of a select-one or select-many setting; settingsID links it back to its
 * owning setting.
 */
public class SelectionDescription {

	/**
	 * The selectionID
	 */
	@Attribute
	private Integer selectionID;

	/**
	 * The name of the selector
	 */
	@Attribute
	private String name;

	/**
	 * The settingsID
	 */
	@Attribute
	private Integer settingsID;

	/**
	 * Selection value
	 */
	@Attribute(required=false)
	private String selectionValue;

	/**
	 * Auto setting def's
	 */
	@ElementList(required=false, inline=true, entry="autoSetting")
	private List<AutoSetting> autoSettings;

	public Integer getSelectionID() {
		return selectionID;
	}

	public void setSelectionID(Integer selectionID) {
		this.selectionID = selectionID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSettingsID() {
		return settingsID;
	}

	public void setSettingsID(Integer settingsID) {
		this.settingsID = settingsID;
	}

	/**
	 * @param selectionValue the selectionValue to set
	 */
	public void setSelectionValue(String selectionValue) {
		this.selectionValue = selectionValue;
	}

	/**
	 * @return the selectionValue
	 */
	public String getSelectionValue() {
		return selectionValue;
	}

	/**
	 * @return the autoSettings
	 */
	public List<AutoSetting> getAutoSettings() {
		return autoSettings;
	}

	/**
	 * @param autoSettings the autoSettings to set
	 */
	public void setAutoSettings(List<AutoSetting> autoSettings) {
		this.autoSettings = autoSettings;
	}

}
