/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.DeviceApplication), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas;

/**
 * An application installed on a device.
 */
public class DeviceApplication {

	private String name;
	private String applicationVersion;

	public String getName() {
		return name;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}
}
