/*
 * Identifies one user property by the pair of user id and property key; equals and hashCode
 * compare values, so two separately built ids for the same pair match as map keys.
 */
package com.tornebex.smartman.persistence.hibernate;

import java.io.Serializable;

/**
 * Composite key of user id and property key.
 */
public class SmartMan_UserPropertyId implements Serializable {

	private static final long serialVersionUID = 1591440256976715393L;

	// Fields

	private Integer userId;
	private String propertyKey;

	// Constructors

	/** default constructor */
	public SmartMan_UserPropertyId() {
	}

	/** full constructor */
	public SmartMan_UserPropertyId(Integer userId, String propertyKey) {
		this.userId = userId;
		this.propertyKey = propertyKey;
	}

	// Property accessors

	public Integer getUserId() {
		return this.userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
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
		if (!(other instanceof SmartMan_UserPropertyId))
			return false;
		SmartMan_UserPropertyId castOther = (SmartMan_UserPropertyId) other;

		// Each part matches when both sides are null or both are non-null and equal; for example,
		// (5,"a") equals a new (5,"a") but not (5,null).
		return ((this.getUserId() == castOther.getUserId())
				|| (this.getUserId() != null && castOther.getUserId() != null
						&& this.getUserId().equals(castOther.getUserId())))
				&& ((this.getPropertyKey() == castOther.getPropertyKey())
				|| (this.getPropertyKey() != null && castOther.getPropertyKey() != null
						&& this.getPropertyKey().equals(castOther.getPropertyKey())));
	}

	@Override
	public int hashCode() {
		int result = 17;

		// Starts at 17 and folds in each part times 37: userId 5 gives 37*(37*17+5) = 23458, and
		// then the key's hash is added. hashCode is called on both parts, so both must be set.
		result = 37 * result + this.getUserId().hashCode();
		result = 37 * result + this.getPropertyKey().hashCode();
		return result;
	}

}
