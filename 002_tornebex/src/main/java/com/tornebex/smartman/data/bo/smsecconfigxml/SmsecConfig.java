package com.tornebex.smartman.data.bo.smsecconfigxml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One smsec setting, written as an element with key and value attributes.
 */
@Root(name = "config")
public class SmsecConfig {

	@Attribute
	private String key;

	@Attribute
	private String value;

	/**
	 * There are no setters or getters; key and value are fixed at construction.
	 */
	public SmsecConfig(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
