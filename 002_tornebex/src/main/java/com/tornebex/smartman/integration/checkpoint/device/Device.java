/*
 * One device entry of a NAC device response, as a Jackson bean; DeviceResponseBuilder copies into
 * it the Wi-Fi MAC address, the OS name, the managed flag and a nested Compliance.
 */
package com.tornebex.smartman.integration.checkpoint.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 
 * Class representing a device required by the NAC API from check point
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Device {

	/**
	 * Never null in a built response, because DeviceResponseBuilder skips devices without a MAC
	 * address.
	 */
	private String macAddress;

	private  Boolean managedStatus;

	private Compliance compliance;

	private String osVersion;

	public Compliance getCompliance() {
		return compliance;
	}

	public void setCompliance(Compliance compliance) {
		this.compliance = compliance;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public Boolean getManagedStatus() {
		return managedStatus;
	}

	public void setManagedStatus(Boolean managedStatus) {
		this.managedStatus = managedStatus;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	
	
}
