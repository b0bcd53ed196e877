/*
 * Gives device template operations a local face over a remote business object. The object is
 * created once per wrapper through a JNDI lookup of its home interface. Listing, counting,
 * fetching, saving and removing all forward to that same reference, scoped by a customer id.
 * Declared domain exceptions propagate unchanged, and any RemoteException becomes an
 * IllegalStateException so callers are not forced to handle transport errors.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.DeviceTemplate;
import com.tornebex.smartman.data.bo.DeviceTemplateSortFilter;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.DeviceTemplateNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.DeviceTemplateBo;
import com.tornebex.smartman.data.bo.interfaces.DeviceTemplateBoHome;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeviceTemplateBO
{
	private static final Log logger = LogFactory.getLog(DeviceTemplateBO.class.getPackage().getName());
	/**
	 * Remote reference shared by all methods; it is assigned only in the constructor.
	 */
	private DeviceTemplateBo bo;

	public DeviceTemplateBO() throws CreateException
	{
		try
		{
			Context context = new InitialContext();
			Object obj = context.lookup("ejb/DeviceTemplateBo");
			// narrow is required for RMI/IIOP stubs, where a direct cast to the home interface can
			// fail.
			final DeviceTemplateBoHome home = (DeviceTemplateBoHome) PortableRemoteObject.narrow(obj, DeviceTemplateBoHome.class);
			this.bo = home.create();
		}
		catch (RemoteException e)
		{
			// The RMI, EJB-creation and naming failures are reported the same way, as
			// CreateException carrying the cause.
			throw new CreateException("Could not create device template bo", e);
		}
		catch (javax.ejb.CreateException e)
		{
			throw new CreateException("Could not create device template bo", e);
		}
		catch (NamingException e)
		{
			throw new CreateException("Could not create device template bo", e);
		}
	}
	
	public DeviceTemplate[] getList(Integer customerId, DeviceTemplateSortFilter filter) throws PersistenceException, UnknownException
	{
		try
		{
			// List and count take the same customer id and filter, so a caller paging results can
			// pass one filter to both.
			return this.bo.getList(customerId, filter);
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	public long getCount(Integer customerId, DeviceTemplateSortFilter filter) throws PersistenceException, UnknownException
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
	
	public DeviceTemplate getDetailed(Integer customerId, Integer id) throws DeviceTemplateNotFoundException, PersistenceException, UnknownException
	{
		try
		{
			// An id that does not exist for the customer surfaces as
			// DeviceTemplateNotFoundException from the remote side.
			return this.bo.getDetailed(customerId, id);
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	public Integer setDetailed(Integer customerId, DeviceTemplate deviceTemplate, String savedBy) throws PersistenceException, UnknownException
	{
		try
		{
			// Returns whatever Integer the remote save produces; savedBy is passed through for the
			// remote side to record.
			return this.bo.setDetailed(customerId, deviceTemplate, savedBy);
		}
		catch (RemoteException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Array overload: all listed ids go in one remote call for the given customer.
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
	 * Single-id overload of remove, otherwise identical in how failures are handled.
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
