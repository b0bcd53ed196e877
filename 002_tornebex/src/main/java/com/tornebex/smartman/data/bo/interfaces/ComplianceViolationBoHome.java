/*
 * EJB home for ComplianceViolationBo; COMP_NAME resolves to
 * java:comp/env/ejb/ComplianceViolationBo.
 */
package com.tornebex.smartman.data.bo.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ComplianceViolationBoHome extends EJBHome {
	public static final String JNDI_NAME = "ejb/ComplianceViolationBo";
	public static final String COMP_NAME = "java:comp/env/" + JNDI_NAME;

	public ComplianceViolationBo create() throws CreateException, RemoteException;
}
