/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.BASUserSearchResultSortByEnumType), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas;

public enum BASUserSearchResultSortByEnumType {
	DISPLAY_NAME
}
