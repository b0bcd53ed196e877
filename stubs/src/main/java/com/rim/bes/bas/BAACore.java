/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.BAACore), which is not served.
 * Only the members that the project calls: a SOAP web service interface, reached through
 * BAAServiceCore (the BES stand-in of standin.Bes serves it for runs).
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
import com.rim.bes.bas.baa.SendMessageToUserResult;
import com.rim.bes.bas.baa.SendMessageToUserReturnStatusEnumType;
import com.rim.bes.bas.baa.SetDeviceOwnerInfoResult;
import com.rim.bes.bas.baa.SetDeviceOwnerInfoReturnStatusEnumType;
import com.rim.bes.bas.baa.SetDevicePasswordResult;
import com.rim.bes.bas.baa.SetDevicePasswordReturnStatusEnumType;
import com.rim.bes.basplugin.dispatcher.DispatcherMessageTypeEnum;
import com.rim.bes.basplugin.dispatcher.DispatcherUserSearchResultServiceAttributesType;
import com.rim.bes.basplugin.emailcommon.EmailCommonMessageTypeEnum;
import com.rim.bes.basplugin.emailcommon.EmailCommonUserSearchCriteriaServiceAttributes;
import com.rim.bes.basplugin.emailcommon.EmailCommonUserSearchResultServiceAttributesType;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * The core web service of the BES: users, their devices and commands to the devices.
 */
@WebService
@XmlSeeAlso({ BASUserSearchCriteriaServiceAttributes.class, EmailCommonUserSearchCriteriaServiceAttributes.class,
		BASUserSearchResultServiceAttributesType.class, DispatcherUserSearchResultServiceAttributesType.class,
		EmailCommonUserSearchResultServiceAttributesType.class, FindUsersReturnStatusEnumType.class,
		FindDeviceForUserReturnStatusEnumType.class, SetDevicePasswordReturnStatusEnumType.class,
		KillHandheldReturnStatusEnumType.class, IsKillHandheldPendingReturnStatusEnumType.class,
		SetDeviceOwnerInfoReturnStatusEnumType.class, SendMessageToUserReturnStatusEnumType.class })
public interface BAACore {

	/**
	 * Finds the users that match the criteria, one page after lastResult (the first page if it is null).
	 */
	FindUsersResult findUsers(UserSearchCriteria criteria, BASUserSearchResultSortByEnum sortBy,
			boolean sortAscending, String locale, UserSearchResult lastResult, int pageSize);

	/**
	 * Finds the device of a user; the result holds none if the user has none.
	 */
	FindDeviceForUserResult findDeviceForUser(int userId, String locale, boolean loadDetails);

	SetDevicePasswordResult setDevicePassword(int deviceId, String password);

	KillHandheldResult killHandheld(int deviceId, int delayTime, boolean userOverride);

	IsKillHandheldPendingResult isKillHandheldPending(int deviceId);

	SetDeviceOwnerInfoResult setDeviceOwnerInfo(int deviceId, String ownerDisplayName, String ownerInfo);

	/**
	 * Sends a PIN message.
	 */
	@WebMethod(operationName = "sendPinMessageToUser")
	SendMessageToUserResult sendMessageToUser(int userId, UserMessage message,
			DispatcherMessageTypeEnum messageType);

	/**
	 * Sends an email.
	 */
	@WebMethod(operationName = "sendEmailToUser")
	SendMessageToUserResult sendMessageToUser(int userId, UserMessage message,
			EmailCommonMessageTypeEnum messageType);
}
