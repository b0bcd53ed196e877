/*
 * Carries the attributes of one directory user as a mutable bean that is filled field by field
 * through setters and read back through getters. Every field starts as null except
 * needsPasswordChange, which starts as false. No method checks or converts a value. The setters
 * store the given list, set and date objects themselves, and the getters return those same
 * objects, so a change a caller makes to one of them is seen by every holder of this object.
 */
package com.tornebex.smartman.data.bo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Contains all data of a user found by a lookup in the internal LDAP directory.
 */
public class LdapLookupResultInternal implements Serializable {

	static final long serialVersionUID = 1L;

	private String guid;
	private String commonName;
	private String distinguishedName;
	private String username;
	private String givenName;
	private String surname;
	private String emailAddress;
	private String phonenumber;
	private String pbkdf2Salt;
	/**
	 * Date is mutable and the setter keeps the caller's object, so changing that Date later also
	 * changes what getLastPasswordChange returns.
	 */
	private Date lastPasswordChange;
	/**
	 * A primitive boolean, so it reads false until it is set, whereas failedLoginCount is an
	 * Integer that stays null and so lets a reader tell a value that was never set from a count of
	 * zero.
	 */
	private boolean needsPasswordChange;
	private Integer failedLoginCount;
	private String passwordResetToken;
	/**
	 * Held as a List, so the order and duplicates of the given entries are kept; memberOfGroups is
	 * a Set, whose iteration order depends on the implementation the caller passes in.
	 */
	private List<String> previousPasswords;
	private Set<String> memberOfGroups;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getCommonName() {
		return commonName;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public String getDistinguishedName() {
		return distinguishedName;
	}

	public void setDistinguishedName(String distinguishedName) {
		this.distinguishedName = distinguishedName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getPbkdf2Salt() {
		return pbkdf2Salt;
	}

	public void setPbkdf2Salt(String pbkdf2Salt) {
		this.pbkdf2Salt = pbkdf2Salt;
	}

	public Date getLastPasswordChange() {
		return lastPasswordChange;
	}

	public void setLastPasswordChange(Date lastPasswordChange) {
		this.lastPasswordChange = lastPasswordChange;
	}

	public boolean isNeedsPasswordChange() {
		return needsPasswordChange;
	}

	public void setNeedsPasswordChange(boolean needsPasswordChange) {
		this.needsPasswordChange = needsPasswordChange;
	}

	public Integer getFailedLoginCount() {
		return failedLoginCount;
	}

	public void setFailedLoginCount(Integer failedLoginCount) {
		this.failedLoginCount = failedLoginCount;
	}

	public String getPasswordResetToken() {
		return passwordResetToken;
	}

	public void setPasswordResetToken(String passwordResetToken) {
		this.passwordResetToken = passwordResetToken;
	}

	public List<String> getPreviousPasswords() {
		return previousPasswords;
	}

	public void setPreviousPasswords(List<String> previousPasswords) {
		this.previousPasswords = previousPasswords;
	}

	public Set<String> getMemberOfGroups() {
		return memberOfGroups;
	}

	public void setMemberOfGroups(Set<String> memberOfGroups) {
		this.memberOfGroups = memberOfGroups;
	}
}
