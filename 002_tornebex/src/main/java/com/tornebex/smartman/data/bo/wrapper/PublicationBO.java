/*
 * Wraps the remote publication session bean found in JNDI under "ejb/PublicationBo" and forwards
 * list, count, detail, save and removal calls to it unchanged. The constructor looks up and
 * narrows the home interface, then creates the bean instance held in bo, which every later method
 * uses. Naming, remote and EJB creation failures all surface as the package's own CreateException.
 * After construction, a RemoteException becomes an unchecked IllegalStateException, while the
 * bean's declared business exceptions reach the caller as they are.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.Publication;
import com.tornebex.smartman.data.bo.PublicationSortFilter;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.PropertyCheckException;
import com.tornebex.smartman.data.bo.exception.PublicationNotFoundException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.PublicationBo;
import com.tornebex.smartman.data.bo.interfaces.PublicationBoHome;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PublicationBO {

	private static final Log logger = LogFactory.getLog(PublicationBO.class
			.getPackage().getName());

	private PublicationBo bo;

	public PublicationBO() throws CreateException {
		try {
			Context ctx = new InitialContext();
			Object o = ctx.lookup("ejb/" + "PublicationBo");
			// narrow is used rather than a plain cast because an RMI-IIOP lookup may return a stub
			// that only narrowing converts to the home interface type.
			PublicationBoHome home = (PublicationBoHome) PortableRemoteObject
					.narrow(o, PublicationBoHome.class);
			// Each wrapper instance creates and keeps its own bean instance; there is no sharing
			// between wrappers.
			bo = home.create();
		} catch (RemoteException e) {
			// All three failure kinds share one message, and the original exception is kept as the
			// cause.
			throw new CreateException("Could not create publication bo", e);
		} catch (javax.ejb.CreateException e) {
			throw new CreateException("Could not create publication bo", e);
		} catch (NamingException e) {
			throw new CreateException("Could not create publication bo", e);
		}
	}

	public long getCount(Integer customerId, PublicationSortFilter filter)
			throws PersistenceException, UnknownException {
		try {
			return bo.getCount(customerId, filter);
		} catch (RemoteException e) {
			// Wrapping keeps RemoteException out of the throws clause, so callers handle only the
			// persistence and unknown failures.
			throw new IllegalStateException(e);
		}
	}

	public Publication getDetailed(Integer customerId, Integer id)
			throws PublicationNotFoundException, PersistenceException,
			UnknownException {
		try {
			return bo.getDetailed(customerId, id);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public Publication[] getList(Integer customerId,
			PublicationSortFilter filter) throws PersistenceException,
			UnknownException {
		try {
			return bo.getList(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public void remove(Integer customerId, Integer id, String deletedBy)
			throws PersistenceException, UnknownException {
		try {
			bo.remove(customerId, id, deletedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * This overload passes the whole id array to the bean in a single remote call, rather than one
	 * call per id.
	 */
	public void remove(Integer customerId, Integer[] id, String deletedBy)
			throws PersistenceException, UnknownException {
		try {
			bo.remove(customerId, id, deletedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The Integer the bean returns is passed straight back to the caller.
	 */
	public Integer setDetailed(Integer customerId, Publication u, String savedBy)
			throws PersistenceException, UnknownException,
			PublicationNotFoundException, PropertyCheckException {
		try {
			return bo.setDetailed(customerId, u, savedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
}
