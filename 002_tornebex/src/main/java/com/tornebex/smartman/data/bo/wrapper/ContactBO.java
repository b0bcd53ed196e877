/*
 * Adapts the remote contact bean to a local class, offering list, count, detail, save and remove
 * for contacts scoped by customer id. On construction it looks up ejb/ContactBo in JNDI and
 * creates the one bean instance that the methods reuse. Every method passes straight through to
 * the bean. The RemoteException each remote call can raise is rewrapped as IllegalStateException,
 * so only the declared checked exceptions remain for callers.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.Contact;
import com.tornebex.smartman.data.bo.ContactSortFilter;
import com.tornebex.smartman.data.bo.exception.ContactNotFoundException;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.ContactBo;
import com.tornebex.smartman.data.bo.interfaces.ContactBoHome;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContactBO {
	private static final Log logger = LogFactory.getLog(ContactBo.class.getPackage().getName());
	private ContactBo bo;
	
	public ContactBO() throws CreateException {
		try {
			Context ctx = new InitialContext();
			Object objref = ctx.lookup("ejb/ContactBo");
			ContactBoHome home = (ContactBoHome)PortableRemoteObject.narrow(objref, ContactBoHome.class);
			// Any failure in lookup, narrowing or create ends in one CreateException, so no partly
			// built wrapper is ever returned.
			bo = home.create();
		} catch (RemoteException e) {
			throw new CreateException("Could not create contact bo", e);
		} catch (javax.ejb.CreateException e) {
			throw new CreateException("Could not create contact bo", e);
		} catch (NamingException e) {
			throw new CreateException("Could not create contact bo", e);
		}
	}
	
	/**
	 * Returns the bean's array of contacts for this customer and filter.
	 */
	public Contact[] getList(Integer customerId, ContactSortFilter filter) throws PersistenceException, UnknownException {
		try {
			return bo.getList(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public long getCount(Integer customerId, ContactSortFilter filter) throws PersistenceException, UnknownException {
		try {
			return bo.getCount(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * A missing contact arrives as ContactNotFoundException, which is declared here and not
	 * wrapped.
	 */
	public Contact getDetailed(Integer customerId, Integer id) throws ContactNotFoundException, PersistenceException, UnknownException {
		try {
			return bo.getDetailed(customerId, id);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
		
	/**
	 * Hands the contact and changedBy to the bean and returns the Integer it gives back.
	 */
	public Integer setDetailed(Integer customerId, Contact deviceGroup, String changedBy) throws PersistenceException, UnknownException {
		try {
			return bo.setDetailed(customerId, deviceGroup, changedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Bulk removal in a single remote call; the next overload removes one id.
	 */
	public void remove(Integer customerId, Integer[] deviceIds, String deletedBy) throws PersistenceException, UnknownException {
		try {
			bo.remove(customerId, deviceIds, deletedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public void remove(Integer customerId, Integer deviceId, String deletedBy) throws PersistenceException, UnknownException {
		try {
			bo.remove(customerId, deviceId, deletedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
}
