/*
 * Remote EJB interface for contact groups, where each call is scoped by a customer id first. List
 * and count share a ContactGroupSortFilter, so a caller can pair one result array with its total.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.ContactGroup;
import com.tornebex.smartman.data.bo.ContactGroupSortFilter;
import com.tornebex.smartman.data.bo.exception.ContactGroupNotFoundException;
import com.tornebex.smartman.data.bo.exception.ContactNotFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface ContactGroupBo extends EJBObject {
	public ContactGroup[] getList(Integer customerId, ContactGroupSortFilter contactGroupSortFilter) throws PersistenceException, UnknownException, RemoteException;
	public long getCount(Integer customerId, ContactGroupSortFilter contactGroupSortFilter) throws PersistenceException, UnknownException, RemoteException;
	/**
	 * Declares ContactGroupNotFoundException when the group id yields nothing.
	 */
	public ContactGroup getDetailed(Integer customerId, Integer contactGroupId) throws ContactGroupNotFoundException, PersistenceException, UnknownException, RemoteException;
	/**
	 * Unlike the other setDetailed methods in these interfaces, this one also declares
	 * ContactNotFoundException, so saving a group can fail on a contact as well as on persistence.
	 */
	public Integer setDetailed(Integer customerId, ContactGroup contactGroup, String modifiedBy) throws PersistenceException, UnknownException, ContactNotFoundException, RemoteException;

	/**
	 * The bulk overload declares the same exceptions as the single-id form below.
	 */
	public void remove(Integer customerId, Integer[] contactGroupIds, String user) throws PersistenceException, UnknownException, RemoteException;
	public void remove(Integer customerId, Integer contactGroupId, String user) throws PersistenceException, UnknownException, RemoteException;
}
