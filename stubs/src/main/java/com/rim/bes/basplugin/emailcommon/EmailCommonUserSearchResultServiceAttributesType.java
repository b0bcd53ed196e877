/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.basplugin.emailcommon.EmailCommonUserSearchResultServiceAttributesType), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.basplugin.emailcommon;

import com.rim.bes.bas.UserSearchResultServiceAttributesType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Email address and last contact of a found user.
 */
public class EmailCommonUserSearchResultServiceAttributesType extends UserSearchResultServiceAttributesType {

	private String userEmailAddress;
	private XMLGregorianCalendar lastContactDate;

	public String getUserEmailAddress() {
		return userEmailAddress;
	}

	/**
	 * When the user's device last contacted the BES, or null.
	 */
	public XMLGregorianCalendar getLastContactDate() {
		return lastContactDate;
	}

	public void setUserEmailAddress(String userEmailAddress) {
		this.userEmailAddress = userEmailAddress;
	}
}
