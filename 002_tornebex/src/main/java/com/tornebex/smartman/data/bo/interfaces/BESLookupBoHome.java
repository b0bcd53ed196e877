/*
 * EJB home for BESLookupBo; COMP_NAME prefixes the JNDI name, giving
 * java:comp/env/ejb/BESLookupBo, and create returns a remote reference.
 */
package com.tornebex.smartman.data.bo.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface BESLookupBoHome extends EJBHome {
	public static final String JNDI_NAME = "ejb/BESLookupBo";
	public static final String COMP_NAME = "java:comp/env/" + JNDI_NAME;

	public BESLookupBo create() throws CreateException, RemoteException;
}
