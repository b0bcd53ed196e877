/*
 * Holds one app's package name and fingerprint as read from JSON, where unknown properties are
 * skipped, and compares two instances by both values, with matching hash codes.
 */
package com.tornebex.smartman.data.bo.smsecappreputation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The fingerprint of one app with its package name; two infos are equal when both match.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FingerprintInfo {

	private String packageName;

	private String fingerprint;

	public String getPackageName() {
		return packageName;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field adds 0, so an instance with both fields null hashes to 31 * (31 * 1 + 0) +
		// 0 = 961.
		result = prime * result + ((fingerprint == null) ? 0 : fingerprint.hashCode());
		result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass is never equal to a plain
		// FingerprintInfo, in either direction.
		if (getClass() != obj.getClass())
			return false;
		FingerprintInfo other = (FingerprintInfo) obj;
		// Two null fingerprints count as equal, which agrees with hashCode mapping null to 0.
		if (fingerprint == null) {
			if (other.fingerprint != null)
				return false;
		} else if (!fingerprint.equals(other.fingerprint))
			return false;
		if (packageName == null) {
			if (other.packageName != null)
				return false;
		} else if (!packageName.equals(other.packageName))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "FingerprintInfo [packageName=" + packageName + ", fingerprint=" + fingerprint + "]";
	}
}
