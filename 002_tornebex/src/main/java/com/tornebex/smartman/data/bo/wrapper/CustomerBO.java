/*
 * Wraps the remote customer bean found under "ejb/CustomerBo" in the same way: the constructor
 * creates one bean instance, and each method forwards to it. Besides list, count, load, save and
 * delete, it forwards password complexity and expiry checks, VPP app listing, unique installed
 * apps per platform, and the cloning of MTA settings. Remote failures become
 * IllegalStateException, and other declared exceptions come through unchanged. The password
 * methods are overloaded for two user types, and the compiler picks the overload from the static
 * type of the user argument.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerSortFilter;
import com.tornebex.smartman.data.bo.LdapLookupResultInternal;
import com.tornebex.smartman.data.bo.SmartManUser;
import com.tornebex.smartman.data.bo.UniqueInstalledApp;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.CustomerAlreadyExistsException;
import com.tornebex.smartman.data.bo.exception.CustomerManagementException;
import com.tornebex.smartman.data.bo.exception.CustomerNotFoundException;
import com.tornebex.smartman.data.bo.exception.DevicesExistException;
import com.tornebex.smartman.data.bo.exception.PasswordTooWeakException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.CustomerBo;
import com.tornebex.smartman.data.bo.interfaces.CustomerBoHome;
import com.tornebex.smartman.data.bo.vpp.VppAppInformation;

import java.rmi.RemoteException;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomerBO {    
    private static final Log logger = LogFactory.getLog(CustomerBo.class.getPackage().getName());
    private CustomerBo bo;
    
    /**
     * Any lookup, remote or EJB-create failure becomes the package's CreateException with the
     * cause kept, so no half-built wrapper is ever returned.
     */
    public CustomerBO() throws CreateException {
        super();
        
        try {
            Context context = new InitialContext();
            Object obj = context.lookup("ejb/CustomerBo");                
            CustomerBoHome home = (CustomerBoHome) PortableRemoteObject.narrow(obj, CustomerBoHome.class);
            bo = home.create();
        } catch (RemoteException e) {
            throw new CreateException("Could not create customer bo", e);
        } catch (javax.ejb.CreateException e) {
            throw new CreateException("Could not create customer bo", e);
        } catch (NamingException e) {
            throw new CreateException("Could not create customer bo", e);
        }
    }
    
    public Customer[] getList(CustomerSortFilter filter) throws PersistenceException, UnknownException {
        try {
            // The filter goes to the bean as given, and the array it returns is passed straight
            // back.
            return bo.getList(filter);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
    
    public long getCount(CustomerSortFilter filter) throws PersistenceException, UnknownException {
        try {
            // The count comes from the bean for the same filter and can be paired with getList,
            // for example to page through results.
            return bo.getCount(filter);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
    
    public Customer getDetailed(Integer id) throws CustomerNotFoundException, PersistenceException, UnknownException {      
        try {
            return bo.getDetailed(id);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
    
    public Integer setDetailed(Customer customer, String savedBy) throws PersistenceException, UnknownException, CustomerAlreadyExistsException {
        try {
            // The Integer result is whatever the bean returns for the saved customer, and a
            // CustomerAlreadyExistsException from the bean reaches the caller.
            return bo.setDetailed(customer, savedBy);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * DevicesExistException is declared here, so the bean can refuse a delete, and it passes
     * through unwrapped.
     */
    public void remove(Integer[] id, String deletedBy) throws PersistenceException, UnknownException, DevicesExistException {
        try {
            bo.remove(id, deletedBy);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
    
    public void remove(Integer id, String deletedBy) throws PersistenceException, UnknownException, DevicesExistException {
        try {
            bo.remove(id, deletedBy);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
    
    public void cloneMtaSettingsAndAssignRcsMos(Customer customer, String userName) throws PersistenceException, UnknownException, CustomerManagementException {
        try {
            bo.cloneMtaSettingsAndAssignRcsMos(customer, userName);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * The method returns nothing; the bean signals a rejected password only by throwing
     * PasswordTooWeakException, and forceChanges goes to it unchanged.
     */
    public void checkPasswordComplexity(String password, Customer customer, LdapLookupResultInternal user, boolean forceChanges) throws PasswordTooWeakException {
        try {
            bo.checkPasswordComplexity(password, customer, user, forceChanges);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
    
    public void checkPasswordComplexity(String password, Customer customer, SmartManUser user, boolean forceChanges)
            throws PasswordTooWeakException {
        try {
            bo.checkPasswordComplexity(password, customer, user, forceChanges);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * No checked exception is declared, so apart from unchecked ones from the bean, a remote
     * failure is the only exception that can escape.
     */
    public boolean isPasswordExpired(Customer customer, SmartManUser user) {
        try {
            return bo.isPasswordExpired(customer, user);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
    
    public boolean isPasswordExpired(Customer customer, LdapLookupResultInternal user) {
        try {
            return bo.isPasswordExpired(customer, user);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get list of all available VPP apps for the given customer
     * @return  list of all available VPP apps
     */
    public List<VppAppInformation> getAllVppApps(Customer customer) throws UnknownException {
        // This takes a whole Customer, while getListOfUniqueApps below takes only an id.
        try {
            return bo.getAllVppApps(customer);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Returns a list of unique installed apps of the customer for the given platform
     * @return List of unique apps
     */
    public List<UniqueInstalledApp> getListOfUniqueApps(Integer customerId, String platform) throws PersistenceException, UnknownException {
        try {
            // The platform string goes to the bean unchecked, so its accepted values are decided
            // there.
            return bo.getListOfUniqueApps(customerId, platform);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

}
