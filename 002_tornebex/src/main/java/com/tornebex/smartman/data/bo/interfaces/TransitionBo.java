/*
 * Remote EJB interface for Transition records. It has the usual session-scoped list, count, read,
 * save and remove calls. It adds three calls: a download that returns a java.io.File, a history
 * lookup that returns TransitionHistory entries, and a result lookup that returns
 * ClientCommandResult entries, each keyed by an Integer id.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.ClientCommandResult;
import com.tornebex.smartman.data.bo.Transition;
import com.tornebex.smartman.data.bo.TransitionHistory;
import com.tornebex.smartman.data.bo.TransitionSortFilter;
import com.tornebex.smartman.data.bo.exception.DeviceGroupNotFoundException;
import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.ObjectNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.TransitionNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.exception.WrongRcsMoTypeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface TransitionBo extends EJBObject {

  public abstract Transition[] getList(Integer sessionId,
      TransitionSortFilter sortFilterObject) throws PersistenceException,
      UnknownException, RemoteException;

  public abstract long getCount(Integer sessionId,
      TransitionSortFilter sortFilterObject) throws PersistenceException,
      UnknownException, RemoteException;

  /**
   * The id parameter is named rcsMoId, here and in both remove overloads; a missing record is
   * declared as TransitionNotFoundException.
   */
  public abstract Transition getDetailed(Integer sessionId, Integer rcsMoId)
      throws TransitionNotFoundException, PersistenceException,
      UnknownException, RemoteException;

  public abstract Integer setDetailed(Integer sessionId,
      Transition transition, String listModelConfiguration)
      throws PersistenceException, UnknownException, RemoteException;

  public abstract void remove(Integer sessionId, Integer[] rcsMoIds,
      String listModelConfiguration) throws PersistenceException,
      UnknownException, RemoteException;

  public abstract void remove(Integer sessionId, Integer rcsMoId,
      String listModelConfiguration) throws PersistenceException,
      UnknownException, RemoteException;

  /**
   * Returns a java.io.File built for a productId under the given workingDir. It declares the
   * wrong-type, missing-object and missing-file cases separately, so callers can tell them apart.
   */
  public abstract File getDownloadFile(Integer sessionId, Integer productId,
      String workingDir) throws WrongRcsMoTypeException, PersistenceException,
      FileNotFoundException, ObjectNotFoundException, UnknownException,
      RemoteException;

  /**
   * Besides the generic failures, it can fail with DeviceNotFoundException or
   * DeviceGroupNotFoundException, so history lookup involves device and device-group records.
   */
  public abstract TransitionHistory[] getTransitionHistory(
      Integer sessionId, Integer transitionId) throws PersistenceException,
      UnknownException, DeviceNotFoundException, DeviceGroupNotFoundException, RemoteException;

  /**
   * Returns an array of ClientCommandResult for one transition id and declares only the generic
   * exceptions.
   */
  public abstract ClientCommandResult[] getResult(Integer sessionId,
      Integer transitionId) throws PersistenceException, UnknownException,
      RemoteException;

}
