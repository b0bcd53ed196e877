package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.File;
import com.tornebex.smartman.data.bo.InstallationLink;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoFile;
import com.tornebex.smartman.data.bo.RcsMoSortFilter;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.MtaRcsMoReferenceException;
import com.tornebex.smartman.data.bo.exception.PackageReferenceExistException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.RcsMoNotFoundException;
import com.tornebex.smartman.data.bo.exception.ReferencedFromComplianceViolationActionException;
import com.tornebex.smartman.data.bo.exception.ReferencedFromSSPException;
import com.tornebex.smartman.data.bo.exception.TaskBundleInvalidForComplianceViolationActionException;
import com.tornebex.smartman.data.bo.exception.TaskBundleInvalidForSSPException;
import com.tornebex.smartman.data.bo.exception.TransitionExistException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.exception.WrongRcsMoTypeException;
import com.tornebex.smartman.data.bo.interfaces.RcsMoBo;
import com.tornebex.smartman.data.bo.interfaces.RcsMoBoHome;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Facade class for the {@link com.tornebex.smartman.data.bo.interfaces.RcsMoBo} EJB. This class hides the usage of
 * the RMI stuff and offers method calls without the need of handling the specific EJB exceptions. Instead:
 * <ul>
 *   <li>RuntimeExceptions are not caught </li>
 *   <li>RMI RemoteExceptions are catched and wrapped into IllegalStateExceptions</li>
 * </ul>
 * See the {@link com.tornebex.smartman.data.bo.interfaces.RcsMoBo} interface for detailed JavaDoc.
 *
 */
public class RcsMoBO {

	/**
	 * Internal name used to identify command bundles.
	 */
	public static final String INTERNAL_NAME_COMMAND_BUNDLES = "commandBundle";

	/**
	 * Parameter name of the rcs mo id for the recommended applist link.
	 */
	public static final String RECOMMENDED_APPLIST_LINK_PARAM_RCSMOID   = "rId";
	/**
	 * Parameter name of the device id for the recommended applist link.
	 */
	public static final String RECOMMENDED_APPLIST_LINK_PARAM_DEVICEID  = "dId";
	/**
	 * Parameter name of the customer id for the recommended applist link.
	 */
	public static final String RECOMMENDED_APPLIST_LINK_PARAM_CUSTOMERID= "cId";
	/**
	 * Parameter name for the authentication token for the recommended applist link.
	 */
	public static final String RECOMMENDED_APPLIST_LINK_PARAM_AUTH      = "auth";
	/**
	 * Parameter name of the create transition flag for the recommended applist link.
	 */
	public static final String RECOMMENDED_APPLIST_LINK_PARAM_CREATE_TRANSITION = "task";

	/**
	 * The wrapped {@link com.tornebex.smartman.data.bo.interfaces.RcsMoBo} EJB.
	 */
	private RcsMoBo bo;

	/**
	 * Create an instance and the wrapped EJB.
	 *
	 * @throws CreateException wrapped RMI RemoteException, javax.ejb.CreateException or NamingException
	 */
	public RcsMoBO() throws CreateException {
		try {
			Context ctx = new InitialContext();
			// The JNDI name must match the binding of the RcsMo bean, because the lookup fails
			// with a NamingException otherwise.
			Object o = ctx.lookup("ejb/"+"RcsMoBo");
			// Narrowing is required for RMI-IIOP stubs, where a direct cast may throw
			// ClassCastException.
			RcsMoBoHome home = (RcsMoBoHome) PortableRemoteObject.narrow(o, RcsMoBoHome.class);
			bo = home.create();
		} catch (RemoteException re) {
			// All three failure kinds map to the same CreateException, so the original cause is
			// the only way to tell them apart.
			throw new CreateException("Could not create rcs mo bo", re);
		} catch (javax.ejb.CreateException e) {
			throw new CreateException("Could not create rcs mo bo", e);
		} catch (NamingException e) {
			throw new CreateException("Could not create rcs mo bo", e);
		}
	}

	/**
	 * clientMode and commandBundleMode are passed through untouched. The same flag values should
	 * be given to getCount so that paging totals match the returned list.
	 */
	public RcsMo[] getList(Integer customerId, RcsMoSortFilter filter, boolean clientMode, boolean commandBundleMode) throws PersistenceException, UnknownException {
		try {
			return bo.getList(customerId, filter, clientMode, commandBundleMode);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Counts with the same filter and flags as getList. Mismatched arguments give totals that
	 * disagree with the list.
	 */
	public long getCount(Integer customerId, RcsMoSortFilter filter, boolean clientMode, boolean commandBundleMode) throws PersistenceException, UnknownException {
		try {
			return bo.getCount(customerId, filter, clientMode, commandBundleMode);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Bulk removal can fail on references from packages, transitions, SSP, compliance violation
	 * actions or MTA. Each is a separate checked exception, so callers can report the reason.
	 */
	public void remove(Integer customerId, Integer[] ids, String deletedBy) throws PackageReferenceExistException, WrongRcsMoTypeException, TransitionExistException, PersistenceException, UnknownException, IOException, ReferencedFromSSPException, ReferencedFromComplianceViolationActionException, MtaRcsMoReferenceException {
		try {
			bo.remove(customerId, ids, deletedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Single-id removal with the same reference checks as the bulk variant.
	 */
	public void remove(Integer customerId, Integer id, String deletedBy) throws PackageReferenceExistException, WrongRcsMoTypeException, TransitionExistException, PersistenceException, UnknownException, IOException, ReferencedFromSSPException, ReferencedFromComplianceViolationActionException, MtaRcsMoReferenceException {
		try {
			bo.remove(customerId, id, deletedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public RcsMo getDetailed(Integer customerId, Integer id) throws WrongRcsMoTypeException, RcsMoNotFoundException, PersistenceException, UnknownException {
		try {
			return bo.getDetailed(customerId, id);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Besides persistence errors, saving may be rejected when the task bundle is not valid for SSP
	 * or compliance violation actions, or because of an MTA reference.
	 */
	public Integer setDetailed(Integer customerId, RcsMo rcsMo, String modifyingUser) throws WrongRcsMoTypeException, PersistenceException, UnknownException, IOException, TaskBundleInvalidForSSPException, MtaRcsMoReferenceException, TaskBundleInvalidForComplianceViolationActionException {
		try {
			return bo.setDetailed(customerId, rcsMo, modifyingUser);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Declares no checked exceptions, so every failure here reaches the caller as a runtime
	 * exception.
	 */
	public InstallationLink getInstallationLinkFromRcsMo(Integer customerId, RcsMoFile rcsMo) {
		try {
			return bo.getInstallationLinkFromRcsMo(customerId, rcsMo);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The caller owns the returned stream and must close it. A missing file is reported as
	 * FileNotFoundException.
	 */
	public InputStream getFileInputStream(Integer customerId, RcsMo rcsMo, File file) throws FileNotFoundException {
		try {
			return bo.getFileInputStream(customerId, rcsMo, file);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Not scoped by customer. The lookup is by VPN UUID only, across all customers.
	 */
	public List<RcsMo> getRcsMosWithReferencedVpnUuid(String vpnUUID) throws PersistenceException {
		try {
			return bo.getRcsMosWithReferencedVpnUuid(vpnUUID);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
}
