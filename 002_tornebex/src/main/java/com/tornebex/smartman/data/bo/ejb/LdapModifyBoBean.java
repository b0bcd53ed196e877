/*
 * Session bean that forwards LDAP changes to an LdapModifyBO helper: customers, users, groups,
 * group membership, passwords, and user import from raw bytes. Unlike the other beans here it
 * keeps state across passivation. The last configuration passed to connect is stored in config.
 * The open connection is closed when the bean is passivated, and a new helper is connected again
 * with that configuration on activation. The directory methods only delegate, so they run on
 * whatever connection connect has set up on the current helper.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.InternalLdapUserImportEntry;
import com.tornebex.smartman.data.bo.LdapModifyBO;
import com.tornebex.smartman.data.bo.LdapServerConfig;
import com.tornebex.smartman.data.bo.exception.ImportException;
import com.tornebex.smartman.data.bo.exception.LdapEntryAlreadyExistsException;
import com.tornebex.smartman.data.bo.exception.LdapEntryDoesNotExistException;
import com.tornebex.smartman.data.bo.exception.LdapModifyException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class LdapModifyBoBean implements SessionBean {
	private static final long serialVersionUID = 1605509662658644673L;
	private LdapModifyBO bo = null;
	/**
	 * Set by connect and cleared by close; ejbActivate and ejbPassivate test it to decide whether
	 * to reconnect or close.
	 */
	private LdapServerConfig config = null;

	@Override
	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
	}

	@Override
	public void ejbRemove() throws EJBException, RemoteException {
	}

	@Override
	public void ejbActivate() throws EJBException, RemoteException {
		// A fresh helper is needed first because ejbPassivate set bo to null.
		initializeVariables();
		if (config != null) {
			try {
				bo.connect(config);
			} catch (LdapModifyException e) {
				// The method declares only EJBException and RemoteException, so a failed reconnect
				// is wrapped in EJBException.
				throw new EJBException(e);
			}
		}
	}

	@Override
	public void ejbPassivate() throws EJBException, RemoteException {
		// An open connection is closed before the helper is dropped; after activation a new
		// helper is created and connected again with the same configuration.
		if (config != null && bo != null) {
			try {
				bo.close();
			} catch (LdapModifyException e) {
				throw new EJBException(e);
			}
		}
		// If bo.close throws, the EJBException leaves before this line, so the helper is not
		// cleared in that case.
		bo = null;
	}

	public void ejbCreate() throws CreateException {
		initializeVariables();
	}

	private void initializeVariables() {
		bo = new LdapModifyBO();
	}

	public void connect(LdapServerConfig config) throws LdapModifyException {
		bo.connect(config);
		// The configuration is stored only after bo.connect returns, so a failed connect leaves
		// the earlier value in place.
		this.config = config;
	}

	public void close() throws LdapModifyException {
		bo.close();
		// Cleared after a successful close, so passivation and activation no longer close or
		// reconnect; if close throws, config keeps its value.
		this.config = null;
	}
	
	public LdapServerConfig addCustomer(Integer customerId) throws LdapModifyException, LdapEntryAlreadyExistsException {
		return bo.addCustomer(customerId);
	}

	public List<String> listCustomers() throws LdapModifyException {
		return bo.listCustomers();
	}

	public boolean isCustomerExisting(Integer customerId) throws LdapModifyException {
		return bo.isCustomerExisting(customerId);
	}

	public List<String> listGroups() throws LdapModifyException {
		return bo.listGroups();
	}

	public List<String> listGroupMembers(String groupDn) throws LdapModifyException, LdapEntryDoesNotExistException {
		return bo.listGroupMembers(groupDn);
	}

	public void removeCustomer(Integer customerId) throws LdapModifyException, LdapEntryDoesNotExistException {
		bo.removeCustomer(customerId);
	}

	public String addUser(Map<String, String> props) throws LdapModifyException, LdapEntryAlreadyExistsException {
		return bo.addUser(props);
	}

	public void updateUser(String dn, Map<String, String> props) throws LdapModifyException, LdapEntryAlreadyExistsException, LdapEntryDoesNotExistException {
		bo.updateUser(dn, props);
	}

	public void removeUser(String cn) throws LdapModifyException, LdapEntryDoesNotExistException {
		bo.removeUser(cn);
	}

	public String addGroup(String entryName) throws LdapModifyException, LdapEntryAlreadyExistsException {
		return bo.addGroup(entryName);
	}

	public void updateGroup(String groupDn, String newName) throws LdapModifyException, LdapEntryAlreadyExistsException {
		bo.updateGroup(groupDn, newName);
	}

	public void removeGroup(String cn) throws LdapModifyException, LdapEntryDoesNotExistException {
		bo.removeGroup(cn);
	}
	
	public void assignGroup(String userDn, String groupDn) throws LdapModifyException, LdapEntryDoesNotExistException {
		bo.assignGroup(userDn, groupDn);
	}

	public void unassignGroup(String userDn, String groupDn) throws LdapModifyException, LdapEntryDoesNotExistException {
		bo.unassignGroup(userDn, groupDn);
	}

	public void updateUserPassword(String dn, String newPassword, Boolean needsChange) throws LdapModifyException, LdapEntryDoesNotExistException {
		bo.updateUserPassword(dn, newPassword, needsChange);
	}

	/**
	 * Same inputs as importUsers without the welcome-mail flag; both hand the raw byte data and
	 * customer id straight to the helper.
	 */
	public List<InternalLdapUserImportEntry> importUsersPreview(Integer customerId, byte[] data) throws ImportException {
		return bo.importUsersPreview(customerId, data);
	}
	
	public List<InternalLdapUserImportEntry> importUsers(Integer customerId, byte[] data, boolean sendWelcomeMail) throws ImportException {
		return bo.importUsers(customerId, data, sendWelcomeMail);
	}
}
