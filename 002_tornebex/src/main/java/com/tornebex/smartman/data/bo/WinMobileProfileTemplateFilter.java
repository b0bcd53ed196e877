/*
 * Filter for profile templates that matches the FOREIGN_ID column with an "Equal" criterion;
 * passing null to setForeignId removes that criterion.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

public class WinMobileProfileTemplateFilter extends Filter {
	private static final long serialVersionUID = 3104911581661320286L;

	public Integer getForeignId() {
		Criterion bin = getField("WINMOBILEPROFILETEMPLATE.FOREIGN_ID");
		if (bin != null) {
			return (Integer) bin.getValue1();
		}
		return null;
	} // end getForeignId

	public void setForeignId(Integer id) {
		if (id != null) {
			Criterion bin = new Criterion("Equal", id);
			setField("WINMOBILEPROFILETEMPLATE.FOREIGN_ID", bin);
		} else {
			removeField("WINMOBILEPROFILETEMPLATE.FOREIGN_ID");
		}
	} // end setForeignId

	/**
	 * Both customer methods are no-ops, so this filter never adds a customer criterion.
	 */
	@Override
	public void setCustomer(Integer customerId) {
		// do nothing
	} // nothing

	@Override
	public void resetCustomer() {
		// do nothing
	} // nothing

} // end WinMobileProfileTemplateFilter
