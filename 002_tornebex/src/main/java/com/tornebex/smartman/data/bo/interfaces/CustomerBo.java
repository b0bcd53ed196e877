/*
 * Remote EJB interface for customers themselves, so, unlike the customer-scoped interfaces, list,
 * count, fetch and save take no leading customer id. Beyond these it covers removal, cloning MTA
 * settings and assigning RCS MOs for a new customer, password checks for LDAP or built-in users,
 * and app listings.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerSortFilter;
import com.tornebex.smartman.data.bo.LdapLookupResultInternal;
import com.tornebex.smartman.data.bo.SmartManUser;
import com.tornebex.smartman.data.bo.UniqueInstalledApp;
import com.tornebex.smartman.data.bo.exception.CustomerAlreadyExistsException;
import com.tornebex.smartman.data.bo.exception.CustomerManagementException;
import com.tornebex.smartman.data.bo.exception.CustomerNotFoundException;
import com.tornebex.smartman.data.bo.exception.DevicesExistException;
import com.tornebex.smartman.data.bo.exception.PasswordTooWeakException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.vpp.VppAppInformation;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

public interface CustomerBo extends EJBObject {
    public Customer[] getList(CustomerSortFilter customerSortFilter) throws PersistenceException, UnknownException, RemoteException;
    public long getCount(CustomerSortFilter customerSortFilter) throws PersistenceException, UnknownException, RemoteException;
    public Customer getDetailed(Integer customerId) throws CustomerNotFoundException, PersistenceException, UnknownException, RemoteException;
    /**
     * Declares CustomerAlreadyExistsException, so a save can be refused because of an existing
     * customer as well as because of a persistence failure.
     */
    public Integer setDetailed(Customer customer, String modifiedBy) throws PersistenceException, UnknownException, CustomerAlreadyExistsException, RemoteException;

    /**
     * Both removal overloads declare DevicesExistException, so removing a customer can be refused
     * because of that customer's devices.
     */
    public void remove(Integer[] customerIds, String user) throws PersistenceException, UnknownException, DevicesExistException, RemoteException;
    public void remove(Integer customerId, String user) throws PersistenceException, UnknownException, DevicesExistException, RemoteException;

    /**
     * Takes the whole Customer rather than an id, plus the name of the user who created it, and
     * reports failures as CustomerManagementException.
     */
    public void cloneMtaSettingsAndAssignRcsMos(Customer customer, String customerCreateUser) throws CustomerManagementException, PersistenceException, UnknownException, RemoteException;
    
    /**
     * The two overloads differ only in the user source, an LDAP lookup result or a SmartManUser;
     * returnFirstReason controls how the rejection reason is reported, and a rejection comes back
     * as PasswordTooWeakException rather than a return value.
     */
    public void checkPasswordComplexity(String newPassword, Customer customer, LdapLookupResultInternal ldapLookupResult, boolean returnFirstReason) throws PasswordTooWeakException, RemoteException;
    public void checkPasswordComplexity(String newPassword, Customer customer, SmartManUser smartManUser, boolean returnFirstReason) throws PasswordTooWeakException, RemoteException;
    /**
     * Has LDAP and SmartManUser overloads like the complexity check, but returns a boolean and
     * declares no application exception.
     */
    public boolean isPasswordExpired(Customer customer, LdapLookupResultInternal ldapLookupResult) throws RemoteException;
    public boolean isPasswordExpired(Customer customer, SmartManUser smartManUser) throws RemoteException;

    /**
     * Declares only UnknownException besides RemoteException, with no PersistenceException, unlike
     * the other data methods here.
     */
    public List<VppAppInformation> getAllVppApps(Customer customer) throws UnknownException, RemoteException;
    
    /**
     * The only method here that takes both a customer id and a username; it returns a List rather
     * than an array.
     */
    List<UniqueInstalledApp> getListOfUniqueApps(Integer customerId, String username) throws PersistenceException, UnknownException, RemoteException;
}
