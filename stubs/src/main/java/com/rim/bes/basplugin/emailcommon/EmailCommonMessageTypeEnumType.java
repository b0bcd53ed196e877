/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.basplugin.emailcommon.EmailCommonMessageTypeEnumType), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.basplugin.emailcommon;

public enum EmailCommonMessageTypeEnumType {
	EMAIL
}
