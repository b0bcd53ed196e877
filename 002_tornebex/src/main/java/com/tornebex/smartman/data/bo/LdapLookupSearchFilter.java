package com.tornebex.smartman.data.bo;

import java.io.Serializable;

/**
 * Contains all search filter values for an LDAP user lookup.
 */
public class LdapLookupSearchFilter implements Serializable {

	private static final long serialVersionUID = -2447327631212967006L;

	/**
	 * All filter values start as null and have no default; which of them the search uses is left
	 * to the caller.
	 */
	private String commonName;
	private String sAMAccountName;
	private String emailAddress;
	private String username;
	private String phonenumber;

	/**
	 * Returns the common name (first name and last name) search filter value.
	 */
	public String getCommonName() {
		return commonName;
	}

	/**
	 * Sets the common name (first name and last name) search filter value.
	 * @param commonName
	 */
	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	/**
	 * Returns the e-mail address search filter value.
	 */
	public String getEmailAddress() {
		return this.emailAddress;
	}

	/**
	 * Sets the e-mail address search filter value.
	 * @param emailAddress
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * Returns the username search filter value (i.e. UID).
	 */
	public String getUsername() {
		return this.username;
	}

	/**
	 * Sets the username search filter value (i.e. UID).
	 * @param username
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Returns the phone number search filter value.
	 */
	public String getPhonenumber() {
		return this.phonenumber;
	}

	/**
	 * Sets the phone number search filter value.
	 * 
	 * @param phonenumber
	 */
	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	/**
	 * Returns the sAMAccountName search filter value.
	 */
	public String getSAMAccountName() {
		return this.sAMAccountName;
	}

	/**
	 * Sets the sAMAccountName search filter value (MSAD).
	 * @param sAMAccountName
	 */
	public void setSAMAccountName(String sAMAccountName) {
		this.sAMAccountName = sAMAccountName;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Unset values print as "null"; the fields appear in a fixed order that differs from the
		// field declarations.
		StringBuilder sb = new StringBuilder();
		sb.append("Common name: " + this.getCommonName());
		sb.append(", sAMAccountName: " + this.getSAMAccountName());
		sb.append(", Username: " + this.getUsername());
		sb.append(", Email address: " + this.getEmailAddress());
		sb.append(", Phonenumber: " + this.getPhonenumber());
		return sb.toString();
	}
}
