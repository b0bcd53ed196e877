/*
 * Filters WinPhone enrollment queries on the WINPHONEENROLLMENT.FOREIGN_ID field. A non-null id
 * stores an Equal criterion, null removes the criterion, and the getter reads the stored value
 * back. The customer setters are overridden as no-ops.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

public class WinPhoneEnrollmentFilter extends Filter {
	
	
	private static final long serialVersionUID = -5206520053230131904L;

	public Integer getForeignId() {
		Criterion result = getField("WINPHONEENROLLMENT.FOREIGN_ID");
    	if (result != null) {
    		// The cast holds because setForeignId only ever stores an Integer under this key.
    		return (Integer) result.getValue1();
    	}
		return null;
	}

	public void setForeignId(Integer id) {
		if (id != null) {
			setField("WINPHONEENROLLMENT.FOREIGN_ID", new Filter.Criterion("Equal", id));
		} else {
			removeField("WINPHONEENROLLMENT.FOREIGN_ID");
		}
	}

	@Override
	public void setCustomer(Integer customerId) {
		// customer restriction is intentionally ignored
	}

	@Override
	public void resetCustomer() {
		// customer restriction is intentionally ignored
	}

}
