package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * General interface for a ComplianceCriteriaSetDAO
 */
public interface ComplianceCriteriaSetDAO {
	
	/**
	 * Update the complianceCriteriaSet data.
	 * 
	 * @param complianceCriteriaSet - the ComplianceCriteriaSet.
	 * @param updater - the client id of the instance who is updating complianceCriteriaSet.
	 * @throws IllegalArgumentException - if complianceCriteriaSet is not transient.
	 * @throws UpdateException - if complianceCriteriaSet cannot be updated.
	 */
	void updateComplianceCriteriaSet(ComplianceCriteriaSetDTO complianceCriteriaSet, String updater)
		throws IllegalArgumentException, UpdateException;
	
	/**
	 * Persist a new instance of a ComplianceCriteriaSet.
	 * 
	 * @param complianceCriteriaSet - the ComplianceCriteriaSet.
	 * @param creator - the client id of the instance who is creating complianceCriteriaSet.
	 * @throws IllegalArgumentException - if complianceCriteriaSet is not transient.
	 * @throws InsertException - if complianceCriteriaSet cannot be persisted.
	 */
	void insertComplianceCriteriaSet(ComplianceCriteriaSetDTO complianceCriteriaSet, String creator)
		throws IllegalArgumentException, InsertException;
	
	/**
	 * Delete persisted complianceCriteriaSet.
	 * 
	 * @param complianceCriteriaSet - the ComplianceCriteriaSet.
	 * @param deleter - the client id of the instance who is deleting complianceCriteriaSet.
	 * @throws IllegalArgumentException - if complianceCriteriaSet is not persistent.
	 * @throws DeleteException - if complianceCriteriaSet cannot be deleted.
	 */
	void deleteComplianceCriteriaSet(ComplianceCriteriaSetDTO complianceCriteriaSet, String deleter)
		throws IllegalArgumentException, DeleteException;
	
	/**
	 * Delete persisted complianceCriteriaSet.
	 * 
	 * @param id - the complianceCriteriaSet instance id.
	 * @param deleter - the client id of the instance who is deleting complianceCriteriaSet.
	 * @throws IllegalArgumentException - if complianceCriteriaSet is not persistent.
	 * @throws DeleteException - if complianceCriteriaSet cannot be deleted.
	 */
	void deleteComplianceCriteriaSet(Integer id, String deleter)
		throws IllegalArgumentException, DeleteException;
	
	/**
	 * Find a complianceCriteriaSet by unique id if one exists.
	 * 
	 * @param id - the instance id.
	 * @return ComplianceCriteriaSet - the persisted complianceCriteriaSet object with passed Id.
	 * @throws IllegalArgumentException - if id is null.
	 * @throws FindException - if database problem occurs.
	 * @throws DtoNotFoundException - if there does not exist an entry with passed id.
	 */
	ComplianceCriteriaSetDTO findComplianceCriteriaSet(Integer id) 
		throws IllegalArgumentException, FindException, DtoNotFoundException;
	
	/**
	 * Find a list of complianceCriteriaSets by passed filter.
	 * 
	 * @param filter - the filter instance.
	 * @return ComplianceCriteriaSet[] - list of complianceCriteriaSets matching to filter.
	 * @throws SelectException - if selecting database items was not successful.
	 */
	ComplianceCriteriaSetDTO[] selectComplianceCriteriaSet(Filter filter)
		throws SelectException;
	
	/**
	 * Retrieve count of matching complianceCriteriaSets to passed filter.
	 * 
	 * @param filter - the filter instance.
	 * @return long - number of complianceCriteriaSets entries in database.
	 * @throws CountException - if a database problem occurs.
	 */
	long countComplianceCriteriaSet(Filter filter)
		throws CountException;

}
