/*
 * Builds device query criteria on top of Filter: each setter stores a Criterion under a "DEVICE.*"
 * key, or removes that key when given null or an empty array, and each getter reads the value back
 * out of the stored Criterion. Multi-value setters fold an array into a left-nested chain of "Or"
 * criteria whose leaves are single comparisons. The matching getters walk that chain from the
 * outermost node inward, so values come back in reverse order. Sorting maps the SORT_* codes to
 * field keys and applies the stored order flag, so the order should be set before or after the
 * field with the same result.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class describes filter criteria for devices in the smartman application.
 */
public class DeviceSortFilter extends Filter {
	static final long serialVersionUID = -338302551731141815L;

	/**
	 * The codes are distinct bits, but getSortField and setSortField compare with ==, so only one
	 * code is honoured at a time; a combined value such as 0x03 matches no branch.
	 */
	public static final int  SORT_NONE          = 0x00;
	public static final int  SORT_NAME          = 0x01;
	public static final int  SORT_GROUP         = 0x02;
	public static final int  SORT_OS            = 0x04;
	public static final int  SORT_LASTSYNCDATE  = 0x08;
	public static final int  SORT_PHONEBOOKDATE = 0x10;
	public static final int  SORT_ID            = 0x20;

	/**
	 * Direction used for every sort key this class sets; setSortOrder also re-applies it to keys
	 * already present.
	 */
	private Boolean order = ASCENDING;
	
	/**
	 * These two flags are plain fields set through their own setters and never written through
	 * setField, so they are not part of the stored criteria.
	 */
	private boolean appNotInstalledMode = false;
	private boolean profileNotInstalledMode = false;
	
	public DeviceSortFilter() {
		// Puts the customer criterion into its reset state, so a new filter never starts without
		// one unless setFindDevicesOfAllCustomers is called.
		resetCustomer();
	}
	
	/**
	 * Get the device name filter.
	 * @return filter for device name field
	 */
	public String getName() {
		// Returns the value whether it was stored by setName ("ILike") or setExactName ("IEqual"),
		// since both use this key and the operator is not checked.
		Criterion result = getField("DEVICE.NAME");
		if (result != null) {
			return (String) result.getValue1();
		}
		return null;
	}

	/**
	 * Get all devices with a name matching the given one, ignoring case.
	 * @param name the device name(s)
	 */
	public void setName(String name) {
		if (name != null) {
			// setName and setExactName share one key, so whichever is called last replaces the
			// other.
			setField("DEVICE.NAME", new Criterion("ILike", name));
		}
		else {
			removeField("DEVICE.NAME");
		}
	}

	/**
	 * Get all devices with the given name.
	 * @param name the device name(s)
	 */
	public void setExactName(String name) {
		if (name != null) { 
			setField("DEVICE.NAME", new Criterion("IEqual", name));
		}
		else {
			removeField("DEVICE.NAME");
		}
	}
	
	public void setPropertyType(String type) {
		if (type != null) {
			setField("DEVICE.PROPERTY_TYPE", new Criterion("IEqual", type));
		}
		else {
			removeField("DEVICE.PROPERTY_TYPE");			
		}
	}

	public String getPropertyType() {
		Criterion result = getField("DEVICE.PROPERTY_TYPE");
		if (result != null) {
			return (String) result.getValue1();
		}
		return null;
	}

	/**
	 * Retrieve all devices with the given device group
	 * 
	 * @return the device group(s)
	 */
	public Integer[] getGroups() {
		// Walks the Or chain built by setGroups: for ids {1, null, 3} the chain is Or(Or(Equal 1,
		// IsNull), Equal 3), read back as [3, null, 1].
		Criterion result = getField("DEVICE.DEVICEGROUP");
		if (result != null) {
			ArrayList<Serializable> list = new ArrayList<Serializable>();
			for ( ; result != null; ) {
				// A bare "Equal" or "IsNull" node is the innermost leaf, or the only one for a
				// single id, and ends the walk.
				if ("Equal".equals(result.getOp())) {
					list.add(result.getValue1());
					result = null;
				}
				else if ("IsNull".equals(result.getOp())) {
					list.add(null);
					result = null;
				}
				else {
					// Any other operator is taken as an "Or" node: value2 holds the most recently
					// added leaf and value1 the rest of the chain.
					Criterion crit = (Criterion) result.getValue2();
					if ("Equal".equals(crit.getOp())) {
						list.add(crit.getValue1());						
					}
					else if ("IsNull".equals(crit.getOp())) {
						list.add(null);
					}
					// Step into the older part of the chain; the loop ends once a leaf has been
					// consumed and result is set to null.
					result = (Criterion) result.getValue1();
				}
			}
			return list.toArray(new Integer[0]);
		}
		// Null means no group criterion is set, which differs from an empty array.
		return null;
	}

