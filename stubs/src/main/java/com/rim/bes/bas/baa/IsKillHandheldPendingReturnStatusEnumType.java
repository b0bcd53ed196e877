/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.baa.IsKillHandheldPendingReturnStatusEnumType), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas.baa;

public enum IsKillHandheldPendingReturnStatusEnumType {
	SUCCESS
}
