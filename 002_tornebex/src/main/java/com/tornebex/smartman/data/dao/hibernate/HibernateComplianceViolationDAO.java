/*
 * Saves compliance violations and their history entries by routing each operation to the inherited
 * insert, update, delete, find, select and count helpers for the ComplianceViolation entity.
 * Before a save, each history entry gets the violation's ID as its parent key and an insert or
 * update date. Inserting takes two steps: the violation is first inserted without its history so
 * that it has an ID, then the history is reattached and saved with an update.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.ComplianceViolationDAO;
import com.tornebex.smartman.data.dao.ComplianceViolationDTO;
import com.tornebex.smartman.data.dao.ComplianceViolationHistoryDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.ComplianceViolation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HibernateComplianceViolationDAO extends HibernateBaseDAO implements ComplianceViolationDAO {
	/**
	 * Maps sort and filter keys to entity property names, for example "DEVICEID" to deviceId;
	 * filled once in the constructor.
	 */
	Map<String, String> sortFilterMap = new HashMap<String, String>();
	
	HibernateComplianceViolationDAO (SmHibernateDAOFactory factory) {
		super(factory);

		sortFilterMap.put("ID", "id");
		sortFilterMap.put("DEVICEID", "deviceId");
		sortFilterMap.put("INSERTDATE", "insertDate");
	}

	public void updateComplianceViolation(ComplianceViolationDTO violation, String updatedBy)
	throws UpdateException, IllegalArgumentException {
		Set<ComplianceViolationHistoryDTO> props = violation.getHistory();

		// With no braces, the for loop is the whole body of this if; a null history skips it and
		// only the violation is updated.
		if (props != null)
		for (ComplianceViolationHistoryDTO prop : props) {
			prop.setComplianceViolationId(violation.getId());
			// set TAN/ID or insert date for the history entry to handle the update correctly
			if ((prop.getId() != null) && (prop.getTan() != null)) {
				// history entry exists (ID and TAN not null), just set updatedate
				prop.setUpdateDate(new Date());
			} else {
				// An entry that has no ID or no TAN but already has an insert date counts as
				// changed rather than new, so only its update date is set.
				if (prop.getInsertDate() == null) {
					// history entry is new, set insert date
					prop.setInsertDate(new Date());
				} else {
					// insert date was set but no ID/TAN is available => just set update date
					prop.setUpdateDate(new Date());
				}
			}
		}

		update (violation, updatedBy);
	}

	
	public void insertComplianceViolation(ComplianceViolationDTO violation, String insertedBy)
			throws IllegalArgumentException, InsertException {
		Set<ComplianceViolationHistoryDTO> props = violation.getHistory();
		
		// The history is detached so the insert saves the violation alone; the ID read back from
		// the violation below becomes the parent key of each entry.
		violation.setHistory(null);
		insert (violation, insertedBy);

		// On a null or empty history the method ends after the single insert, and the violation's
		// history stays null even if an empty set was passed in.
		if ((props != null) && (!props.isEmpty())) {
			for (ComplianceViolationHistoryDTO prop : props) {
				prop.setComplianceViolationId(violation.getId());
				// Unlike the update path, every entry is stamped as new here, whatever ID or TAN
				// it carries.
				prop.setInsertDate(new Date());
			}
			
			violation.setHistory(props);
			// A failure of this second save is rethrown as InsertException; the insert done above
			// is not reversed in this method.
			try {
				update (violation, insertedBy);
			} catch (UpdateException ue) {
				throw new InsertException("Could not update TaskBundleTaskParameter, task=\"" + violation + "\"", ue);
			}
		} 
	}

	public void deleteComplianceViolation(ComplianceViolationDTO violation, String deletedBy)
	throws IllegalArgumentException, DeleteException {
		delete(violation, deletedBy);
	}

	public void deleteComplianceViolation(Integer id, String deletedBy)
	throws IllegalArgumentException, DeleteException {
		delete(id, ComplianceViolation.class, deletedBy);
	}

	public ComplianceViolationDTO findComplianceViolation(Integer id)
	throws DtoNotFoundException, FindException, IllegalArgumentException {
		return (ComplianceViolationDTO)find(id, ComplianceViolation.class);
	}

	public ComplianceViolationDTO[] selectComplianceViolation(Filter filter)
	throws SelectException {
		List resultList = new ArrayList();
		
		// If select throws IllegalArgumentException, resultList keeps its initial empty list and
		// an empty array is returned.
		try {
			resultList = select(filter, ComplianceViolation.class);
		} catch (IllegalArgumentException iae) {
			// exception should be thrown in case no filter was defined
		}
		return (ComplianceViolationDTO[]) resultList.toArray(new ComplianceViolationDTO[resultList.size()]);
	}

	public long countComplianceViolation(Filter filter)
	throws CountException {
		return count(filter, ComplianceViolation.class);
	}

	protected String getFilterPrefix() {
		return "COMPLIANCEVIOLATION.";
	}

	protected Map<String, String> getSortFilterMap() {
		return sortFilterMap;
	}

}
