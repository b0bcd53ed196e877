/*
 * Session bean that lists and removes download codes by passing each call straight to a
 * DownloadCodeBO helper. Unlike the other beans here it sets no customer id, so only the filter or
 * id passed in reaches the helper. The helper is created in ejbCreate and ejbActivate and set to
 * null in ejbPassivate.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.DownloadCode;
import com.tornebex.smartman.data.bo.DownloadCodeBO;
import com.tornebex.smartman.data.bo.DownloadCodeSortFilter;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class DownloadCodeBoBean implements SessionBean {
	private static final long serialVersionUID = -4554450528449863354L;
	private DownloadCodeBO bo = null;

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
		// Dropped so no helper is held while passivated; ejbActivate creates a new one.
		bo = null;
	}

	public void ejbCreate() throws CreateException {
		initializeVariables();
	}
	
	private void initializeVariables() {
		bo = new DownloadCodeBO();
	}
	
	public DownloadCode[] getList(DownloadCodeSortFilter filter) throws PersistenceException, UnknownException {
		return bo.getList(filter);
	}
	
	public void remove(Integer id, String deletedBy) throws PersistenceException, UnknownException {
		bo.remove(id, deletedBy);
	}
}
