/*
 * Builds search criteria for deleted devices on top of Filter, storing name and insert-date
 * conditions under DELETEDDEVICE.* keys and allowing one sort on the insert date. Customer
 * restrictions go through the Filter overloads that take the DELETEDDEVICE. prefix, and the
 * constructor calls that reset first.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

import java.util.Date;

public class DeletedDeviceSortFilter extends Filter {

	private static final long serialVersionUID = 4108725088849921245L;

	public final static int SORT_NONE = 0;
	public final static int SORT_INSERTDATE = 1;

	private Boolean order = ASCENDING;

	public DeletedDeviceSortFilter() {
		super();
		// Calls the overridden resetCustomer, so the prefix-based reset in Filter runs before any
		// caller adds conditions.
		resetCustomer();
	}

	public String getName() {
		Criterion result = getField("DELETEDDEVICE.NAME");
		if (result != null) {
			return (String) result.getValue1();
		} else {
			return null;
		}
	}

	/**
	 * Sets the {@link Filter} by Name.
	 * 
	 * @param name
	 *            the name to match, or null to remove the field
	 */
	public void setName(String name) {
		if (name != null) {
			setField("DELETEDDEVICE.NAME", new Criterion("ILike", name));
		} else {
			removeField("DELETEDDEVICE.NAME");
		}
	}

	public void setDeletionDateNotOlder(Date date) {
		// Uses GreaterEqual, so it keeps rows whose INSERTDATE is on or after the given date; null
		// drops the bound.
		if (date != null) {
			setField("DELETEDDEVICE.INSERTDATE", new Criterion("GreaterEqual", date));
		} else {
			removeField("DELETEDDEVICE.INSERTDATE");
		}
	}

	public Date getDeletionDateOlder() {
		// Returns the lower bound stored by setDeletionDateNotOlder, cast to Date, or null when
		// none is set.
		Criterion result = getField("DELETEDDEVICE.INSERTDATE");
		if (result != null) {
			return (Date) result.getValue1();
		} else {
			return null;
		}
	}

	public int getSortField() {
		String[] sorts = getSorts();
		if (sorts.length == 0) {
			return SORT_NONE;
		} else if (sorts[0].equals("DELETEDDEVICE.INSERTDATE")) {
			return SORT_INSERTDATE;
		} else {
			return SORT_NONE;
		}
	}

	public void setSortField(int field) {
		// Clears every sort first; any code except SORT_INSERTDATE leaves the filter unsorted, and
		// the current order field sets the direction.
		String[] sorts = getSorts();
		for (int i = 0; i < sorts.length; i++) {
			removeSort(sorts[i]);
		}
		if (field == SORT_INSERTDATE) {
			setSort("DELETEDDEVICE.INSERTDATE", order);
		}
	}

	public Boolean getSortOrder() {
		return order;
	}

	public void setSortOrder(Boolean order) {
		// Reapplies the new direction to every active sort key, so it takes effect whether it is
		// called before or after setSortField.
		this.order = order;
		String[] sorts = getSorts();
		for (int i = 0; i < sorts.length; i++) {
			setSort(sorts[i], order);
		}

	}

	@Override
	public void setCustomer(Integer customerId) {
		setCustomer("DELETEDDEVICE.", customerId);
	}

	@Override
	public void resetCustomer() {
		resetCustomer("DELETEDDEVICE.");
	}

}
