/*
 * Saves contact books and their contact groups by routing each operation to the inherited base DAO
 * helpers for the ContactBook entity. Update walks the groups: a group already tied to this book,
 * with an ID and a TAN, only gets a new update date, and any other group is moved onto this book
 * and dated. Insert first saves the book without groups to obtain its ID, then gives every group
 * that ID and a fresh insert date, updates the book and flushes the session. Update and Hibernate
 * failures in that second step both come out as InsertException.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.ContactBookDAO;
import com.tornebex.smartman.data.dao.ContactBookDTO;
import com.tornebex.smartman.data.dao.ContactGroupDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.ContactBook;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;

/**
 * @see ContactBookDAO
 *
 */
public class HibernateContactBookDAO extends HibernateBaseDAO implements ContactBookDAO {
	/**
	 * Maps the keys ID, CUSTOMER and NAME to entity properties; filled once in the constructor.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

	HibernateContactBookDAO(SmHibernateDAOFactory factory) {
		super(factory);
		
		sortFilterMap.put("ID", "id");
		sortFilterMap.put("CUSTOMER", "customerId");
		sortFilterMap.put("NAME", "name");
	}
	
	/* 
	 * @see com.tornebex.smartman.data.dao.ContactBookDAO#updateContactBook(
	 * com.tornebex.smartman.data.dao.ContactBookDTO, java.lang.String)
	 */
	public void updateContactBook(ContactBookDTO book, String updatedBy) 
			throws UpdateException, IllegalArgumentException {
		
		// get child groups from the book
		Iterator iter = (book.getContactGroups() != null) ? book.getContactGroups().iterator() : new ArrayList().iterator();
		
		// loop through all children and set matching ID if necessary
		while (iter.hasNext()) {
			// The group collection is a raw type, so each element is cast and must be a
			// ContactGroupDTO.
			ContactGroupDTO group = (ContactGroupDTO)iter.next();
			
			// group already exists (ID not null and contact book ID equals book.getId()). Just change update date
			if ((group.getId() != null) && group.getContactBookId().equals(book.getId()) && (group.getTan() != null)) {
				// A group with an ID and TAN that already belongs to this book is only marked as
				// updated.
				group.setUpdateDate(new Date());
			} else { // new group, so set ID or insert date
				// Every other group is moved to this book; for example, a group with contactBookId
				// 3 saved under book 5 ends up with contactBookId 5.
				group.setContactBookId(book.getId());
				// A group that has no ID or TAN but already has an insert date is dated as
				// updated, not new.
				if (group.getInsertDate() == null) {
					group.setInsertDate(new Date());
				} else {
					group.setUpdateDate(new Date());
				}
			}
		}
			
		update (book, updatedBy);
	}

	/* 
	 * @see com.tornebex.smartman.data.dao.ContactBookDAO#insertContactBook(
	 * com.tornebex.smartman.data.dao.ContactBookDTO, java.lang.String)
	 */
	public void insertContactBook(ContactBookDTO book, String insertedBy)
			throws IllegalArgumentException, InsertException {
		Set groupSet = book.getContactGroups();
		
		// unset group to save book first
		book.setContactGroups(null);
		// The book is inserted on its own; the ID it has afterwards is used below as each group's
		// contactBookId.
		insert (book, insertedBy);
		
		// set correct parent IDs for children
		if ((groupSet != null) && (!groupSet.isEmpty())) {
			Iterator iter = groupSet.iterator();		
			while (iter.hasNext()) {
				ContactGroupDTO group = (ContactGroupDTO)iter.next();
				group.setContactBookId(book.getId());
				group.setInsertDate(new Date());
				// Clearing the update date marks every group as freshly inserted, even one that
				// carries earlier dates.
				group.setUpdateDate(null);
			}
			
			// An empty set is not reattached, so the book's groups stay null in that case.
			book.setContactGroups(groupSet);
		}
		
		// update again with the groups attached and flush the session
		try {
			// The update and flush run even when there are no groups.
			update (book, insertedBy);
			// Flushing sends the pending statements now, so a database error shows up here as a
			// HibernateException and is wrapped in an InsertException below.
			getFactory().getSession().flush();
		} catch (UpdateException ue) {
			throw new InsertException("Could not update ContactBook, book=\"" + book + "\"", ue); 
		} catch (HibernateException he) {
			throw new InsertException("Could not update ContactBook, book=\"" + book + "\"", he);
		}
	}

	/* 
	 * @see com.tornebex.smartman.data.dao.ContactBookDAO#deleteContactBook(
	 * com.tornebex.smartman.data.dao.ContactBookDTO, java.lang.String)
	 */
	public void deleteContactBook(ContactBookDTO book, String deletedBy)
			throws IllegalArgumentException, DeleteException {
		delete (book, deletedBy);
	}

	/* 
	 * @see com.tornebex.smartman.data.dao.ContactBookDAO#deleteContactBook(
	 * java.lang.Integer, java.lang.String)
	 */
	public void deleteContactBook(Integer id, String deletedBy)
			throws IllegalArgumentException, DeleteException {
		delete (id, ContactBook.class, deletedBy);
	}

	/* 
	 * @see com.tornebex.smartman.data.dao.ContactBookDAO#findContactBook(
	 * java.lang.Integer)
	 */
	public ContactBookDTO findContactBook(Integer id)
			throws DtoNotFoundException, FindException,
			IllegalArgumentException {
		return (ContactBookDTO)find(id, ContactBook.class);
	}
	
	public ContactBookDTO[] selectContactBook(Filter filter)
		throws SelectException {
		List resultList;

		try {
			resultList = select (filter, ContactBook.class);
		} catch (IllegalArgumentException iae) {
			// A filter rejected by select with IllegalArgumentException yields an empty array
			// instead of an error.
			resultList = new ArrayList();
		} 
		
		return (ContactBookDTO[]) resultList.toArray(new ContactBookDTO[resultList.size()]);
	}

	/* 
	 * @see com.tornebex.smartman.data.dao.ContactBookDAO#countContactBooks(
	 * com.tornebex.smartman.data.dao.Filter)
	 */
	public long countContactBooks(Filter filter) throws CountException {
		return count (filter, ContactBook.class);
	}
	
	/**
	 * Prefix for this DAO's filter keys, used together with the sort filter map.
	 */
	protected String getFilterPrefix() {
		return "CONTACTBOOK.";
	}

	protected Map<String, String> getSortFilterMap() {
		return sortFilterMap;
	}
}
