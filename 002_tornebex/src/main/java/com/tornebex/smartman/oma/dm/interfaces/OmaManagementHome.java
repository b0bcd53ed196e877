/*
 * Home interface whose create string becomes the bean's engine HTTP session id; the constants give
 * the bean's global JNDI name and component-environment name.
 */
package com.tornebex.smartman.oma.dm.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface OmaManagementHome extends EJBHome {

	public static final String JNDI_NAME = "ejb/OmaManagement";

	public static final String COMP_NAME = "java:comp/env/ejb/OmaManagement";

	OmaManagement create(String localManagementEngineId) throws CreateException, RemoteException;

}
