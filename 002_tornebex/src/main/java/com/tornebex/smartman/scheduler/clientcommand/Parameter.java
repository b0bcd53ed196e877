package com.tornebex.smartman.scheduler.clientcommand;

/**
 * A named parameter of a client command or of a client's command result.
 */
public class Parameter {
	private String name;
	private String value;

	public Parameter(String name, String value) {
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
