package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.SmartManUser;
import com.tornebex.smartman.data.bo.SmartManUserSortFilter;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.PropertyCheckException;
import com.tornebex.smartman.data.bo.exception.SmartManUserNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.SmartManUserBo;
import com.tornebex.smartman.data.bo.interfaces.SmartManUserBoHome;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Facade class for the {@link com.tornebex.smartman.data.bo.interfaces.SmartManUserBo} EJB. This class hides the usage of
 * the RMI stuff and offers method calls without the need of handling the specific EJB exceptions. Instead:
 * <ul>
 *   <li>RuntimeExceptions are not caught </li>
 *   <li>RMI RemoteExceptions are catched and wrapped into IllegalStateExceptions</li>
 * </ul>
 * See the {@link com.tornebex.smartman.data.bo.interfaces.SmartManUserBo} interface for detailed JavaDoc.
 *
 */
public class SmartManUserBO {

	/**
	 * The wrapped {@link com.tornebex.smartman.data.bo.interfaces.SmartManUserBo} EJB.
	 */
	private SmartManUserBo bo;

	/**
	 * Create an instance and the wrapped EJB.
	 *
	 * @throws CreateException wrapped RMI RemoteException, javax.ejb.CreateException or NamingException
	 */
	public SmartManUserBO() throws CreateException {
		// The JNDI name must match the binding of the SmartManUser bean.
		try {
			Context ctx = new InitialContext();
			Object o = ctx.lookup("ejb/"+"SmartManUserBo");
			// Narrowing is needed for RMI-IIOP stubs, where a direct cast may fail.
			SmartManUserBoHome home = (SmartManUserBoHome) PortableRemoteObject.narrow(o, SmartManUserBoHome.class);
			bo = home.create();
		} catch (RemoteException re) {
			// All three creation failures are wrapped identically, and only the cause tells them
			// apart.
			throw new CreateException("Could not create smartman user bo", re);
		} catch (javax.ejb.CreateException e) {
			throw new CreateException("Could not create smartman user bo", e);
		} catch (NamingException e) {
			throw new CreateException("Could not create smartman user bo", e);
		}
	}

	/**
	 * Results are scoped by customerId and filtered or sorted by the filter.
	 */
	public SmartManUser[] getList(Integer customerId, SmartManUserSortFilter filter) throws PersistenceException, UnknownException {
		try {
			return bo.getList(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Use the same customerId and filter as getList so that page totals agree.
	 */
	public long getCount(Integer customerId, SmartManUserSortFilter filter) throws PersistenceException, UnknownException {
		try {
			return bo.getCount(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Bulk removal within the customer. deletedBy is recorded as the deleting user.
	 */
	public void remove(Integer customerId, Integer[] ids, String deletedBy) throws PersistenceException, UnknownException {
		try {
			bo.remove(customerId, ids, deletedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public void remove(Integer customerId, Integer id, String deletedBy) throws PersistenceException, UnknownException {
		try {
			bo.remove(customerId, id, deletedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public SmartManUser getDetailed(Integer customerId, Integer id) throws SmartManUserNotFoundException, PersistenceException, UnknownException {
		try {
			return bo.getDetailed(customerId, id);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Saving may be rejected with PropertyCheckException when the user's properties fail the
	 * bean's checks. It returns the Integer produced by the bean.
	 */
	public Integer setDetailed(Integer customerId, SmartManUser smartManUser, String modifyingUser) throws PersistenceException, UnknownException, PropertyCheckException {
		try {
			return bo.setDetailed(customerId, smartManUser, modifyingUser);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

}
