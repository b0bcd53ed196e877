/*
 * Composite key pairing a device template id with a property key, compared and hashed by value so
 * that equal parts mean the same key. Unlike DevicePropertyId, it has no toString of its own.
 */
package com.tornebex.smartman.persistence.hibernate;

import java.io.Serializable;

public class DeviceTemplatePropertyId implements Serializable {

	private static final long serialVersionUID = 7736807606861009884L;

	// Fields

	private Integer deviceTemplateId;
	private String propertyKey;

	// Constructors

	/** default constructor */
	public DeviceTemplatePropertyId() {
	}

	/** full constructor */
	public DeviceTemplatePropertyId(Integer deviceTemplateId, String propertyKey) {
		this.deviceTemplateId = deviceTemplateId;
		this.propertyKey = propertyKey;
	}

	// Property accessors

	public Integer getDeviceTemplateId() {
		return this.deviceTemplateId;
	}

	public void setDeviceTemplateId(Integer deviceTemplateId) {
		this.deviceTemplateId = deviceTemplateId;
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
		if (!(other instanceof DeviceTemplatePropertyId))
			return false;
		DeviceTemplatePropertyId castOther = (DeviceTemplatePropertyId) other;

		// The same matching rule applies to each part: both null, or both non-null and equal. Both
		// parts must match.
		return ((this.getDeviceTemplateId() == castOther.getDeviceTemplateId())
				|| (this.getDeviceTemplateId() != null && castOther.getDeviceTemplateId() != null
						&& this.getDeviceTemplateId().equals(castOther.getDeviceTemplateId())))
				&& ((this.getPropertyKey() == castOther.getPropertyKey())
				|| (this.getPropertyKey() != null && castOther.getPropertyKey() != null
						&& this.getPropertyKey().equals(castOther.getPropertyKey())));
	}

	@Override
	public int hashCode() {
		// The hash is 37 * (37 * 17 + template id hash) + key hash. Template 2 with key "b" (hash
		// 98) gives 37 * 631 + 98 = 23445. A null part throws NullPointerException here, so fill
		// both parts before putting the key in hashed collections.
		int result = 17;

		result = 37 * result + this.getDeviceTemplateId().hashCode();
		result = 37 * result + this.getPropertyKey().hashCode();
		return result;
	}

}
