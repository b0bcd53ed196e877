/*
 * Stores task bundle tasks through the inherited insert, update, delete, find, select and count
 * operations on the TaskBundleTask entity, and prepares the task's dependent property set before
 * writing it. Insert writes the task without its properties first. It then gives each property the
 * new task id and an insert date, and writes them in a follow-up update. Update stamps every
 * property with the task id and an insert or update date before delegating. The filter prefix and
 * sort map reach the base class through the two protected getters.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.TaskBundleTaskDAO;
import com.tornebex.smartman.data.dao.TaskBundleTaskDTO;
import com.tornebex.smartman.data.dao.TaskBundleTaskPropertyDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.TaskBundleTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HibernateTaskBundleTaskDAO extends HibernateBaseDAO implements
		TaskBundleTaskDAO {

	/**
	 * Maps upper-case sort/filter keys to entity property names; filled once in the constructor
	 * and returned unchanged by getSortFilterMap.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

	/**
	 * Package-private, so only code in this package, such as the factory, can create the DAO.
	 */
	HibernateTaskBundleTaskDAO(SmHibernateDAOFactory factory) {
		super(factory);

		sortFilterMap.put("ID", "id");
		sortFilterMap.put("FOREIGN_ID", "foreignId");
		sortFilterMap.put("POSITION", "position");
	}

	@Override
	public void updateTaskBundleTask(TaskBundleTaskDTO taskBundleTask,
			String updatedBy) throws UpdateException, IllegalArgumentException {
		// ensure properly set modification date for dependent properties
		Set<TaskBundleTaskPropertyDTO> props = taskBundleTask.getProperties();
		// A task without a property set skips stamping and is updated as is.
		if (props != null) {
			for (TaskBundleTaskPropertyDTO prop : props) {
				// Every property is re-pointed at this task, so properties moved over from another
				// task end up attached here.
				prop.setTaskBundleTaskId(taskBundleTask.getId());
				// A property counts as new when it lacks either its id or its tan. A new property
				// gets an insert date unless it already has one, in which case it gets an update
				// date. A property with both id and tan always gets an update date.
				if (prop.getId() == null || prop.getTan() == null) {
					if (prop.getInsertDate() == null) {
						prop.setInsertDate(new Date());
					} else {
						prop.setUpdateDate(new Date());
					}
				} else {
					prop.setUpdateDate(new Date());
				}
			}
		}

		update(taskBundleTask, updatedBy);
	}

	@Override
	public void insertTaskBundleTask(TaskBundleTaskDTO taskBundleTask,
			String insertedBy) throws IllegalArgumentException, InsertException {
		// remove dependent objects and re-add after insert committed to ensure proper task bundle task id
		Set<TaskBundleTaskPropertyDTO> props = taskBundleTask.getProperties();
		// Properties are detached so that insert writes only the task; their task id can only be
		// set once insert has produced the task's id, which is read back from the DTO afterwards.
		taskBundleTask.setProperties(null);
		insert(taskBundleTask, insertedBy);

		// now update with properties
		if (props != null && !props.isEmpty()) {
			for (TaskBundleTaskPropertyDTO prop : props) {
				prop.setTaskBundleTaskId(taskBundleTask.getId());
				prop.setInsertDate(new Date());
			}
			taskBundleTask.setProperties(props);
			// By this point the task has already gone through insert; a failure while writing the
			// properties is rethrown as InsertException, so callers see a single failure type.
			try {
				update(taskBundleTask, insertedBy);
			} catch (UpdateException ue) {
				throw new InsertException(
						"Could not update TaskBundleTaskParameter, task=\""
								+ taskBundleTask + "\"", ue);
			}

		}
	}

	@Override
	public void deleteTaskBundleTask(TaskBundleTaskDTO taskBundleTask,
			String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(taskBundleTask, deletedBy);
	}

	@Override
	public void deleteTaskBundleTask(Integer id, String deletedBy)
			throws IllegalArgumentException, DeleteException {
		delete(id, TaskBundleTask.class, deletedBy);
	}

	@Override
	public TaskBundleTaskDTO findTaskBundleTask(Integer id)
			throws DtoNotFoundException, FindException, IllegalArgumentException {
		return (TaskBundleTaskDTO) find(id, TaskBundleTask.class);
	}

	@Override
	public TaskBundleTaskDTO[] selectTaskBundleTask(Filter filter)
			throws SelectException {
		// Stays empty if the base select rejects the filter, so an unusable filter returns a
		// zero-length array rather than an exception.
		List resultList = new ArrayList();
		try {
			resultList = select(filter, TaskBundleTask.class);
		} catch (IllegalArgumentException iae) {
			// an unusable filter yields an empty result
		}
		return (TaskBundleTaskDTO[]) resultList
				.toArray(new TaskBundleTaskDTO[resultList.size()]);
	}

	@Override
	public long countTaskBundleTask(Filter filter) throws CountException {
		return count(filter, TaskBundleTask.class);
	}

	@Override
	protected String getFilterPrefix() {
		// Prefix identifying this entity's keys in a filter, paired with the keys in
		// sortFilterMap.
		return "TASKBUNDLETASK.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return sortFilterMap;
	}

}
