/*
 * Exposes the remote compliance criteria set bean to local callers as plain methods that list,
 * count, load, save and remove sets within one customer. The constructor finds the bean home in
 * JNDI under ejb/ComplianceCriteriaSetBo and creates one bean, which all later calls share. Each
 * method forwards its arguments unchanged and returns the bean's result. Checked remote failures
 * are rethrown as IllegalStateException, so callers handle only the declared persistence, unknown
 * and not-found exceptions.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.ComplianceCriteriaSet;
import com.tornebex.smartman.data.bo.ComplianceCriteriaSetSortFilter;
import com.tornebex.smartman.data.bo.exception.ComplianceCriteriaSetNotFoundException;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.ComplianceCriteriaSetBo;
import com.tornebex.smartman.data.bo.interfaces.ComplianceCriteriaSetBoHome;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ComplianceCriteriaSetBO {
	private static final Log logger = LogFactory.getLog(ComplianceCriteriaSetBO.class.getPackage().getName());
	/**
	 * Assigned by the constructor before it returns, and used by every method; it is never
	 * replaced afterwards.
	 */
	private ComplianceCriteriaSetBo bo;
	
	public ComplianceCriteriaSetBO() throws CreateException {
		try {
			Context ctx = new InitialContext();
			Object objref = ctx.lookup("ejb/ComplianceCriteriaSetBo");
			// The JNDI result must be narrowed before it can be used as the home interface, as
			// remote references under RMI-IIOP require.
			ComplianceCriteriaSetBoHome home = (ComplianceCriteriaSetBoHome)PortableRemoteObject.narrow(objref, ComplianceCriteriaSetBoHome.class);
			bo = home.create();
		} catch (RemoteException e) {
			// Naming, remote and bean creation failures all become the same CreateException, with
			// the cause kept.
			throw new CreateException("Could not create compliance criteria set bo", e);
		} catch (javax.ejb.CreateException e) {
			throw new CreateException("Could not create compliance criteria set bo", e);
		} catch (NamingException e) {
			throw new CreateException("Could not create compliance criteria set bo", e);
		}
	}
	
	public ComplianceCriteriaSet[] getList(Integer customerId, ComplianceCriteriaSetSortFilter filter) throws PersistenceException, UnknownException {
		try {
			return bo.getList(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Counts with the same filter type that getList takes, and returns the bean's total as a long.
	 */
	public long getCount(Integer customerId, ComplianceCriteriaSetSortFilter filter) throws PersistenceException, UnknownException {
		try {
			return bo.getCount(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * The second id picks the set to load; if none matches, the declared not-found exception is
	 * passed to the caller, not wrapped.
	 */
	public ComplianceCriteriaSet getDetailed(Integer customerId, Integer templateId) throws ComplianceCriteriaSetNotFoundException, PersistenceException, UnknownException {
		try {
			return bo.getDetailed(customerId, templateId);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
		
	/**
	 * Returns the Integer the bean gives back for the saved set; changedBy is passed along with
	 * the set.
	 */
	public Integer setDetailed(Integer customerId, ComplianceCriteriaSet detailedSet, String changedBy) throws PersistenceException, UnknownException {
		try {
			return bo.setDetailed(customerId, detailedSet, changedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * The array form removes several sets in one remote call; the single-id overload below removes
	 * one.
	 */
	public void remove(Integer customerId, Integer[] deviceIds, String deletedBy) throws PersistenceException, UnknownException {
		try {
			bo.remove(customerId, deviceIds, deletedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public void remove(Integer customerId, Integer deviceId, String deletedBy) throws PersistenceException, UnknownException {
		try {
			bo.remove(customerId, deviceId, deletedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
}
