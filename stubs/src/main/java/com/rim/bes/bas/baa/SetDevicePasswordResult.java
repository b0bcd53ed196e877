/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.baa.SetDevicePasswordResult), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas.baa;

public class SetDevicePasswordResult {

	private ReturnStatus<SetDevicePasswordReturnStatusEnumType> setDevicePasswordReturnStatus;

	private SetDevicePasswordResult() {
	}

	public SetDevicePasswordResult(ReturnStatus<SetDevicePasswordReturnStatusEnumType> setDevicePasswordReturnStatus) {
		this.setDevicePasswordReturnStatus = setDevicePasswordReturnStatus;
	}

	public ReturnStatus<SetDevicePasswordReturnStatusEnumType> getSetDevicePasswordReturnStatus() {
		return setDevicePasswordReturnStatus;
	}
}
