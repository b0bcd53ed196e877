/*
 * Home interface for SmartManSystemParamBo: look it up by COMP_NAME in the component environment
 * or by JNDI_NAME, then call create() for a remote reference.
 */
package com.tornebex.smartman.data.bo.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SmartManSystemParamBoHome extends EJBHome {

  public static final String COMP_NAME = "java:comp/env/ejb/SmartManSystemParamBo";

  public static final String JNDI_NAME = "ejb/SmartManSystemParamBo";

  public abstract SmartManSystemParamBo create() throws CreateException,
      RemoteException;

}
