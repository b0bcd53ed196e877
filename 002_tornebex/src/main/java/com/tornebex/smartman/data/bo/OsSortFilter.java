package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

/**
 * OsSortFilter can be used both to limit the number of objects returned in select queries and to specify the order of the objects returned<br>
 * The following fields are available for filtering:<br>
 * - name (Case-Insensitive)<br>
 * - platform (Case-Insensitive)<br>
 * - version (Case-Insensitive)<br>
 * <br>
 * Fields that are not set as <code>null</code> are used to a filter the select results<br>
 * <br>
 * The following methods can affect the order of the results:<br>
 * - setSortField()<br>
 * - setSortOrder()<br>
 * OsSortFilter extends the class Filter
 * 
 * @see com.tornebex.smartman.data.dao.Filter
 */
public class OsSortFilter extends Filter {
	
	static final long serialVersionUID = 6741952142239154541L;

	public final static int SORT_NONE = 0;
	public final static int SORT_NAME = 1;
	private Boolean order = ASCENDING;
	
	public OsSortFilter() {
		this.resetCustomer();
	}
	
	/**
	 * get the name
	 * 
	 * @return <code>null</code> if the field name isn't set
	 */
	public String getName() {
		// Name matches with ILike, while platform and version match with IEqual; there is no
		// getter for the id criterion.
		Criterion result = getField("OS.NAME");
		if (result != null) {
			return (String) result.getValue1();
		}
		return null;
	}
	
	/**
	 * set the id
	 * 
	 * @param id use <code>null</code> to remove the id from filter
	 */
	public void setId(Integer id) {
		if (id != null) {
			setField("OS.ID", new Criterion("Equal", id));
		} else {
			removeField("OS.ID");
		}
	}
	
	/**
	 * set the name
	 * 
	 * @param name use <code>null</code> to remove name from the filter
	 */
	public void setName(String name) {
		if (name != null) {
			setField("OS.NAME", new Criterion("ILike", name));
		} else {
			removeField("OS.NAME");
		}
	}
	
	/**
	 * get the platform
	 * 
	 * @return <code>null</code> if the field platform isn't set
	 */
	public String getPlatform() {
		Criterion result = getField("OS.PLATFORM");
		if (result != null) {
			return (String) result.getValue1();
		}
		return null;
	}
	
	/**
	 * set the platform
	 * 
	 * @param platform use <code>null</code> to remove platform from the filter
	 */
	public void setPlatform(String platform) {
		if (platform != null) {
			// createAutoDetectedOs relies on this case-insensitive exact match to find the
			// platform's catch-all Os.
			setField("OS.PLATFORM", new Criterion("IEqual", platform));
		} else {
			removeField("OS.PLATFORM");
		}
	}
	
	/**
	 * get the version
	 * 
	 * @return <code>null</code> if the field version isn't set
	 */
	public String getVersion() {
		Criterion result = getField("OS.VERSION");
		if (result != null) {
			return (String) result.getValue1();
		}
		return null;
	}
	
	/**
	 * set the version
	 * 
	 * @param version use <code>null</code> to remove version from the filter
	 */
	public void setVersion(String version) {
		if (version != null) {
			setField("OS.VERSION", new Criterion("IEqual", version));
		} else {
			removeField("OS.VERSION");
		}
	}
	
	public int getSortField() {
		// Only the first sort key is read, and any key other than OS.NAME reports SORT_NONE.
		String[] sorts = getSorts();
		if (sorts.length == 0) {
			return SORT_NONE;
		} else if (sorts[0].equals("OS.NAME")) {
			return SORT_NAME;
		} else {
			return SORT_NONE;
		}
	}
	
	public void setSortField(int field) {
		// Existing sorts are cleared first, so at most one sort key is active; any value other
		// than SORT_NAME leaves the result unsorted.
		String[] sorts = getSorts();
		for (int i=0; i < sorts.length; i++) {
			removeSort(sorts[i]);
		}
		
		if (field == SORT_NAME) {
			setSort("OS.NAME", order);
		}
	}
	
	public Boolean getSortOrder() {
		return order;
	}
	
	public void setSortOrder(Boolean order) {
		// The direction is kept for later setSortField() calls and applied at once to every
		// current sort.
		this.order = order;
		String[] sorts = getSorts();
		for (int i=0; i < sorts.length; i++) {
			setSort(sorts[i], order);
		}
	}
	
	@Override
	public void setCustomer(Integer customerId) {
		// The "OS." prefix scopes the customer restriction to the OS table columns.
		setCustomer("OS.", customerId);
	}
	
	@Override
	public void resetCustomer() {
		resetCustomer("OS.");
	}
	
}
