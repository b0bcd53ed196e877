/*
 * Holds the customer and user of one login as mutable fields; equals and hashCode rest only on id,
 * customer name and user name, so role, time and flags can change without changing which login an
 * object stands for.
 */
package com.tornebex.jaas;

import java.util.Date;

/**
 * The customer and user data of a login, filled by the login modules from the database.
 */
public class CustomerData {
	/**
	 * Integer rather than int, so an id that was never set stays null and still compares equal to
	 * another null id.
	 */
	private Integer id;
	private String externalId;
	private String customerName;
	private String userName;
	private Integer roleId;
	private String role;
	private Date time;
	/**
	 * Both flags start false until they are set.
	 */
	private boolean accountDisabled;
	private boolean needsPasswordChange;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public boolean isAccountDisabled() {
		return accountDisabled;
	}

	public void setAccountDisabled(boolean accountDisabled) {
		this.accountDisabled = accountDisabled;
	}

	public boolean isNeedsPasswordChange() {
		return needsPasswordChange;
	}

	public void setNeedsPasswordChange(boolean needsPasswordChange) {
		this.needsPasswordChange = needsPasswordChange;
	}

	/**
	 * Two logins are the same when customer and user are the same.
	 */
	@Override
	public boolean equals(Object another) {
		if (this == another) {
			return true;
		}
		// instanceof lets an instance of a subclass compare equal to a plain CustomerData with the
		// same three values.
		if (!(another instanceof CustomerData)) {
			return false;
		}
		CustomerData comp = (CustomerData) another;
		return equal(id, comp.id) && equal(customerName, comp.customerName) && equal(userName, comp.userName);
	}

	/**
	 * Null-tolerant compare: two nulls are equal, a null and a value are not.
	 */
	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// Combines the same three fields as equals, so equal objects hash alike; e.g. id 7 with
		// both names null gives 7, then 31*7 = 217, then 31*217 = 6727.
		int result = (id == null) ? 0 : id.hashCode();
		result = 31 * result + ((customerName == null) ? 0 : customerName.hashCode());
		result = 31 * result + ((userName == null) ? 0 : userName.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return new StringBuilder("id=").append(id).append(", externalId=").append(externalId)
				.append(", customerName=").append(customerName).append(", userName=").append(userName)
				.append(", role=").append(role).append(", accountDisabled=").append(accountDisabled).toString();
	}
}
