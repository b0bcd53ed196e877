/*
 * Stand-in for BlackBerry's BES API (com.rim.bes.bas.BAAServiceCore), which is not served.
 * Only the members that the project calls.
 */
package com.rim.bes.bas;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

/**
 * Client of the core web service of the BES, described by the WSDL at the given address.
 */
public class BAAServiceCore extends Service {

	public static final QName NAME = new QName("http://bas.bes.rim.com/", "BAAServiceCore");

	public BAAServiceCore(URL wsdlLocation) {
		super(wsdlLocation, NAME);
	}

	public BAACore getCore() {
		return getPort(BAACore.class);
	}
}
