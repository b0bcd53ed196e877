/*
 * Session bean that forwards LDAP lookups to an LdapLookupBO helper: listing the servers
 * configured for a customer, searching with a filter, fetching one entry by a GUID value and a
 * named GUID field, and opening or closing a connection. The bean keeps no connection state of its
 * own, so passivation drops the helper and activation only builds a new one without calling
 * connect.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.LdapLookupBO;
import com.tornebex.smartman.data.bo.LdapLookupResult;
import com.tornebex.smartman.data.bo.LdapLookupSearchFilter;
import com.tornebex.smartman.data.bo.LdapServerConfig;
import com.tornebex.smartman.data.bo.exception.LdapLookupException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.ldap.LdapContext;

public class LdapLookupBoBean implements SessionBean {
	private static final long serialVersionUID = 7750179887861380707L;
	private LdapLookupBO bo = null;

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
		bo = new LdapLookupBO();
	}

	/**
	 * The customer id goes to the helper as an argument, not through a setter as in the
	 * persistence beans.
	 */
	public LdapServerConfig[] getConfiguredServers(Integer customerId) {
		return bo.getConfiguredServers(customerId);
	}

	public LdapLookupResult[] getList(LdapLookupSearchFilter filter) throws LdapLookupException {
		return bo.getList(filter);
	}

	public LdapLookupResult getDetailedByGuid(String guid, String guidField) throws LdapLookupException, UnknownException {
		return bo.getDetailedByGuid(guid, guidField);
	}

	/**
	 * Returns the context the helper opens; close below goes through the same helper instance.
	 */
	public LdapContext connect(LdapServerConfig config) throws LdapLookupException {
		return bo.connect(config);
	}

	public void close() throws LdapLookupException {
		bo.close();
	}
}
