/*
 * Declares the persistence contract for OmaDsSyncSourceDTO objects: count and select by Filter,
 * find by id, insert, update, and delete by DTO or id. Each write carries a String naming who
 * performs it.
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
 * Persistence operations for the OMA DS sync sources of a device.
 */
public interface OmaDsSyncSourceDAO {
	public long countOmaDsSyncSource(Filter filter) throws CountException;
	public void deleteOmaDsSyncSource(OmaDsSyncSourceDTO omaDsSyncSource, String deletedBy) throws IllegalArgumentException, DeleteException;
	/**
	 * Deletes by id alone, without a loaded DTO.
	 */
	public void deleteOmaDsSyncSource(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException;
	/**
	 * Declares DtoNotFoundException separately from FindException, so a missing id can be handled
	 * apart from a failed lookup.
	 */
	public OmaDsSyncSourceDTO findOmaDsSyncSource(Integer id) throws IllegalArgumentException, FindException, DtoNotFoundException;
	public void insertOmaDsSyncSource(OmaDsSyncSourceDTO omaDsSyncSource, String insertedBy) throws IllegalArgumentException, InsertException;
	/**
	 * Returns the matches as an array; countOmaDsSyncSource takes the same Filter type.
	 */
	public OmaDsSyncSourceDTO[] selectOmaDsSyncSource(Filter filter) throws SelectException;
	public void updateOmaDsSyncSource(OmaDsSyncSourceDTO omaDsSyncSource, String updatedBy) throws IllegalArgumentException, UpdateException;
}
