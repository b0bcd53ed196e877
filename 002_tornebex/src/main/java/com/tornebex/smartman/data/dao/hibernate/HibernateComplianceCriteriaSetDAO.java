package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.ComplianceCriteriaDTO;
import com.tornebex.smartman.data.dao.ComplianceCriteriaSetDAO;
import com.tornebex.smartman.data.dao.ComplianceCriteriaSetDTO;
import com.tornebex.smartman.data.dao.ComplianceViolationActionDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.ComplianceCriteriaSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @see ComplianceCriteriaSetDAO
 *
 */
public class HibernateComplianceCriteriaSetDAO extends HibernateBaseDAO implements ComplianceCriteriaSetDAO {
	/**
	 * Maps the external sort/filter keys to entity property names; the base class reads it through
	 * getSortFilterMap, so a key missing here cannot be used for sorting or filtering.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();
	
	HibernateComplianceCriteriaSetDAO (SmHibernateDAOFactory factory) {
		super (factory);
		sortFilterMap.put("ID", "id");
		sortFilterMap.put("NAME", "name");
		sortFilterMap.put("CUSTOMER", "customerId");
	}

	/*
	 * @see com.tornebex.smartman.data.dao.ComplianceCriteriaSetDAO#updateComplianceCriteriaSet(
	 * com.tornebex.smartman.data.dao.ComplianceCriteriaSetDTO, java.lang.String)
	 */
	public void updateComplianceCriteriaSet(ComplianceCriteriaSetDTO complianceCriteriaSet, String updatedBy) throws UpdateException, IllegalArgumentException {
		Set<ComplianceCriteriaDTO> criteria = complianceCriteriaSet.getCriteria();
		
		// insert not null values
		// start with the first level (criteria set), only set TAN as with the children of the old even TANs exist
		// but the criteria children resp. their parent IDs have to be updated as the newly inserted ID has changed
		if (criteria != null) {
			// remove criteria and insert criteria set self (first level) without the children as their parent IDs have to be updated
			complianceCriteriaSet.setCriteria(null);
			// The set is saved alone first, so the criteria below can take its ID as their parent
			// ID.
			update (complianceCriteriaSet, updatedBy);
			
			// same procedure for the 2nd level (criteria)
			// we have to update also the parent ID (set ID from just inserted parent)
			// also remove actions and save them as local variable
			// add also the set ID to the criteria as we need a set id when saving them
			Map<ComplianceCriteriaDTO, Set<ComplianceViolationActionDTO>> critToActions =
				new HashMap<ComplianceCriteriaDTO, Set<ComplianceViolationActionDTO>>(); 
			
			// Each criterion is detached from its actions so the next update persists only set and
			// criteria; the actions are re-attached once the criteria have IDs.
			for (ComplianceCriteriaDTO crit : criteria) {
				// save criteria actions for later insert/updates
				critToActions.put(crit, crit.getActions());
				// The map is keyed by the DTO itself, so the hashCode and equals of a criterion
				// must not change between this put and the later get, or its actions are lost.
				crit.setActions(null);
				
				// insert the criteria, save all their information
				crit.setComplianceCriteriaSetId(complianceCriteriaSet.getId());

				// set TAN/ID or insert date for the criteria to handle the update correctly
				if ((crit.getId() != null) && (crit.getTan() != null)) {
					// criteria exists (ID not null), just set updatedate
					crit.setUpdateDate(new Date());
				} else {
					// Without both ID and TAN the criterion counts as new; an insert date already
					// present is kept and only the update date is stamped.
					if (crit.getInsertDate() == null) {
						// criteria is new, set insert date
						crit.setInsertDate(new Date());
					} else {
						// insert date was set but no ID/TAN is available => just set update date
						crit.setUpdateDate(new Date());
					}
				}
			}

			// now save the criteria in the set (this will reassign also the criteria actions but we will
			// reassign them afterwards)
			complianceCriteriaSet.setCriteria(criteria);
			update (complianceCriteriaSet, updatedBy);
			// The flush forces the pending criteria writes so that getId() on each saved criterion
			// is filled before actions are linked to it.
			getFactory().getSession().flush();
			
			// assign and insert actions stored in the local variable (as setActions has been called, they would
			// be erased upon insert into the DB but we can assign them again)
			Set<ComplianceCriteriaDTO> savedCrits = complianceCriteriaSet.getCriteria();
			for (ComplianceCriteriaDTO savedCrit : savedCrits) {
				// A null result means the criterion had no actions or was not found under the same
				// key; either way its actions stay unset.
				Set<ComplianceViolationActionDTO> actionsToSave = critToActions.get(savedCrit);
				if (actionsToSave != null) {
					for (ComplianceViolationActionDTO actionToSave : actionsToSave) {
						actionToSave.setComplianceCriteriaId(savedCrit.getId());
						// set TAN/ID or insert date for the action to handle a (potential) update correctly
						if ((actionToSave.getId() != null) && (actionToSave.getTan() != null)) {
							// action exists (ID not null), just set updatedate
							actionToSave.setUpdateDate(new Date());
						} else {
							if (actionToSave.getInsertDate() == null) {
								// action is new, set insert date
								actionToSave.setInsertDate(new Date());
							} else {
								// insert date was set but no ID/TAN is available => just set update date
								actionToSave.setUpdateDate(new Date());
							}
						}
					}
					savedCrit.setActions(actionsToSave);
				}
			}
			
			// Third update persists the re-attached actions; with a null criteria set only the
			// single update below runs and nothing on the children is touched.
			update (complianceCriteriaSet, updatedBy);
		} else {
			update (complianceCriteriaSet, updatedBy);
		}
	}
	
