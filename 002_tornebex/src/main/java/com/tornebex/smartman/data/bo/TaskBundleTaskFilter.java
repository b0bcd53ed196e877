/*
 * Query filter for task-bundle tasks. It holds an equality criterion on the foreign id column and
 * an optional sort on position, with the direction kept locally and applied whenever the sort
 * column is set or the direction changes. Both customer methods are empty, so this filter adds no
 * customer restriction.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

public class TaskBundleTaskFilter extends Filter {

	private static final long serialVersionUID = -6551501995383209493L;
	
	public static final int SORT_NONE = 0;
	public static final int SORT_POSITION = 1;
	
	private Boolean order = Filter.ASCENDING;
	
	public Integer getForeignId() {
		Criterion result = getField("TASKBUNDLETASK.FOREIGN_ID");
		if (result != null) {
			return (Integer)result.getValue1();
		} else {
			return null;
		}
	}
	
	public void setForeignId(Integer id) {
		if (id != null) {
			setField("TASKBUNDLETASK.FOREIGN_ID", new Criterion("Equal", id));
		} else {
			removeField("TASKBUNDLETASK.FOREIGN_ID");
		}
	}
	
	public int getSortField() {
		String[] sorts = getSorts();
		if (sorts.length == 0) {
			return SORT_NONE;
		}
		if (sorts[0].equals("TASKBUNDLETASK.POSITION")) {
			return SORT_POSITION;
		}
		return SORT_NONE;
	}
	
	/**
	 * Clears every existing sort first; any value other than SORT_POSITION leaves the filter
	 * unsorted.
	 */
	public void setSortField(int field) {
		String[] sorts = getSorts();
		
		for (int i=0; i<sorts.length; i++) {
			removeSort(sorts[i]);
		}
		
		if (field == SORT_POSITION) {
			setSort("TASKBUNDLETASK.POSITION", order);
		}
	}
	
	public Boolean getSortOrder() {
		return order;
	}
	
	public void setSortOrder(Boolean order) {
		this.order = order;
		
		String[] sorts = getSorts();
		for (int i=0; i<sorts.length; i++) {
			setSort(sorts[i], order);
		}
	}

	@Override
	public void setCustomer(Integer customerId) {
		
	}

	@Override
	public void resetCustomer() {
		
	}
}
