/*
 * Remote EJB interface for RcsMo objects. It adds two boolean flags, order and recurse, to the
 * usual list and count calls. It also has file access and an installation-link lookup for
 * RcsMoFile. The save and remove calls declare many reference-related checked exceptions, so
 * callers must handle each named case. Only getRcsMosWithReferencedVpnUuid takes no session id; it
 * selects by a VPN UUID string.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.File;
import com.tornebex.smartman.data.bo.InstallationLink;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoFile;
import com.tornebex.smartman.data.bo.RcsMoSortFilter;
import com.tornebex.smartman.data.bo.exception.MtaRcsMoReferenceException;
import com.tornebex.smartman.data.bo.exception.PackageReferenceExistException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.RcsMoNotFoundException;
import com.tornebex.smartman.data.bo.exception.ReferencedFromComplianceViolationActionException;
import com.tornebex.smartman.data.bo.exception.ReferencedFromSSPException;
import com.tornebex.smartman.data.bo.exception.TaskBundleInvalidForComplianceViolationActionException;
import com.tornebex.smartman.data.bo.exception.TaskBundleInvalidForSSPException;
import com.tornebex.smartman.data.bo.exception.TransitionExistException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.exception.WrongRcsMoTypeException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

public interface RcsMoBo extends EJBObject {

  /**
   * getCount and getList take the same filter and flags; pass identical values to both so that a
   * total matches the list it belongs to.
   */
  public abstract long getCount(Integer sessionId,
      RcsMoSortFilter sortFilterObject, boolean order, boolean recurse)
      throws PersistenceException, UnknownException, RemoteException;

  public abstract RcsMo[] getList(Integer sessionId,
      RcsMoSortFilter sortFilterObject, boolean order, boolean recurse)
      throws PersistenceException, UnknownException, RemoteException;

  /**
   * Besides a missing id, reading can fail with WrongRcsMoTypeException, so a found object of the
   * wrong kind is a separate checked case.
   */
  public abstract RcsMo getDetailed(Integer sessionId, Integer rcsMoId)
      throws WrongRcsMoTypeException, RcsMoNotFoundException,
      PersistenceException, UnknownException, RemoteException;

  /**
   * Saving declares IOException together with the SSP, compliance-violation-action and MTA
   * reference exceptions, so callers must handle file and reference failures apart from
   * persistence ones.
   */
  public abstract Integer setDetailed(Integer sessionId, RcsMo rcsMo,
      String listModelConfiguration) throws WrongRcsMoTypeException,
      PersistenceException, UnknownException, IOException,
      TaskBundleInvalidForSSPException, MtaRcsMoReferenceException,
      TaskBundleInvalidForComplianceViolationActionException, RemoteException;

  /**
   * Both remove overloads declare the same set of exceptions, only in a different order. That set
   * covers package, transition, SSP, compliance-violation-action and MTA references, and the
   * overloads differ only in taking an array or a single id.
   */
  public abstract void remove(Integer sessionId, Integer[] rcsMoIds,
      String listModelConfiguration) throws PackageReferenceExistException,
      WrongRcsMoTypeException, TransitionExistException, PersistenceException,
      UnknownException, IOException, ReferencedFromComplianceViolationActionException,
      ReferencedFromSSPException, MtaRcsMoReferenceException, RemoteException;

  public abstract void remove(Integer sessionId, Integer rcsMoId,
      String listModelConfiguration) throws PackageReferenceExistException,
      WrongRcsMoTypeException, TransitionExistException, PersistenceException,
      UnknownException, IOException, ReferencedFromSSPException,
      ReferencedFromComplianceViolationActionException,
      MtaRcsMoReferenceException, RemoteException;

  /**
   * Declares only RemoteException, so any domain failure here cannot arrive as a checked
   * exception.
   */
  public abstract InstallationLink getInstallationLinkFromRcsMo(
      Integer sessionId, RcsMoFile rcsMoFile) throws RemoteException;

  /**
   * Takes both the RcsMo and a File and declares FileNotFoundException; the caller is handed the
   * stream to read.
   */
  public abstract InputStream getFileInputStream(Integer sessionId,
      RcsMo rcsMo, File file)
      throws FileNotFoundException, RemoteException;

  public abstract List<RcsMo> getRcsMosWithReferencedVpnUuid(String vpnUuid)
      throws PersistenceException, RemoteException;

}
