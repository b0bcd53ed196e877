/*
 * Home interface for Scheduler: look it up by COMP_NAME or JNDI_NAME, then call create() for a
 * remote reference.
 */
package com.tornebex.smartman.data.bo.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SchedulerHome extends EJBHome {

  public static final String COMP_NAME = "java:comp/env/ejb/Scheduler";

  public static final String JNDI_NAME = "ejb/Scheduler";

  public abstract Scheduler create() throws CreateException, RemoteException;

}
