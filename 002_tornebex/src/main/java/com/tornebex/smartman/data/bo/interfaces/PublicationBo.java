/*
 * Remote EJB interface for Publication records. It follows the same pattern: a session id on every
 * call, list and count under one PublicationSortFilter, one record by id, a save, and single or
 * bulk removal.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.Publication;
import com.tornebex.smartman.data.bo.PublicationSortFilter;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.PropertyCheckException;
import com.tornebex.smartman.data.bo.exception.PublicationNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PublicationBo extends EJBObject {

  public abstract Publication[] getList(Integer sessionId,
      PublicationSortFilter sortFilterObject) throws PersistenceException,
      UnknownException, RemoteException;

  public abstract long getCount(Integer sessionId,
      PublicationSortFilter sortFilterObject) throws PersistenceException,
      UnknownException, RemoteException;

  /**
   * A missing id is declared as PublicationNotFoundException, next to the generic persistence and
   * unknown failures.
   */
  public abstract Publication getDetailed(Integer sessionId,
      Integer publicationId) throws PublicationNotFoundException,
      PersistenceException, UnknownException, RemoteException;

  /**
   * Unlike the remove overloads, the save also declares PublicationNotFoundException and
   * PropertyCheckException, so callers need handlers for both.
   */
  public abstract Integer setDetailed(Integer sessionId,
      Publication publication, String listModelConfiguration)
      throws PersistenceException, UnknownException,
      PublicationNotFoundException, PropertyCheckException, RemoteException;

  /**
   * Neither remove overload declares PublicationNotFoundException; only the generic exceptions are
   * declared.
   */
  public abstract void remove(Integer sessionId, Integer[] publicationIds,
      String listModelConfiguration) throws PersistenceException,
      UnknownException, RemoteException;

  public abstract void remove(Integer sessionId, Integer publicationId,
      String listModelConfiguration) throws PersistenceException,
      UnknownException, RemoteException;

}
