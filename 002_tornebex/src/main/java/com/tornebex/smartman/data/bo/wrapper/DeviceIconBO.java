/*
 * Wraps a remote DeviceIcon business object behind ordinary method calls. The constructor finds
 * the home interface through JNDI and creates one remote instance. Each later method passes its
 * arguments unchanged to that instance and returns its result. Domain exceptions declared by the
 * remote side pass through untouched, while RemoteException is turned into an unchecked
 * IllegalStateException, so callers handle only the persistence, unknown and not-found cases.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.DeviceIcon;
import com.tornebex.smartman.data.bo.DeviceIconSortFilter;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.DeviceIconNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.DeviceIconBo;
import com.tornebex.smartman.data.bo.interfaces.DeviceIconBoHome;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeviceIconBO
{
	private static final Log logger = LogFactory.getLog(DeviceIconBo.class.getPackage().getName());
	/**
	 * Set once in the constructor, which either assigns it or throws, so every method below can
	 * rely on it being present.
	 */
	private DeviceIconBo bo;

	public DeviceIconBO() throws CreateException
	{
		try
		{
			Context context = new InitialContext();
			Object obj = context.lookup("ejb/DeviceIconBo");
			// A plain cast is not enough for an object looked up over RMI/IIOP; narrow converts
			// the stub to the home interface type.
			final DeviceIconBoHome home = (DeviceIconBoHome) PortableRemoteObject.narrow(obj, DeviceIconBoHome.class);
			this.bo = home.create();
		}
		catch (RemoteException e)
		{
			// All three lookup and creation failures become the project's own CreateException with
			// the cause attached, so callers catch a single type.
			throw new CreateException("Could not create DeviceIcon bo", e);
		}
		catch (javax.ejb.CreateException e)
		{
			throw new CreateException("Could not create DeviceIcon bo", e);
		}
		catch (NamingException e)
		{
			throw new CreateException("Could not create DeviceIcon bo", e);
		}
	}
	
	public DeviceIcon[] getList(Integer customerId, DeviceIconSortFilter filter) throws PersistenceException, UnknownException
	{
		try
		{
			return this.bo.getList(customerId, filter);
		}
		catch (RemoteException e)
		{
			// A transport failure is not part of this method's declared contract, so it is
			// rethrown unchecked with the original exception as cause.
			throw new IllegalStateException(e);
		}
	}
	
	public long getCount(Integer customerId, DeviceIconSortFilter filter) throws PersistenceException, UnknownException
	{
		try
		{
			return this.bo.getCount(customerId, filter);
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	public DeviceIcon getDetailed(Integer customerId, Integer id) throws DeviceIconNotFoundException, PersistenceException, UnknownException
	{
		try
		{
			// Besides the shared failures, the remote side may throw DeviceIconNotFoundException
			// for an unknown id, which reaches the caller as is.
			return this.bo.getDetailed(customerId, id);
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	public Integer setDetailed(Integer customerId, DeviceIcon deviceIcon, String savedBy) throws PersistenceException, UnknownException
	{
		try
		{
			return this.bo.setDetailed(customerId, deviceIcon, savedBy);
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Bulk form that deletes several ids for one customer, recording deletedBy, in one remote
	 * call.
	 */
	public void remove(Integer customerId, Integer[] id, String deletedBy) throws PersistenceException, UnknownException
	{
		try
		{
			this.bo.remove(customerId, id, deletedBy);
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Single-id form of the removal above, sent as a separate remote call.
	 */
	public void remove(Integer customerId, Integer id, String deletedBy) throws PersistenceException, UnknownException
	{
		try
		{
			this.bo.remove(customerId, id, deletedBy);
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
