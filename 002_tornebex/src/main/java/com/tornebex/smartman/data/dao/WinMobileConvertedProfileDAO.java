/*
 * Declares persistence operations for WinMobileConvertedProfileDTO records keyed by a foreign id.
 * Update, insert and two deletes carry a session id, while find, filtered select and count do not.
 * The signatures pair each operation with its own checked exception, and every write also declares
 * IllegalArgumentException.
 */
package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

public interface WinMobileConvertedProfileDAO {

    public void updateWinMobileConvertedProfile(WinMobileConvertedProfileDTO object, final String theSessionId)
    throws IllegalArgumentException,UpdateException;

    public void insertWinMobileConvertedProfile(WinMobileConvertedProfileDTO object, final String theSessionId)
	throws IllegalArgumentException,InsertException;

    public void deleteWinMobileConvertedProfile(WinMobileConvertedProfileDTO object, final String theSessionId)
	throws IllegalArgumentException,DeleteException;

	/**
	 * Deletes by the foreign id alone, without building a DTO first.
	 */
	public void deleteWinMobileConvertedProfile(Integer theForeignId, final String theSessionId)
	throws IllegalArgumentException,DeleteException;
	 
    /**
     * Declares DtoNotFoundException apart from FindException, so a missing profile can be handled
     * on its own.
     */
    public WinMobileConvertedProfileDTO findWinMobileConvertedProfile(Integer theForeignId)
	throws IllegalArgumentException,FindException,DtoNotFoundException;
    
    public WinMobileConvertedProfileDTO[] selectWinMobileConvertedProfile(Filter theFilter)
	throws SelectException;
	
    /**
     * Uses the same Filter type as selectWinMobileConvertedProfile and returns a long.
     */
    public long countWinMobileConvertedProfile(Filter theFilter)
	throws CountException;
}
