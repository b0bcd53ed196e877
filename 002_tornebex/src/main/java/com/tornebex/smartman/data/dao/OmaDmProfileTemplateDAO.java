/*
 * Declares the persistence contract for OmaDmProfileTemplateDTO objects: update, insert, delete by
 * DTO or by id, find by id, and filtered select and count. Each write is given a String naming who
 * performs it alongside the template or its id.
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
 * Persistence operations for OMA DM profile templates.
 */
public interface OmaDmProfileTemplateDAO {
	public void updateOmaDmProfileTemplate(OmaDmProfileTemplateDTO omaDmProfileTemplate, String updatedBy) throws UpdateException, IllegalArgumentException;
	public void insertOmaDmProfileTemplate(OmaDmProfileTemplateDTO omaDmProfileTemplate, String insertedBy) throws IllegalArgumentException, InsertException;
	public void deleteOmaDmProfileTemplate(OmaDmProfileTemplateDTO omaDmProfileTemplate, String deletedBy) throws IllegalArgumentException, DeleteException;
	/**
	 * The id overload removes a template without loading it first.
	 */
	public void deleteOmaDmProfileTemplate(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException;
	/**
	 * DtoNotFoundException is declared apart from FindException, so a caller can handle an absent
	 * id on its own.
	 */
	public OmaDmProfileTemplateDTO findOmaDmProfileTemplate(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException;
	public OmaDmProfileTemplateDTO[] selectOmaDmProfileTemplate(Filter filter) throws SelectException;
	/**
	 * Takes the same Filter type as selectOmaDmProfileTemplate and returns the number of matches
	 * as a long.
	 */
	public long countOmaDmProfileTemplate(Filter filter) throws CountException;
}
