/*
 * Declares the persistence contract for OmaDmCommandDTO objects: update, insert, delete by DTO or
 * by id, find by id, and filtered select and count. Every write also receives a String naming who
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
 * Persistence operations for OMA DM commands and their parameters.
 */
public interface OmaDmCommandDAO {
	public void updateOmaDmCommand(OmaDmCommandDTO omaDmCommand, String updatedBy) throws UpdateException, IllegalArgumentException;
	public void insertOmaDmCommand(OmaDmCommandDTO omaDmCommand, String insertedBy) throws IllegalArgumentException, InsertException;
	public void deleteOmaDmCommand(OmaDmCommandDTO omaDmCommand, String deletedBy) throws IllegalArgumentException, DeleteException;
	/**
	 * Lets a caller delete by id without loading the command first.
	 */
	public void deleteOmaDmCommand(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException;
	/**
	 * DtoNotFoundException is declared apart from FindException, so an unknown id can be handled
	 * on its own.
	 */
	public OmaDmCommandDTO findOmaDmCommand(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException;
	public OmaDmCommandDTO[] selectOmaDmCommand(Filter filter) throws SelectException;
	/**
	 * Counts with the same Filter type that selectOmaDmCommand accepts.
	 */
	public long countOmaDmCommand(Filter filter) throws CountException;
}
