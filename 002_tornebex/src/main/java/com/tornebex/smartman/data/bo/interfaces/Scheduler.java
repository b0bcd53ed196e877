/*
 * Remote EJB interface with two Boolean-returning setStatus overloads, one with and one without an
 * explicit Short status, plus calls to start and stop the scheduler.
 */
package com.tornebex.smartman.data.bo.interfaces;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Scheduler extends EJBObject {

  public abstract Boolean setStatus(Integer statusId, Short statusType)
      throws RemoteException;

  public abstract Boolean setStatus(Integer statusId, Short statusType,
      Short status) throws RemoteException;

  public abstract void startScheduler() throws RemoteException;

  public abstract void stopScheduler() throws RemoteException;

}
