/*
 * Home interface found under these JNDI names; create passes the HTTP session id that
 * IOSMDMBean.ejbCreate gives to its engine.
 */
package com.tornebex.smartman.iosmdm.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface IOSMDMHome extends EJBHome {

	public static final String COMP_NAME = "java:comp/env/ejb/IOSMDM";
	public static final String JNDI_NAME = "ejb/IOSMDM";

	public IOSMDM create(String httpSessionId) throws CreateException,
			RemoteException;

}