	public void setGroups(Integer[] ids) {
		// An empty array is treated like null and clears the criterion rather than storing one
		// that matches nothing.
		if (ids != null && ids.length > 0) {
			Criterion completeCriterion = null;
			for (int i = 0; i < ids.length; i++) {
				Criterion crit;
				// A null id becomes an "IsNull" leaf, so one filter can match a null group
				// alongside listed groups.
				if (ids[i] == null) {
					crit = new Criterion("IsNull");
				} else {
					crit = new Criterion("Equal", ids[i]);
				}
				if (completeCriterion == null) {
					completeCriterion = crit;
				} else {
					// Each new leaf wraps the chain so far: for {1, 2, 3} this yields Or(Or(Equal
					// 1, Equal 2), Equal 3).
					completeCriterion = new Criterion("Or", completeCriterion, crit);
				}
			}
			setField("DEVICE.DEVICEGROUP", completeCriterion);
		} else {
			removeField("DEVICE.DEVICEGROUP");
		}
	}

	/**
	 * Retrieve all devices with the given operating system
	 * 
	 * @return the operating system(s)
	 */
	public Integer[] getOs() {
		// Same walk as getGroups, but only "Equal" counts as a leaf, which matches setOs building
		// no "IsNull" leaves.
		Criterion result = getField("DEVICE.OS");
		if (result != null) {
			ArrayList<Serializable> list = new ArrayList<Serializable>();
			for ( ; result != null; ) {
				if ("Equal".equals(result.getOp())) {
					list.add(result.getValue1());
					result = null;
				}
				else {
					Criterion crit = (Criterion) result.getValue2();
					list.add(crit.getValue1());
					result = (Criterion) result.getValue1();
				}
			}
			return list.toArray(new Integer[0]);
		}
		return null;
	}

	public void setOs(Integer[] ids) {
		if (ids != null && ids.length > 0) {
			Criterion completeCriterion = null;
			for (int i = 0; i < ids.length; i++) {
				Criterion crit = new Criterion("Equal", ids[i]);
				if (completeCriterion == null) {
					completeCriterion = crit;
				} else {
					completeCriterion = new Criterion("Or", completeCriterion, crit);
				}
			}
			setField("DEVICE.OS", completeCriterion);
		} else {
			removeField("DEVICE.OS");
		}
	}
	
	/**
	 * Shares the DEVICE.ID key with setId; whichever runs last wins, and getIds reads either form,
	 * a single id coming back as a one-element array.
	 */
	public void setIds(Integer[] ids) {
		if (ids != null && ids.length > 0) {
			Criterion completeCriterion = null;
			for (int i = 0; i < ids.length; i++) {
				Criterion crit = new Criterion("Equal", ids[i]);
				if (completeCriterion == null) {
					completeCriterion = crit;
				} else {
					completeCriterion = new Criterion("Or", completeCriterion, crit);
				}
			}
			setField("DEVICE.ID", completeCriterion);
		} else {
			removeField("DEVICE.ID");
		}
	}

	public Integer[] getIds() {
		Criterion result = getField("DEVICE.ID");
		if (result != null) {
			ArrayList<Serializable> list = new ArrayList<Serializable>();
			for ( ; result != null; ) {
				if ("Equal".equals(result.getOp())) {
					list.add(result.getValue1());
					result = null;
				}
				else {
					Criterion crit = (Criterion) result.getValue2();
					list.add(crit.getValue1());
					result = (Criterion) result.getValue1();
				}
			}
			return list.toArray(new Integer[0]);
		}
		return null;
	}
	
	/**
	 * Get the platform
	 * 
	 * @return the platform
	 */
	public String getPlatform() {
		Criterion result = getField("DEVICE.PLATFORM");
		if (result != null) {
			return (String) result.getValue1();
		}
		return null;
	}

