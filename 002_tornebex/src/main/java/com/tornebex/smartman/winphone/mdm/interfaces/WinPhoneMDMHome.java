/*
 * EJB home for the MDM bean; create takes the HTTP session ID, and COMP_NAME is JNDI_NAME under
 * the java:comp/env prefix.
 */
package com.tornebex.smartman.winphone.mdm.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface WinPhoneMDMHome extends EJBHome {
	public final static String JNDI_NAME = "ejb/WinPhoneMDM";
	public final static String COMP_NAME = "java:comp/env/" + JNDI_NAME;
	public WinPhoneMDM create(String httpSessionId) throws CreateException, RemoteException;
}
