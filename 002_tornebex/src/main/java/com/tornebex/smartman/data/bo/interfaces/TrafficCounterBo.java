/*
 * Remote EJB interface for TrafficCounter records. It declares only getList, getCount and
 * getDetailed, with no save or remove. The list and count calls take the same
 * TrafficCounterSortFilter, and every call carries a session id.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.TrafficCounter;
import com.tornebex.smartman.data.bo.TrafficCounterSortFilter;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.TrafficCounterNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface TrafficCounterBo extends EJBObject {

  public abstract TrafficCounter[] getList(Integer sessionId,
      TrafficCounterSortFilter sortFilterObject)
      throws PersistenceException, UnknownException, RemoteException;

  public abstract long getCount(Integer sessionId,
      TrafficCounterSortFilter sortFilterObject) throws PersistenceException,
      UnknownException, RemoteException;

  /**
   * The id parameter is named rcsMoId; a missing record is declared as
   * TrafficCounterNotFoundException.
   */
  public abstract TrafficCounter getDetailed(Integer sessionId,
      Integer rcsMoId) throws TrafficCounterNotFoundException,
      PersistenceException, UnknownException, RemoteException;

}
