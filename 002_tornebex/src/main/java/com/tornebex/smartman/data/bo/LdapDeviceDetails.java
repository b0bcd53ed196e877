/*
 * Holds the identity, contact and account fields of one directory entry, copied from either of two
 * lookup result types. Both constructors apply the same phone-number cleanup, and the fields
 * cannot be changed after construction.
 */
package com.tornebex.smartman.data.bo;

public class LdapDeviceDetails {

	private String	guid;
	private String	commonName;
	private String	distinguishedName;
	private String	sAMAccountName;
	private String	phonenumber;
	private String	emailAddress;
	private String	username;
	
	/**
	 * Username, email address and phone number are each taken from a per-attribute collection,
	 * looked up by the caller-supplied field name.
	 */
	public LdapDeviceDetails(LdapLookupResult result, String fieldUsername, String fieldEmailAddress, String fieldPhonenumber) {
		this.guid = result.getGuid();
		this.commonName = result.getCommonName();
		this.distinguishedName = result.getDistinguishedName();
		this.sAMAccountName = result.getSAMAccountName();
		this.username = result.getUsernames().get(fieldUsername);
		this.emailAddress = result.getEmailAddresses().get(fieldEmailAddress);
		this.phonenumber = result.getPhoneNumbers().get(fieldPhonenumber);
		
		// Example: "00 49 (30) 123-45/6" loses its spaces first, so the "00" prefix is still
		// found: "0049(30)123-45/6" becomes "+49(30)123-45/6", then "+4930123456" once the
		// slashes, hyphens and parentheses are stripped.
		if (this.phonenumber!=null) {
			this.phonenumber = this.phonenumber.replaceAll(" ", "");
			if (this.phonenumber.startsWith("00")) {
				// Only the leading "00" is replaced, and the escaped replacement inserts a literal
				// plus sign.
				this.phonenumber = this.phonenumber.replaceFirst("00", "\\+");
			}
			this.phonenumber = this.phonenumber.replaceAll("/", "");
			this.phonenumber = this.phonenumber.replaceAll("-", "");
			this.phonenumber = this.phonenumber.replaceAll("\\(", "");
			this.phonenumber = this.phonenumber.replaceAll("\\)", "");
		}
	}
	
	/**
	 * No sAMAccountName is set from this source, so getSAMAccountName returns null for objects
	 * built here.
	 */
	public LdapDeviceDetails(LdapLookupResultInternal result) {
		this.guid = result.getGuid();
		this.commonName = result.getCommonName();
		this.distinguishedName = result.getDistinguishedName();

		this.username = result.getUsername();
		this.emailAddress = result.getEmailAddress();
		this.phonenumber = result.getPhonenumber();
		
		// Same cleanup as the other constructor; both blocks must be kept in step.
		if (this.phonenumber!=null) {
			this.phonenumber = this.phonenumber.replaceAll(" ", "");
			if (this.phonenumber.startsWith("00")) {
				this.phonenumber = this.phonenumber.replaceFirst("00", "\\+");
			}
			this.phonenumber = this.phonenumber.replaceAll("/", "");
			this.phonenumber = this.phonenumber.replaceAll("-", "");
			this.phonenumber = this.phonenumber.replaceAll("\\(", "");
			this.phonenumber = this.phonenumber.replaceAll("\\)", "");
		}
	}

	public String getGuid() {
		return guid;
	}

	public String getCommonName() {
		return commonName;
	}

	public String getDistinguishedName() {
		return distinguishedName;
	}

	public String getSAMAccountName() {
		return sAMAccountName;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getUsername() {
		return username;
	}

	@Override
	public String toString() {
		// Fields that are null appear as the text "null".
		StringBuilder sb = new StringBuilder();
		sb.append("GUID: ").append(getGuid());
		sb.append(", Common name: ").append(getCommonName());
		sb.append(", Distinguished name: ").append(getDistinguishedName());
		sb.append(", sAMAccountName: ").append(getSAMAccountName());
		sb.append(", Username: ").append(getUsername());
		sb.append(", Phonenumber: ").append(getPhonenumber());
		sb.append(", Email address: ").append(getEmailAddress());
		
		return sb.toString();
	}
}
