/*
 * Remote EJB interface for SmartManSystemParam records, with list, count, single read, save and
 * removal. Unlike the sibling interfaces, no method takes a session id, so every call is made
 * without a session context.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.SmartManSystemParam;
import com.tornebex.smartman.data.bo.SmartManSystemParamSortFilter;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.SmartManSystemParamNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface SmartManSystemParamBo extends EJBObject {

  /**
   * getList and getCount take the same SmartManSystemParamSortFilter, so passing one filter to
   * both keeps totals and pages consistent.
   */
  public abstract SmartManSystemParam[] getList(
      SmartManSystemParamSortFilter sortFilterObject)
      throws PersistenceException, UnknownException, RemoteException;

  public abstract long getCount(SmartManSystemParamSortFilter sortFilterObject)
      throws PersistenceException, UnknownException, RemoteException;

  /**
   * A missing id is declared as SmartManSystemParamNotFoundException, apart from the generic
   * persistence failures.
   */
  public abstract SmartManSystemParam getDetailed(
      Integer smartManSystemParamId)
      throws SmartManSystemParamNotFoundException, PersistenceException,
      UnknownException, RemoteException;

  public abstract Integer setDetailed(
      SmartManSystemParam smartManSystemParam, String listModelConfiguration)
      throws PersistenceException, UnknownException, RemoteException;

  public abstract void remove(Integer[] smartManSystemParamIds,
      String listModelConfiguration) throws PersistenceException,
      UnknownException, RemoteException;

  public abstract void remove(Integer smartManSystemParamId,
      String listModelConfiguration) throws PersistenceException,
      UnknownException, RemoteException;

}
