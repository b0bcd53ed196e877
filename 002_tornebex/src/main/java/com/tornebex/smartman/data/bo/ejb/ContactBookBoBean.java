/*
 * Session bean that passes contact book list, count, detail, save and delete requests on to a
 * single ContactBookBO held in a field. The helper is made in ejbCreate and ejbActivate and set to
 * null in ejbPassivate. Each business method sets the customer id on the helper before delegating,
 * so the caller's customer scopes the operation and no id lingers from an earlier request.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.ContactBook;
import com.tornebex.smartman.data.bo.ContactBookBO;
import com.tornebex.smartman.data.bo.ContactBookSortFilter;
import com.tornebex.smartman.data.bo.exception.ContactBookNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * 
 * Business implementation of the contact book related business objects. This
 * class is used in the bean layer. Each method of this class is invoked by the
 * same method in this classes remote interface.
 * 
 */
public class ContactBookBoBean
	implements
		SessionBean {
	/** Automatic generated serialVersionUID. */
	private static final long serialVersionUID = -5147037129598903568L;

	private ContactBookBO bo;

	public void setSessionContext(SessionContext ctx) throws EJBException,
			RemoteException {
	}

	public void ejbRemove() throws EJBException, RemoteException {
	}

	/**
	 * Gives the bean a new helper after passivation. That helper starts without a customer id
	 * until the next business method sets one.
	 */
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
		this.bo = new ContactBookBO();
	}

	public ContactBook[] getList(final Integer customerId, final ContactBookSortFilter filter)
		throws
			PersistenceException,
			UnknownException {
		this.bo.setCustomerId(customerId);
		return this.bo.getList(filter);
	}

	public long getCount(final Integer customerId, final ContactBookSortFilter filter)
		throws
			PersistenceException,
			UnknownException {
		this.bo.setCustomerId(customerId);
		return this.bo.getCount(filter);
	}

	public ContactBook getDetailed(final Integer customerId, final Integer id)
		throws
			ContactBookNotFoundException,
			PersistenceException,
			UnknownException {
		this.bo.setCustomerId(customerId);
		return this.bo.getDetailed(id);
	}

	/**
	 * The returned id is read from the same book object after the save call, so it reflects
	 * whatever id the save left on that object.
	 */
	public Integer setDetailed(final Integer customerId, final ContactBook book, final String savedBy)
		throws
			PersistenceException,
			UnknownException {
		this.bo.setCustomerId(customerId);
		this.bo.setDetailed(book, savedBy);
		return book.getId();
	}

	/**
	 * The array form deletes several books in one delegated call. The overload below handles one
	 * id.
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
