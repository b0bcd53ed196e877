/*
 * Declares the persistence contract for OsDTO objects: update, insert, delete by DTO or id, find
 * by id, and filtered select and count. Every write takes a String naming who performs it.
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
 * Persistence operations for operating systems.
 */
public interface OsDAO {
	public void updateOs(OsDTO os, String updatedBy) throws UpdateException, IllegalArgumentException;
	public void insertOs(OsDTO os, String insertedBy) throws IllegalArgumentException, InsertException;
	public void deleteOs(OsDTO os, String deletedBy) throws IllegalArgumentException, DeleteException;
	/**
	 * Deletes by id without loading the record first.
	 */
	public void deleteOs(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException;
	/**
	 * DtoNotFoundException is listed apart from FindException, so an unknown id can be told from a
	 * failed lookup.
	 */
	public OsDTO findOs(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException;
	public OsDTO[] selectOs(Filter filter) throws SelectException;
	/**
	 * Counts with the same Filter type that selectOs takes.
	 */
	public long countOs(Filter filter) throws CountException;
}
