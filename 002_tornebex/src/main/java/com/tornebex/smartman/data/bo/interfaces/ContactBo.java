/*
 * Remote EJB interface for contacts, where each operation is scoped by a customer id first. List
 * and count share a ContactSortFilter, so a caller can pair one result array with its total.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.Contact;
import com.tornebex.smartman.data.bo.ContactSortFilter;
import com.tornebex.smartman.data.bo.exception.ContactNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface ContactBo extends EJBObject {
	public Contact[] getList(Integer customerId, ContactSortFilter contactSortFilter) throws PersistenceException, UnknownException, RemoteException;
	public long getCount(Integer customerId, ContactSortFilter contactSortFilter) throws PersistenceException, UnknownException, RemoteException;
	/**
	 * The only method here that declares ContactNotFoundException, for an id with no contact.
	 */
	public Contact getDetailed(Integer customerId, Integer contactId) throws ContactNotFoundException, PersistenceException, UnknownException, RemoteException;
	/**
	 * Saves the given contact, recording the modifying user's name, and returns an Integer for it.
	 */
	public Integer setDetailed(Integer customerId, Contact contact, String modifiedBy) throws PersistenceException, UnknownException, RemoteException;

	/**
	 * Bulk removal by id array, declaring the same exceptions as the single-id overload.
	 */
	public void remove(Integer customerId, Integer[] contactIds, String user) throws PersistenceException, UnknownException, RemoteException;
	public void remove(Integer customerId, Integer contactId, String user) throws PersistenceException, UnknownException, RemoteException;
}