	public void insertComplianceCriteriaSet(ComplianceCriteriaSetDTO complianceCriteriaSet, String insertedBy)
	throws IllegalArgumentException, InsertException {
		Set<ComplianceCriteriaDTO> criteria = complianceCriteriaSet.getCriteria();
		
		// Save first without criteria. The criteria will be saved separately to set the correct complianceCriteriaSetIds,
		// the objects returned by Hibernate when calling update()/save() have correct primary keys/IDs set which we
		// need for criteria and their actions insertion
		complianceCriteriaSet.setCriteria(null);
		// The set is inserted without children so that its generated ID exists before the criteria
		// are given it as parent ID.
		insert (complianceCriteriaSet, insertedBy);
		
		// A null or empty criteria set ends the method here, leaving the set saved with null
		// criteria rather than an empty collection.
		if ((criteria != null) && (!criteria.isEmpty())) {
			// same procedure for the 2nd level (criteria)
			// we have to update also the parent ID (set ID from just inserted parent)
			// also remove actions and save them as local variable
			// add also the set ID to the criteria as we need a set id when saving them
			Map<ComplianceCriteriaDTO, Set<ComplianceViolationActionDTO>> critToActions =
				new HashMap<ComplianceCriteriaDTO, Set<ComplianceViolationActionDTO>>(); 
			
			// Same detach-and-stamp pass as in the update path; the actions are held in the map
			// until the criteria have IDs.
			for (ComplianceCriteriaDTO crit : criteria) {
				// save criteria actions for later insert/updates
				critToActions.put(crit, crit.getActions());
				crit.setActions(null);
				
				// insert the criteria, save all their information
				crit.setComplianceCriteriaSetId(complianceCriteriaSet.getId());

				// set TAN/ID or insert date for the criteria to handle the update correctly
				if ((crit.getId() != null) && (crit.getTan() != null)) {
					// criteria exists (ID not null), just set updatedate
					crit.setUpdateDate(new Date());
				} else {
					// A criterion with an insert date but no ID/TAN only gets its update date
					// stamped, so a caller-set insert date is kept.
					if (crit.getInsertDate() == null) {
						// criteria is new, set insert date
						crit.setInsertDate(new Date());
					} else {
						// insert date was set but no ID/TAN is available => just set update date
						crit.setUpdateDate(new Date());
					}
				}
			}
			
			// now save the criteria in the set (this will reassign also the criteria actions but we will
			// reassign them afterwards)
			complianceCriteriaSet.setCriteria(criteria);
			try {
				// An UpdateException here is rethrown as InsertException, so callers of an insert
				// see only insert failures.
				update (complianceCriteriaSet, insertedBy);
				getFactory().getSession().flush();
			} catch (UpdateException ue) {
				throw new InsertException("Could not update ComplianceCriteriaSet criteria, set=\"" + complianceCriteriaSet + "\"", ue);
			}
			
			// assign and insert actions stored in the local variable (as setActions has been called, they would
			// be erased upon insert into the DB but we can assign them again)
			Set<ComplianceCriteriaDTO> savedCrits = complianceCriteriaSet.getCriteria();
			// Iterates the set held by the DTO after the flush, whose criteria carry the generated
			// IDs needed by the actions.
			for (ComplianceCriteriaDTO savedCrit : savedCrits) {
				Set<ComplianceViolationActionDTO> actionsToSave = critToActions.get(savedCrit);
				if (actionsToSave != null) {
					for (ComplianceViolationActionDTO actionToSave : actionsToSave) {
						actionToSave.setComplianceCriteriaId(savedCrit.getId());
						// set TAN/ID or insert date for the action to handle a (potential) update correctly
						if ((actionToSave.getId() != null) && (actionToSave.getTan() != null)) {
							// action exists (ID not null), just set updatedate
							actionToSave.setUpdateDate(new Date());
						} else {
							if (actionToSave.getInsertDate() == null) {
								// action is new, set insert date
								actionToSave.setInsertDate(new Date());
							} else {
								// insert date was set but no ID/TAN is available => just set update date
								actionToSave.setUpdateDate(new Date());
							}
						}
					}
					savedCrit.setActions(actionsToSave);
				}
			}
			
			try {
				// Final update persists the actions linked to the now-saved criteria.
				update (complianceCriteriaSet, insertedBy);
			} catch (UpdateException ue) {
				throw new InsertException("Could not update ComplianceCriteriaSet criteria, set=\"" + complianceCriteriaSet + "\"", ue);
			}
		} 
	}

