/*
 * Session bean for operating system records that lists, counts, loads, saves and removes them
 * through an OsBO helper. Each business method sets the customer id on the helper before calling
 * it, so every call is scoped to the customer it passes. The helper lives from ejbCreate or
 * ejbActivate until ejbPassivate sets it to null.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.OsBO;
import com.tornebex.smartman.data.bo.OsSortFilter;
import com.tornebex.smartman.data.bo.exception.OsNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class OsBoBean implements SessionBean {
	private static final long serialVersionUID = -3482948798265946122L;
	private OsBO bo = null;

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
		bo = new OsBO();
	}

	public Os[] getList(Integer customerId, OsSortFilter filter) throws PersistenceException, UnknownException {
		// Set before each query because the same helper instance serves every call.
		bo.setCustomerId(customerId);
		return bo.getList(filter);
	}

	public long getCount(Integer customerId, OsSortFilter filter) throws PersistenceException, UnknownException {
		bo.setCustomerId(customerId);
		return bo.getCount(filter);
	}

	public Os getDetailed(Integer customerId, Integer id) throws OsNotFoundException, PersistenceException, UnknownException {
		bo.setCustomerId(customerId);
		return bo.getDetailed(id);
	}

	public Integer setDetailed(Integer customerId, Os os, String savedBy) throws PersistenceException, UnknownException {
		bo.setCustomerId(customerId);
		bo.setDetailed(os, savedBy);
		// Returns the id read from os after bo.setDetailed, so any id the helper has put on the
		// object is what the caller receives.
		return os.getId();
	}

	public void remove(Integer customerId, Integer[] id, String deletedBy) throws PersistenceException, UnknownException {
		bo.setCustomerId(customerId);
		bo.remove(id, deletedBy);
	}
	
	/**
	 * Single-id variant; the array form above takes several ids with the same customer and
	 * deletedBy.
	 */
	public void remove(Integer customerId, Integer id, String deletedBy) throws PersistenceException, UnknownException {
		bo.setCustomerId(customerId);
		bo.remove(id, deletedBy);
	}
}
