/*
 * Query filter for user certificates that keys each criterion by a USERCERTIFICATE column name.
 * User name and system id are matched with the "IEqual" criterion. Passing null removes the
 * criterion rather than matching null, and the getters return null when no criterion is set.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.Filter;

public class UserCertificateSortFilter extends Filter {

	private static final long serialVersionUID = -143139123911491918L;

	public void setCustomer(Integer customerId) {
		this.setCustomer("USERCERTIFICATE.", customerId);
	}

	public void resetCustomer() {
		this.resetCustomer("USERCERTIFICATE.");
	}

	public String getUserName() {
		Criterion result = this.getField("USERCERTIFICATE.USERNAME");
		if (result != null)
			return (String) result.getValue1();
		else
			return null;
	}

	public void setUserName(String userGuid) {
		if (userGuid != null)
			setField("USERCERTIFICATE.USERNAME", new Criterion("IEqual", userGuid));
		else
			removeField("USERCERTIFICATE.USERNAME");
	}

	public String getSystemId() {
		Criterion result = this.getField("USERCERTIFICATE.SYSTEMID");
		if (result != null)
			return (String) result.getValue1();
		else
			return null;
	}

	public void setSystemId(String systemId) {
		if (systemId != null)
			setField("USERCERTIFICATE.SYSTEMID", new Criterion("IEqual", systemId));
		else
			removeField("USERCERTIFICATE.SYSTEMID");
	}
}
