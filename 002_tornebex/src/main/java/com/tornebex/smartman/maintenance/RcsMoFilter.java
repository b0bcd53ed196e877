/*
 * Filter whose criteria are keyed under the "RCSMO." prefix: an Equal criterion on internal name,
 * an ILike criterion on type, and customer handling delegated to Filter with that prefix.
 */
package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.data.dao.Filter;

public class RcsMoFilter extends Filter {
	private static final long serialVersionUID = -4102741237836735609L;

	/**
	 * A criterion whose op is "Not" reads back as null.
	 */
	String getInternalName() {
		Criterion result = getField("RCSMO.INTERNAL_NAME");

		if (result == null || "Not".equals(result.getOp())) {
			return null;
		}
		return (String) result.getValue1();
	}

	void setInternalName(String internalName) {
		removeField("RCSMO.INTERNAL_NAME");
		setField("RCSMO.INTERNAL_NAME", new Criterion("Equal", internalName));
	}

	public String getType() {
		// Unlike getInternalName, the operator is not checked here.
		Criterion result = getField("RCSMO.TYPE");

		if (result != null) {
			return (String) result.getValue1();
		}
		return null;
	}

	/**
	 * A null type removes the criterion instead of storing a null value.
	 */
	public void setType(String type) {
		if (type != null) {
			setField("RCSMO.TYPE", new Criterion("ILike", type));
		} else {
			removeField("RCSMO.TYPE");
		}
	}

	@Override
	public void setCustomer(Integer customerId) {
		setCustomer("RCSMO.", customerId);
	}

	@Override
	public void resetCustomer() {
		resetCustomer("RCSMO.");
	}
}
