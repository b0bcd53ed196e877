/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.baa.IsKillHandheldPendingResult), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas.baa;

public class IsKillHandheldPendingResult {

	private ReturnStatus<IsKillHandheldPendingReturnStatusEnumType> isKillHandheldPendingReturnStatus;
	private boolean killHandheldPending;

	private IsKillHandheldPendingResult() {
	}

	public IsKillHandheldPendingResult(ReturnStatus<IsKillHandheldPendingReturnStatusEnumType> isKillHandheldPendingReturnStatus) {
		this.isKillHandheldPendingReturnStatus = isKillHandheldPendingReturnStatus;
	}

	public ReturnStatus<IsKillHandheldPendingReturnStatusEnumType> getIsKillHandheldPendingReturnStatus() {
		return isKillHandheldPendingReturnStatus;
	}

	public boolean isKillHandheldPending() {
		return killHandheldPending;
	}

	public void setKillHandheldPending(boolean killHandheldPending) {
		this.killHandheldPending = killHandheldPending;
	}
}
