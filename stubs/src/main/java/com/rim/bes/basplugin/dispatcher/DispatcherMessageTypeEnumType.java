/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.basplugin.dispatcher.DispatcherMessageTypeEnumType), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.basplugin.dispatcher;

public enum DispatcherMessageTypeEnumType {
	PIN
}
