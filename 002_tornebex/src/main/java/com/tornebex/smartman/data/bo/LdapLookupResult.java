/*
 * Holds one directory user returned by an LDAP lookup: single identity values, a set of group
 * names, and four maps from attribute name to value for usernames, phone numbers, e-mail addresses
 * and other fields. Setters and add methods are package-private, so only code in this package
 * fills the object, while the public getters let any caller read it. Group names come out as a
 * fresh list copy, but the four map getters return the live maps, so a caller's changes show up in
 * the object. toString renders everything on one line for logging.
 */
package com.tornebex.smartman.data.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains all data of a user found by an LDAP user lookup.
 */
public class LdapLookupResult implements Serializable {

	private static final long serialVersionUID = -9027528744518605952L;

	/**
	 * Identifying value of the user; guidField records which attribute it came from, and toString
	 * prints "default" when guidField is null.
	 */
	private String guid;
	private String guidField;
	private String commonName;
	private String distinguishedName;
	private String sAMAccountName;
	/**
	 * A set, so adding the same group twice keeps one entry; a HashSet has no fixed order, so the
	 * order seen in getMemberOfGroups and toString can vary.
	 */
	private Set<String> memberOfGroups;
	/**
	 * Each map is keyed by the attribute name the value was read from; putting a second value
	 * under the same name replaces the first.
	 */
	private Map<String, String> phonenumbers = new HashMap<String, String>();
	private Map<String, String> emailAdresses = new HashMap<String, String>();
	private Map<String, String> usernames = new HashMap<String, String>();
	private Map<String, String> otherFields = new HashMap<String, String>();

	public LdapLookupResult() {
		this.memberOfGroups = new HashSet<String>();
	}

	public String getGuid() {
		return guid;
	}

	void setGuid(String guid) {
		this.guid = guid;
	}

	public String getCommonName() {
		return commonName;
	}

	void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public String getDistinguishedName() {
		return this.distinguishedName;
	}

	void setDistinguishedName(String distinguishedName) {
		this.distinguishedName = distinguishedName;
	}

	public String getSAMAccountName() {
		return sAMAccountName;
	}

	void setSAMAccountName(String sAMAccountName) {
		this.sAMAccountName = sAMAccountName;
	}

	/**
	 * Builds a new ArrayList on each call, so edits to the returned list do not reach the stored
	 * set.
	 */
	public List<String> getMemberOfGroups() {
		return new ArrayList<String>(memberOfGroups);
	}

	void addMemberOfGroups(String group) {
		this.memberOfGroups.add(group);
	}

	void addPhonenumber(String field, String value) {
		this.phonenumbers.put(field, value);
	}

	void addEmailAddress(String field, String value) {
		this.emailAdresses.put(field, value);
	}

	void addUsername(String field, String value) {
		this.usernames.put(field, value);
	}

	void addOtherField(String field, String value) {
		this.otherFields.put(field, value);
	}

	public Map<String, String> getPhoneNumbers() {
		return this.phonenumbers;
	}

	public Map<String, String> getEmailAddresses() {
		return this.emailAdresses;
	}

	public Map<String, String> getUsernames() {
		return this.usernames;
	}

	public Map<String, String> getOtherFields() {
		return this.otherFields;
	}

	public String getGuidField() {
		return guidField;
	}

	void setGuidField(String guidField) {
		this.guidField = guidField;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("GUID: " + this.getGuid());
		sb.append(", GUID field: " + (this.getGuidField() != null ? this.getGuidField() : "default"));
		sb.append(", Common name: " + this.getCommonName());
		sb.append(", Distinguished name: " + this.getDistinguishedName());
		sb.append(", sAMAccountName: " + this.getSAMAccountName());
		sb.append(", memberOf groups: [");
		if (this.getMemberOfGroups() != null) {
			// The iterator walks a fresh copy of the group set, and the comma is written only when
			// another name follows, so the last name has no trailing separator.
			Iterator<String> iter = this.getMemberOfGroups().iterator();
			while(iter.hasNext()) {
				String field = iter.next();
				sb.append(field);
				if (iter.hasNext()) {
					sb.append(", ");
				}
			}
		}
		sb.append("]");
		
		// Each map section prints key=value pairs joined by ", " inside brackets, in HashMap
		// iteration order; an empty map yields just "[]".
		sb.append(", Usernames: [");
		if (this.getUsernames() != null) {
			Iterator<String> iter = this.getUsernames().keySet().iterator();
			while(iter.hasNext()) {
				String field = iter.next();
				sb.append(field + "=" + this.getUsernames().get(field));
				if (iter.hasNext()) {
					sb.append(", ");
				}
			}
		}
		sb.append("]");
		
		sb.append(", Phonenumbers: [");
		if (this.getPhoneNumbers() != null) {
			Iterator<String> iter = this.getPhoneNumbers().keySet().iterator();
			while(iter.hasNext()) {
				String field = iter.next();
				sb.append(field + "=" + this.getPhoneNumbers().get(field));
				if (iter.hasNext()) {
					sb.append(", ");
				}
			}
		}
		sb.append("]");
		
		sb.append(", E-mail adresses: [");
		if (this.getEmailAddresses() != null) {
			Iterator<String> iter = this.getEmailAddresses().keySet().iterator();
			while(iter.hasNext()) {
				String field = iter.next();
				sb.append(field + "=" + this.getEmailAddresses().get(field));
				if (iter.hasNext()) {
					sb.append(", ");
				}
			}
		}
		sb.append("]");

		sb.append(", Other fields: [");
		if (this.getOtherFields() != null) {
			Iterator<String> iter = this.getOtherFields().keySet().iterator();
			while(iter.hasNext()) {
				String field = iter.next();
				sb.append(field + "=" + this.getOtherFields().get(field));
				if (iter.hasNext()) {
					sb.append(", ");
				}
			}
		}
		sb.append("]");

		return sb.toString();
	}
}
