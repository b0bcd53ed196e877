/*
 * Pairs a customer id and a property key as a value object, comparing and hashing on both parts so
 * that one key identifies one property of one customer.
 */
package com.tornebex.smartman.persistence.hibernate;

import java.io.Serializable;

/**
 * Composite key of customer id and property key.
 */
public class CustomerPropertyId implements Serializable {

	/**
	 * Fixed stream id: serialized keys stay readable only while this value is unchanged, and
	 * altering it makes older serialized instances fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1133626622103064214L;

	// Fields

	private Integer customerId;
	private String propertyKey;

	// Constructors

	/** default constructor */
	public CustomerPropertyId() {
	}

	/** full constructor */
	public CustomerPropertyId(Integer customerId, String propertyKey) {
		this.customerId = customerId;
		this.propertyKey = propertyKey;
	}

	// Property accessors

	public Integer getCustomerId() {
		return this.customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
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
		if (!(other instanceof CustomerPropertyId))
			return false;
		CustomerPropertyId castOther = (CustomerPropertyId) other;

		// Identical references, including both null, match directly; otherwise both parts must be
		// non-null and equal, so (4, "x") equals a fresh (4, "x") but not (4, null).
		return ((this.getCustomerId() == castOther.getCustomerId())
				|| (this.getCustomerId() != null && castOther.getCustomerId() != null
						&& this.getCustomerId().equals(castOther.getCustomerId())))
				&& ((this.getPropertyKey() == castOther.getPropertyKey())
				|| (this.getPropertyKey() != null && castOther.getPropertyKey() != null
						&& this.getPropertyKey().equals(castOther.getPropertyKey())));
	}

	@Override
	public int hashCode() {
		int result = 17;

		// Integer.hashCode returns the value itself, so customerId 2 gives 37*17+2 = 631, which is
		// then multiplied by 37 again and added to the key's hash.
		result = 37 * result + this.getCustomerId().hashCode();
		result = 37 * result + this.getPropertyKey().hashCode();
		return result;
	}

}
