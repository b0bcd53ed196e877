/*
 * Declares persistence operations for WinPhoneEnrollmentDTO records keyed by a foreign id. Update,
 * insert and delete, by DTO or by id, each take a session id, while find, filtered select and
 * count do not. Every operation names its own checked exception for failures.
 */
package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

public interface WinPhoneEnrollmentDAO {

    public void updateWinPhoneEnrollment(WinPhoneEnrollmentDTO object, final String theSessionId)
    throws IllegalArgumentException,UpdateException;

    public void insertWinPhoneEnrollment(WinPhoneEnrollmentDTO object, final String theSessionId)
	throws IllegalArgumentException,InsertException;

    public void deleteWinPhoneEnrollment(WinPhoneEnrollmentDTO object, final String theSessionId)
	throws IllegalArgumentException,DeleteException;

	/**
	 * Overload that needs only the foreign id.
	 */
	public void deleteWinPhoneEnrollment(Integer theForeignId, final String theSessionId)
	throws IllegalArgumentException,DeleteException;
	 
    /**
     * Declares DtoNotFoundException apart from FindException, so an absent enrollment can be
     * handled on its own.
     */
    public WinPhoneEnrollmentDTO findWinPhoneEnrollment(Integer theForeignId)
	throws IllegalArgumentException,FindException,DtoNotFoundException;
    
    public WinPhoneEnrollmentDTO[] selectWinPhoneEnrollment(Filter theFilter)
	throws SelectException;
	
    /**
     * Uses the same Filter type as the select and returns a long.
     */
    public long countWinPhoneEnrollment(Filter theFilter)
	throws CountException;

}
