/*
 * Exposes read-only listing and counting of installed apps, forwarded to a remote business object.
 * The constructor looks up the home interface by JNDI name, narrows it and creates the instance
 * once. Both methods pass the customer id and filter unchanged and return the remote result. A
 * RemoteException becomes an IllegalStateException, while persistence and unknown failures
 * propagate.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.InstalledApp;
import com.tornebex.smartman.data.bo.InstalledAppSortFilter;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.InstalledAppBo;
import com.tornebex.smartman.data.bo.interfaces.InstalledAppBoHome;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class InstalledAppBO
{
	/**
	 * Only assigned in the constructor; a failed lookup throws before any method can use it.
	 */
	private InstalledAppBo bo;

	public InstalledAppBO() throws CreateException
	{
		try
		{
			Context context = new InitialContext();
			Object obj = context.lookup("ejb/InstalledAppBo");
			final InstalledAppBoHome home = (InstalledAppBoHome) PortableRemoteObject.narrow(obj, InstalledAppBoHome.class);
			// Any failure while looking up, narrowing or creating ends in the CreateException
			// thrown below.
			this.bo = home.create();
		}
		catch (RemoteException e)
		{
			// The three catch blocks differ only in exception type; each keeps the cause for
			// diagnosis.
			throw new CreateException("Could not create installed app bo", e);
		}
		catch (javax.ejb.CreateException e)
		{
			throw new CreateException("Could not create installed app bo", e);
		}
		catch (NamingException e)
		{
			throw new CreateException("Could not create installed app bo", e);
		}
	}
	
	public InstalledApp[] getList(Integer customerId, InstalledAppSortFilter filter) throws PersistenceException, UnknownException
	{
		try
		{
			// Takes the same customer id and filter as getCount, so one filter serves a page of
			// results and its total.
			return this.bo.getList(customerId, filter);
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	public long getCount(Integer customerId, InstalledAppSortFilter filter) throws PersistenceException, UnknownException
	{
		try
		{
			// Returns the remote count as a primitive long, so no null result reaches the caller.
			return this.bo.getCount(customerId, filter);
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