	/**
	 * Get all devices with the given platform
	 * 
	 * @param platform the platform
	 */
	public void setPlatform(String platform) {
		if (platform != null) {
			setField("DEVICE.PLATFORM", new Criterion("Equal", platform));
		}
		else {
			removeField("DEVICE.PLATFORM");
		}
	}

	/**
	 * Keys are ORed, so a device matches if any one key is equal.
	 */
	public void setPropertyKeys(String[] propertyKey) {
		if (propertyKey != null && propertyKey.length > 0) {
			Criterion completeCriterion = null;
			for (int i = 0; i < propertyKey.length; i++) {
				Criterion crit = new Criterion("Equal", propertyKey[i]);
				if (completeCriterion == null) {
					completeCriterion = crit;
				} else {
					completeCriterion = new Criterion("Or", completeCriterion, crit);
				}
			}
			setField("DEVICE.PROPERTY_KEY", completeCriterion);
		} else {
			removeField("DEVICE.PROPERTY_KEY");
		}
	}

	public String[] getPropertyKeys() {
		Criterion result = getField("DEVICE.PROPERTY_KEY");
		if (result != null) {
			ArrayList<Serializable> list = new ArrayList<Serializable>();
			for ( ; result != null; ) {
				if ("Equal".equals(result.getOp())) {
					list.add(result.getValue1());
					result = null;
				}
				else {
					Criterion crit = (Criterion) result.getValue2();
					list.add(crit.getValue1());
					result = (Criterion) result.getValue1();
				}
			}
			return list.toArray(new String[0]);
		}
		return null;
	}
	
	public String[] getPropertyValues() {
		Criterion result = getField("DEVICE.PROPERTY_VALUE");
		if (result != null) {
			ArrayList<Serializable> list = new ArrayList<Serializable>();
			for ( ; result != null; ) {
				if (!"Or".equals(result.getOp())) {
					list.add(result.getValue1());
					result = null;
				}
				else {
					Criterion crit = (Criterion) result.getValue2();
					list.add(crit.getValue1());
					result = (Criterion) result.getValue1();
				}
			}
			return list.toArray(new String[0]);
		}
		return null;
	}
	
	public void setPropertyValues(String[] value) {
		// Uses exact equality for every value; the two-argument overload allows another
		// comparison.
		setPropertyValues(value, "Equal");
	}

	/**
	 * comparisonCriterion is used for every leaf. getPropertyValues treats any op other than "Or"
	 * as a leaf, so the values read back whatever comparison was used.
	 */
	public void setPropertyValues(String[] value, String comparisonCriterion) {
		// An empty array clears the criterion, the same rule as the other multi-value setters.
		if (value != null && value.length > 0) {
			Criterion completeCriterion = null;
			for (int i = 0; i < value.length; i++) {
				Criterion crit = new Criterion(comparisonCriterion, value[i]);
				if (completeCriterion == null) {
					completeCriterion = crit;
				} else {
					completeCriterion = new Criterion("Or", completeCriterion, crit);
				}
			}
			setField("DEVICE.PROPERTY_VALUE", completeCriterion);
		} else {
			removeField("DEVICE.PROPERTY_VALUE");
		}
	}
			
	public void setId(Integer id) {
		if (id != null) {
			// Replaces any list stored by setIds under the same key.
			setField("DEVICE.ID", new Criterion("Equal", id));
		}
		else {
			removeField("DEVICE.ID");
		}
	}
	
	/**
	 * Null removes the criterion, so managed and unmanaged devices both match; only TRUE or FALSE
	 * restricts the result.
	 */
	public void setManaged(Boolean managed) {
		if (managed != null) {
			setField("DEVICE.MANAGED", new Criterion("Equal", managed));
		}
		else {
			removeField("DEVICE.MANAGED");
		}
	}

	public Boolean getManaged() {
		Criterion result = getField("DEVICE.MANAGED");
		if (result != null) {
			return (Boolean) result.getValue1();
		}
		return null;
	}
	
	/**
	 * Same three-state rule as setManaged: null means no restriction.
	 */
	public void setCompliant(Boolean compliant) {
		if (compliant != null) {
			setField("DEVICE.COMPLIANT", new Criterion("Equal", compliant));
		}
		else {
			removeField("DEVICE.COMPLIANT");
		}
	}

	public Boolean getCompliant() {
		Criterion result = getField("DEVICE.COMPLIANT");
		if (result != null) {
			return (Boolean) result.getValue1();
		}
		return null;
	}
	
