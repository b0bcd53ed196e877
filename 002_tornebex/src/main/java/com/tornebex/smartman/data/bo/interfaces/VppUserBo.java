package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.VppUser;
import com.tornebex.smartman.data.bo.VppUserImportEntry;
import com.tornebex.smartman.data.bo.VppUserSortFilter;
import com.tornebex.smartman.data.bo.exception.ImportException;
import com.tornebex.smartman.data.bo.exception.ObjectNotFoundException;
import com.tornebex.smartman.data.bo.exception.OperationFailedException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.PropertyCheckException;
import com.tornebex.smartman.data.bo.exception.UnknownException;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * The remote interface for the VppUserBo
 * 
 */
public interface VppUserBo extends EJBObject
{
	/**
	 * Gets all VppUsers that conform to the parameters in the passed Sorting &
	 * Filtering object
	 * 
	 * @param id user id of the requestor
	 * @param filter a Sorting & Filtering object, storing filter and sort
	 *            parameters
	 * @return an array of BO types
	 */
	public VppUser[] getList(Integer id,
			VppUserSortFilter filter)
			throws PersistenceException, UnknownException, RemoteException;
	
	/**
	 * Gets the count of all VppUsers that conform to the parameters in the
	 * passed Sorting & Filtering object
	 * 
	 * @param id user id of the requestor
	 * @param filter a Sorting & Filtering object, storing filter and sort
	 *            parameters
	 * @return number of entries
	 */
	public long getCount(Integer id, VppUserSortFilter filter)
			throws PersistenceException, UnknownException, RemoteException;
	
	/**
	 * Gets one VppUser for a given ID
	 * 
	 * @param id user id of the requestor
	 * @param vppUserId ID to get the VppUser for
	 * @return the requested BO object.
	 */
	public VppUser getDetailed(Integer id, Integer vppUserId)
			throws ObjectNotFoundException, PersistenceException, UnknownException,
			RemoteException;
	
	/**
	 * Persists the passed VppUser. If exists, does an update, otherwise a new
	 * one is created
	 * 
	 * @param id user id of the requestor
	 * @param vppUser the VppUser to be persisted
	 * @param description a description for the change (used for sync with external systems)
	 * @return ID of the persisted object
	 */
	public Integer setDetailed(Integer id, VppUser vppUser, String description)
			throws PersistenceException, UnknownException,
			PropertyCheckException, RemoteException;

	/**
	 * Deletes the VppUsers with the given IDs
	 * 
	 * @param id user id of the requestor
	 * @param vppUserIds IDs of the VppUsers to be removed
	 * @param description a description for the change (used for sync with external systems)
	 */
	public void remove(Integer id, Integer[] vppUserIds, String description)
			throws PersistenceException, UnknownException, RemoteException;

	/**
	 * Deletes the VppUser with the given ID
	 * 
	 * @param id user id of the requestor
	 * @param vppUserId ID of the VppUser to be removed
	 * @param description a description for the change (used for sync with external systems)
	 */
	public void remove(Integer id, Integer vppUserId, String description)
			throws PersistenceException, UnknownException, RemoteException;
	
	/**
	 * Triggers the invitation and linkage of vpp users
	 * 
	 * @param id ID of the requestor
	 * @param list list of Vpp users to be invited
	 * @param sendNotifications true if the users should receive a notification
	 */
	public void inviteUsersToVpp(Integer id, VppUser[] list, Boolean sendNotifications) throws OperationFailedException, RemoteException;

	/**
	 * Imports Vpp users from a CSV file
	 * 
	 * @param id ID of the requestor
	 * @param fileName name of the imported file
	 * @param data file data
	 * @return List with entries that could not be imported with errors in details
	 */
	public List<VppUserImportEntry> importVppUsers(Integer id, String fileName, byte[] data) throws ImportException, PropertyCheckException, PersistenceException, UnknownException, ObjectNotFoundException, RemoteException;
}
