/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.basplugin.emailcommon.EmailCommonMessageTypeEnum), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.basplugin.emailcommon;

/**
 * The kind of a message sent by mail.
 */
public class EmailCommonMessageTypeEnum {

	private EmailCommonMessageTypeEnumType value;

	public void setEnum(EmailCommonMessageTypeEnumType value) {
		this.value = value;
	}
}
