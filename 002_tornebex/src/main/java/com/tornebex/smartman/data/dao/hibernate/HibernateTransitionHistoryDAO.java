/*
 * Gives create, read, update, delete, select and count access to transition history rows by
 * delegating each public method directly to the inherited base DAO operation, with
 * TransitionHistory as the entity class. No method adds logic beyond the base call, except select,
 * which turns a rejected filter into an empty array. Sorting and filtering use the prefix and key
 * map that the two protected getters supply.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.TransitionHistoryDAO;
import com.tornebex.smartman.data.dao.TransitionHistoryDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.TransitionHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HibernateTransitionHistoryDAO extends HibernateBaseDAO implements
		TransitionHistoryDAO {

	/**
	 * Unlike the transition map, this one has TRANSITIONID and INSERTDATE keys but no DEVICE,
	 * UPDATEDATE, RCSMO_ID or CREATEDBY keys.
	 */
	Map<String, String> sortFilterMap = new HashMap<String, String>();

	HibernateTransitionHistoryDAO(SmHibernateDAOFactory factory) {
		super(factory);

		sortFilterMap.put("ID", "id");
		sortFilterMap.put("TRANSITIONID",
				"transitionId");
		sortFilterMap.put("NAME", "packageName");
		sortFilterMap
				.put("DEVICENAME", "device.name");
		sortFilterMap.put("DEVICEGROUP", "deviceGroup.id");
		sortFilterMap.put("STATE", "status");
		sortFilterMap.put("ERROR", "errorCode");
		sortFilterMap.put("SCHEDULEDDATE",
				"scheduledDate");
		sortFilterMap.put("EXECUTIONDATE",
				"executionDate");
		sortFilterMap.put("CUSTOMER",
				"customerId");
		sortFilterMap.put("INSERTDATE",
				"insertDate");
	}

	@Override
	protected String getFilterPrefix() {
		return "TRANSITIONHISTORY.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return sortFilterMap;
	}

	@Override
	public void updateTransitionHistory(
			TransitionHistoryDTO transitionHistory, String updatedBy)
			throws UpdateException, IllegalArgumentException {

		// Writes only the history row; no further history is recorded for history entries.
		update(transitionHistory, updatedBy);
	}

	@Override
	public void insertTransitionHistory(
			TransitionHistoryDTO transitionHistory, String insertedBy)
			throws IllegalArgumentException, InsertException {

		insert(transitionHistory, insertedBy);
	}

	@Override
	public void deleteTransitionHistory(
			TransitionHistoryDTO transitionHistory, String deletedBy)
			throws IllegalArgumentException, DeleteException {
		delete(transitionHistory, deletedBy);
	}

	@Override
	public void deleteTransitionHistory(Integer id, String deletedBy)
			throws IllegalArgumentException, DeleteException {
		delete(id, TransitionHistory.class, deletedBy);
	}

	@Override
	public TransitionHistoryDTO findTransitionHistory(Integer id)
			throws DtoNotFoundException, FindException, IllegalArgumentException {
		// The found object is cast to the persistence class, which must itself implement
		// TransitionHistoryDTO for this return to compile.
		return (TransitionHistory) find(id, TransitionHistory.class);
	}

	@Override
	public TransitionHistoryDTO[] selectTransitionHistory(Filter filter)
			throws SelectException {
		// Replaced only when select succeeds; a rejected filter returns a zero-length array.
		List resultList = new ArrayList();
		try {
			resultList = select(filter, TransitionHistory.class);
		} catch (IllegalArgumentException iae) {
			// an unusable filter yields an empty result
		}
		return (TransitionHistoryDTO[]) resultList
				.toArray(new TransitionHistoryDTO[resultList.size()]);
	}

	@Override
	public long countTransitionHistory(Filter filter) throws CountException {
		// Counting has no such fallback, so a rejected filter reaches the caller from the base
		// count.
		return count(filter, TransitionHistory.class);
	}

}
