/*
 * Maps the optional attribute block of a device record to and from XML through Simple XML
 * annotations. Every element is declared with required=false, so any subset of them may appear.
 * Flags are boxed Booleans and texts are Strings, which lets an absent element stay null rather
 * than default to false or empty. BatchDevicesServlet sets only registerStatus to false on entries
 * for requested MAC addresses that matched no device.
 */
package com.tornebex.smartman.integration.ise.device;

import org.simpleframework.xml.Element;

public class Attributes {
	/**
	 * Set to false by BatchDevicesServlet for requested MACs without a matching device; its getter
	 * uses the get prefix while the other flags use is.
	 */
	@Element(name = "register_status", required=false)
	private Boolean registerStatus;
	
	/**
	 * Nested element mapped by the Compliance type rather than a plain value.
	 */
	@Element(name = "compliance", required=false)
	private Compliance compliance;

	@Element(name = "disk_encryption_on", required=false)
	private Boolean diskEncryptionOn;
	
	@Element(name = "pin_lock_on", required=false)
	private Boolean pinLockOn;
	
	@Element(name = "jail_broken", required=false)
	private Boolean jailBroken;
	
	@Element(name = "manufacturer", required=false)
	private String manufacturer;
	
	@Element(name = "model", required=false)
	private String model;

	@Element(name = "imei", required=false)
	private String imei;
	
	@Element(name = "serial_number", required=false)
	private String serialNumber;
	
	@Element(name = "os_version", required=false)
	private String osVersion;
	
	@Element(name = "phone_number", required=false)
	private String phoneNumber;

	public Compliance getCompliance() {
		return compliance;
	}

	public void setCompliance(Compliance compliance) {
		this.compliance = compliance;
	}

	/**
	 * Returns the boxed value, so callers get null when the element was absent; unboxing it into a
	 * boolean would throw.
	 */
	public Boolean isDiskEncryptionOn() {
		return diskEncryptionOn;
	}

	public void setDiskEncryptionOn(Boolean diskEncryptionOn) {
		this.diskEncryptionOn = diskEncryptionOn;
	}

	public Boolean isPinLockOn() {
		return pinLockOn;
	}

	public void setPinLockOn(Boolean pinLockOn) {
		this.pinLockOn = pinLockOn;
	}

	public Boolean isJailBroken() {
		return jailBroken;
	}

	public void setJailBroken(Boolean jailBroken) {
		this.jailBroken = jailBroken;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public Boolean getRegisterStatus() {
		return registerStatus;
	}

	public void setRegisterStatus(Boolean registerStatus) {
		this.registerStatus = registerStatus;
	}

}
