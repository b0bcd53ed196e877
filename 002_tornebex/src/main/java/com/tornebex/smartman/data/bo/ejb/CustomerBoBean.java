/*
 * Exposes customer management as a session bean that passes each business call straight to one
 * CustomerBO held in bo. The container lifecycle drives that field: ejbCreate and ejbActivate
 * build a fresh CustomerBO, and ejbPassivate drops it, so business methods depend on running only
 * while the bean is created or active. No customer id is set on bo before a call; the customer
 * arrives as an argument or inside the filter.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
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

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class CustomerBoBean implements SessionBean {
    /**
     * EnterpriseBean extends Serializable, so the bean fixes its serialization version id here.
     */
    private static final long serialVersionUID = -5284016939667626560L;
    /**
     * Null between ejbPassivate and ejbActivate, so a business call reaching the bean in that
     * window would fail with a NullPointerException.
     */
    CustomerBO bo;

    /**
     * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
     */
    @Override
    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
    }

    /**
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    @Override
    public void ejbRemove() throws EJBException, RemoteException {
    }

    /**
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    @Override
    public void ejbActivate() throws EJBException, RemoteException {
        initializeVariables();
    }

    /**
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    @Override
    public void ejbPassivate() throws EJBException, RemoteException {
        // Nothing held by the old CustomerBO survives passivation; ejbActivate replaces it with a
        // new instance.
        bo = null;
    }

    public void ejbCreate() throws CreateException {
        initializeVariables();
    }

    /**
     * Shared by ejbCreate and ejbActivate so both lifecycle paths leave bo in the same state.
     */
    private void initializeVariables() {
        bo = new CustomerBO();
    }

    public Customer[] getList(CustomerSortFilter filter) throws PersistenceException, UnknownException {
        return bo.getList(filter);
    }

    public long getCount(CustomerSortFilter filter) throws PersistenceException, UnknownException {
        return bo.getCount(filter);
    }

    public Customer getDetailed(Integer id) throws CustomerNotFoundException, PersistenceException, UnknownException {
        return bo.getDetailed(id);
    }

    public Integer setDetailed(Customer customer, String savedBy)
            throws PersistenceException, UnknownException, CustomerAlreadyExistsException {
        bo.setDetailed(customer, savedBy);
        // The id is read after the save, so a new customer's id comes back only if bo.setDetailed
        // wrote it onto the object; customer must not be null.
        return customer.getId();
    }

    /**
     * The array overload removes several customers in one bo call and the Integer overload removes
     * one; both can refuse with DevicesExistException.
     */
    public void remove(Integer[] id, String deletedBy) throws PersistenceException, UnknownException, DevicesExistException {
        bo.remove(id, deletedBy);
    }

    public void remove(Integer id, String deletedBy) throws PersistenceException, UnknownException, DevicesExistException {
        bo.remove(id, deletedBy);
    }

    public void cloneMtaSettingsAndAssignRcsMos(Customer destination, String savedBy) throws PersistenceException, UnknownException, CustomerManagementException {
        bo.cloneMtaSettingsAndAssignRcsMos(destination, savedBy);
    }

    /**
     * The two overloads differ only in the user type, an LDAP lookup result or an admin
     * SmartManUser. Java picks one at compile time from the declared type of the third argument,
     * and checkHistory is passed through unchanged.
     */
    public void checkPasswordComplexity(String password, Customer customer, LdapLookupResultInternal sspUser,
            boolean checkHistory) throws PasswordTooWeakException {
        bo.checkPasswordComplexity(password, customer, sspUser, checkHistory);

    }

    public void checkPasswordComplexity(String password, Customer customer, SmartManUser adminUser,
            boolean checkHistory) throws PasswordTooWeakException {
        bo.checkPasswordComplexity(password, customer, adminUser, checkHistory);
    }

    /**
     * Split by user type in the same way as checkPasswordComplexity; the answer is whatever bo
     * reports for that customer and user.
     */
    public boolean isPasswordExpired(Customer customer, LdapLookupResultInternal sspUser) {
        return bo.isPasswordExpired(customer, sspUser);
    }

    public boolean isPasswordExpired(Customer customer, SmartManUser adminUser) {
        return bo.isPasswordExpired(customer, adminUser);
    }

    public List<VppAppInformation> getAllVppApps(Customer customer) throws UnknownException {
        return bo.getAllVppApps(customer);
    }

    /**
     * Takes a customer id rather than a Customer object, and passes platform through as given.
     */
    public List<UniqueInstalledApp> getListOfUniqueApps(Integer customerId, String platform) throws PersistenceException, UnknownException {
        return bo.getListOfUniqueApps(customerId, platform);
    }
}
