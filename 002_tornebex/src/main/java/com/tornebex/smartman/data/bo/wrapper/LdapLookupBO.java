/*
 * Forwards LDAP lookup work to a remote business object created once through JNDI. Callers can
 * list configured servers for a customer, search with a filter, fetch one entry by a GUID value
 * and the name of the field holding it, and connect and close. All of these go to the same remote
 * reference. A RemoteException is rethrown as an IllegalStateException, while LdapLookupException
 * and UnknownException reach the caller.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.LdapLookupResult;
import com.tornebex.smartman.data.bo.LdapLookupSearchFilter;
import com.tornebex.smartman.data.bo.LdapServerConfig;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.LdapLookupException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.LdapLookupBo;
import com.tornebex.smartman.data.bo.interfaces.LdapLookupBoHome;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;
import javax.rmi.PortableRemoteObject;

public class LdapLookupBO
{
	/**
	 * The single remote reference behind every method, including connect and close.
	 */
	private LdapLookupBo bo;

	public LdapLookupBO() throws CreateException
	{
		try
		{
			Context context = new InitialContext();
			Object obj = context.lookup("ejb/LdapLookupBo");
			// narrow is needed because the JNDI result may be an IIOP stub that a direct cast
			// cannot convert.
			final LdapLookupBoHome home = (LdapLookupBoHome) PortableRemoteObject.narrow(obj, LdapLookupBoHome.class);
			this.bo = home.create();
		}
		catch (RemoteException e)
		{
			// Lookup, creation and remote failures are all rethrown as CreateException with the
			// cause kept.
			throw new CreateException("Could not create ldap lookup bo", e);
		}
		catch (javax.ejb.CreateException e)
		{
			throw new CreateException("Could not create ldap lookup bo", e);
		}
		catch (NamingException e)
		{
			throw new CreateException("Could not create ldap lookup bo", e);
		}
	}
	
	public LdapServerConfig[] getConfiguredServers(Integer customerId)
	{
		try
		{
			// Declares no checked exceptions, so a RemoteException here surfaces only as the
			// unchecked exception below.
			return this.bo.getConfiguredServers(customerId);
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
    
	public LdapLookupResult[] getList(LdapLookupSearchFilter filter) throws LdapLookupException
	{
		try
		{
			return this.bo.getList(filter);
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	public LdapLookupResult getDetailedByGuid(String guid, String guidField) throws LdapLookupException, UnknownException
	{
		try
		{
			// guidField names the attribute to match guid against; both strings are passed to the
			// remote side unchanged.
			return this.bo.getDetailedByGuid(guid, guidField);
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	public LdapContext connect(LdapServerConfig config) throws LdapLookupException
	{
		try
		{
			// Returns the LdapContext produced by the remote call for the given server config.
			return this.bo.connect(config);
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	public void close() throws LdapLookupException
	{
		try
		{
			// Takes no arguments, so what it closes is decided by the remote instance rather than
			// by a context passed from here.
			this.bo.close();
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
