/*
 * EJB home for ContactGroupBo, with COMP_NAME resolving to java:comp/env/ejb/ContactGroupBo.
 */
package com.tornebex.smartman.data.bo.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ContactGroupBoHome extends EJBHome {
	public static final String JNDI_NAME = "ejb/ContactGroupBo";
	public static final String COMP_NAME = "java:comp/env/" + JNDI_NAME;

	public ContactGroupBo create() throws CreateException, RemoteException;
}
