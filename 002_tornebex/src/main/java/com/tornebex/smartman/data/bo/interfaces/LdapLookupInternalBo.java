/*
 * Declares a second remote LDAP lookup interface, reached through
 * LdapLookupInternalBoHome.create(). Its results are LdapLookupResultInternal rather than
 * LdapLookupResult, and it has no call that lists configured servers.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.LdapLookupResultInternal;
import com.tornebex.smartman.data.bo.LdapLookupSearchFilter;
import com.tornebex.smartman.data.bo.LdapServerConfig;
import com.tornebex.smartman.data.bo.exception.LdapLookupException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.naming.ldap.LdapContext;

public interface LdapLookupInternalBo extends EJBObject {

    public LdapLookupResultInternal[] getList(LdapLookupSearchFilter filter) throws LdapLookupException, RemoteException;

    /**
     * Single entries can be fetched by guid alone or by DN, without the search base that
     * LdapLookupBo.getDetailedByGuid requires.
     */
    public LdapLookupResultInternal getDetailedByGuid(String guid) throws LdapLookupException, UnknownException, RemoteException;

    public LdapLookupResultInternal getDetailedByDN(String dn) throws LdapLookupException, UnknownException, RemoteException;

    public LdapContext connect(LdapServerConfig serverConfig) throws LdapLookupException, RemoteException;

    /**
     * As in LdapLookupBo, connect returns an LdapContext while close takes no argument.
     */
    public void close() throws LdapLookupException, RemoteException;
}
