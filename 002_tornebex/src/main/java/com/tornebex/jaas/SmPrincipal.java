/*
 * Wraps a CustomerData record as a JAAS principal whose getters all delegate to that data, naming
 * it as customer name, colon, user name. Equality and hash code rest only on the wrapped data, so
 * two principals match exactly when their data objects are equal.
 */
package com.tornebex.jaas;

import java.security.Principal;
import java.util.Date;
import java.util.Map;

public class SmPrincipal implements Principal {
	/**
	 * DatabaseLoginModule splits the typed user name on this same separator, so getName yields the
	 * customer:user form a login accepts.
	 */
	public static final String SEPERATOR = ":";
	private CustomerData data;
	private Map<String, Object> extras;

	public SmPrincipal(CustomerData data) {
		super();
		this.data = data;
	}

	public Integer getId() {
		return data.getId();
	}

	@Override
	public String getName() {
		// String.valueOf turns a null customer name into the text "null" instead of failing; for
		// example, customer c1 and user u1 give "c1:u1".
		return new StringBuilder(String.valueOf(data.getCustomerName())).append(SEPERATOR).append(data.getUserName()).toString();
	}

	public String getCustomerName() {
		return data.getCustomerName();
	}

	public String getUserName() {
		return data.getUserName();
	}

	public Date getTime() {
		return data.getTime();
	}

	public boolean isNeedsPasswordChange() {
		return data.isNeedsPasswordChange();
	}

	public boolean equals(Object another) {
		if (another == null) {
			return false;
		}
		if (this == another) {
			return true;
		}
		if (!(another instanceof SmPrincipal)) {
			return false;
		}
		SmPrincipal comp = (SmPrincipal) another;
		// A principal with null data equals only itself, via the identity check above, which keeps
		// it consistent with the hash code of 0 below.
		if (data != null) {
			if (data.equals(comp.data)) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return data != null ? data.hashCode() : 0;
	}

	public String getExternalId() {
		return data.getExternalId();
	}

	public String getRole() {
		return data.getRole();
	}

	public void setExtras(Map<String, Object> extras) {
		this.extras = extras;
	}
	
	@Override
	public String toString() {
		return data.toString();
	}
}
