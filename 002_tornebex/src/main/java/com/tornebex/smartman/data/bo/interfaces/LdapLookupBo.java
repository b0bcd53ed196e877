/*
 * Declares a remote interface for LDAP lookups, reached through LdapLookupBoHome.create().
 * getConfiguredServers returns the LdapServerConfig entries for a customer, and connect takes such
 * a config and returns an LdapContext.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.LdapLookupResult;
import com.tornebex.smartman.data.bo.LdapLookupSearchFilter;
import com.tornebex.smartman.data.bo.LdapServerConfig;
import com.tornebex.smartman.data.bo.exception.LdapLookupException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.naming.ldap.LdapContext;

public interface LdapLookupBo extends EJBObject {

    public LdapServerConfig[] getConfiguredServers(Integer customerId) throws RemoteException;

    /**
     * getList and getDetailedByGuid take no customerId; the guid lookup also needs a search base
     * string.
     */
    public LdapLookupResult[] getList(LdapLookupSearchFilter filter) throws LdapLookupException, RemoteException;

    public LdapLookupResult getDetailedByGuid(String guid, String ldapSearchBase) throws LdapLookupException, UnknownException, RemoteException;

    public LdapContext connect(LdapServerConfig serverConfig) throws LdapLookupException, RemoteException;

    /**
     * close takes no argument, so it cannot be handed the LdapContext from connect and has to act
     * on state held outside the call.
     */
    public void close() throws LdapLookupException, RemoteException;
}
