/*
 * Home interface for TrafficCounterBo: look it up by COMP_NAME inside a component or by JNDI_NAME,
 * then call create() for a remote reference.
 */
package com.tornebex.smartman.data.bo.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TrafficCounterBoHome extends EJBHome {

  public static final String COMP_NAME = "java:comp/env/ejb/TrafficCounterBo";

  public static final String JNDI_NAME = "ejb/TrafficCounterBo";

  public abstract TrafficCounterBo create() throws CreateException,
      RemoteException;

}
