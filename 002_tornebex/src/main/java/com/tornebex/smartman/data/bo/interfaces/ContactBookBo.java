/*
 * Remote EJB interface for contact books, where each operation takes a customer id first. List and
 * count share a ContactBookSortFilter, so a caller can pair one result array with its total.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.ContactBook;
import com.tornebex.smartman.data.bo.ContactBookSortFilter;
import com.tornebex.smartman.data.bo.exception.ContactBookNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface ContactBookBo extends EJBObject {
	public ContactBook[] getList(Integer customerId, ContactBookSortFilter contactSortFilter) throws PersistenceException, UnknownException, RemoteException;
	public long getCount(Integer customerId, ContactBookSortFilter contactSortFilter) throws PersistenceException, UnknownException, RemoteException;
	/**
	 * Declares ContactBookNotFoundException for an id with no contact book; the other methods
	 * declare no not-found case.
	 */
	public ContactBook getDetailed(Integer customerId, Integer contactBookId) throws ContactBookNotFoundException, PersistenceException, UnknownException, RemoteException;
	/**
	 * Saves a ContactBook along with the modifying user's name and returns an Integer for it.
	 */
	public Integer setDetailed(Integer customerId, ContactBook contact, String modifiedBy) throws PersistenceException, UnknownException, RemoteException;

	/**
	 * Removes several books in one call and declares the same exceptions as the single-id form.
	 */
	public void remove(Integer customerId, Integer[] contactBookIds, String user) throws PersistenceException, UnknownException, RemoteException;
	public void remove(Integer customerId, Integer contactBookId, String user) throws PersistenceException, UnknownException, RemoteException;
}