	/*
	 * @see com.tornebex.smartman.data.dao.ComplianceCriteriaSetDAO#deleteComplianceCriteriaSet(
	 * com.tornebex.smartman.data.dao.ComplianceCriteriaSetDTO, java.lang.String)
	 */
	public void deleteComplianceCriteriaSet(ComplianceCriteriaSetDTO complianceCriteriaSet, String deletedBy)
			throws IllegalArgumentException, DeleteException {
		delete (complianceCriteriaSet, deletedBy);
	}

	/*
	 * @see com.tornebex.smartman.data.dao.ComplianceCriteriaSetDAO#deleteComplianceCriteriaSet(
	 * java.lang.Integer, java.lang.String)
	 */
	public void deleteComplianceCriteriaSet(Integer id, String deletedBy) throws IllegalArgumentException,
			DeleteException {
		delete (id, ComplianceCriteriaSet.class, deletedBy);
	}

	/*
	 * @see com.tornebex.smartman.data.dao.ComplianceCriteriaSetDAO#findComplianceCriteriaSet(
	 * java.lang.Integer)
	 */
	public ComplianceCriteriaSetDTO findComplianceCriteriaSet(Integer id) throws DtoNotFoundException, FindException,
			IllegalArgumentException {
		return (ComplianceCriteriaSetDTO) find (id, ComplianceCriteriaSet.class);
	}
	
	/*
	 * @see com.tornebex.smartman.data.dao.ComplianceCriteriaSetDAO#selectComplianceCriteriaSet(
	 * com.tornebex.smartman.data.dao.Filter)
	 */
	public ComplianceCriteriaSetDTO[] selectComplianceCriteriaSet(Filter filter) throws SelectException {
		List resultList = new ArrayList();
		
		try {
			resultList = select(filter, ComplianceCriteriaSet.class);
		} catch (IllegalArgumentException iae) {
			// exception should be thrown in case no filter was defined
		}
		return (ComplianceCriteriaSetDTO[]) resultList.toArray(new ComplianceCriteriaSetDTO[resultList.size()]);
	}

	/*
	 * @see com.tornebex.smartman.data.dao.ComplianceCriteriaSetDAO#countComplianceCriteriaSet(
	 * com.tornebex.smartman.data.dao.Filter)
	 */
	public long countComplianceCriteriaSet(Filter filter) throws CountException {
		return count(filter, ComplianceCriteriaSet.class);
	}

	protected String getFilterPrefix() {
		return "COMPLIANCECRITERIASET.";
	}

	protected Map<String, String> getSortFilterMap() {
		return sortFilterMap;
	}

}