	// App
	public String getInstalledAppName() {
		Criterion result = getField("DEVICE.APPNAME");
		if (result != null) {
			return (String) result.getValue1();
		}
		return null;
	}

	public void setInstalledAppName(String name) {
		if (name != null) {
			// Case-insensitive match on the app name; the version and identifier setters below use
			// the same operator under their own keys.
			setField("DEVICE.APPNAME", new Criterion("ILike", name));
		}
		else {
			removeField("DEVICE.APPNAME");
		}
	}
	
	public String getInstalledAppVersion() {
		Criterion result = getField("DEVICE.APPVERSION");
		if (result != null) {
			return (String) result.getValue1();
		}
		return null;
	}

	public void setInstalledAppVersion(String version) {
		if (version != null) {
			setField("DEVICE.APPVERSION", new Criterion("ILike", version));
		}
		else {
			removeField("DEVICE.APPVERSION");
		}
	}
	
	public String getInstalledAppIdentifier() {
		Criterion result = getField("DEVICE.APPIDENTIFIER");
		if (result != null) {
			return (String) result.getValue1();
		}
		return null;
	}

	public void setInstalledAppIdentifier(String identifier) {
		if (identifier != null) {
			setField("DEVICE.APPIDENTIFIER", new Criterion("ILike", identifier));
		}
		else {
			removeField("DEVICE.APPIDENTIFIER");
		}
	}
 	public boolean isAppNotInstalledMode() {
		return appNotInstalledMode;
	}

	public void setAppNotInstalledMode(boolean appNotInstalledMode) {
		this.appNotInstalledMode = appNotInstalledMode;
	}
	
	public void setAssignedRcsMoId(Integer rcsMoId) { 
		if (rcsMoId != null) {
			setField("DEVICE.ASSIGNEDRCSMO", new Criterion("Equal", rcsMoId));
		}
		else {
			removeField("DEVICE.ASSIGNEDRCSMO");
		}
	}
		
	public String getAssignedRcsMoId() {
		Criterion result = getField("DEVICE.ASSIGNEDRCSMO");
		if (result != null) {
			// the stored id is an Integer, so convert instead of casting
			Object value = result.getValue1();
			return value != null ? value.toString() : null;
		}
		return null;
	}

	// Device LastSyncDate
	public void setLastSyncDateOlder(Date date) { 
		if (date != null) {
			// "LowerEqual" keeps devices whose last sync is at or before the date, so a sync
			// exactly at the given time still matches.
			setField("DEVICE.LASTSYNCDATE", new Criterion("LowerEqual", date));
		}
		else {
			removeField("DEVICE.LASTSYNCDATE");
		}
	}
		
	public Date getLastSyncDateOlder() {
		Criterion result = getField("DEVICE.LASTSYNCDATE");
		if (result != null) {
			return (Date) result.getValue1();
		}
		return null;
	}
	
	// Device UpdateDate
	public void setUpdateDateNotOlder(Date date) { 
		if (date != null) {
			// "GreaterEqual" keeps devices updated at or after the date, the reverse bound of
			// setLastSyncDateOlder.
			setField("DEVICE.UPDATEDATE", new Criterion("GreaterEqual", date));
		}
		else {
			removeField("DEVICE.UPDATEDATE");
		}
	}
		
	public Date getUpdateDateNotOlder() {
		Criterion result = getField("DEVICE.UPDATEDATE");
		if (result != null) {
			return (Date) result.getValue1();
		}
		return null;
	}

	// Profile
	public String getInstalledProfileName() {
		Criterion result = getField("DEVICE.PROFILENAME");
		if (result != null) {
			return (String) result.getValue1();
		}
		return null;
	}

	public void setInstalledProfileName(String name) {
		if (name != null) {
			// Case-insensitive match on the profile name, with the same null rule as the app
			// setters.
			setField("DEVICE.PROFILENAME", new Criterion("ILike", name));
		}
		else {
			removeField("DEVICE.PROFILENAME");
		}
	}

	public String getInstalledProfileVersion() {
		Criterion result = getField("DEVICE.PROFILEVERSION");
		if (result != null) {
			return (String) result.getValue1();
		}
		return null;
	}

	public void setInstalledProfileVersion(String version) {
		if (version != null) {
			setField("DEVICE.PROFILEVERSION", new Criterion("ILike", version));
		}
		else {
			removeField("DEVICE.PROFILEVERSION");
		}
	}

