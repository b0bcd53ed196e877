/*
 * Stores customers through HibernateBaseDAO and keeps their property rows tied to the customer id.
 * Insert detaches the property set and inserts the bare customer so that it gets an id. It then
 * stamps each property with that id and a fresh insert date, reattaches the set, and runs an
 * update followed by a session flush. Update stamps ids and dates on every property before
 * delegating. Both delete forms first remove the customer's compliance criteria sets through the
 * factory's ComplianceCriteriaSetDAO, and only then the customer.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.bo.ComplianceCriteriaSetSortFilter;
import com.tornebex.smartman.data.dao.ComplianceCriteriaSetDAO;
import com.tornebex.smartman.data.dao.ComplianceCriteriaSetDTO;
import com.tornebex.smartman.data.dao.CustomerDAO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.CustomerPropertyDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.Customer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;

public class HibernateCustomerDAO extends HibernateBaseDAO implements CustomerDAO {
	/**
	 * Sort and filter keys mapped to Hibernate paths. "PROPERTY_KEY" and "PROPERTY_VALUE" reach
	 * into the properties collection; for example, "PROPERTY_KEY" becomes
	 * properties.compositeId.propertyKey.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

	HibernateCustomerDAO(SmHibernateDAOFactory factory) {
		super(factory);
		this.sortFilterMap.put("ID", "id");
		this.sortFilterMap.put("NAME", "name");
		this.sortFilterMap.put("EXTERNALID", "externalId");
		this.sortFilterMap.put("PROPERTY_KEY", "properties.compositeId.propertyKey");
		this.sortFilterMap.put("PROPERTY_VALUE", "properties.value");
	}

	@Override
	public void updateCustomer(CustomerDTO customer, String updatedBy) throws UpdateException, IllegalArgumentException {

		// getProperties() is iterated without a null check, so the customer passed in must carry a
		// non-null set, which may be empty.
		for (Iterator<CustomerPropertyDTO> iter = customer.getProperties().iterator(); iter.hasNext();) {
			CustomerPropertyDTO customerProperty = iter.next();
			// A property is treated as not yet linked when it has no id, carries a different id,
			// or has no tan; it is then moved to this customer's id. Example: for customer 7, a
			// property with id 5 gets id 7.
			if (customerProperty.getId() == null || !customerProperty.getId().equals(customer.getId()) || customerProperty.getTan() == null) {
				customerProperty.setId(customer.getId());
				// A relinked property without an insert date receives one now. One that already
				// has an insert date keeps it and only gets an update date.
				if (customerProperty.getInsertDate() == null) {
					customerProperty.setInsertDate(new Date());
				} else {
					customerProperty.setUpdateDate(new Date());
				}
			} else {
				// Properties already linked to this customer only get a fresh update date.
				customerProperty.setUpdateDate(new Date());
			}
		}
		update(customer, updatedBy);
	}

	@Override
	public void insertCustomer(CustomerDTO customer, String insertedBy) throws IllegalArgumentException, InsertException {
		// properties are attached only after the customer has been inserted and has an id
		Set<CustomerPropertyDTO> preservedProperties = customer.getProperties();
		// Clearing the set before insert keeps property rows out of the first write, since at that
		// point they could not yet carry the customer id.
		customer.setProperties(null);
		insert(customer, insertedBy);
		// update customerProperties...
		if (preservedProperties != null) {
			for (Iterator<CustomerPropertyDTO> iter = preservedProperties.iterator(); iter.hasNext();) {
				CustomerPropertyDTO customerProperty = iter.next();
				// customer.getId() is read after insert, so this relies on insert having set the
				// new id on this same DTO.
				customerProperty.setId(customer.getId());
				customerProperty.setInsertDate(new Date());
				// The update date is cleared so that freshly attached properties look newly
				// inserted, even if the caller's objects carried old dates.
				customerProperty.setUpdateDate(null);
			}
			// When the customer came without properties, the set stays null and the update below
			// still runs.
			customer.setProperties(preservedProperties);
		}

		try {
			// insertedBy is passed as the updater because this update is part of the insert. The
			// flush pushes pending SQL so that database errors surface inside this method.
			update(customer, insertedBy);
			getFactory().getSession().flush();
		} catch (UpdateException uae) {
			// Both failure kinds become InsertException, so callers see a single exception type.
			// By this point the bare insert has already run.
			throw new InsertException("Could not update CustomerProperties, customer=\"" + customer + "\"", uae);
		} catch (HibernateException he) {
			throw new InsertException("Could not update CustomerProperties, customer=\"" + customer + "\"", he);
		}

	}

	@Override
	public void deleteCustomer(CustomerDTO customer, String deletedBy) throws IllegalArgumentException, DeleteException {
		try {
			// Dependent sets go first. Any exception from that step, including runtime ones, stops
			// the delete before the customer is touched and comes back as a DeleteException.
			deleteComplianceCriteriaSets(customer.getId());
		} catch (Exception e) {
			throw new DeleteException("could not delete ComplianceCriteriaSets" + ", customer=\"" + customer + "\"", e);
		}
		delete(customer, deletedBy);
	}

	@Override
	public void deleteCustomer(Integer customerId, String deletedBy) throws IllegalArgumentException, DeleteException {
		try {
			deleteComplianceCriteriaSets(customerId);
		} catch (Exception e) {
			throw new DeleteException("could not delete ComplianceCriteriaSet" + ", customerId=\"" + customerId + "\"", e);
		}
		// Same order as the DTO form, but the customer row is removed by id using Customer.class.
		delete(customerId, Customer.class, deletedBy);
	}

	@Override
	public CustomerDTO findCustomer(Integer customerId) throws DtoNotFoundException, FindException, IllegalArgumentException {
		return (CustomerDTO) find(customerId, Customer.class);
	}

	@Override
	public CustomerDTO[] selectCustomer(Filter filter) throws SelectException {
		// An IllegalArgumentException from select leaves this empty list in place, giving an empty
		// array.
		List resultList = new ArrayList();
		try {
			resultList = select(filter, Customer.class);
		} catch (IllegalArgumentException e) {
		}
		return (CustomerDTO[]) resultList.toArray(new CustomerDTO[resultList.size()]);
	}

	@Override
	public long countCustomer(Filter filter) throws CountException {
		return count(filter, Customer.class);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.data.dao.hibernate.HibernateBaseDAO#getFilterPrefix()
	 */
	@Override
	protected String getFilterPrefix() {
		return "CUSTOMER.";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tornebex.smartman.data.dao.hibernate.HibernateBaseDAO#getSortFilterMap()
	 */
	@Override
	protected Map<String, String> getSortFilterMap() {
		return this.sortFilterMap;
	}

	/**
	 * Selects every ComplianceCriteriaSet whose customer equals customerId and deletes each one
	 * with a null deletedBy; with no matches the loop does nothing. Select and delete failures
	 * propagate to the deleteCustomer callers, which wrap them.
	 */
	private void deleteComplianceCriteriaSets(Integer customerId) throws SelectException, DeleteException {
		ComplianceCriteriaSetSortFilter filter = new ComplianceCriteriaSetSortFilter();
		filter.setCustomer(customerId);
		ComplianceCriteriaSetDAO complianceCriteriaSetDAO = getFactory().getComplianceCriteriaSetDAO();
		ComplianceCriteriaSetDTO[] complianceCriteriaSetList = complianceCriteriaSetDAO.selectComplianceCriteriaSet(filter);
		for (ComplianceCriteriaSetDTO complianceCriteriaSetDTO : complianceCriteriaSetList) {
			complianceCriteriaSetDAO.deleteComplianceCriteriaSet(complianceCriteriaSetDTO, null);
		}
	}
}
