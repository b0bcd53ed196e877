/*
 * Pairs a device id with a profile uuid so the pair can serve as one identity value. equals
 * compares both parts, and hashCode mixes both into one int.
 */
package com.tornebex.smartman.persistence.hibernate;

import java.io.Serializable;

/**
 * Composite key of an installed profile: a device id paired with the profile uuid.
 */
public class InstalledProfileId implements Serializable {

	private static final long serialVersionUID = 3109938676131565600L;

	// Fields

	private Integer deviceId;
	private String uuid;

	// Constructors

	/** default constructor */
	public InstalledProfileId() {
	}

	/** full constructor */
	public InstalledProfileId(Integer deviceId, String uuid) {
		this.deviceId = deviceId;
		this.uuid = uuid;
	}

	// Property accessors

	public Integer getDeviceId() {
		return this.deviceId;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public String getUuid() {
		return this.uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof InstalledProfileId))
			return false;
		InstalledProfileId castOther = (InstalledProfileId) other;

		// Each part matches when both sides are the same reference, which includes both being
		// null, or when both are non-null and equal. One null and one non-null part never match.
		return ((this.getDeviceId() == castOther.getDeviceId())
				|| (this.getDeviceId() != null && castOther.getDeviceId() != null
						&& this.getDeviceId().equals(castOther.getDeviceId())))
				&& ((this.getUuid() == castOther.getUuid())
				|| (this.getUuid() != null && castOther.getUuid() != null
						&& this.getUuid().equals(castOther.getUuid())));
	}

	@Override
	public int hashCode() {
		int result = 17;

		// Both parts must be non-null here. Example: deviceId 5 and uuid "a" give 37*17+5=634,
		// then 634*37+97=23555. Larger values wrap around in int arithmetic.
		result = 37 * result + this.getDeviceId().hashCode();
		result = 37 * result + this.getUuid().hashCode();
		return result;
	}

}
