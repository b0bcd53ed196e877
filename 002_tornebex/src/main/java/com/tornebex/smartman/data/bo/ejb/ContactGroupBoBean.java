/*
 * Session bean that passes contact group list, count, detail, save and delete requests on to one
 * ContactGroupBO stored in a field. The helper is built in ejbCreate and again in ejbActivate, and
 * discarded in ejbPassivate. Every business method sets the caller's customer id on the helper
 * first and then delegates, since the id is held by the helper and not passed to the delegated
 * call. Unlike the other operations, saving a group also declares ContactNotFoundException, which
 * passes through from the helper.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.ContactGroup;
import com.tornebex.smartman.data.bo.ContactGroupBO;
import com.tornebex.smartman.data.bo.ContactGroupSortFilter;
import com.tornebex.smartman.data.bo.exception.ContactGroupNotFoundException;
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
 * Business implementation of the contact group related business objects. This
 * class is used in the bean layer. Each method of this class is invoked by the
 * same method in this classes remote interface.
 * 
 */
public class ContactGroupBoBean
	implements
		SessionBean {
	/** Automatic generated serialVersionUID. */
	private static final long serialVersionUID = -7926717320573695024L;

	private ContactGroupBO bo;

	public void setSessionContext(SessionContext ctx) throws EJBException,
			RemoteException {
	}

	public void ejbRemove() throws EJBException, RemoteException {
	}

	public void ejbActivate() throws EJBException, RemoteException {
		initializeVariables();
	}

	/**
	 * Once the helper is cleared here, nothing it held survives passivation. ejbActivate builds a
	 * new one before further calls.
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
		this.bo = null;
	}

	public void ejbCreate() throws CreateException {
		initializeVariables();
	}

	private void initializeVariables() {
		this.bo = new ContactGroupBO();
	}

	public ContactGroup[] getList(final Integer customerId, final ContactGroupSortFilter filter)
		throws
			PersistenceException,
			UnknownException {
		this.bo.setCustomerId(customerId);
		return this.bo.getList(filter);
	}

	public long getCount(final Integer customerId, final ContactGroupSortFilter filter)
		throws
			PersistenceException,
			UnknownException {
		this.bo.setCustomerId(customerId);
		return this.bo.getCount(filter);
	}

	public ContactGroup getDetailed(final Integer customerId, final Integer id)
		throws
			ContactGroupNotFoundException,
			PersistenceException,
			UnknownException {
		this.bo.setCustomerId(customerId);
		return this.bo.getDetailed(id);
	}

	/**
	 * Besides the usual persistence errors, this method lets the helper's ContactNotFoundException
	 * reach the caller unchanged. The id is then read from the same group object after the save,
	 * so the caller gets any id the save set on it.
	 */
	public Integer setDetailed(final Integer customerId, final ContactGroup group, final String savedBy)
		throws
			PersistenceException,
			UnknownException,
			ContactNotFoundException {
		this.bo.setCustomerId(customerId);
		this.bo.setDetailed(group, savedBy);
		return group.getId();
	}

	public void remove(final Integer customerId, final Integer[] id, final String deletedBy) throws PersistenceException,
	UnknownException {
		this.bo.setCustomerId(customerId);
		this.bo.remove(id, deletedBy);
	}

	/**
	 * Single-id form of the removal above, with the same order: the customer id is set first, then
	 * the helper is called.
	 */
	public void remove(final Integer customerId, final Integer id, final String deletedBy) throws PersistenceException,
	UnknownException {
		this.bo.setCustomerId(customerId);
		this.bo.remove(id, deletedBy);
	}

}
