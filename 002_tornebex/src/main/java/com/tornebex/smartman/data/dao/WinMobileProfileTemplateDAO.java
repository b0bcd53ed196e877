/*
 * Declares persistence operations for WinMobileProfileTemplateDTO records keyed by a foreign id.
 * Update, insert and the two deletes carry a session id, while find, filtered select and count do
 * not. Each operation declares its own checked exception, and the writes and find also declare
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

public interface WinMobileProfileTemplateDAO {

    public void updateWinMobileProfileTemplate(WinMobileProfileTemplateDTO object, final String theSessionId)
    throws IllegalArgumentException,UpdateException;

    public void insertWinMobileProfileTemplate(WinMobileProfileTemplateDTO object, final String theSessionId)
	throws IllegalArgumentException,InsertException;

    public void deleteWinMobileProfileTemplate(WinMobileProfileTemplateDTO object, final String theSessionId)
	throws IllegalArgumentException,DeleteException;

	/**
	 * Deletes by the foreign id alone instead of a full DTO.
	 */
	public void deleteWinMobileProfileTemplate(Integer theForeignId, final String theSessionId)
	throws IllegalArgumentException,DeleteException;
	 
    /**
     * Declares DtoNotFoundException beside FindException, so a missing template can be handled
     * separately.
     */
    public WinMobileProfileTemplateDTO findWinMobileProfileTemplate(Integer theForeignId)
	throws IllegalArgumentException,FindException,DtoNotFoundException;
    
    public WinMobileProfileTemplateDTO[] selectWinMobileProfileTemplate(Filter theFilter)
	throws SelectException;
	
    /**
     * Shares the Filter type with the select and returns a long.
     */
    public long countWinMobileProfileTemplate(Filter theFilter)
	throws CountException;
}
