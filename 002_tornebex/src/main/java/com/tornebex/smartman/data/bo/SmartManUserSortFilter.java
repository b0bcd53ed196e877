/*
 * Builds query criteria for user records on top of the Filter base class. Each setter stores a
 * Criterion under a table-qualified column name, or removes it when given null, and each getter
 * reads that criterion's first value back. The sort direction is kept locally in order, so a later
 * setSortField reuses it and setSortOrder re-applies it to any sorts already set. The constructor
 * calls the base customer reset with the user table prefix.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

public class SmartManUserSortFilter extends Filter {
	
	static final long serialVersionUID = 8289150817717043833L;
	
	public static final int SORT_NONE = 0;
	public static final int SORT_LOGINNAME = 1;
	public static final int SORT_LASTNAME = 2;
	
	private Boolean order = Filter.ASCENDING;
	
	public SmartManUserSortFilter() {
		resetCustomer();
	}
	
	public Integer getId() {
		Criterion result = getField("SMARTMAN_USER.ID"); //$NON-NLS-1$
		if (result != null) {
			return (Integer)result.getValue1();
		} else {
			return null;
		}
	}
	
	public void setId(Integer id) {
		if (id != null) {
			setField("SMARTMAN_USER.ID", new Criterion("Equal", id)); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			removeField("SMARTMAN_USER.ID"); //$NON-NLS-1$
		}
	}
	
	public String getLoginName() {
		Criterion result = getField("SMARTMAN_USER.LOGINNAME"); //$NON-NLS-1$
		if (result != null) {
			return (String)result.getValue1();
		} else {
			return null;
		}
	}
	
	public void setLoginName(String name) {
		if (name != null) {
			// ILike and the IEqual variant below write the same key, so whichever is called last
			// decides how the login name is matched.
			setField("SMARTMAN_USER.LOGINNAME", new Criterion("ILike", name)); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			removeField("SMARTMAN_USER.LOGINNAME"); //$NON-NLS-1$
		}
	}
	
	public void setLoginNameForIEqual(String name) {
		if (name != null) {
			setField("SMARTMAN_USER.LOGINNAME", new Criterion("IEqual", name)); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			removeField("SMARTMAN_USER.LOGINNAME"); //$NON-NLS-1$
		}
	}
	
	public String getLastName() {
		Criterion result = getField("SMARTMAN_USER.LASTNAME"); //$NON-NLS-1$
		if (result != null) {
			return (String)result.getValue1();
		} else {
			return null;
		}
	}
	
	public void setLastName(String name) {
		if (name != null) {
			setField("SMARTMAN_USER.LASTNAME", new Criterion("ILike", name)); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			removeField("SMARTMAN_USER.LASTNAME"); //$NON-NLS-1$
		}
	}
	
	public int getSortField() {
		String[] sorts = getSorts();
		// Only the first sort entry is examined; an unrecognised column maps to SORT_NONE just as
		// an empty list does.
		if (sorts.length == 0) {
			return SORT_NONE;
		}
		if (sorts[0].equals("SMARTMAN_USER.LOGINNAME")) { //$NON-NLS-1$
			return SORT_LOGINNAME;
		} else if (sorts[0].equals("SMARTMAN_USER.LASTNAME")) { //$NON-NLS-1$
			return SORT_LASTNAME;
		}
		return SORT_NONE;
	}
	
	public void setSortField(int field) {
		String[] sorts = getSorts();
		
		// All existing sorts are removed first so at most one column stays; SORT_NONE or any
		// unknown value leaves the filter unsorted.
		for (int i=0; i<sorts.length; i++) {
			removeSort(sorts[i]);
		}
		
		if (field == SORT_LOGINNAME) {
			setSort("SMARTMAN_USER.LOGINNAME", order); //$NON-NLS-1$
		} else if (field == SORT_LASTNAME) {
			setSort("SMARTMAN_USER.LASTNAME", order); //$NON-NLS-1$
		}
	}
	
	public Boolean getSortOrder() {
		return order;
	}
	
	public void setSortOrder(Boolean order) {
		this.order = order;
		
		// Changes the direction of every sort already present, not only the one set through
		// setSortField.
		String[] sorts = getSorts();
		for (int i=0; i<sorts.length; i++) {
			setSort(sorts[i], order);
		}
		
	}

	@Override
	public void setCustomer(Integer customerId) {
		setCustomer("SMARTMAN_USER.", customerId); //$NON-NLS-1$
	}

	@Override
	public void resetCustomer() {
		resetCustomer("SMARTMAN_USER."); //$NON-NLS-1$
	}

}
