/*
 * Remote EJB interface for SmartManRole records. It offers session-scoped list and count under one
 * SmartManRoleSortFilter, reading one record, saving, and removal by an id array or a single id.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.SmartManRole;
import com.tornebex.smartman.data.bo.SmartManRoleSortFilter;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.SmartManRoleNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface SmartManRoleBo extends EJBObject {

  public abstract SmartManRole[] getList(Integer sessionId,
      SmartManRoleSortFilter sortFilterObject) throws PersistenceException,
      UnknownException, RemoteException;

  public abstract long getCount(Integer sessionId,
      SmartManRoleSortFilter sortFilterObject) throws PersistenceException,
      UnknownException, RemoteException;

  /**
   * The id parameter is named rcsMoId here and in both remove overloads. A missing record is
   * declared as SmartManRoleNotFoundException.
   */
  public abstract SmartManRole getDetailed(Integer sessionId,
      Integer rcsMoId) throws SmartManRoleNotFoundException,
      PersistenceException, UnknownException, RemoteException;

  /**
   * Saving returns an Integer and takes the listModelConfiguration string that the remove
   * overloads also take.
   */
  public abstract Integer setDetailed(Integer sessionId,
      SmartManRole smartManRole, String listModelConfiguration)
      throws PersistenceException, UnknownException, RemoteException;

  public abstract void remove(Integer sessionId, Integer[] rcsMoIds,
      String listModelConfiguration) throws PersistenceException,
      UnknownException, RemoteException;

  public abstract void remove(Integer sessionId, Integer rcsMoId,
      String listModelConfiguration) throws PersistenceException,
      UnknownException, RemoteException;

}
