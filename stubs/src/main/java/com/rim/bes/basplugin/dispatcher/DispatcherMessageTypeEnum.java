/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.basplugin.dispatcher.DispatcherMessageTypeEnum), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.basplugin.dispatcher;

/**
 * The kind of a message sent through the dispatcher.
 */
public class DispatcherMessageTypeEnum {

	private DispatcherMessageTypeEnumType value;

	public void setEnum(DispatcherMessageTypeEnumType value) {
		this.value = value;
	}
}
