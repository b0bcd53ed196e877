package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

/**
 * Extends Filter for SmartMan system params in order to expose getters & setters
 */
public class SmartManSystemParamSortFilter extends Filter {
	static final long serialVersionUID = 5464368831031972969L;

	/** No sorting */
	final public static int SORT_NONE = 0;
	/** Sorting by param key */
	final public static int SORT_KEY = 1;
	/**
	 * Used by setSortField when a key sort is added. Changing it afterwards is handled by
	 * setSortOrder.
	 */
	private Boolean order = ASCENDING;
	
	/**
	 * Return sorting rule.
	 * @return sortField int
	 */
	public int getSortField() {
		String[] sorts = this.getSorts();
		if (sorts.length == 0) return SORT_NONE;
		// Only the first sort column is checked, so SORT_KEY is reported only when the key sort
		// comes first.
		if (sorts[0].equals("SMARTMAN_SYSTEM.PARAMKEY")) return SORT_KEY;
		return SORT_NONE;
	}

	/**
	 * Set sorting rule.
	 * @see #SORT_NONE
	 * @see #SORT_KEY
	 */
	public void setSortField(int field) { 
		String[] sorts = this.getSorts();
		// Old sorts are cleared first so that the key sort is the only one, and any value other
		// than SORT_KEY leaves the result unsorted.
		for (int i = 0;	i < sorts.length; i++) this.removeSort(sorts[i]);
		if (field == SORT_KEY) this.setSort("SMARTMAN_SYSTEM.PARAMKEY", order);
	}

	/**
	 * Return key to search for.
	 */
	public String getKey() {
		Criterion result = this.getField("SMARTMAN_SYSTEM.PARAMKEY");
		if (result != null) return (String) result.getValue1();
		else return null;
	}

	/**
	 * Set key to search for.
	 * @param key key name, nullable
	 */
	public void setKey(String key) {
		// IEqual makes the key match case-insensitive, which the duplicate-key check in
		// SmartManSystemBO depends on.
		if (key != null) this.setField("SMARTMAN_SYSTEM.PARAMKEY", new Criterion("IEqual", key));
		else this.removeField("SMARTMAN_SYSTEM.PARAMKEY");
	}

	/**
	 * Get sorting order. Query results will be sorted ascending or descending
	 * according to #getSortField result.
	 */
	public Boolean getSortOrder() { return order; }

	/**	@see #getSortOrder */
	public void setSortOrder(Boolean order) { 
		this.order = order;
		String[] sorts = this.getSorts();
		// The new order is applied to sorts already present, and order also keeps it for a later
		// setSortField.
		for (int i = 0;	i < sorts.length; i++) this.setSort(sorts[i], order);
	}
	
	/**
	 * No customer restriction is applied to system params.
	 * @param customerId Integer
	 */
	@Override
	public void setCustomer(Integer customerId) {
	}
	
	/**
	 * No customer restriction is applied to system params.
	 */
	@Override
	public void resetCustomer() {
	}
}
