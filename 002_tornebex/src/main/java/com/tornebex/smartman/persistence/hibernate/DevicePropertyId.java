/*
 * Composite key pairing a device id with a property key. It has value-based equality and hashing,
 * plus a short readable form for logs.
 */
package com.tornebex.smartman.persistence.hibernate;

import java.io.Serializable;

public class DevicePropertyId implements Serializable {

	private static final long serialVersionUID = 5992669633316381780L;

	// Fields

	private Integer deviceId;
	private String propertyKey;

	// Constructors

	/** default constructor */
	public DevicePropertyId() {
	}

	/** full constructor */
	public DevicePropertyId(Integer deviceId, String propertyKey) {
		this.deviceId = deviceId;
		this.propertyKey = propertyKey;
	}

	// Property accessors

	public Integer getDeviceId() {
		return this.deviceId;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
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
		if (!(other instanceof DevicePropertyId))
			return false;
		DevicePropertyId castOther = (DevicePropertyId) other;

		// Two keys are equal only when both the device ids and the property keys match. A part
		// matches if both sides are null, or both are non-null and equal.
		return ((this.getDeviceId() == castOther.getDeviceId())
				|| (this.getDeviceId() != null && castOther.getDeviceId() != null
						&& this.getDeviceId().equals(castOther.getDeviceId())))
				&& ((this.getPropertyKey() == castOther.getPropertyKey())
				|| (this.getPropertyKey() != null && castOther.getPropertyKey() != null
						&& this.getPropertyKey().equals(castOther.getPropertyKey())));
	}

	@Override
	public int hashCode() {
		// Folds the parts as 37 * (37 * 17 + deviceId hash) + key hash. Device 3 with key "x"
		// (hash 120) gives 37 * 632 + 120 = 23504, and large values wrap in int arithmetic. Both
		// parts must be non-null, or this throws NullPointerException.
		int result = 17;

		result = 37 * result + this.getDeviceId().hashCode();
		result = 37 * result + this.getPropertyKey().hashCode();
		return result;
	}

	@Override
	public String toString() {
		// Shows only the two key parts, with a null part printed as "null".
		StringBuffer buff = new StringBuffer();
		buff.append("DeviceId:").append(getDeviceId());
		buff.append(", PropertyKey:").append(getPropertyKey());
		return buff.toString();
	}
}