	public String getInstalledProfileIdentifier() {
		Criterion result = getField("DEVICE.PROFILEIDENTIFIER");
		if (result != null) {
			return (String) result.getValue1();
		}
		return null;
	}

	public void setInstalledProfileIdentifier(String identifier) {
		if (identifier != null) {
			setField("DEVICE.PROFILEIDENTIFIER", new Criterion("ILike", identifier));
		}
		else {
			removeField("DEVICE.PROFILEIDENTIFIER");
		}
	}
	
 	public boolean isProfileNotInstalledMode() {
		return profileNotInstalledMode;
	}

	public void setProfileNotInstalledMode(boolean profileNotInstalledMode) {
		this.profileNotInstalledMode = profileNotInstalledMode;
	}
	
	public int getSortField() {
		// Only the first sort key is inspected; a key outside the six known ones gives SORT_NONE,
		// the same as having no sort.
		String sorts[] = getSorts();
		if (sorts.length == 0) {
			return SORT_NONE;
		}
		if (sorts[0].equals("DEVICE.NAME")) {
			return SORT_NAME;
		}
		if (sorts[0].equals("DEVICE.DEVICEGROUPNAME")) {
			return SORT_GROUP;
		}
		if (sorts[0].equals("DEVICE.OSNAME")) {
			return SORT_OS;
		}
		if (sorts[0].equals("DEVICE.LASTSYNCDATE")) {
			return SORT_LASTSYNCDATE;
		}
		if (sorts[0].equals("DEVICE.PHONEBOOKDATE")) {
			return SORT_PHONEBOOKDATE;
		}
		if (sorts[0].equals("DEVICE.ID")) {
			return SORT_ID;
		}
		return SORT_NONE;
	}

	public void setSortField(int field) {
		String sorts[] = getSorts();

		// Every existing sort key is removed first, so at most one sort key remains and SORT_NONE
		// leaves the filter unsorted.
		for (int i = 0; i < sorts.length; i++) {
			removeSort(sorts[i]);
		}
		if (field == SORT_NAME) {
			setSort("DEVICE.NAME", order);
		}
		else if (field == SORT_GROUP) {
			setSort("DEVICE.DEVICEGROUPNAME", order);
		}
		// Plain if after else-if is harmless here, because each test is an equality and at most
		// one can be true.
		if (field == SORT_OS) {
			setSort("DEVICE.OSNAME", order);
		}
		if (field == SORT_LASTSYNCDATE) {
			setSort("DEVICE.LASTSYNCDATE", order);
		}
		if (field == SORT_PHONEBOOKDATE) {
			setSort("DEVICE.PHONEBOOKDATE", order);
		}
		if (field == SORT_ID) {
			setSort("DEVICE.ID", order);
		}
	}

	public Boolean getSortOrder() {
		return this.order;
	}

	public void setSortOrder(Boolean order) {
		// Stored first so that later setSortField calls pick up the new direction, then pushed to
		// each key already set.
		this.order = order;
		String sorts[] = getSorts();
		for (int i = 0; i < sorts.length; i++) {
			setSort(sorts[i], order);
		}		
	}

	/**
	 * Select devices with the given customer.
	 * 
	 * @param customerId the identifier of the customer
	 */
	@Override
	public void setCustomer(Integer customerId) {
		// Passes the "DEVICE." prefix so the base class builds the customer criterion under
		// DEVICE.CUSTOMER, the key read by getCustomer.
		setCustomer("DEVICE.", customerId);
	}

	/**
	 * Reset the customer filter.
	 */
	@Override
	public void resetCustomer() {
		resetCustomer("DEVICE.");
	}

	/**
	 * Find devices of all customers by removing the customer filter.
	 */
	public void setFindDevicesOfAllCustomers() {
		// Unlike resetCustomer, this drops the customer criterion entirely, so no customer
		// restriction applies.
		removeField("DEVICE.CUSTOMER");
	}

	/**
	 *	Get the filter's customer id
	 */
	public Integer getCustomer() {
		Criterion result = getField("DEVICE.CUSTOMER");
		if (result != null) {
			// Assumes the stored criterion's second value is itself a Criterion holding the id as
			// its first value; any other shape fails on the cast or with a null error.
			Criterion crit = (Criterion) result.getValue2();
			return (Integer) crit.getValue1();
		}
		return null;
	}
}
