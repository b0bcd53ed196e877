package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.SmartManRole;
import com.tornebex.smartman.data.bo.SmartManRoleSortFilter;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.SmartManRoleNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.SmartManRoleBo;
import com.tornebex.smartman.data.bo.interfaces.SmartManRoleBoHome;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Facade class for the {@link com.tornebex.smartman.data.bo.interfaces.SmartManRoleBo} EJB. This class hides the usage of
 * the RMI stuff and offers method calls without the need of handling the specific EJB exceptions. Instead:
 * <ul>
 *   <li>RuntimeExceptions are not caught </li>
 *   <li>RMI RemoteExceptions are catched and wrapped into IllegalStateExceptions</li>
 * </ul>
 * See the {@link com.tornebex.smartman.data.bo.interfaces.SmartManRoleBo} interface for detailed JavaDoc.
 *
 */
public class SmartManRoleBO {

	/**
	 * The wrapped {@link com.tornebex.smartman.data.bo.interfaces.SmartManRoleBo} EJB.
	 */
	private SmartManRoleBo bo;

	/**
	 * Create an instance and the wrapped EJB.
	 *
	 * @throws CreateException wrapped RMI RemoteException, javax.ejb.CreateException or NamingException
	 */
	public SmartManRoleBO() throws CreateException {
		// The JNDI name must match the binding of the SmartManRole bean.
		try {
			Context ctx = new InitialContext();
			Object o = ctx.lookup("ejb/"+"SmartManRoleBo");
			// Narrowing is needed for RMI-IIOP stubs, where a direct cast may fail.
			SmartManRoleBoHome home = (SmartManRoleBoHome) PortableRemoteObject.narrow(o, SmartManRoleBoHome.class);
			bo = home.create();
		} catch (RemoteException re) {
			// All three creation failures are wrapped identically, and only the cause tells them
			// apart.
			throw new CreateException("Could not create smartman role bo", re);
		} catch (javax.ejb.CreateException e) {
			throw new CreateException("Could not create smartman role bo", e);
		} catch (NamingException e) {
			throw new CreateException("Could not create smartman role bo", e);
		}
	}

	/**
	 * Results are scoped by customerId and filtered or sorted by the filter.
	 */
	public SmartManRole[] getList(Integer customerId, SmartManRoleSortFilter filter) throws PersistenceException, UnknownException {
		try {
			return bo.getList(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Use the same customerId and filter as getList so that page counts match.
	 */
	public long getCount(Integer customerId, SmartManRoleSortFilter filter) throws PersistenceException, UnknownException {
		try {
			return bo.getCount(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Bulk removal. deletedBy is recorded as the deleting user.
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

	public SmartManRole getDetailed(Integer customerId, Integer id) throws SmartManRoleNotFoundException, PersistenceException, UnknownException {
		try {
			return bo.getDetailed(customerId, id);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the Integer produced by the bean for the saved role. No property check exception is
	 * declared here, unlike the user wrapper.
	 */
	public Integer setDetailed(Integer customerId, SmartManRole smartManRole, String modifyingUser) throws PersistenceException, UnknownException {
		try {
			return bo.setDetailed(customerId, smartManRole, modifyingUser);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

}
