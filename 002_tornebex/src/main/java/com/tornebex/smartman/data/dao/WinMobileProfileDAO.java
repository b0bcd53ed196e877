/*
 * Declares persistence operations for WinMobileProfileDTO records keyed by a foreign id. Update,
 * insert and delete, by DTO or by id, each take a session id; find by id, filtered select and
 * count take none. Each operation has its own checked exception type for failures.
 */
package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

public interface WinMobileProfileDAO {

    public void updateWinMobileProfile(WinMobileProfileDTO object, final String theSessionId)
    throws IllegalArgumentException,UpdateException;

    public void insertWinMobileProfile(WinMobileProfileDTO object, final String theSessionId)
	throws IllegalArgumentException,InsertException;

    public void deleteWinMobileProfile(WinMobileProfileDTO object, final String theSessionId)
	throws IllegalArgumentException,DeleteException;

	/**
	 * Overload that needs only the foreign id, not a filled DTO.
	 */
	public void deleteWinMobileProfile(Integer theForeignId, final String theSessionId)
	throws IllegalArgumentException,DeleteException;
	 
    /**
     * DtoNotFoundException is declared apart from FindException, so an absent record can be told
     * apart from a failed lookup.
     */
    public WinMobileProfileDTO findWinMobileProfile(Integer theForeignId)
	throws IllegalArgumentException,FindException,DtoNotFoundException;
    
    public WinMobileProfileDTO[] selectWinMobileProfile(Filter theFilter)
	throws SelectException;
	
    /**
     * Takes the same Filter type as the select and returns a long.
     */
    public long countWinMobileProfile(Filter theFilter)
	throws CountException;
}
