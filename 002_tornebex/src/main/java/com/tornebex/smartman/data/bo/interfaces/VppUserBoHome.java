package com.tornebex.smartman.data.bo.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The home interface for the VppUserBo
 * 
 */
public interface VppUserBoHome extends EJBHome
{
	/**
	 * The JNDI reference to the VppUserBo
	 */
	public static final String JNDI_NAME = "ejb/VppUserBo";

	/**
	 * The used component.
	 */
	public static final String COMP_NAME = "java:comp/env/" + JNDI_NAME;

	/**
	 * Creates the VppUserBo
	 * 
	 * @return the BO
	 */
	public VppUserBo create() throws CreateException, RemoteException;
}
