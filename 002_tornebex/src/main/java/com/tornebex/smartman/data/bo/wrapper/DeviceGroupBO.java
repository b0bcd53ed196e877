/*
 * Applies the same wrapper pattern to device groups. The constructor looks up "ejb/DeviceGroupBo",
 * narrows the home and creates the remote object, and each method forwards to it. Remote errors
 * become IllegalStateException with the original as cause. Declared business exceptions such as
 * DeviceGroupAlreadyExistsException pass through unchanged.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.DeviceGroupSortFilter;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.DeviceGroupAlreadyExistsException;
import com.tornebex.smartman.data.bo.exception.DeviceGroupNotFoundException;
import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.ReferencedFromSSPException;
import com.tornebex.smartman.data.bo.exception.TransitionExistException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.DeviceGroupBo;
import com.tornebex.smartman.data.bo.interfaces.DeviceGroupBoHome;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeviceGroupBO {
	private static final Log logger = LogFactory.getLog(DeviceGroupBO.class.getPackage().getName());
	/**
	 * Set only by the constructor and read by every method.
	 */
	private DeviceGroupBo bo;

	/**
	 * Each of the three setup failures is reported as one CreateException carrying its cause. When
	 * construction fails no instance exists, so no method can run with an unset reference.
	 */
	public DeviceGroupBO() throws CreateException {
		try {
			Context context = new InitialContext();
			Object lookup = context.lookup("ejb/DeviceGroupBo");
			DeviceGroupBoHome deviceGroupBoHome = (DeviceGroupBoHome) PortableRemoteObject.narrow(lookup,
					DeviceGroupBoHome.class);
			this.bo = deviceGroupBoHome.create();
		} catch (RemoteException e) {
			throw new CreateException("Could not create device group bo", e);
		} catch (javax.ejb.CreateException e) {
			throw new CreateException("Could not create device group bo", e);
		} catch (NamingException e) {
			throw new CreateException("Could not create device group bo", e);
		}
	}

	/**
	 * Returns the remote array for the customer and filter unchanged; the null start value never
	 * reaches a caller.
	 */
	public DeviceGroup[] getList(Integer customerId, DeviceGroupSortFilter filter) throws PersistenceException,
			UnknownException {
		DeviceGroup[] deviceGroupArray = null;
		try {
			deviceGroupArray = this.bo.getList(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return deviceGroupArray;
	}

	/**
	 * Takes the same filter type as getList and returns the remote count; 0L is never returned in
	 * place of an error.
	 */
	public long getCount(Integer customerId, DeviceGroupSortFilter filter) throws PersistenceException,
			UnknownException {
		long count = 0L;
		try {
			count = this.bo.getCount(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return count;
	}

	public DeviceGroup getDetailed(Integer customerId, Integer id) throws DeviceGroupNotFoundException,
			PersistenceException, UnknownException {
		DeviceGroup deviceGroup = null;
		try {
			deviceGroup = this.bo.getDetailed(customerId, id);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return deviceGroup;
	}

	/**
	 * Declares DeviceNotFoundException as well as DeviceGroupAlreadyExistsException. Both come
	 * from the remote call; the wrapper validates nothing itself.
	 */
	public Integer setDetailed(Integer customerId, DeviceGroup group, String savedBy)
			throws PersistenceException, UnknownException, DeviceNotFoundException, DeviceGroupAlreadyExistsException {
		Integer callback = null;
		try {
			callback = this.bo.setDetailed(customerId, group, savedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return callback;
	}

	/**
	 * Unlike device removal, group removal declares TransitionExistException and
	 * ReferencedFromSSPException, which this wrapper passes on. The array form sends all ids in
	 * one remote call.
	 */
	public void remove(Integer customerId, Integer[] id, String deletedBy) throws PersistenceException,
			UnknownException, TransitionExistException, ReferencedFromSSPException {
		try {
			this.bo.remove(customerId, id, deletedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Single-id overload with the same declared exceptions as the array form.
	 */
	public void remove(Integer customerId, Integer id, String deletedBy) throws PersistenceException,
			UnknownException, TransitionExistException, ReferencedFromSSPException {
		try {
			this.bo.remove(customerId, id, deletedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
}
