package com.tornebex.smartman.data.bo.clientconfigxml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One client parameter, written as an element with key and value attributes.
 */
@Root(name = "ClientConfigParameter")
public class ClientConfigParameter
{
	/**
	 * Simple attributes are required by default, so writing a null key or value fails.
	 */
	@Attribute
	private String key;

	@Attribute
	private String value;

	public ClientConfigParameter(String key, String value)
	{
		this.key = key;
		this.value = value;
	}
}
