/*
 * Declares the persistence contract for OmaDmProfileDTO objects: update, insert, delete by DTO or
 * id, find by id, and filtered select and count. Every write takes a String naming who performs
 * it.
 */
package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * Persistence operations for OMA DM profiles.
 */
public interface OmaDmProfileDAO {
	public void updateOmaDmProfile(OmaDmProfileDTO omaDmProfile, String updatedBy) throws UpdateException, IllegalArgumentException;
	public void insertOmaDmProfile(OmaDmProfileDTO omaDmProfile, String insertedBy) throws IllegalArgumentException, InsertException;
	public void deleteOmaDmProfile(OmaDmProfileDTO omaDmProfile, String deletedBy) throws IllegalArgumentException, DeleteException;
	/**
	 * Deletes by id, so the profile need not be loaded first.
	 */
	public void deleteOmaDmProfile(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException;
	/**
	 * Lists DtoNotFoundException besides FindException, letting a caller handle an unknown id
	 * separately from a lookup failure.
	 */
	public OmaDmProfileDTO findOmaDmProfile(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException;
	public OmaDmProfileDTO[] selectOmaDmProfile(Filter filter) throws SelectException;
	/**
	 * Uses the same Filter type as selectOmaDmProfile and returns the number of matches as a long.
	 */
	public long countOmaDmProfile(Filter filter) throws CountException;
}
