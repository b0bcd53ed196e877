/*
 * EJB home for ContactBookBo; COMP_NAME resolves to java:comp/env/ejb/ContactBookBo.
 */
package com.tornebex.smartman.data.bo.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ContactBookBoHome extends EJBHome {
	public static final String JNDI_NAME = "ejb/ContactBookBo";
	public static final String COMP_NAME = "java:comp/env/" + JNDI_NAME;

	public ContactBookBo create() throws CreateException, RemoteException;
}
