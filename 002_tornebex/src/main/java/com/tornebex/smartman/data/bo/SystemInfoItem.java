package com.tornebex.smartman.data.bo;

/**
 * One entry of a device's system information: its name, the name to display and its value.
 */
public class SystemInfoItem {

	private String name;
	private String displayName;
	private String value;

	/**
	 * No-argument constructor for code that fills the item through its setters.
	 */
	public SystemInfoItem() {
	}

	/**
	 * displayName stays null until setDisplayName is called.
	 */
	public SystemInfoItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
