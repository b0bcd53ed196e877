/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.BASUserSearchResultSortByEnum), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas;

/**
 * The field that found users are sorted by.
 */
public class BASUserSearchResultSortByEnum {

	private BASUserSearchResultSortByEnumType value;

	public void setEnum(BASUserSearchResultSortByEnumType value) {
		this.value = value;
	}
}
