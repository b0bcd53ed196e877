package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.SmartManSystemParam;
import com.tornebex.smartman.data.bo.SmartManSystemParamSortFilter;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.SmartManSystemParamNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.SmartManSystemParamBo;
import com.tornebex.smartman.data.bo.interfaces.SmartManSystemParamBoHome;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Facade class for the {@link com.tornebex.smartman.data.bo.interfaces.SmartManSystemParamBo} EJB. This class hides the usage of
 * the RMI stuff and offers method calls without the need of handling the specific EJB exceptions. Instead:
 * <ul>
 *   <li>RuntimeExceptions are not caught </li>
 *   <li>RMI RemoteExceptions are catched and wrapped into IllegalStateExceptions</li>
 * </ul>
 * See the {@link com.tornebex.smartman.data.bo.interfaces.SmartManSystemParamBo} interface for detailed JavaDoc.
 *
 */
public class SmartManSystemParamBO {

	/**
	 * The wrapped {@link com.tornebex.smartman.data.bo.interfaces.SmartManSystemParamBo} EJB.
	 */
	private SmartManSystemParamBo bo;

	/**
	 * Create an instance and the wrapped EJB.
	 *
	 * @throws CreateException wrapped RMI RemoteException, javax.ejb.CreateException or NamingException
	 */
	public SmartManSystemParamBO() throws CreateException {
		// The JNDI name must match the binding of the SmartManSystemParam bean.
		try {
			Context ctx = new InitialContext();
			Object o = ctx.lookup("ejb/"+"SmartManSystemParamBo");
			// Narrowing is needed for RMI-IIOP stubs, where a direct cast may fail.
			SmartManSystemParamBoHome home = (SmartManSystemParamBoHome) PortableRemoteObject.narrow(o, SmartManSystemParamBoHome.class);
			bo = home.create();
		} catch (RemoteException re) {
			// Naming, remote and EJB creation failures all become the same CreateException with
			// the cause kept.
			throw new CreateException("Could not create smartman system param bo", re);
		} catch (javax.ejb.CreateException e) {
			throw new CreateException("Could not create smartman system param bo", e);
		} catch (NamingException e) {
			throw new CreateException("Could not create smartman system param bo", e);
		}
	}

	/**
	 * System parameters take no customerId, unlike the other wrappers, so results are global.
	 */
	public SmartManSystemParam[] getList(SmartManSystemParamSortFilter filter) throws PersistenceException, UnknownException {
		try {
			return bo.getList(filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Use the same filter as getList so that the count matches the list.
	 */
	public long getCount(SmartManSystemParamSortFilter filter) throws PersistenceException, UnknownException {
		try {
			return bo.getCount(filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Bulk removal without a customer scope. deletedBy is recorded as the deleting user.
	 */
	public void remove(Integer[] ids, String deletedBy) throws PersistenceException, UnknownException {
		try {
			bo.remove(ids, deletedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public void remove(Integer id, String deletedBy) throws PersistenceException, UnknownException {
		try {
			bo.remove(id, deletedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public SmartManSystemParam getDetailed(Integer id) throws SmartManSystemParamNotFoundException, PersistenceException, UnknownException {
		try {
			return bo.getDetailed(id);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the Integer produced by the bean for the saved parameter. A RemoteException becomes
	 * IllegalStateException.
	 */
	public Integer setDetailed(SmartManSystemParam smartManSystemParam, String modifyingUser) throws PersistenceException, UnknownException {
		try {
			return bo.setDetailed(smartManSystemParam, modifyingUser);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

}
