/*
 * Builds query criteria and sorting for VPP user lists on top of Filter, keying each criterion by
 * a VPPUSER column name. Each setter stores a criterion for its column, or removes it when given
 * null. Each getter returns the stored first value, or null when no criterion is set. ID and
 * status use an "Equal" criterion; last name, email and guid use an "ILike" one. Sorting is on one
 * column at a time, in the direction kept in the order field.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

public class VppUserSortFilter extends Filter {
	private static final long serialVersionUID = 5588032034599935961L;

	public static final int SORT_NONE = 0;
	public static final int SORT_STATUS = 1;
	public static final int SORT_EMAIL = 2;

	/**
	 * Kept so that a sort column chosen later by setSortField uses the order set earlier.
	 */
	private Boolean order = Filter.ASCENDING;

	@Override
	public void setCustomer(Integer customerId) {
		setCustomer("VPPUSER.", customerId);
	} // end setCustomer

	@Override
	public void resetCustomer() {
		resetCustomer("VPPUSER.");
	} // end resetCustomer

	public Integer getId() {
		Criterion bin = getField("VPPUSER.ID");
		if (bin != null) {
			return (Integer)bin.getValue1();
		}
		return null;
	} // end getId

	public void setId(Integer id) {
		if (id != null) {
			Criterion bin = new Criterion("Equal", id);
			setField("VPPUSER.ID", bin);
		} else {
			removeField("VPPUSER.ID");
		}
	} // end setId

	public String getLastName() {
		Criterion bin = getField("VPPUSER.LASTNAME");
		if (bin != null) {
			return (String) bin.getValue1();
		}
		return null;
	} // end getLastName

	public void setLastName(String name) {
		if (name != null) {
			Criterion bin = new Criterion("ILike", name);
			setField("VPPUSER.LASTNAME", bin);
		} else {
			removeField("VPPUSER.LASTNAME");
		}
	} // end setLastName

	public String getEmail() {
		Criterion bin = getField("VPPUSER.EMAIL");
		if (bin != null) {
			return (String)bin.getValue1();
		}
		return null;
	} // end getEmail

	public void setEmail(String email) {
		if (email != null) {
			Criterion bin = new Criterion("ILike", email);
			setField("VPPUSER.EMAIL", bin);
		} else {
			removeField("VPPUSER.EMAIL");
		}
	} // end setEmail

	public String getVppStatus() {
		Criterion bin = getField("VPPUSER.VPPSTATUS");
		if (bin != null) {
			return (String)bin.getValue1();
		}
		return null;
	} // end getVppStatus

	public void setVppStatus(String vppStatus) {
		if (vppStatus != null) {
			Criterion bin = new Criterion("Equal", vppStatus);
			setField("VPPUSER.VPPSTATUS", bin);
		} else {
			removeField("VPPUSER.VPPSTATUS");
		}
	} // end setVppStatus

	public String getGuid() {
		Criterion bin = getField("VPPUSER.GUID");
		if (bin != null) {
			return (String)bin.getValue1();
		}
		return null;
	} // end getGuid

	public void setGuid(String guid) {
		if (guid != null) {
			Criterion bin = new Criterion("ILike", guid);
			setField("VPPUSER.GUID", bin);
		} else {
			removeField("VPPUSER.GUID");
		}
	} // end setGuid

	public void setSortField(int field) {
		String[] sorts = getSorts();
		// Every existing sort is removed first, so SORT_NONE or any unknown number leaves the
		// filter unsorted.
		for (int i = 0; i < sorts.length; i++) {
			removeSort(sorts[i]);
		}
		if (field == SORT_EMAIL) {
			setSort("VPPUSER.EMAIL", order);
		} else if (field == SORT_STATUS) {
			setSort("VPPUSER.VPPSTATUS", order);
		}
	} // end setSortField

	public Boolean getSortOrder() {
		return order;
	} // end getSortOrder

	public void setSortOrder(Boolean order) {
		this.order = order;
		// The new order is applied again to each sort already set, so calling this after
		// setSortField also takes effect.
		String[] sorts = getSorts();
		for (int i = 0; i < sorts.length; i++) {
			setSort(sorts[i], order);
		}
	} // end setSortOrder

} // end VppUserSortFilter
