package com.tornebex.smartman.integration.ise.device;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Strict mode makes reading fail on unknown elements. Both elements are required, so a device must
 * have a MAC and attributes before it can be written.
 */
@Root(name = "device", strict=true)
public class Device {
	
	@Element(name = "macaddress")
	private String macAddress;
	
	@Element(name = "attributes")
	private Attributes attributes;

	/**
	 * @return the macAddress
	 */
	public String getMacAddress() {
		return macAddress;
	}

	/**
	 * @param macAddress the macAddress to set
	 */
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * @return the attributes
	 */
	public Attributes getAttributes() {
		return attributes;
	}

	/**
	 * @param attributes the attributes to set
	 */
	public void setAttributes(Attributes attributes) {
		this.attributes = attributes;
	}

}
