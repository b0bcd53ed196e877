/*
 * Session bean that passes list, count, detail, save and delete requests for compliance criteria
 * sets on to a single ComplianceCriteriaSetBO kept in a field. ejbCreate creates the helper,
 * ejbActivate creates it again, and ejbPassivate discards it. Every business method sets the
 * customer id on the helper before delegating, because that id is state held by the helper and not
 * a parameter of the delegated call. Results and declared exceptions from the helper pass back to
 * the caller unchanged.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.ComplianceCriteriaSet;
import com.tornebex.smartman.data.bo.ComplianceCriteriaSetBO;
import com.tornebex.smartman.data.bo.ComplianceCriteriaSetSortFilter;
import com.tornebex.smartman.data.bo.exception.ComplianceCriteriaSetNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * 
 * Business implementation of the compliance criteria set related business
 * objects. This class is used in the bean layer. Each method of this class is
 * invoked by the same method in this classes remote interface.
 * 
 */
public class ComplianceCriteriaSetBoBean
	implements
		SessionBean {
	/** Automatic generated serialVersionUID. */
	private static final long serialVersionUID = 2421613941777060537L;

	private ComplianceCriteriaSetBO bo;

	public void setSessionContext(SessionContext ctx) throws EJBException,
			RemoteException {
	}

	public void ejbRemove() throws EJBException, RemoteException {
	}

	public void ejbActivate() throws EJBException, RemoteException {
		initializeVariables();
	}

	/**
	 * Dropping the helper here means nothing it held survives passivation, including the last
	 * customer id. ejbActivate supplies a new helper before the bean is used again.
	 */
	public void ejbPassivate() throws EJBException, RemoteException {
		this.bo = null;
	}

	public void ejbCreate() throws CreateException {
		initializeVariables();
	}

	private void initializeVariables() {
		this.bo = new ComplianceCriteriaSetBO();
	}

	public ComplianceCriteriaSet[] getList(final Integer customerId, final ComplianceCriteriaSetSortFilter filter)
		throws
			PersistenceException,
			UnknownException {
		this.bo.setCustomerId(customerId);
		return this.bo.getList(filter);
	}

	public long getCount(final Integer customerId, final ComplianceCriteriaSetSortFilter filter)
		throws
			PersistenceException,
			UnknownException {
		this.bo.setCustomerId(customerId);
		return this.bo.getCount(filter);
	}

	public ComplianceCriteriaSet getDetailed(final Integer customerId, final Integer id)
		throws
			ComplianceCriteriaSetNotFoundException,
			PersistenceException,
			UnknownException {
		this.bo.setCustomerId(customerId);
		return this.bo.getDetailed(id);
	}

	/**
	 * The returned id is read from the same criteria set object after the save call. Whatever id
	 * the save left on that object is what the caller receives.
	 */
	public Integer setDetailed(final Integer customerId, final ComplianceCriteriaSet criteriaSet, final String savedBy)
		throws
			PersistenceException,
			UnknownException {
		this.bo.setCustomerId(customerId);
		this.bo.setDetailed(criteriaSet, savedBy);
		return criteriaSet.getId();
	}
	
	/**
	 * The array form removes several sets through one delegated call. The overload below does the
	 * same for a single id.
	 */
	public void remove(final Integer customerId, final Integer[] id, final String deletedBy) throws PersistenceException,
	UnknownException {
		this.bo.setCustomerId(customerId);
		this.bo.remove(id, deletedBy);
	}
	
	public void remove(final Integer customerId, final Integer id, final String deletedBy) throws PersistenceException,
	UnknownException {
		this.bo.setCustomerId(customerId);
		this.bo.remove(id, deletedBy);
	}
}
