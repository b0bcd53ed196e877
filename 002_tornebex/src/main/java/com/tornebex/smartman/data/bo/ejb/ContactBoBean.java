/*
 * Session bean that passes contact list, count, detail, save and delete requests on to one
 * ContactBO stored in a field. ejbCreate and ejbActivate build that helper, and ejbPassivate drops
 * it. Every business method first puts the caller's customer id on the helper and then delegates,
 * because the helper keeps that id as its own state and not as a per-call argument.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.Contact;
import com.tornebex.smartman.data.bo.ContactBO;
import com.tornebex.smartman.data.bo.ContactSortFilter;
import com.tornebex.smartman.data.bo.exception.ContactNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * 
 * Business implementation of the contact related business objects. This class is
 * used in the bean layer. Each method of this class is invoked by the same
 * method in this classes remote interface.
 * 
 */
public class ContactBoBean
	implements
		SessionBean {
	/** Automatic generated serialVersionUID. */
	private static final long serialVersionUID = -7833599603777157392L;

	/**
	 * Holds the helper between calls on this instance. It is replaced on activation, so the
	 * customer id must be set again on each call.
	 */
	private ContactBO bo;

	public void setSessionContext(SessionContext ctx) throws EJBException,
			RemoteException {
	}

	public void ejbRemove() throws EJBException, RemoteException {
	}

	public void ejbActivate() throws EJBException, RemoteException {
		initializeVariables();
	}

	public void ejbPassivate() throws EJBException, RemoteException {
		this.bo = null;
	}

	public void ejbCreate() throws CreateException {
		initializeVariables();
	}

	private void initializeVariables() {
		this.bo = new ContactBO();
	}

	public Contact[] getList(final Integer customerId, final ContactSortFilter filter)
		throws
			PersistenceException,
			UnknownException {
		this.bo.setCustomerId(customerId);
		return this.bo.getList(filter);
	}

	public long getCount(final Integer customerId, final ContactSortFilter filter)
		throws
			PersistenceException,
			UnknownException {
		this.bo.setCustomerId(customerId);
		return this.bo.getCount(filter);
	}

	public Contact getDetailed(final Integer customerId, final Integer id)
		throws
			ContactNotFoundException,
			PersistenceException,
			UnknownException {
		this.bo.setCustomerId(customerId);
		return this.bo.getDetailed(id);
	}

	/**
	 * The saved contact's id is read from the same object after the save call. Any id the save set
	 * on it is returned to the caller.
	 */
	public Integer setDetailed(final Integer customerId, final Contact contact, final String savedBy)
		throws
			PersistenceException,
			UnknownException {
		this.bo.setCustomerId(customerId);
		this.bo.setDetailed(contact, savedBy);
		return contact.getId();
	}
	
	/**
	 * Removes all the given ids in one call to the helper. The single-id form follows below.
	 */
	public void remove(final Integer customerId, final Integer[] id, final String deletedBy) throws PersistenceException,
	UnknownException {
		this.bo.setCustomerId(customerId);
		this.bo.remove(id, deletedBy);
	}
	
	public void remove(final Integer customerId, final Integer id, final String deletedBy) throws PersistenceException,
	UnknownException {
		this.bo.setCustomerId(customerId);
		this.bo.remove(id, deletedBy);
	}

}
