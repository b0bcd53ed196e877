/*
 * Filter for converted profiles that matches the FOREIGN_ID column with an "Equal" criterion;
 * passing null to setForeignId removes that criterion.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

public class WinMobileConvertedProfileFilter extends Filter {
	private static final long serialVersionUID = -3932409575222402901L;

	public Integer getForeignId() {
		Criterion bin = getField("WINMOBILECONVERTEDPROFILE.FOREIGN_ID");
		if (bin != null) {
			return (Integer) bin.getValue1();
		}
		return null;
	} // end getForeignId

	public void setForeignId(Integer id) {
		if (id != null) {
			Criterion bin = new Criterion("Equal", id);
			setField("WINMOBILECONVERTEDPROFILE.FOREIGN_ID", bin);
		} else {
			removeField("WINMOBILECONVERTEDPROFILE.FOREIGN_ID");
		}
	} // end setForeignId

	/**
	 * Customer restriction is a no-op here, so this filter never adds a customer criterion.
	 */
	@Override
	public void setCustomer(Integer customerId) {
		// do nothing
	} // nothing

	@Override
	public void resetCustomer() {
		// do nothing
	} // nothing

}
