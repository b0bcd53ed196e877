/*
 * Holds one autoSetting element that the Simple XML framework reads from and writes to XML, with
 * each field mapped to an attribute. SelectionDescription and SettingsDescription keep lists of
 * these as inline autoSetting elements. Only dmPath and command are required attributes. The
 * optional ones start as null when absent.
 */
package com.tornebex.smartman.data.bo.omadm.description;

import org.simpleframework.xml.Attribute;

public class AutoSetting {

	/**
	 * Required attribute: Simple XML rejects an autoSetting element that lacks it, as it also does
	 * for command.
	 */
	@Attribute
	private String dmPath;
	
	@Attribute(required=false)
	private String value = null;
	
	@Attribute(required=false)
	private Boolean autoValue = null;

	@Attribute(required=false)
	private Boolean runtimeObjectID = null;
	
	@Attribute(required=false)
	private String valueFormat = null;
	
	@Attribute(required=false)
	private String type = null;
	
	@Attribute
	private String command;

	public String getDmPath() {
		return dmPath;
	}

	public void setDmPath(String dmPath) {
		this.dmPath = dmPath;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns false instead of null when the attribute was absent or was set to null, so callers
	 * can unbox the result without a null check.
	 */
	public Boolean getAutoValue() {
		if (this.autoValue == null) {
			return false;
		}
		return autoValue;
	}

	public void setAutoValue(Boolean autoValue) {
		this.autoValue = autoValue;
	}
	
	public void setRuntimeObjectID(Boolean runtimeObjectID) {
		this.runtimeObjectID = runtimeObjectID;
	}

	/**
	 * Follows the same rule as getAutoValue: an unset value reads as false.
	 */
	public Boolean getRuntimeObjectID() {
		if (this.runtimeObjectID == null) {
			return false;
		}
		return runtimeObjectID;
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

}
