/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.baa.SetDevicePasswordReturnStatusEnumType), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas.baa;

public enum SetDevicePasswordReturnStatusEnumType {
	SUCCESS, DEVICE_NOT_FOUND, INVALID_PASSWORD
}
