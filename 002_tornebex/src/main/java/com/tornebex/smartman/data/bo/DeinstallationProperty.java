package com.tornebex.smartman.data.bo;

import java.io.Serializable;

/**
 * A named value given to a deinstallation, e.g. the internal name of the package to remove.
 */
public class DeinstallationProperty implements Serializable {

	static final long serialVersionUID = 1L;

	/**
	 * Both fields are set only by the constructor; there are no setters, so they never change
	 * afterwards.
	 */
	private String name;
	private String value;

	public DeinstallationProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
