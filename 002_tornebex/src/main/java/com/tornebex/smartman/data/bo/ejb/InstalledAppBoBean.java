/*
 * Read-only session bean that lists and counts installed apps through an InstalledAppBO helper.
 * Both methods set the customer id on the helper right before the query, so each call is scoped to
 * the customer it passes rather than to one from an earlier call. The helper is built in ejbCreate
 * and ejbActivate and cleared in ejbPassivate.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.InstalledApp;
import com.tornebex.smartman.data.bo.InstalledAppBO;
import com.tornebex.smartman.data.bo.InstalledAppSortFilter;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class InstalledAppBoBean implements SessionBean {
	private static final long serialVersionUID = 19071405858090032L;
	private InstalledAppBO bo = null;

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
		bo = new InstalledAppBO();
	}

	public InstalledApp[] getList(Integer customerId, InstalledAppSortFilter filter) throws PersistenceException, UnknownException {
		bo.setCustomerId(customerId);
		return bo.getList(filter);
	}

	/**
	 * Uses the same customer and filter handling as getList but returns only the count as a long.
	 */
	public long getCount(Integer customerId, InstalledAppSortFilter filter) throws PersistenceException, UnknownException {
		bo.setCustomerId(customerId);
		return bo.getCount(filter);
	}
}
