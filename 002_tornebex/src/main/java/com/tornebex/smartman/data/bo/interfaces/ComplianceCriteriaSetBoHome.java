/*
 * EJB home for ComplianceCriteriaSetBo, whose COMP_NAME resolves to
 * java:comp/env/ejb/ComplianceCriteriaSetBo for lookups in the component environment.
 */
package com.tornebex.smartman.data.bo.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ComplianceCriteriaSetBoHome extends EJBHome {
	public static final String JNDI_NAME = "ejb/ComplianceCriteriaSetBo";
	public static final String COMP_NAME = "java:comp/env/" + JNDI_NAME;

	public ComplianceCriteriaSetBo create() throws CreateException, RemoteException;
}
