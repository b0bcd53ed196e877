/*
 * Forwards contact-group operations to a remote session bean, always scoped by a customer id. The
 * constructor finds the bean's home under the naming-service entry "ejb/ContactGroupBo", narrows
 * it and creates one bean instance, kept in bo. Every method passes its arguments to that instance
 * unchanged and returns its result. A RemoteException from a call becomes an unchecked
 * IllegalStateException, while the declared business exceptions reach the caller as thrown.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.ContactGroup;
import com.tornebex.smartman.data.bo.ContactGroupSortFilter;
import com.tornebex.smartman.data.bo.exception.ContactGroupNotFoundException;
import com.tornebex.smartman.data.bo.exception.ContactNotFoundException;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.ContactGroupBo;
import com.tornebex.smartman.data.bo.interfaces.ContactGroupBoHome;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContactGroupBO {    
    private static final Log logger = LogFactory.getLog(ContactGroupBO.class.getPackage().getName());
    /**
     * Set only by the constructor, so an object that was built always holds a live bean reference
     * for the methods below.
     */
    private ContactGroupBo bo;
    
    /**
     * Naming, remote and EJB-create failures all end as one CreateException that keeps the cause,
     * so callers catch a single type.
     */
    public ContactGroupBO() throws CreateException {
        super();
        
        try {
            Context context = new InitialContext();
            Object obj = context.lookup("ejb/ContactGroupBo");                
            // A remote home found through the naming service may be an RMI-IIOP stub that a plain
            // cast cannot convert, so narrow checks and converts it first.
            ContactGroupBoHome home = (ContactGroupBoHome) PortableRemoteObject.narrow(obj, ContactGroupBoHome.class);
            bo = home.create();
        } catch (RemoteException e) {
            throw new CreateException("Could not create contact group bo", e);
        } catch (javax.ejb.CreateException e) {
            throw new CreateException("Could not create contact group bo", e);
        } catch (NamingException e) {
            throw new CreateException("Could not create contact group bo", e);
        }
    }
    
    public ContactGroup[] getList(Integer customerId, ContactGroupSortFilter filter) throws PersistenceException, UnknownException {
        try {
            return bo.getList(customerId, filter);
        } catch (RemoteException e) {
            // Wrapping keeps RemoteException out of this method's signature; the original stays
            // available as the cause.
            throw new IllegalStateException(e);
        }
    }
    
    public long getCount(Integer customerId, ContactGroupSortFilter filter) throws PersistenceException, UnknownException {
        try {
            return bo.getCount(customerId, filter);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
    
    public ContactGroup getDetailed(Integer customerId, Integer id) throws ContactGroupNotFoundException, PersistenceException, UnknownException {
        try {
            return bo.getDetailed(customerId, id);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
    
    public Integer setDetailed(Integer customerId, ContactGroup contactGroup, String savedBy) throws PersistenceException, UnknownException, ContactNotFoundException {
        try {
            return bo.setDetailed(customerId, contactGroup, savedBy);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Deletes several groups in one bean call; the single-id overload below maps to the bean's own
     * single-id remove.
     */
    public void remove(Integer customerId, Integer[] id, String deletedBy) throws PersistenceException, UnknownException {
        try {
            bo.remove(customerId, id, deletedBy);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
    
    public void remove(Integer customerId, Integer id, String deletedBy) throws PersistenceException, UnknownException {
        try {
            bo.remove(customerId, id, deletedBy);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

}
