/*
 * Remote EJB 2.x component interface (it extends EJBObject) for directory administration. Its
 * operations take customer ids, group and user names and String attribute maps, and they return
 * names, name lists and LdapServerConfig objects. Every method declares RemoteException, as the
 * remote EJB view requires. Checked exceptions tell an entry that already exists apart from one
 * that does not exist. Clients get an instance through LdapModifyBoHome.create(). connect takes an
 * LdapServerConfig and close takes nothing, but the interface itself enforces no order between
 * them and the other calls.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.InternalLdapUserImportEntry;
import com.tornebex.smartman.data.bo.LdapServerConfig;
import com.tornebex.smartman.data.bo.exception.ImportException;
import com.tornebex.smartman.data.bo.exception.LdapEntryAlreadyExistsException;
import com.tornebex.smartman.data.bo.exception.LdapEntryDoesNotExistException;
import com.tornebex.smartman.data.bo.exception.LdapModifyException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

public interface LdapModifyBo extends EJBObject {

  /**
   * The server settings arrive as one LdapServerConfig, and any failure comes back only as the
   * general LdapModifyException.
   */
  public abstract void connect(LdapServerConfig ldapServerConfig)
      throws LdapModifyException, RemoteException;

  public abstract void close() throws LdapModifyException, RemoteException;

  /**
   * Returns an LdapServerConfig for the new customer id. LdapEntryAlreadyExistsException lets a
   * caller tell a duplicate apart from other failures.
   */
  public abstract LdapServerConfig addCustomer(Integer customerId)
      throws LdapModifyException, LdapEntryAlreadyExistsException,
      RemoteException;

  public abstract String addGroup(String groupName)
      throws LdapModifyException, LdapEntryAlreadyExistsException,
      RemoteException;

  /**
   * A Map<String, String> holds one value per key, so each attribute name carries at most one
   * value through this call.
   */
  public abstract String addUser(Map<String, String> attributes)
      throws LdapModifyException, LdapEntryAlreadyExistsException,
      RemoteException;

  public abstract void assignGroup(String groupName, String userName)
      throws LdapModifyException, LdapEntryDoesNotExistException,
      RemoteException;

  public abstract List<String> listCustomers() throws LdapModifyException,
      RemoteException;

  public abstract boolean isCustomerExisting(Integer customerId)
      throws LdapModifyException, RemoteException;

  public abstract List<String> listGroupMembers(String groupName)
      throws LdapModifyException, LdapEntryDoesNotExistException,
      RemoteException;

  public abstract List<String> listGroups() throws LdapModifyException,
      RemoteException;

  public abstract void removeCustomer(Integer customerId)
      throws LdapModifyException, LdapEntryDoesNotExistException,
      RemoteException;

  public abstract void removeGroup(String groupName)
      throws LdapModifyException, LdapEntryDoesNotExistException,
      RemoteException;

  public abstract void removeUser(String userName)
      throws LdapModifyException, LdapEntryDoesNotExistException,
      RemoteException;

  public abstract void unassignGroup(String groupName, String userName)
      throws LdapModifyException, LdapEntryDoesNotExistException,
      RemoteException;

  /**
   * Declares both the does-not-exist and the already-exists exceptions, so callers must handle
   * both outcomes. The same holds for updateUser and updateUserPassword below.
   */
  public abstract void updateGroup(String oldGroupName, String newGroupName)
      throws LdapModifyException, LdapEntryDoesNotExistException,
      LdapEntryAlreadyExistsException, RemoteException;

  public abstract void updateUser(String userName,
      Map<String, String> attributes) throws LdapModifyException,
      LdapEntryDoesNotExistException, LdapEntryAlreadyExistsException,
      RemoteException;

  public abstract void updateUserPassword(String userName, String password,
      Boolean temporary) throws LdapModifyException,
      LdapEntryDoesNotExistException, LdapEntryAlreadyExistsException,
      RemoteException;

  /**
   * Both import methods take a customer id and the raw import data as a byte array, return
   * InternalLdapUserImportEntry lists, and report problems only as ImportException. Only
   * importUsers adds the override flag.
   */
  public abstract List<InternalLdapUserImportEntry> importUsersPreview(
      Integer customerId, byte[] importList) throws ImportException,
      RemoteException;

  public abstract List<InternalLdapUserImportEntry> importUsers(
      Integer customerId, byte[] importList, boolean override)
      throws ImportException, RemoteException;

}
