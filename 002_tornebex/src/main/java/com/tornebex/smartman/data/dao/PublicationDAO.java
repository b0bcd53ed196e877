/*
 * Declares the persistence contract for PublicationDTO objects: update, insert, delete by DTO or
 * id, find by id, and filtered select and count. Each write takes a String naming who performs it.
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
 * Persistence operations for publications and their files.
 */
public interface PublicationDAO {
	public void updatePublication(PublicationDTO publication, String updatedBy) throws UpdateException, IllegalArgumentException;
	public void insertPublication(PublicationDTO publication, String insertedBy) throws IllegalArgumentException, InsertException;
	public void deletePublication(PublicationDTO publication, String deletedBy) throws IllegalArgumentException, DeleteException;
	/**
	 * Deletes by id so the publication need not be loaded first.
	 */
	public void deletePublication(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException;
	/**
	 * Lists DtoNotFoundException apart from FindException, so a caller can handle an absent id
	 * separately.
	 */
	public PublicationDTO findPublication(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException;
	public PublicationDTO[] selectPublication(Filter filter) throws SelectException;
	/**
	 * Uses the same Filter type as selectPublication and returns the number of matches as a long.
	 */
	public long countPublication(Filter filter) throws CountException;
}
