/*
 * Remote EJB interface for compliance violations, where each call is scoped by a customer id. List
 * and count take the same sort filter, so a caller can pair one result array with its total.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.ComplianceViolation;
import com.tornebex.smartman.data.bo.ComplianceViolationSortFilter;
import com.tornebex.smartman.data.bo.exception.ComplianceViolationNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface ComplianceViolationBo extends EJBObject {
	public ComplianceViolation[] getList(Integer customerId, ComplianceViolationSortFilter complianceViolationSortFilter) throws PersistenceException, UnknownException, RemoteException;
	public long getCount(Integer customerId, ComplianceViolationSortFilter complianceViolationSortFilter) throws PersistenceException, UnknownException, RemoteException;
	/**
	 * Declares ComplianceViolationNotFoundException for an unknown id, separate from persistence
	 * or unknown failures.
	 */
	public ComplianceViolation getDetailed(Integer customerId, Integer violationId) throws ComplianceViolationNotFoundException, PersistenceException, UnknownException, RemoteException;
	/**
	 * Takes the violation and the acting user's name and returns an Integer for the stored
	 * violation.
	 */
	public Integer setDetailed(Integer customerId, ComplianceViolation violation, String user) throws PersistenceException, UnknownException, RemoteException;
	
	/**
	 * The array overload removes several violations in one call and declares the same exceptions
	 * as the single-id form.
	 */
	public void remove(Integer customerId, Integer[] violationIds, String user) throws PersistenceException, UnknownException, RemoteException;
	public void remove(Integer customerId, Integer violationId, String user) throws PersistenceException, UnknownException, RemoteException;
}
