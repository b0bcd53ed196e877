package com.tornebex.smartman.data.bo;

import java.io.Serializable;

/**
 * One control panel item of a Windows Mobile device, as read from the device's control panel
 * data.
 */
public class WinMobileControlPanelItem implements Serializable {

	static final long serialVersionUID = 1L;

	/**
	 * Wrapper types, so any field, including id and locked, may be null.
	 */
	private Integer id;
	private String name;
	private String info;
	private String group;
	private Boolean locked;

	/**
	 * All values are fixed here; the class has no setters.
	 */
	public WinMobileControlPanelItem(Integer id, String name, String info, String group, Boolean locked) {
		this.id = id;
		this.name = name;
		this.info = info;
		this.group = group;
		this.locked = locked;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}

	public String getGroup() {
		return group;
	}

	public Boolean getLocked() {
		return locked;
	}
}
