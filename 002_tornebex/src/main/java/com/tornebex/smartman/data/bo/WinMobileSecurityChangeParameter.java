/*
 * An immutable name/value pair: both parts are set only by the constructor.
 */
package com.tornebex.smartman.data.bo;

import java.io.Serializable;

/**
 * One name/value parameter of a {@link WinMobileSecurityChangeProperty}.
 */
public class WinMobileSecurityChangeParameter implements Serializable {

	static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public WinMobileSecurityChangeParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		// Concatenation turns a null part into the text null, so name "a" with a null value gives
		// "a=null".
		return name + "=" + value;
	}
}
