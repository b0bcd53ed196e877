/*
 * Stores transitions and keeps a history trail of them. After each successful insert or update, a
 * TransitionHistory snapshot of the transition's current fields is written through the history DAO
 * obtained from the factory. Both delete methods first remove every history row whose transition
 * id matches, then the transition itself. Errors from history writes come back as the calling
 * operation's own exception type, while IllegalArgumentException from the history DAO is
 * swallowed.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.TransitionHistoryDAO;
import com.tornebex.smartman.data.dao.TransitionHistoryDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.maintenance.TransitionHistoryFilter;
import com.tornebex.smartman.persistence.hibernate.Transition;
import com.tornebex.smartman.persistence.hibernate.TransitionHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HibernateTransitionDAO extends HibernateBaseDAO implements
		TransitionDAO {

	/**
	 * Values can be association paths such as device.id or deviceGroup.name, letting filters and
	 * sorting reach into the linked device and device group.
	 */
	Map<String, String> sortFilterMap = new HashMap<String, String>();

	HibernateTransitionDAO(SmHibernateDAOFactory factory) {
		super(factory);

		sortFilterMap.put("ID", "id");
		sortFilterMap.put("NAME", "packageName");
		sortFilterMap.put("DEVICE", "device.id");
		sortFilterMap.put("DEVICENAME", "device.name");
		sortFilterMap.put("DEVICEGROUP", "deviceGroup.id");
		sortFilterMap.put("STATE", "status");
		sortFilterMap.put("ERROR", "errorCode");
		sortFilterMap.put("SCHEDULEDDATE",
				"scheduledDate");
		sortFilterMap.put("EXECUTIONDATE",
				"executionDate");
		sortFilterMap.put("CUSTOMER", "customerId");
		sortFilterMap.put("UPDATEDATE", "updateDate");
		sortFilterMap.put("RCSMO_ID", "rcsobjectId");
		sortFilterMap.put("CREATEDBY", "createdBy");
	}

	@Override
	protected String getFilterPrefix() {
		return "TRANSITION.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return sortFilterMap;
	}

	@Override
	public void updateTransition(TransitionDTO transition, String updatedBy)
			throws UpdateException, IllegalArgumentException {
		// The update runs before the snapshot, so a failed update throws before any history row is
		// written and the snapshot reflects the saved state.
		update(transition, updatedBy);

		// copy transition data to transition history table
		try {
			// A failed history insert surfaces as UpdateException even though the transition
			// update itself has already run.
			copyToHistory(transition, updatedBy);
		} catch (InsertException ie) {
			throw new UpdateException(
					"Could not copy transition data to history, transition=\""
							+ transition + "\"", ie);
		}
	}

	@Override
	public void insertTransition(TransitionDTO transition, String insertedBy)
			throws IllegalArgumentException, InsertException {
		insert(transition, insertedBy);

		// copy transition data to transition history table
		try {
			// The snapshot is taken after insert, so the transition id it copies is the one the
			// DTO carries once insert has run.
			copyToHistory(transition, insertedBy);
		} catch (InsertException ie) {
			throw new InsertException(
					"Could not copy transition data to history, transition=\""
							+ transition + "\"", ie);
		}
	}

	/**
	 * History rows are deleted before the transition, so a failure there leaves the transition in
	 * place.
	 */
	@Override
	public void deleteTransition(TransitionDTO transition, String deletedBy)
			throws IllegalArgumentException, DeleteException {

		// delete also the history entries
		deleteHistory(transition.getId(), deletedBy);

		// remove the transition itself
		delete(transition, deletedBy);
	}

	@Override
	public void deleteTransition(Integer id, String deletedBy)
			throws IllegalArgumentException, DeleteException {
		TransitionDTO dto = null;
		try {
			// The lookup acts as an existence check: an unknown id or a failed query becomes
			// DeleteException before anything is deleted.
			dto = findTransition(id);
		} catch (Exception e) {
			throw new DeleteException("could not query transition to be deleted, id=\""
							+ id + "\"", e);
		}
		
		// delete also the history entries
		deleteHistory(id, deletedBy);
		
		// remove the transition itself
		delete(id, Transition.class, deletedBy);
	}

	@Override
	public TransitionDTO findTransition(Integer id)
			throws DtoNotFoundException, FindException, IllegalArgumentException {
		return (TransitionDTO) find(id, Transition.class);
	}

	@Override
	public TransitionDTO[] selectTransition(Filter filter)
			throws SelectException {
		List resultList = new ArrayList();
		try {
			resultList = select(filter, Transition.class);
		} catch (IllegalArgumentException iae) {
			// an unusable filter yields an empty result
		}
		return (TransitionDTO[]) resultList
				.toArray(new TransitionDTO[resultList.size()]);
	}

	@Override
	public long countTransition(Filter filter) throws CountException {
		return count(filter, Transition.class);
	}

	/**
	 * Builds one history row per call, never updating an existing one. The transition must have a
	 * device, because its id is read without a null check, while a missing device group is stored
	 * as null.
	 */
	private void copyToHistory(TransitionDTO transition, String updatedBy)
			throws InsertException {
		TransitionHistory history = new TransitionHistory();
		history.setCustomerId(transition.getCustomerId());
		history.setDeviceId(transition.getDeviceDTO().getId());
		history
				.setDeviceGroupId(transition.getDeviceGroupDTO() != null ? transition
						.getDeviceGroupDTO().getId()
						: null);
		history.setEnforce(transition.getEnforce());
		history.setErrorCode(transition.getErrorCode());
		history.setExecutionDate(transition.getExecutionDate());
		history.setPackageName(transition.getPackageName());
		history.setCreatedBy(transition.getCreatedBy());
		history.setRcsobjectId(transition.getRcsobjectId());
		history.setScheduledDate(transition.getScheduledDate());
		history.setStatus(transition.getStatus());
		// Links the snapshot to its transition; deleteHistory later finds rows by this id.
		history.setTransitionId(transition.getId());

		try {
			// If the history DAO rejects the entity with IllegalArgumentException, no history row
			// is written and no error reaches the caller.
			getFactory().getTransitionHistoryDAO().insertTransitionHistory(
					history, updatedBy);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Selects all history rows for one transition id and deletes them one by one.
	 */
	private void deleteHistory(Integer transitionId, String deletedBy)
			throws DeleteException {

		try {
			TransitionHistoryFilter filter = new TransitionHistoryFilter();
			filter.setTransitionId(transitionId);
			TransitionHistoryDAO historyDao = getFactory().getTransitionHistoryDAO();

			// An empty array, including the one returned for a rejected filter, means the loop
			// deletes nothing.
			TransitionHistoryDTO[] dto = historyDao.selectTransitionHistory(filter);
			for(int i = 0; i < dto.length; i++) {
				// A DeleteException here propagates unwrapped and stops the loop, leaving later
				// rows in place.
				historyDao.deleteTransitionHistory(dto[i], deletedBy);
			}
		} catch (IllegalArgumentException e) {
		} catch (SelectException se) {
			// Only query failures are wrapped; IllegalArgumentException from the history DAO is
			// ignored.
			throw new DeleteException(
					"Could not delete transition's history items, transition id=\""
							+ transitionId + "\"", se);
		}
	}
}
