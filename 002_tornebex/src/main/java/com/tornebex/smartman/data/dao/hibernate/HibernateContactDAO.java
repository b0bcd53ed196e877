/*
 * Saves contacts and their detail entries by routing each operation to the inherited base DAO
 * helpers for the Contact entity. A detail has no separate parent field: it stores the contact's
 * ID as its own ID, and that ID equality is how an update tells existing details from new ones.
 * Insert first saves the contact without details to get its ID, then copies that ID into every
 * detail, dates it as new, updates the contact and flushes the session. Update and Hibernate
 * failures in that step both come out as InsertException.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.ContactDAO;
import com.tornebex.smartman.data.dao.ContactDTO;
import com.tornebex.smartman.data.dao.ContactDetailDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.Contact;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;

/**
 * @see ContactDAO
 *
 */
public class HibernateContactDAO extends HibernateBaseDAO implements ContactDAO {
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

	HibernateContactDAO(SmHibernateDAOFactory factory) {
		super(factory);
		
		sortFilterMap.put("ID", "id");
		sortFilterMap.put("CUSTOMER", "customerId");
		// These keys reach into associated collections (the details' composite key, value and
		// type, and the groups' id and name), so a filter can match on a detail property or on
		// group membership.
		sortFilterMap.put("PROPERTY_KEY", "details.compositeId.propertyKey");
		sortFilterMap.put("PROPERTY_VALUE", "details.value");
		sortFilterMap.put("PROPERTY_TYPE", "details.propertytype");
		sortFilterMap.put("CONTACTGROUP", "groups.id");
		sortFilterMap.put("CONTACTGROUPNAME", "groups.name");
	}
	
	/* 
	 * @see com.tornebex.smartman.data.dao.ContactDAO#updateContact(
	 * com.tornebex.smartman.data.dao.ContactDTO, java.lang.String)
	 */
	public void updateContact(ContactDTO contact, String updatedBy) 
			throws UpdateException, IllegalArgumentException {
		
		// get details from the contact
		Iterator iter = contact.getDetails().iterator();
		
		// loop through all children and set matching ID if necessary
		while (iter.hasNext()) {
			// getDetails() is dereferenced above without a null check, so update expects a
			// non-null detail set.
			ContactDetailDTO detail = (ContactDetailDTO)iter.next();
			
			// detail already exists (ID not null and equals contact.getId()). Just change update date
			if ((detail.getId() != null) && detail.getId().equals(contact.getId()) && (detail.getTan() != null)) {
				// Existing detail: its ID equals the contact's ID and it has a TAN; for example,
				// contact 12 with a detail whose ID is 12 and whose TAN is set only gets a new
				// update date.
				detail.setUpdateDate(new Date());
			} else { // new detail, so set ID or insert date
				// Any other detail is given this contact's ID, which re-points a detail taken from
				// another contact at this one.
				detail.setId(contact.getId());
				// A detail with an insert date but no matching ID or no TAN is dated as updated.
				if (detail.getInsertDate() == null) {
					detail.setInsertDate(new Date());
				} else {
					detail.setUpdateDate(new Date());
				}
			}
		}
			
		update (contact, updatedBy);
	}

	/* 
	 * @see com.tornebex.smartman.data.dao.ContactDAO#insertContact(
	 * com.tornebex.smartman.data.dao.ContactDTO, java.lang.String)
	 */
	public void insertContact(ContactDTO contact, String insertedBy)
			throws IllegalArgumentException, InsertException {
		Set detailSet = contact.getDetails();
		
		// unset details to save contact first
		contact.setDetails(null);
		insert (contact, insertedBy);
		
		// set correct parent IDs for children
		if (detailSet != null) {
			Iterator iter = detailSet.iterator();		
			while (iter.hasNext()) {
				ContactDetailDTO detail = (ContactDetailDTO)iter.next();
				// The ID assigned by the insert above becomes each detail's ID.
				detail.setId(contact.getId());
				detail.setInsertDate(new Date());
				// Clearing the update date marks each detail as freshly inserted.
				detail.setUpdateDate(null);
			}
			
			// Unlike the contact book insert, an empty but non-null set is reattached as it is.
			contact.setDetails(detailSet);
		} 
		
		// update again with the details attached and flush the session
		try {
			// The update and flush run even when the contact has no details.
			update (contact, insertedBy);
			// Flushing sends the pending statements now, so database errors surface here as
			// HibernateException and are wrapped below.
			getFactory().getSession().flush();
		} catch (UpdateException ue) {
			throw new InsertException("Could not update ContactDetails, contact=\"" + contact + "\"", ue); 
		} catch (HibernateException he) {
			throw new InsertException("Could not update ContactDetails, contact=\"" + contact + "\"", he);
		}
	}

	/* 
	 * @see com.tornebex.smartman.data.dao.ContactDAO#deleteContact(
	 * com.tornebex.smartman.data.dao.ContactDTO, java.lang.String)
	 */
	public void deleteContact(ContactDTO contact, String deletedBy)
			throws IllegalArgumentException, DeleteException {
		delete (contact, deletedBy);
	}

	/* 
	 * @see com.tornebex.smartman.data.dao.ContactDAO#deleteContact(
	 * java.lang.Integer, java.lang.String)
	 */
	public void deleteContact(Integer id, String deletedBy)
			throws IllegalArgumentException, DeleteException {
		delete (id, Contact.class, deletedBy);
	}

	/* 
	 * @see com.tornebex.smartman.data.dao.ContactDAO#findContact(
	 * java.lang.Integer)
	 */
	public ContactDTO findContact(Integer id)
			throws DtoNotFoundException, FindException,
			IllegalArgumentException {
		return (ContactDTO)find(id, Contact.class);
	}
	
	public ContactDTO[] selectContact(Filter filter)
		throws SelectException {
		List resultList;

		try {
			resultList = select (filter, Contact.class);
		} catch (IllegalArgumentException iae) {
			// A filter rejected by select with IllegalArgumentException yields an empty array.
			resultList = new ArrayList();
		} 
		
		return (ContactDTO[]) resultList.toArray(new ContactDTO[resultList.size()]);
	}

	/* 
	 * @see com.tornebex.smartman.data.dao.ContactDAO#countContacts(
	 * com.tornebex.smartman.data.dao.Filter)
	 */
	public long countContacts(Filter filter) throws CountException {
		return count(filter, Contact.class);
	}
	
	/**
	 * Prefix for this DAO's filter keys, used together with the sort filter map above.
	 */
	protected String getFilterPrefix() {
		return "CONTACT.";
	}

	protected Map<String, String> getSortFilterMap() {
		return sortFilterMap;
	}
}
