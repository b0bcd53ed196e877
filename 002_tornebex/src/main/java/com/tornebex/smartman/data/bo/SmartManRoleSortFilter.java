package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

/**
 * Extends Filter for SmartMan roles in order to expose getters & setters
 */
public class SmartManRoleSortFilter extends Filter {
    static final long serialVersionUID = -2644189948976655344L;
	
	/**	No sorting */
	final public static int SORT_NONE = 0;
	/**
	 * Kept here so that setSortOrder can reapply it to every active sort column.
	 */
	private Boolean order = ASCENDING;
	
	/**
	 * Instantiate a new Filter-extension for SmartMan roles
	 */
	public SmartManRoleSortFilter() { super(); resetCustomer(); }

	/**
	 * Return role name to search for (similar names).
	 */
	public String getName() {
		Criterion result = this.getField("SMARTMAN_ROLE.NAME");
		if (result != null) return (String) result.getValue1();
		else return null;
	}

	/**
	 * Set role name to search for (similar names).
	 * @param name role name, nullable
	 */
	public void setName(String name) {
		// ILike matches similar names, and passing null removes the name criterion entirely.
		if (name != null) this.setField("SMARTMAN_ROLE.NAME", new Criterion("ILike", name));
		else this.removeField("SMARTMAN_ROLE.NAME");
	}
   	
	/**
	 * Return sorting rule.
	 * @return sortField int
	 */
	public int getSortField() {
		// SORT_NONE is returned whether or not sorts exist, since roles define no other sort
		// field.
		String[] sorts = this.getSorts();
		if (sorts.length == 0) return SORT_NONE;
		return SORT_NONE;
	}

	/**
	 * Set sorting rule.
	 * @see #SORT_NONE
	 */
	public void setSortField(int field) { 
		String[] sorts = this.getSorts();
		// Every existing sort is removed whatever the argument, so the field value is effectively
		// ignored.
		for (int i = 0;	i < sorts.length; i++) this.removeSort(sorts[i]);
	}

	/**
	 * Get sorting order. Query results will be sorted ascending or descending
	 * according to #getSortField result.
	 */
	public Boolean getSortOrder() { return order; }

	/**
	 * Set sorting order. Sorting will be performed in ascending or decending
	 * order according to #getSortField result.
	 */
	public void setSortOrder(Boolean order) { 
		this.order = order;
		String[] sorts = this.getSorts();
		// The new order is applied to sorts already set. Sorts added later use their own order
		// argument.
		for (int i = 0;	i < sorts.length; i++) this.setSort(sorts[i], order);
	}
	
	/**
	 * Restrict access to a specific customer.
	 * @param customerId Integer
	 */
	@Override
	public void setCustomer(Integer customerId) {
		// The column prefix scopes the customer criterion to the SMARTMAN_ROLE table.
		setCustomer("SMARTMAN_ROLE.", customerId);
	}
	
	/**
	 * Remove customer access restrictions.
	 */
	@Override
	public void resetCustomer() {
		resetCustomer("SMARTMAN_ROLE.");
	}
}
