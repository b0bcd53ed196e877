/*
 * EJB home for ContactBo, whose COMP_NAME resolves to java:comp/env/ejb/ContactBo in the component
 * environment.
 */
package com.tornebex.smartman.data.bo.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ContactBoHome extends EJBHome {
	public static final String JNDI_NAME = "ejb/ContactBo";
	public static final String COMP_NAME = "java:comp/env/" + JNDI_NAME;

	public ContactBo create() throws CreateException, RemoteException;
}
