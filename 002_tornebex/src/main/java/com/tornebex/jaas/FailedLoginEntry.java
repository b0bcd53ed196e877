/*
 * Holds one failed-login reason code and free-text info, both set only by the constructor, with no
 * setters.
 */
package com.tornebex.jaas;

public class FailedLoginEntry {
	private Integer reasonCode;
	private String info;

	public FailedLoginEntry(Integer reasonCode, String info) {
		super();
		this.reasonCode = reasonCode;
		this.info = info;
	}

	public Integer getReasonCode() {
		return reasonCode;
	}

	public String getInfo() {
		return info;
	}

}
