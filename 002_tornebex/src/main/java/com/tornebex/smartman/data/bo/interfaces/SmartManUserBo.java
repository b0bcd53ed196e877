/*
 * Remote EJB interface for SmartManUser records. It offers session-scoped list and count under one
 * SmartManUserSortFilter, reading one user by id, saving, and removal by an id array or a single
 * id.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.SmartManUser;
import com.tornebex.smartman.data.bo.SmartManUserSortFilter;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.PropertyCheckException;
import com.tornebex.smartman.data.bo.exception.SmartManUserNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface SmartManUserBo extends EJBObject {

  public abstract SmartManUser[] getList(Integer sessionId,
      SmartManUserSortFilter sortFilterObject) throws PersistenceException,
      UnknownException, RemoteException;

  public abstract long getCount(Integer sessionId,
      SmartManUserSortFilter sortFilterObject) throws PersistenceException,
      UnknownException, RemoteException;

  /**
   * A missing user is declared as SmartManUserNotFoundException, next to the generic persistence
   * and unknown failures.
   */
  public abstract SmartManUser getDetailed(Integer sessionId, Integer userId)
      throws SmartManUserNotFoundException, PersistenceException,
      UnknownException, RemoteException;

  /**
   * Only the save declares PropertyCheckException, so callers must handle that check failure here
   * but not when removing.
   */
  public abstract Integer setDetailed(Integer sessionId, SmartManUser user,
      String listModelConfiguration) throws PersistenceException,
      UnknownException, PropertyCheckException, RemoteException;

  /**
   * The bulk and single removals declare the same exceptions and both take listModelConfiguration.
   */
  public abstract void remove(Integer sessionId, Integer[] userIds,
      String listModelConfiguration) throws PersistenceException,
      UnknownException, RemoteException;

  public abstract void remove(Integer sessionId, Integer userId,
      String listModelConfiguration) throws PersistenceException,
      UnknownException, RemoteException;

}
