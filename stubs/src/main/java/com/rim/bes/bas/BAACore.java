/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.BAACore), which is not served.
 * Only the members that the project calls.
 * No BES is reached: every call succeeds, and lookups find nothing.
 */
package com.rim.bes.bas;

import com.rim.bes.bas.baa.FindDeviceForUserResult;
import com.rim.bes.bas.baa.FindDeviceForUserReturnStatusEnumType;
import com.rim.bes.bas.baa.FindUsersResult;
import com.rim.bes.bas.baa.FindUsersReturnStatusEnumType;
import com.rim.bes.bas.baa.IsKillHandheldPendingResult;
import com.rim.bes.bas.baa.IsKillHandheldPendingReturnStatusEnumType;
import com.rim.bes.bas.baa.KillHandheldResult;
import com.rim.bes.bas.baa.KillHandheldReturnStatusEnumType;
import com.rim.bes.bas.baa.ReturnStatus;
import com.rim.bes.bas.baa.SendMessageToUserResult;
import com.rim.bes.bas.baa.SendMessageToUserReturnStatusEnumType;
import com.rim.bes.bas.baa.SetDeviceOwnerInfoResult;
import com.rim.bes.bas.baa.SetDeviceOwnerInfoReturnStatusEnumType;
import com.rim.bes.bas.baa.SetDevicePasswordResult;
import com.rim.bes.bas.baa.SetDevicePasswordReturnStatusEnumType;
import com.rim.bes.basplugin.dispatcher.DispatcherMessageTypeEnum;
import com.rim.bes.basplugin.emailcommon.EmailCommonMessageTypeEnum;

/**
 * The core web service of the BES: users, their devices and commands to the devices.
 */
public class BAACore {

	/**
	 * Finds no users.
	 */
	public FindUsersResult findUsers(UserSearchCriteria criteria, BASUserSearchResultSortByEnum sortBy,
			boolean sortAscending, String locale, UserSearchResult lastResult, int pageSize) {
		return new FindUsersResult(new ReturnStatus<FindUsersReturnStatusEnumType>(
				FindUsersReturnStatusEnumType.SUCCESS, null));
	}

	/**
	 * Finds no device.
	 */
	public FindDeviceForUserResult findDeviceForUser(int userId, String locale, boolean loadDetails) {
		return new FindDeviceForUserResult(new ReturnStatus<FindDeviceForUserReturnStatusEnumType>(
				FindDeviceForUserReturnStatusEnumType.SUCCESS, null));
	}

	public SetDevicePasswordResult setDevicePassword(int deviceId, String password) {
		return new SetDevicePasswordResult(new ReturnStatus<SetDevicePasswordReturnStatusEnumType>(
				SetDevicePasswordReturnStatusEnumType.SUCCESS, null));
	}

	public KillHandheldResult killHandheld(int deviceId, int delayTime, boolean userOverride) {
		return new KillHandheldResult(new ReturnStatus<KillHandheldReturnStatusEnumType>(
				KillHandheldReturnStatusEnumType.SUCCESS, null));
	}

	/**
	 * No wipe is pending.
	 */
	public IsKillHandheldPendingResult isKillHandheldPending(int deviceId) {
		return new IsKillHandheldPendingResult(new ReturnStatus<IsKillHandheldPendingReturnStatusEnumType>(
				IsKillHandheldPendingReturnStatusEnumType.SUCCESS, null));
	}

	public SetDeviceOwnerInfoResult setDeviceOwnerInfo(int deviceId, String ownerDisplayName, String ownerInfo) {
		return new SetDeviceOwnerInfoResult(new ReturnStatus<SetDeviceOwnerInfoReturnStatusEnumType>(
				SetDeviceOwnerInfoReturnStatusEnumType.SUCCESS, null));
	}

	/**
	 * Sends a PIN message.
	 */
	public SendMessageToUserResult sendMessageToUser(int userId, UserMessage message,
			DispatcherMessageTypeEnum messageType) {
		return new SendMessageToUserResult(new ReturnStatus<SendMessageToUserReturnStatusEnumType>(
				SendMessageToUserReturnStatusEnumType.SUCCESS, null));
	}

	/**
	 * Sends an email.
	 */
	public SendMessageToUserResult sendMessageToUser(int userId, UserMessage message,
			EmailCommonMessageTypeEnum messageType) {
		return new SendMessageToUserResult(new ReturnStatus<SendMessageToUserReturnStatusEnumType>(
				SendMessageToUserReturnStatusEnumType.SUCCESS, null));
	}
}
