/*
 * Remote EJB interface for Os records. It covers listing, counting, reading one record, saving and
 * removing, and each call carries a session id. getList and getCount take the same OsSortFilter,
 * so a paged view can match a total with a page by passing one filter to both.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.OsSortFilter;
import com.tornebex.smartman.data.bo.exception.OsNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface OsBo extends EJBObject {

  public abstract Os[] getList(Integer sessionId,
      OsSortFilter sortFilterObject) throws PersistenceException,
      UnknownException, RemoteException;

  public abstract long getCount(Integer sessionId,
      OsSortFilter sortFilterObject) throws PersistenceException,
      UnknownException, RemoteException;

  public abstract Os getDetailed(Integer sessionId, Integer osId)
      throws OsNotFoundException, PersistenceException, UnknownException,
      RemoteException;

  /**
   * Returns an Integer and takes the same listModelConfiguration string that both remove overloads
   * take.
   */
  public abstract Integer setDetailed(Integer sessionId, Os os,
      String listModelConfiguration) throws PersistenceException,
      UnknownException, RemoteException;

  /**
   * The array and single-id overloads of remove declare identical exceptions, so a caller can
   * switch between them without changing its handlers.
   */
  public abstract void remove(Integer sessionId, Integer[] osIds,
      String listModelConfiguration) throws PersistenceException,
      UnknownException, RemoteException;

  public abstract void remove(Integer sessionId, Integer osId,
      String listModelConfiguration) throws PersistenceException,
      UnknownException, RemoteException;

}
