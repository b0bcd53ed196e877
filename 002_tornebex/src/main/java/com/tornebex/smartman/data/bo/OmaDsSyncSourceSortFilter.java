package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

/**
 * OmaDsSyncSourceSortFilter can be used both to limit the number of object returned in select queries and to specify the order of the objects returned<br>
 * The following fields are available for filtering:<br>
 * - syncSource<br>
 * - deviceId<br>
 * <br>
 * Fields that are not set as <code>null</code> are used to a filter the select results<br>
 * <br>
 * The following methods can affect the order of the results:<br>
 * - setSortField()<br>
 * - setSortOrder()<br>
 * OmaDsSyncSourceSortFilter extends the class Filter
 * 
 * @see com.tornebex.smartman.data.dao.Filter
 */
public class OmaDsSyncSourceSortFilter extends Filter  {

	private static final long serialVersionUID = -818770762600783464L;
	public final static int SORT_NONE = 0;
	public final static int SORT_DEVICEID = 1;
	public final static int SORT_SYNCSOURCE = 2;
	private Boolean order = ASCENDING;
		
/**
 * Starts with the customer restriction cleared, so a fresh filter applies no customer scope until
 * setCustomer() is called.
 */
public OmaDsSyncSourceSortFilter() {
		this.resetCustomer();
	}
	

	/**
	 * get the syncSource
	 * 
	 * @return <code>null</code> if the field syncSource isn't set
	 */
	public String getSyncSource() {
		Criterion result = getField("OMADSSYNCSOURCE.SYNCSOURCE");
		if (result != null) {
			return (String) result.getValue1();
		}
		return null;
	}
	
	/**
	 * set the syncSource
	 * 
	 * @param syncSource use <code>null</code> to remove syncSource from the filter
	 */
	public void setSyncSource(String syncSource) {
		// Syncsource matches with the ILike criterion while deviceId matches with Equal.
		if (syncSource != null) {
			setField("OMADSSYNCSOURCE.SYNCSOURCE", new Criterion("ILike", syncSource));
		} else {
			removeField("OMADSSYNCSOURCE.SYNCSOURCE");
		}
	}
	
	/**
	 * get the deviceId
	 * 
	 * @return <code>null</code> if the field deviceId isn't set
	 */
	public Integer getDeviceId() {
		Criterion result = getField("OMADSSYNCSOURCE.DEVICEID");
		if (result != null) {
			return (Integer) result.getValue1();
		}
		return null;
	}
	
	/**
	 * set the deviceId
	 * 
	 * @param deviceId use <code>null</code> to remove deviceId from the filter
	 */
	public void setDeviceId(Integer deviceId) {
		if (deviceId != null) {
			setField("OMADSSYNCSOURCE.DEVICEID", new Criterion("Equal", deviceId));
		} else {
			removeField("OMADSSYNCSOURCE.DEVICEID");
		}
	}
	
	public int getSortField() {
		// Only the first sort key decides the result; a key other than the two known ones reports
		// SORT_NONE.
		String[] sorts = getSorts();
		if (sorts.length == 0) {
			return SORT_NONE;
		} else if (sorts[0].equals("OMADSSYNCSOURCE.SYNCSOURCE")) {
			return SORT_SYNCSOURCE;
		} else if (sorts[0].equals("OMADSSYNCSOURCE.DEVICEID")) {
			return SORT_DEVICEID;
		} else {
			return SORT_NONE;
		}
	}
	
	public void setSortField(int field) {
		// Every existing sort is removed first, so at most one sort key is active after this call;
		// SORT_NONE or any unknown value leaves no sort at all.
		String[] sorts = getSorts();
		for (int i=0; i < sorts.length; i++) {
			removeSort(sorts[i]);
		}
		
		if (field == SORT_SYNCSOURCE) {
			// Uses the direction stored by setSortOrder(), so the order survives a change of sort
			// field.
			setSort("OMADSSYNCSOURCE.SYNCSOURCE", order);
		} else if (field == SORT_DEVICEID) {
			setSort("OMADSSYNCSOURCE.DEVICEID", order);
		}
	}
	
	public Boolean getSortOrder() {
		return order;
	}
	
	/**
	 * The direction is stored for later setSortField() calls and also applied to every sort
	 * already set.
	 */
	public void setSortOrder(Boolean order) {
		this.order = order;
		String[] sorts = getSorts();
		for (int i=0; i < sorts.length; i++) {
			setSort(sorts[i], order);
		}
	}
	
	@Override
	public void setCustomer(Integer customerId) {
		// The prefix ties the customer restriction to the OMADSSYNCSOURCE columns.
		setCustomer("OMADSSYNCSOURCE.", customerId);
	}
	
	@Override
	public void resetCustomer() {
		resetCustomer("OMADSSYNCSOURCE.");
	}
	
}
