/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.Device), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas;

/**
 * A device known to the BES.
 */
public class Device {

	private int deviceId;
	private String blackBerryModel;
	private String blackBerryVersion;
	private String serialNumber;

	public int getDeviceId() {
		return deviceId;
	}

	public String getBlackBerryModel() {
		return blackBerryModel;
	}

	public String getBlackBerryVersion() {
		return blackBerryVersion;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
}
