/*
 * Declares persistence operations for IOSMDMBootstrapDTO records. Updates, inserts and deletes
 * carry a user name, and deletion also works from an Integer key. A single record is found by key,
 * and Filter objects drive both selection into an array and counting as a long.
 */
package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

public interface IOSMDMBootstrapDAO {
	
	public abstract void updateIOSMDMBootstrap(IOSMDMBootstrapDTO c,String userName) throws IllegalArgumentException, UpdateException;
	public abstract void insertIOSMDMBootstrap(IOSMDMBootstrapDTO c,String userName) throws IllegalArgumentException, InsertException;
	public abstract void deleteIOSMDMBootstrap(IOSMDMBootstrapDTO c,String userName) throws IllegalArgumentException, DeleteException;
	public abstract void deleteIOSMDMBootstrap(Integer key,String userName) throws IllegalArgumentException, DeleteException;
	public abstract IOSMDMBootstrapDTO findIOSMDMBootstrap(Integer key) throws IllegalArgumentException, FindException,DtoNotFoundException;
	public abstract IOSMDMBootstrapDTO[] selectIOSMDMBootstrap(Filter filter) throws SelectException;		
	/**
	 * Takes the same Filter type as selection, so one filter object can serve both calls.
	 */
	public abstract long countIOSMDMBootstrap(Filter filter) throws CountException;
	
}
