/*
 * Composite key made of a device id and an information key. It is compared by value, so two
 * separately built instances with equal parts count as the same key.
 */
package com.tornebex.smartman.persistence.hibernate;

import java.io.Serializable;

public class DeviceInformationId implements Serializable {

	private static final long serialVersionUID = -6789826211817519375L;

	// Fields

	private Integer deviceId;
	private String informationKey;

	// Constructors

	/** default constructor */
	public DeviceInformationId() {
	}

	/** full constructor */
	public DeviceInformationId(Integer deviceId, String informationKey) {
		this.deviceId = deviceId;
		this.informationKey = informationKey;
	}

	// Property accessors

	public Integer getDeviceId() {
		return this.deviceId;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public String getInformationKey() {
		return this.informationKey;
	}

	public void setInformationKey(String informationKey) {
		this.informationKey = informationKey;
	}

	@Override
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof DeviceInformationId))
			return false;
		DeviceInformationId castOther = (DeviceInformationId) other;

		// Each part matches when both sides are null, or both are non-null and equal; the two
		// parts must both match.
		return ((this.getDeviceId() == castOther.getDeviceId())
				|| (this.getDeviceId() != null && castOther.getDeviceId() != null
						&& this.getDeviceId().equals(castOther.getDeviceId())))
				&& ((this.getInformationKey() == castOther.getInformationKey())
				|| (this.getInformationKey() != null && castOther.getInformationKey() != null
						&& this.getInformationKey().equals(castOther.getInformationKey())));
	}

	@Override
	public int hashCode() {
		// Combines the parts as 37 * (37 * 17 + deviceId hash) + key hash. For device 5 and key
		// "a" (hash 97) that is 37 * 634 + 97 = 23555. Both parts must be non-null, because a null
		// part throws NullPointerException.
		int result = 17;

		result = 37 * result + this.getDeviceId().hashCode();
		result = 37 * result + this.getInformationKey().hashCode();
		return result;
	}

}
