/*
 * Session bean that forwards LDAP searches returning LdapLookupResultInternal objects to an
 * LdapLookupInternalBO helper, with lookups by filter, by GUID and by distinguished name, plus
 * connect and close. Unlike LdapLookupBoBean, getDetailedByGuid takes no field name argument. The
 * bean holds no connection state, so the helper created in ejbActivate after a passivation is not
 * connected again by this bean.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.LdapLookupInternalBO;
import com.tornebex.smartman.data.bo.LdapLookupResultInternal;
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

public class LdapLookupInternalBoBean implements SessionBean {
	private static final long serialVersionUID = 8139294220707305796L;
	private LdapLookupInternalBO bo = null;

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
		// The helper is dropped without calling close.
		bo = null;
	}

	public void ejbCreate() throws CreateException {
		initializeVariables();
	}
	
	private void initializeVariables() {
		bo = new LdapLookupInternalBO();
	}

	public LdapLookupResultInternal[] getList(LdapLookupSearchFilter filter) throws LdapLookupException {
		return bo.getList(filter);
	}

	public LdapLookupResultInternal getDetailedByGuid(String guid) throws LdapLookupException, UnknownException {
		return bo.getDetailedByGuid(guid);
	}

	/**
	 * Looks an entry up by its distinguished name instead of by GUID; both can throw
	 * UnknownException besides LdapLookupException.
	 */
	public LdapLookupResultInternal getDetailedByDN(String dn) throws LdapLookupException, UnknownException {
		return bo.getDetailedByDN(dn);
	}

	public LdapContext connect(LdapServerConfig config) throws LdapLookupException {
		return bo.connect(config);
	}

	public void close() throws LdapLookupException {
		bo.close();
	}
}
