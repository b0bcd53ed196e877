package com.tornebex.smartman.data.bo.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Interface definition of the TransitionWizardHome.
 */
public interface TransitionWizardHome extends EJBHome
{
	/**
	 * The JNDI reference to the EJBHome
	 */
	public static final String JNDI_NAME = "ejb/TransitionWizard";
	
	/**
	 * The used component.
	 */
	public static final String COMP_NAME = "java:comp/env/" + JNDI_NAME;
	
	/**
	 * Creates the EJBObject for the home.
	 * 
	 * @return the created <code>TransitionWizard</code> EJBObject.
	 */
	public TransitionWizard create() throws CreateException, RemoteException;
}
