/*
 * Holds the search and sort settings for installed-app queries, stored as criteria and sorts of
 * the base Filter and keyed by INSTALLEDAPP column names. Each setter adds a criterion for its
 * value, or removes it when given null. Each getter returns the criterion's first value, or null
 * when there is none. Only one column is sorted at a time, and the order field sets the direction
 * applied to whatever sorts are present.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

public class InstalledAppSortFilter extends Filter {

	private static final long serialVersionUID = -2686996647424918080L;

	public static final int SORT_NONE = 0;
	public static final int SORT_DEVICEID = 1;
	public static final int SORT_NAME = 2;
	public static final int SORT_IDENTIFIER = 4;
	
	/**
	 * Direction used by setSortField; it starts as ASCENDING and is kept even when no sort is set.
	 */
	private Boolean order;
	
	public InstalledAppSortFilter(){
		this.order = ASCENDING;
		// Starts in the default customer state, the same state InstalledAppBO restores after a
		// query.
		resetCustomer();
	}
	
	public String getName() {
		Filter.Criterion result = getField("INSTALLEDAPP.APPNAME");
		if (result != null)
			return (String) result.getValue1();
		else
			return null;
	}

	public void setName(String name) {
		if (name != null)
			setField("INSTALLEDAPP.APPNAME", new Criterion("ILike", name));
		else
			removeField("INSTALLEDAPP.APPNAME");
	}
	
	public String getPlatform() {
		Filter.Criterion result = getField("INSTALLEDAPP.PLATFORM");
		if (result != null)
			return (String) result.getValue1();
		else
			return null;
	}

	public void setPlatform(String platform) {
		if (platform != null)
			setField("INSTALLEDAPP.PLATFORM", new Criterion("Equal", platform));
		else
			removeField("INSTALLEDAPP.PLATFORM");
	}

	public String getIdentifier() {
		Filter.Criterion result = getField("INSTALLEDAPP.APPIDENTIFIER");
		if (result != null)
			return (String) result.getValue1();
		else
			return null;
	}

	public void setIdentifier(String identifier) {
		if (identifier != null)
			setField("INSTALLEDAPP.APPIDENTIFIER", new Criterion("ILike", identifier));
		else
			removeField("INSTALLEDAPP.APPIDENTIFIER");
	}

	public String getVersion() {
		Filter.Criterion result = getField("INSTALLEDAPP.APPVERSION");
		if (result != null)
			return (String) result.getValue1();
		else
			return null;
	}

	public void setVersion(String version) {
		if (version != null)
			setField("INSTALLEDAPP.APPVERSION", new Criterion("ILike", version));
		else
			removeField("INSTALLEDAPP.APPVERSION");
	}

	public Integer getDeviceId() {
		Filter.Criterion result = getField("INSTALLEDAPP.DEVICEID");
		if (result != null)
			return (Integer) result.getValue1();
		else
			return null;
	}

	public void setDeviceId(Integer deviceId) {
		if (deviceId != null)
			setField("INSTALLEDAPP.DEVICEID", new Criterion("Equal", deviceId));
		else
			removeField("INSTALLEDAPP.DEVICEID");
	}
	
	public int getSortField(){
		// Looks only at the first sort; a sort on any column other than name, device id or
		// identifier reports SORT_NONE.
		String[] sorts = getSorts();
		if (sorts.length==0)
			return SORT_NONE;
		if (sorts[0].equals("INSTALLEDAPP.APPNAME"))
			return SORT_NAME;
		if (sorts[0].equals("INSTALLEDAPP.DEVICEID"))
			return SORT_DEVICEID;
		if (sorts[0].equals("INSTALLEDAPP.APPIDENTIFIER"))
			return SORT_IDENTIFIER;
		return SORT_NONE;
	}
	
	public void setSortField(int field){
		String[] sorts = getSorts();
		// Clears every existing sort first, so at most one remains; SORT_NONE or any unlisted
		// value, such as 3, leaves the filter unsorted.
		for (int i=0; i<sorts.length; i++){
			removeSort(sorts[i]);
		}
		if (field==SORT_NAME)
			setSort("INSTALLEDAPP.APPNAME", order);
		else if (field==SORT_IDENTIFIER)
			setSort("INSTALLEDAPP.APPIDENTIFIER", order);
		else if (field==SORT_DEVICEID)
			setSort("INSTALLEDAPP.DEVICEID", order);
	}
	
	public Boolean getSortOrder(){
		return order;
	}
	
	public void setSortOrder(Boolean order){
		// Stored before the sorts are reapplied, so a later setSortField also uses the new
		// direction.
		this.order = order;
		String[] sorts = getSorts();
		for (int i=0; i<sorts.length; i++){
			setSort(sorts[i], order);
		}
	}

	@Override
	public void setCustomer(Integer customerId) {
		setCustomer("INSTALLEDAPP.", customerId);
	}

	@Override
	public void resetCustomer() {
		resetCustomer("INSTALLEDAPP.");
	}
	
	public void setFindAppsOfAllCustomers() {
		// Removes the customer criterion so that queries match apps of every customer.
		removeField("INSTALLEDAPP.CUSTOMER");
	}

}
