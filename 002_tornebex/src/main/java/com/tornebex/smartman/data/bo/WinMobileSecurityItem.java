package com.tornebex.smartman.data.bo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One security setting of a Windows Mobile device with its status and its options, as read from
 * the device's security data.
 */
public class WinMobileSecurityItem implements Serializable {

	static final long serialVersionUID = 1L;

	private String name;
	private String status;
	/**
	 * Option name to option state, in the order the options were added.
	 */
	private Map<String, String> options = new LinkedHashMap<String, String>();

	public WinMobileSecurityItem(String name, String status) {
		this.name = name;
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Returns the map itself, so changes made through it change this item.
	 */
	public Map<String, String> getOptions() {
		return options;
	}

	public void addOption(String name, String state) {
		// Adding a name that already exists replaces its state but keeps its first position.
		options.put(name, state);
	}
}
