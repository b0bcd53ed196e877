/*
 * Holds one parsed line of a user import: the line number is fixed when the entry is built, while
 * the error code and the user fields are filled in later through setters. No method checks, trims
 * or parses a value, so each getter returns exactly what was last set, or null if nothing was.
 */
package com.tornebex.smartman.data.bo;

import java.io.Serializable;

/**
 * One line of an import of internal LDAP users, with the error code of its check.
 */
public class InternalLdapUserImportEntry implements Serializable {

	static final long serialVersionUID = 1L;

	private int lineNumber;
	/**
	 * Reads 0 until setErrorCode is called, because an int field defaults to zero; what each code
	 * means is decided by the code that sets it.
	 */
	private int errorCode;
	private String loginName;
	private String firstName;
	private String lastName;
	private String phoneNumber;
	private String emailAddress;
	/**
	 * The three group slots are independent: nothing enforces an order, uniqueness or that a lower
	 * slot is filled first, and each may stay null.
	 */
	private String group1;
	private String group2;
	private String group3;

	/**
	 * @param lineNumber the line of the import data this entry was read from
	 */
	public InternalLdapUserImportEntry(int lineNumber) {
		// There is no setter for the line number, so it keeps pointing at the source line the
		// entry was read from.
		this.lineNumber = lineNumber;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getGroup1() {
		return group1;
	}

	public void setGroup1(String group1) {
		this.group1 = group1;
	}

	public String getGroup2() {
		return group2;
	}

	public void setGroup2(String group2) {
		this.group2 = group2;
	}

	public String getGroup3() {
		return group3;
	}

	public void setGroup3(String group3) {
		this.group3 = group3;
	}
}
