/*
 * Pairs a contact id and a property key as a value object whose equals and hashCode are both
 * derived from the two parts. As a result, two keys with equal, non-null parts behave as the same
 * key in hash-based collections.
 */
package com.tornebex.smartman.persistence.hibernate;

import java.io.Serializable;

/**
 * Composite key of contact id and property key.
 */
public class ContactDetailId implements Serializable {

	private static final long serialVersionUID = 2703637364840707296L;

	// Fields

	private Integer contactId;
	private String propertyKey;

	// Constructors

	/** default constructor */
	public ContactDetailId() {
	}

	/** full constructor */
	public ContactDetailId(Integer contactId, String propertyKey) {
		this.contactId = contactId;
		this.propertyKey = propertyKey;
	}

	// Property accessors

	public Integer getContactId() {
		return this.contactId;
	}

	public void setContactId(Integer contactId) {
		this.contactId = contactId;
	}

	public String getPropertyKey() {
		return this.propertyKey;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	@Override
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof ContactDetailId))
			return false;
		ContactDetailId castOther = (ContactDetailId) other;

		// Each part matches when both references are the same, including both null, or when both
		// are non-null and equal; for example, (3, null) equals (3, null) but not (3, "a").
		return ((this.getContactId() == castOther.getContactId())
				|| (this.getContactId() != null && castOther.getContactId() != null
						&& this.getContactId().equals(castOther.getContactId())))
				&& ((this.getPropertyKey() == castOther.getPropertyKey())
				|| (this.getPropertyKey() != null && castOther.getPropertyKey() != null
						&& this.getPropertyKey().equals(castOther.getPropertyKey())));
	}

	@Override
	public int hashCode() {
		// Starts at 17 and folds in each part after multiplying by 37: contactId 5 and key "a"
		// (hash 97) give 37*(37*17+5)+97 = 37*634+97 = 23555.
		int result = 17;

		result = 37 * result + this.getContactId().hashCode();
		result = 37 * result + this.getPropertyKey().hashCode();
		return result;
	}

}
