/*
 * Declares the write and read operations for UserCertificateDTO records: update, insert and delete
 * by DTO or by Integer id, each with a session id, plus a filtered select. Unlike the other DAOs
 * here it offers no find by id and no count.
 */
package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

public interface UserCertificateDAO {

    public void updateUserCertificate(UserCertificateDTO object, final String theSessionId)
    throws IllegalArgumentException,UpdateException;

    public void insertUserCertificate(UserCertificateDTO object, final String theSessionId)
	throws IllegalArgumentException,InsertException;

    public void deleteUserCertificate(UserCertificateDTO object, final String theSessionId)
	throws IllegalArgumentException,DeleteException;

	/**
	 * Deletes by Integer id alone rather than by a full DTO.
	 */
	public void deleteUserCertificate(Integer theId, final String theSessionId)
	throws IllegalArgumentException,DeleteException;
    
    /**
     * Returns every match of the filter as an array.
     */
    public UserCertificateDTO[] selectUserCertificate(Filter theFilter)
	throws SelectException;
}
