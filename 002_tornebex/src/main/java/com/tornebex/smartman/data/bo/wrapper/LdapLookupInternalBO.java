/*
 * Gives local callers a plain Java front end to a remote LDAP lookup bean. The constructor finds
 * the bean's home through JNDI under "ejb/LdapLookupInternalBo", narrows it and creates one bean
 * instance, which is kept in a field and reused by every later call. Each public method passes its
 * arguments to that bean unchanged and returns its result. A RemoteException is turned into an
 * unchecked IllegalStateException, so only the lookup and unknown exceptions stay checked for
 * callers. connect returns the LdapContext the bean gives back, and close forwards to the bean's
 * close.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.LdapLookupResultInternal;
import com.tornebex.smartman.data.bo.LdapLookupSearchFilter;
import com.tornebex.smartman.data.bo.LdapServerConfig;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.LdapLookupException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.LdapLookupInternalBo;
import com.tornebex.smartman.data.bo.interfaces.LdapLookupInternalBoHome;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;
import javax.rmi.PortableRemoteObject;

public class LdapLookupInternalBO
{
    /**
     * Bean created once in the constructor and shared by all methods; a failed constructor throws
     * instead of returning an object.
     */
    private LdapLookupInternalBo    bo;


    public LdapLookupInternalBO() throws CreateException
    {
        try
        {
            // The lookup, narrow and create steps can fail with a naming, remote or EJB creation
            // error. All three are reported as the project's CreateException with one message, and
            // the original exception is passed as the second argument.
            Context ctx = new InitialContext();
            Object o = ctx.lookup("ejb/LdapLookupInternalBo");
            // narrow is used instead of a plain cast because the JNDI result may be a remote
            // RMI-IIOP stub that must be narrowed to the home interface.
            LdapLookupInternalBoHome boHome =
                    (LdapLookupInternalBoHome)
                    PortableRemoteObject.narrow(o, LdapLookupInternalBoHome.class);
            bo = boHome.create();
        } catch(RemoteException e) {
            throw new CreateException("Could not create ldap lookup internal bo", e);
        } catch(javax.ejb.CreateException e) {
            throw new CreateException("Could not create ldap lookup internal bo", e);
        } catch (NamingException e) {
            throw new CreateException("Could not create ldap lookup internal bo", e);
        }
    }


    public LdapLookupResultInternal[] getList(LdapLookupSearchFilter filter)
    throws LdapLookupException
    {
        try
        {
            return bo.getList(filter);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    public LdapLookupResultInternal getDetailedByGuid(String guid)
    throws LdapLookupException, UnknownException
    {
        try
        {
            return bo.getDetailedByGuid(guid);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    public LdapLookupResultInternal getDetailedByDN(String dn)
    throws LdapLookupException, UnknownException
    {
        try
        {
            return bo.getDetailedByDN(dn);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    public LdapContext connect(LdapServerConfig config)
    throws LdapLookupException
    {
        try
        {
            return bo.connect(config);
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }


    public void close() throws LdapLookupException
    {
        try
        {
            bo.close();
        } catch(RemoteException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }
}
