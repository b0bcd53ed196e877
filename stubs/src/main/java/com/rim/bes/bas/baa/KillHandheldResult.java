/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.baa.KillHandheldResult), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas.baa;

public class KillHandheldResult {

	private ReturnStatus<KillHandheldReturnStatusEnumType> killHandheldReturnStatus;

	private KillHandheldResult() {
	}

	public KillHandheldResult(ReturnStatus<KillHandheldReturnStatusEnumType> killHandheldReturnStatus) {
		this.killHandheldReturnStatus = killHandheldReturnStatus;
	}

	public ReturnStatus<KillHandheldReturnStatusEnumType> getKillHandheldReturnStatus() {
		return killHandheldReturnStatus;
	}
}
