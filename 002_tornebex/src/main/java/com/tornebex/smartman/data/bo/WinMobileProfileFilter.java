/*
 * Filter for Windows Mobile profiles that matches the FOREIGN_ID column with an "Equal" criterion;
 * passing null removes that criterion.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

public class WinMobileProfileFilter extends Filter {
	private static final long serialVersionUID = -7323698172802219414L;

	public Integer getForeignId() {
		Criterion bin = getField("WINMOBILEPROFILE.FOREIGN_ID");
		if (bin != null) {
			return (Integer) bin.getValue1();
		}
		return null;
	} // end getForeignId

	public void setForeignId(Integer id) {
		if (id != null) {
			Criterion bin = new Criterion("Equal", id);
			setField("WINMOBILEPROFILE.FOREIGN_ID", bin);
		} else {
			removeField("WINMOBILEPROFILE.FOREIGN_ID");
		}
	} // end setForeignId

	/**
	 * Both customer methods do nothing, so this filter never restricts by customer.
	 */
	@Override
	public void setCustomer(Integer customerId) {
		// do nothing
	} // nothing

	@Override
	public void resetCustomer() {
		// do nothing
	} // nothing

} // end WinMobileProfileFilter
