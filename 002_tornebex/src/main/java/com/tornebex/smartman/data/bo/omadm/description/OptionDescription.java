package com.tornebex.smartman.data.bo.omadm.description;

import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementMap;

/**
 * Ordered by optionId alone, so two options with equal ids compare as 0 and a sorted set keeps
 * only one of them.
 */
public class OptionDescription implements Comparable<OptionDescription> {

	/**
	 * Name of the option
	 */
	@Attribute
	private String optionName;

	/**
	 * Id of the option
	 */
	@Attribute
	private Integer optionId;

	/**
	 * Defines the maximum allowed sets of this option
	 */
	@Attribute
	private Integer maxAllowedSets = new Integer(Integer.MAX_VALUE);

	/**
	 * Map of setting descriptions with key of corresponding settingsId.
	 */
	@ElementMap(entry="setting", key="settingsID", attribute=true, inline=true, required=false, keyType=Integer.class)
	private Map<Integer, SettingsDescription> settingsDescription;

	@Attribute
	private String dmOptionNode;

	@Override
	public int compareTo(OptionDescription o) {
		// Throws NullPointerException if either optionId is null.
		return optionId.compareTo(o.getOptionId());
	}

	/**
	 * Getter for the option name
	 * @return option optionName as string
	 */
	public String getOptionName() {
		return optionName;
	}

	/**
	 * Setter for optionName
	 * @param optionName label of the option
	 */
	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	public Integer getOptionId() {
		return optionId;
	}

	public void setOptionId(Integer optionsId) {
		this.optionId = optionsId;
	}

	public Integer getMaxAllowedSets() {
		return maxAllowedSets;
	}

	public void setMaxAllowedSets(Integer maxAllowedSets) {
		this.maxAllowedSets = maxAllowedSets;
	}

	/**
	 * Getter for settingsDescription
	 * @return settingsDescription as map
	 */
	public Map<Integer, SettingsDescription> getSettingsDescription() {
		return settingsDescription;
	}

	/**
	 * Setter for settingsDescription
	 * @param settingsDescription as map
	 */
	public void setSettingsDescription(
			Map<Integer, SettingsDescription> settingsDescription) {
		this.settingsDescription = settingsDescription;
	}

	public String getDmOptionNode() {
		return dmOptionNode;
	}

	public void setDmOptionNode(String dmOptionNode) {
		this.dmOptionNode = dmOptionNode;
	}

	public boolean isShowSetName() {
		// Set names are shown only when more than one set is allowed, e.g. 2 gives true, 1 or 0
		// gives false; a null maxAllowedSets throws on unboxing.
		if (maxAllowedSets > 1) {
			return true;
		} else {
			return false;
		}
	}

}
