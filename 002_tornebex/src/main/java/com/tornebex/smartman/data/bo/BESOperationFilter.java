/*
 * Filters BES operations by a foreign id stored as an Equal criterion on BESOPERATION.FOREIGN_ID.
 * The customer methods are overridden to do nothing, so customer scoping never applies.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

public class BESOperationFilter extends Filter {
	
	private static final long serialVersionUID = -6551501995383209493L;
	
	@Override
	public void setCustomer(Integer customerId) {
	}
	
	@Override
	public void resetCustomer() {
	}

	public Integer getForeignId() {
		Filter.Criterion result = getField("BESOPERATION.FOREIGN_ID");
		if (result != null) {
			return (Integer) result.getValue1();
		}
		return null;
	}
	
	/**
	 * Passing null removes the criterion, which leaves foreign ids unconstrained.
	 */
	public void setForeignId(Integer id) {
		if (id != null) {
			setField("BESOPERATION.FOREIGN_ID", new Filter.Criterion("Equal", id));
		} else {
			removeField("BESOPERATION.FOREIGN_ID");
		}
	}
}
