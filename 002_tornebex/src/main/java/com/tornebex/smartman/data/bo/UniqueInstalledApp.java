package com.tornebex.smartman.data.bo;

import java.io.Serializable;

/**
 * An app by its identifier and name, as installed on one or more devices of a customer. Two apps
 * are equal if identifier and name are; they sort by name, then by identifier.
 */
public class UniqueInstalledApp implements Serializable, Comparable<UniqueInstalledApp> {

	static final long serialVersionUID = 1L;

	private String identifier;
	private String name;

	public UniqueInstalledApp(String identifier, String name) {
		this.identifier = identifier;
		this.name = name;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(UniqueInstalledApp other) {
		// Sorts by name first; the identifier breaks ties, so two apps compare as 0 exactly when
		// equals is true.
		int result = compare(name, other.name);
		if (result == 0) {
			result = compare(identifier, other.identifier);
		}
		return result;
	}

	/**
	 * null sorts before any text
	 */
	private static int compare(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		if (b == null) {
			return 1;
		}
		return a.compareTo(b);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof UniqueInstalledApp)) {
			return false;
		}
		UniqueInstalledApp other = (UniqueInstalledApp) obj;
		// Uses the same null-aware compare as sorting, so two null fields count as equal.
		return compare(identifier, other.identifier) == 0 && compare(name, other.name) == 0;
	}

	@Override
	public int hashCode() {
		// Built from the same fields as equals, with a null field counting as 0. E.g. both fields
		// null give 0.
		return (identifier == null ? 0 : identifier.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
	}
}
