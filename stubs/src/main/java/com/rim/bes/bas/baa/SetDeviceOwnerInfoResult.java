/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.baa.SetDeviceOwnerInfoResult), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas.baa;

public class SetDeviceOwnerInfoResult {

	private ReturnStatus<SetDeviceOwnerInfoReturnStatusEnumType> setDeviceOwnerInfoReturnStatus;

	private SetDeviceOwnerInfoResult() {
	}

	public SetDeviceOwnerInfoResult(ReturnStatus<SetDeviceOwnerInfoReturnStatusEnumType> setDeviceOwnerInfoReturnStatus) {
		this.setDeviceOwnerInfoReturnStatus = setDeviceOwnerInfoReturnStatus;
	}

	public ReturnStatus<SetDeviceOwnerInfoReturnStatusEnumType> getSetDeviceOwnerInfoReturnStatus() {
		return setDeviceOwnerInfoReturnStatus;
	}
}
