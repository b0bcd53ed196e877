/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.basplugin.dispatcher.DispatcherUserSearchResultServiceAttributesType), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.basplugin.dispatcher;

import com.rim.bes.bas.UserSearchResultServiceAttributesType;

/**
 * The dispatcher a found user belongs to.
 */
public class DispatcherUserSearchResultServiceAttributesType extends UserSearchResultServiceAttributesType {

	private String dispatcherServiceInstanceName;

	public String getDispatcherServiceInstanceName() {
		return dispatcherServiceInstanceName;
	}
}
