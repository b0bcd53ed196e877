/*
 * Wraps a remote session component that manages users per customer: listing, counting, loading,
 * saving, removing, inviting and importing them. The constructor looks up the home interface by
 * JNDI name and creates one remote instance. Every method then calls that instance with its
 * arguments unchanged. Each method lets its declared business exceptions through as they are and
 * turns a RemoteException into an unchecked IllegalStateException, so callers never handle remote
 * failures.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.VppUser;
import com.tornebex.smartman.data.bo.VppUserImportEntry;
import com.tornebex.smartman.data.bo.VppUserSortFilter;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.ImportException;
import com.tornebex.smartman.data.bo.exception.ObjectNotFoundException;
import com.tornebex.smartman.data.bo.exception.OperationFailedException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.PropertyCheckException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.VppUserBo;
import com.tornebex.smartman.data.bo.interfaces.VppUserBoHome;

import java.rmi.RemoteException;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class VppUserBO {

	/**
	 * Set once by the constructor and used by every method, so it is non-null on any object that
	 * finished construction.
	 */
	private VppUserBo bo;

	/**
	 * Each instance runs its own InitialContext lookup and create(). Naming, remote and container
	 * create failures are each wrapped in the project's own CreateException with the same message,
	 * so a caller can tell them apart only through the cause.
	 */
	public VppUserBO() throws CreateException {
		try {
			Context ctx = new InitialContext();
			Object ref = ctx.lookup("ejb/VppUserBo");
			// PortableRemoteObject.narrow is used instead of a plain cast, as RMI-IIOP requires
			// for remote references.
			VppUserBoHome home = (VppUserBoHome) PortableRemoteObject.narrow(
					ref, VppUserBoHome.class);
			bo = home.create();
		} catch (RemoteException e) {
			throw new CreateException("Could not create smartman user bo", e);
		} catch (javax.ejb.CreateException e) {
			throw new CreateException("Could not create smartman user bo", e);
		} catch (NamingException e) {
			throw new CreateException("Could not create smartman user bo", e);
		}
	}

	public VppUser[] getList(Integer customerId, VppUserSortFilter filter)
			throws PersistenceException, UnknownException {
		try {
			return bo.getList(customerId, filter);
		} catch (RemoteException e) {
			// The remote failure is rethrown unchecked with the original as its cause; every
			// method below follows the same pattern.
			throw new IllegalStateException(e);
		}
	}

	public long getCount(Integer customerId, VppUserSortFilter filter)
			throws PersistenceException, UnknownException {
		try {
			return bo.getCount(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The whole id array goes to the remote side in one call, while the single-id overload below
	 * uses its own remote method.
	 */
	public void remove(Integer customerId, Integer[] id, String deletedBy)
			throws PersistenceException, UnknownException {
		try {
			bo.remove(customerId, id, deletedBy);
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

	public VppUser getDetailed(Integer customerId, Integer id)
			throws ObjectNotFoundException, PersistenceException,
			UnknownException {
		try {
			return bo.getDetailed(customerId, id);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public Integer setDetailed(Integer customerId, VppUser user, String savedBy)
			throws PersistenceException, UnknownException,
			PropertyCheckException {
		try {
			return bo.setDetailed(customerId, user, savedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public void inviteUsersToVpp(Integer customerId, VppUser[] users,
			boolean enforceInvitationMail) throws OperationFailedException {
		try {
			bo.inviteUsersToVpp(customerId, users, enforceInvitationMail);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public List<VppUserImportEntry> importVppUsers(Integer customerId,
			String userName, byte[] importData) throws ImportException,
			PropertyCheckException, PersistenceException, UnknownException,
			ObjectNotFoundException {
		try {
			return bo.importVppUsers(customerId, userName, importData);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
}
