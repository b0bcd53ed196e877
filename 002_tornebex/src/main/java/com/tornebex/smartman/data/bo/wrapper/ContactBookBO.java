/*
 * Delegates contact book operations, scoped by customer id, to a remote bean obtained once through
 * JNDI under ejb/ContactBookBo. The constructor builds the bean. The query, save and remove
 * methods then forward their arguments to it and return its results unchanged. Construction
 * problems are reported as CreateException. Remote errors during calls surface as
 * IllegalStateException with the RemoteException as cause, so callers see only the declared
 * checked exceptions.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.ContactBook;
import com.tornebex.smartman.data.bo.ContactBookSortFilter;
import com.tornebex.smartman.data.bo.exception.ContactBookNotFoundException;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.ContactBookBo;
import com.tornebex.smartman.data.bo.interfaces.ContactBookBoHome;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContactBookBO {
	private static final Log logger = LogFactory.getLog(ContactBookBO.class.getPackage().getName());
	/**
	 * Only the constructor assigns it; all methods share this one bean instance.
	 */
	private ContactBookBo bo;
	
	public ContactBookBO() throws CreateException {
		try {
			Context ctx = new InitialContext();
			Object objref = ctx.lookup("ejb/ContactBookBo");
			// The JNDI reference must be narrowed before it can be treated as the home interface.
			ContactBookBoHome home = (ContactBookBoHome)PortableRemoteObject.narrow(objref, ContactBookBoHome.class);
			bo = home.create();
		} catch (RemoteException e) {
			throw new CreateException("Could not create contact book bo", e);
		} catch (javax.ejb.CreateException e) {
			throw new CreateException("Could not create contact book bo", e);
		} catch (NamingException e) {
			throw new CreateException("Could not create contact book bo", e);
		}
	}
	
	public ContactBook[] getList(Integer customerId, ContactBookSortFilter filter) throws PersistenceException, UnknownException {
		try {
			return bo.getList(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Counts matching contact books with the same filter type that getList takes, and returns a
	 * long.
	 */
	public long getCount(Integer customerId, ContactBookSortFilter filter) throws PersistenceException, UnknownException {
		try {
			return bo.getCount(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * If no contact book has the id, ContactBookNotFoundException is thrown through to the caller.
	 */
	public ContactBook getDetailed(Integer customerId, Integer id) throws ContactBookNotFoundException, PersistenceException, UnknownException {
		try {
			return bo.getDetailed(customerId, id);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
		
	/**
	 * Saves the contact book, passing changedBy along, and returns the bean's Integer result.
	 */
	public Integer setDetailed(Integer customerId, ContactBook device, String changedBy) throws PersistenceException, UnknownException {
		try {
			return bo.setDetailed(customerId, device, changedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Removes all listed ids in one remote call; the overload below handles a single id.
	 */
	public void remove(Integer customerId, Integer[] deviceIds, String deletedBy) throws PersistenceException, UnknownException {
		try {
			bo.remove(customerId, deviceIds, deletedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Single-id removal; a RemoteException becomes IllegalStateException, as in every method here.
	 */
	public void remove(Integer customerId, Integer deviceId, String deletedBy) throws PersistenceException, UnknownException {
		try {
			bo.remove(customerId, deviceId, deletedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
}
