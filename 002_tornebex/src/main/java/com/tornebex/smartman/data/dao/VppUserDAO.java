/*
 * Declares persistence operations for VppUserDTO records. Update, insert and delete, by DTO or by
 * Integer id, each take a session id, while find by id, filtered select and count do not. Each
 * failure kind has its own checked exception.
 */
package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

public interface VppUserDAO {


    public void updateVppUser(VppUserDTO object, final String theSessionId)
    throws IllegalArgumentException,UpdateException;

    public void insertVppUser(VppUserDTO object, final String theSessionId)
	throws IllegalArgumentException,InsertException;

    public void deleteVppUser(VppUserDTO object, final String theSessionId)
	throws IllegalArgumentException,DeleteException;

	public void deleteVppUser(Integer theId, final String theSessionId)
	throws IllegalArgumentException,DeleteException;
	 
    /**
     * DtoNotFoundException is declared beside FindException, so an absent user can be told apart
     * from a failed query.
     */
    public VppUserDTO findVppUser(Integer theId)
	throws IllegalArgumentException,FindException,DtoNotFoundException;
    
    public VppUserDTO[] selectVppUser(Filter theFilter)
	throws SelectException;
	
    /**
     * Uses the same Filter type as selectVppUser and returns a long.
     */
    public long countVppUser(Filter theFilter)
	throws CountException;

}
