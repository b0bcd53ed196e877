/*
 * Declares persistence operations for TransitionHistoryDTO records keyed by a transition id.
 * Update, insert and the two deletes each take a session id alongside the data, while find, select
 * and count take none. Each kind of failure is reported through its own checked exception type.
 */
package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

public interface TransitionHistoryDAO {

    public void updateTransitionHistory(TransitionHistoryDTO object, final String theSessionId)
    throws IllegalArgumentException,UpdateException;

    public void insertTransitionHistory(TransitionHistoryDTO object, final String theSessionId)
	throws IllegalArgumentException,InsertException;

    public void deleteTransitionHistory(TransitionHistoryDTO object, final String theSessionId)
	throws IllegalArgumentException,DeleteException;

	/**
	 * Overload that deletes by the transition id alone, so the caller only needs the key and not a
	 * filled DTO.
	 */
	public void deleteTransitionHistory(Integer theTransitionId, final String theSessionId)
	throws IllegalArgumentException,DeleteException;
	 
    /**
     * Declares DtoNotFoundException apart from FindException, so a caller can handle a missing
     * record separately from a failed lookup.
     */
    public TransitionHistoryDTO findTransitionHistory(Integer theTransitionId)
	throws IllegalArgumentException,FindException,DtoNotFoundException;
    
    public TransitionHistoryDTO[] selectTransitionHistory(Filter theFilter)
	throws SelectException;
	
    /**
     * Takes the same Filter type as selectTransitionHistory, so a count and a select can share one
     * filter; the result is a long.
     */
    public long countTransitionHistory(Filter theFilter)
	throws CountException;
}
