package com.tornebex.smartman.data.bo.smsecconfigxml;

import org.simpleframework.xml.Root;

/**
 * A setting of smsec 4.0; it has the same form as SmsecConfig and is written in the separate
 * "config40" list.
 */
@Root(name = "config40")
public class SmsecConfig40 extends SmsecConfig {

	/**
	 * Only the root name differs; both attributes come from SmsecConfig.
	 */
	public SmsecConfig40(String key, String value) {
		super(key, value);
	}
}
