/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.baa.SendMessageToUserResult), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas.baa;

public class SendMessageToUserResult {

	private ReturnStatus<SendMessageToUserReturnStatusEnumType> sendMessageToUserReturnStatus;

	private SendMessageToUserResult() {
	}

	public SendMessageToUserResult(ReturnStatus<SendMessageToUserReturnStatusEnumType> sendMessageToUserReturnStatus) {
		this.sendMessageToUserReturnStatus = sendMessageToUserReturnStatus;
	}

	public ReturnStatus<SendMessageToUserReturnStatusEnumType> getSendMessageToUserReturnStatus() {
		return sendMessageToUserReturnStatus;
	}
}
