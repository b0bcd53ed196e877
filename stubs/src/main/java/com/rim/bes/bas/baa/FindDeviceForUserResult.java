/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.baa.FindDeviceForUserResult), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas.baa;

import com.rim.bes.bas.Device;

public class FindDeviceForUserResult {

	private ReturnStatus<FindDeviceForUserReturnStatusEnumType> findDeviceForUserReturnStatus;
	private Device device;

	private FindDeviceForUserResult() {
	}

	public FindDeviceForUserResult(ReturnStatus<FindDeviceForUserReturnStatusEnumType> findDeviceForUserReturnStatus) {
		this.findDeviceForUserReturnStatus = findDeviceForUserReturnStatus;
	}

	public ReturnStatus<FindDeviceForUserReturnStatusEnumType> getFindDeviceForUserReturnStatus() {
		return findDeviceForUserReturnStatus;
	}

	/**
	 * The device of the user, or null.
	 */
	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}
}
