/*
 * Forwards download code listing and removal to a remote business object that is created once
 * through JNDI. Unlike the customer-scoped wrappers, neither call takes a customer id: the list
 * depends only on the filter and removal only on the id. RemoteException becomes an unchecked
 * IllegalStateException, while persistence and unknown failures pass through.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.DownloadCode;
import com.tornebex.smartman.data.bo.DownloadCodeSortFilter;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.DownloadCodeBo;
import com.tornebex.smartman.data.bo.interfaces.DownloadCodeBoHome;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DownloadCodeBO
{
	private static final Log logger = LogFactory.getLog(DownloadCodeBO.class);
	/**
	 * Created in the constructor and reused for every call; it is never reassigned afterwards.
	 */
	private DownloadCodeBo bo;

	public DownloadCodeBO() throws CreateException
	{
		try
		{
			Context context = new InitialContext();
			Object obj = context.lookup("ejb/DownloadCodeBo");
			// narrow converts the looked-up stub to the home interface, which a plain cast cannot
			// do reliably over IIOP.
			final DownloadCodeBoHome home = (DownloadCodeBoHome) PortableRemoteObject.narrow(obj, DownloadCodeBoHome.class);
			this.bo = home.create();
		}
		catch (RemoteException e)
		{
			// Lookup, creation and remote failures all surface as the project's CreateException
			// with the cause kept.
			throw new CreateException("Could not create download code bo", e);
		}
		catch (javax.ejb.CreateException e)
		{
			throw new CreateException("Could not create download code bo", e);
		}
		catch (NamingException e)
		{
			throw new CreateException("Could not create download code bo", e);
		}
	}
	
	public DownloadCode[] getList(DownloadCodeSortFilter filter) throws PersistenceException, UnknownException
	{
		try
		{
			// The filter alone selects the results; no customer scope is applied in this wrapper.
			return this.bo.getList(filter);
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	public void remove(Integer id, String deletedBy) throws PersistenceException, UnknownException
	{
		try
		{
			// Removes a single code by id and passes deletedBy to the remote side.
			this.bo.remove(id, deletedBy);
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
