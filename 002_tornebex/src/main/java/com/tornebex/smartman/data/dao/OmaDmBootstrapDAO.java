/*
 * Declares the persistence contract for OmaDmBootstrapDTO objects: update, insert, two delete
 * overloads, find by id, and filtered select and count. Every write takes a String naming who
 * performs it, next to the DTO or id.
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
 * Persistence operations for OMA DM bootstrap objects.
 */
public interface OmaDmBootstrapDAO {
	public void updateOmaDmBootstrap(OmaDmBootstrapDTO omaDmBootstrap, String updatedBy) throws UpdateException, IllegalArgumentException;
	public void insertOmaDmBootstrap(OmaDmBootstrapDTO omaDmBootstrap, String insertedBy) throws IllegalArgumentException, InsertException;
	public void deleteOmaDmBootstrap(OmaDmBootstrapDTO omaDmBootstrap, String deletedBy) throws IllegalArgumentException, DeleteException;
	/**
	 * The id overload deletes without first loading the DTO.
	 */
	public void deleteOmaDmBootstrap(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException;
	/**
	 * Lists DtoNotFoundException separately from FindException, so an absent id can be told apart
	 * from a failed lookup.
	 */
	public OmaDmBootstrapDTO findOmaDmBootstrap(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException;
	public OmaDmBootstrapDTO[] selectOmaDmBootstrap(Filter filter) throws SelectException;
	/**
	 * Takes the same Filter type as selectOmaDmBootstrap and returns the number of matches as a
	 * long.
	 */
	public long countOmaDmBootstrap(Filter filter) throws CountException;
}
