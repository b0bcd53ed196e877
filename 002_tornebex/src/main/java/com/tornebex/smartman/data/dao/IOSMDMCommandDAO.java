/*
 * Defines the data-access contract for IOSMDMCommandDTO records, with the same shape as the other
 * DAO interfaces here. Writes name the acting user, and delete accepts either the DTO or its
 * Integer key. Find returns one record by key, while select and count take a Filter.
 */
package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

public interface IOSMDMCommandDAO {
	public abstract void updateIOSMDMCommand(IOSMDMCommandDTO c,String userName) throws IllegalArgumentException, UpdateException;
	public abstract void insertIOSMDMCommand(IOSMDMCommandDTO c,String userName) throws IllegalArgumentException, InsertException;
	public abstract void deleteIOSMDMCommand(IOSMDMCommandDTO c,String userName) throws IllegalArgumentException, DeleteException;
	/**
	 * Key-based delete needs only the Integer id, not a loaded IOSMDMCommandDTO.
	 */
	public abstract void deleteIOSMDMCommand(Integer key,String userName) throws IllegalArgumentException, DeleteException;
	public abstract IOSMDMCommandDTO findIOSMDMCommand(Integer key) throws IllegalArgumentException, FindException,DtoNotFoundException;
	public abstract IOSMDMCommandDTO[] selectIOSMDMCommand(Filter filter) throws SelectException;		
	public abstract long countIOSMDMCommand(Filter filter) throws CountException;
}
