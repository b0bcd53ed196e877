/*
 * Session bean that lists, counts, loads, saves and removes publications through a PublicationBO
 * helper, setting the customer id on the helper at the start of each business method. Saving can
 * also fail with PublicationNotFoundException or PropertyCheckException, which setDetailed passes
 * on from the helper. The helper is created in ejbCreate and again in ejbActivate and cleared in
 * ejbPassivate, so no helper is kept across passivation.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.Publication;
import com.tornebex.smartman.data.bo.PublicationBO;
import com.tornebex.smartman.data.bo.PublicationSortFilter;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.PropertyCheckException;
import com.tornebex.smartman.data.bo.exception.PublicationNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class PublicationBoBean implements SessionBean {
	private static final long serialVersionUID = -2836559961710960128L;
	/**
	 * Shared by every business method; each resets its customer id before use.
	 */
	private PublicationBO bo = null;

	/**
	 * The session context is not stored, so the bean never reads it.
	 */
	@Override
	public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
	}

	@Override
	public void ejbRemove() throws EJBException, RemoteException {
	}

	@Override
	public void ejbActivate() throws EJBException, RemoteException {
		initializeVariables();
	}

	@Override
	public void ejbPassivate() throws EJBException, RemoteException {
		bo = null;
	}

	public void ejbCreate() throws CreateException {
		initializeVariables();
	}

	private void initializeVariables() {
		bo = new PublicationBO();
	}

	public Publication[] getList(Integer customerId, PublicationSortFilter filter) throws PersistenceException, UnknownException {
		bo.setCustomerId(customerId);
		return bo.getList(filter);
	}

	public long getCount(Integer customerId, PublicationSortFilter filter) throws PersistenceException, UnknownException {
		bo.setCustomerId(customerId);
		return bo.getCount(filter);
	}

	public Publication getDetailed(Integer customerId, Integer id) throws PublicationNotFoundException, PersistenceException, UnknownException {
		bo.setCustomerId(customerId);
		return bo.getDetailed(id);
	}

	public Integer setDetailed(Integer customerId, Publication publication, String savedBy) throws PersistenceException, UnknownException, PublicationNotFoundException, PropertyCheckException {
		bo.setCustomerId(customerId);
		bo.setDetailed(publication, savedBy);
		// The id comes from the publication object after the save, not from a value returned by
		// the helper.
		return publication.getId();
	}

	public void remove(Integer customerId, Integer[] id, String deletedBy) throws PersistenceException, UnknownException {
		bo.setCustomerId(customerId);
		bo.remove(id, deletedBy);
	}
	
	/**
	 * Single-id form of the array remove above.
	 */
	public void remove(Integer customerId, Integer id, String deletedBy) throws PersistenceException, UnknownException {
		bo.setCustomerId(customerId);
		bo.remove(id, deletedBy);
	}
}
