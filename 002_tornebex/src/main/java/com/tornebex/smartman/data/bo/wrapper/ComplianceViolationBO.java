/*
 * Gives local code list, count, detail, save and remove operations on the compliance violations of
 * one customer by delegating to a remote bean. The constructor resolves ejb/ComplianceViolationBo
 * through JNDI, narrows it to the home interface and creates the single bean instance that the
 * methods share. No method changes its arguments or the bean's result. A RemoteException from any
 * call is wrapped in IllegalStateException, while the declared checked exceptions pass straight
 * through.
 */
package com.tornebex.smartman.data.bo.wrapper;

import com.tornebex.smartman.data.bo.ComplianceViolation;
import com.tornebex.smartman.data.bo.ComplianceViolationSortFilter;
import com.tornebex.smartman.data.bo.exception.ComplianceViolationNotFoundException;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.interfaces.ComplianceViolationBo;
import com.tornebex.smartman.data.bo.interfaces.ComplianceViolationBoHome;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ComplianceViolationBO {
	private static final Log logger = LogFactory.getLog(ComplianceViolationBO.class.getPackage().getName());
	/**
	 * Set once by the constructor; every method calls through it, and nothing replaces it later.
	 */
	private ComplianceViolationBo bo;
	
	public ComplianceViolationBO() throws CreateException {
		try {
			Context ctx = new InitialContext();
			// The lookup name must match the bean's JNDI binding; a NamingException here ends in
			// CreateException.
			Object objref = ctx.lookup("ejb/ComplianceViolationBo");
			ComplianceViolationBoHome home = (ComplianceViolationBoHome)PortableRemoteObject.narrow(objref, ComplianceViolationBoHome.class);
			// create() returns the remote bean; its javax.ejb.CreateException is mapped to this
			// package's CreateException below.
			bo = home.create();
		} catch (RemoteException e) {
			throw new CreateException("Could not create compliance violation bo", e);
		} catch (javax.ejb.CreateException e) {
			throw new CreateException("Could not create compliance violation bo", e);
		} catch (NamingException e) {
			throw new CreateException("Could not create compliance violation bo", e);
		}
	}
	
	public ComplianceViolation[] getList(Integer customerId, ComplianceViolationSortFilter filter) throws PersistenceException, UnknownException {
		try {
			return bo.getList(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Returns the number of violations the filter matches, as a long, in one remote call.
	 */
	public long getCount(Integer customerId, ComplianceViolationSortFilter filter) throws PersistenceException, UnknownException {
		try {
			return bo.getCount(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * The second id names the violation to load; when none is found,
	 * ComplianceViolationNotFoundException reaches the caller unchanged.
	 */
	public ComplianceViolation getDetailed(Integer customerId, Integer templateId) throws ComplianceViolationNotFoundException, PersistenceException, UnknownException {
		try {
			return bo.getDetailed(customerId, templateId);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
		
	/**
	 * Saves the given violation together with changedBy and returns the Integer result from the
	 * bean.
	 */
	public Integer setDetailed(Integer customerId, ComplianceViolation detailedSet, String changedBy) throws PersistenceException, UnknownException {
		try {
			return bo.setDetailed(customerId, detailedSet, changedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Removes every id in the array in one remote call; the overload after it takes a single id.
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
