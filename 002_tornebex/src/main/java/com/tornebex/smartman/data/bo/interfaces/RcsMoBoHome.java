/*
 * Home interface for RcsMoBo: look it up by COMP_NAME or JNDI_NAME, then call create() for a
 * remote reference.
 */
package com.tornebex.smartman.data.bo.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public abstract interface RcsMoBoHome extends EJBHome {

  public static final String COMP_NAME = "java:comp/env/ejb/RcsMoBo";

  public static final String JNDI_NAME = "ejb/RcsMoBo";

  public abstract RcsMoBo create() throws CreateException, RemoteException;

}
