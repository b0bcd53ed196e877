/*
 * Remote EJB interface for compliance criteria sets, where each operation takes the customer id
 * first. List and count accept the same sort filter, so a caller can pair one result array with
 * its total.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.ComplianceCriteriaSet;
import com.tornebex.smartman.data.bo.ComplianceCriteriaSetSortFilter;
import com.tornebex.smartman.data.bo.exception.ComplianceCriteriaSetNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface ComplianceCriteriaSetBo extends EJBObject {
	public ComplianceCriteriaSet[] getList(Integer customerId, ComplianceCriteriaSetSortFilter criteriaSetSortFilter) throws PersistenceException, UnknownException, RemoteException;
	public long getCount(Integer customerId, ComplianceCriteriaSetSortFilter criteriaSetSortFilter) throws PersistenceException, UnknownException, RemoteException;
	/**
	 * Only this lookup declares a not-found exception; the save and removal methods declare only
	 * persistence and unknown failures.
	 */
	public ComplianceCriteriaSet getDetailed(Integer customerId, Integer criteriaSetId) throws ComplianceCriteriaSetNotFoundException, PersistenceException, UnknownException, RemoteException;
	/**
	 * Takes the whole set plus the modifying user's name and returns an Integer for the saved set.
	 */
	public Integer setDetailed(Integer customerId, ComplianceCriteriaSet criteriaSet, String modifiedBy) throws PersistenceException, UnknownException, RemoteException;

	/**
	 * Bulk and single-id removals share the same checked exceptions, so a caller can handle both
	 * the same way.
	 */
	public void remove(Integer customerId, Integer[] criteriaSetIds, String user) throws PersistenceException, UnknownException, RemoteException;
	public void remove(Integer customerId, Integer criteriaSetId, String user) throws PersistenceException, UnknownException, RemoteException;
}
