/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.BAAServiceUtil), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

/**
 * Client of the utility web service of the BES, described by the WSDL at the given address.
 */
public class BAAServiceUtil extends Service {

	public static final QName NAME = new QName("http://bas.bes.rim.com/", "BAAServiceUtil");

	public BAAServiceUtil(URL wsdlLocation) {
		super(wsdlLocation, NAME);
	}

	public BAAUtil getUtil() {
		return getPort(BAAUtil.class);
	}
}
