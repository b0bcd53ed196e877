package com.tornebex.jaas;

import java.security.Principal;

/**
 * A principal that is only a name, e.g. a right of the "Roles" group.
 */
public class SimplePrincipal implements Principal {
	private String name;

	public SimplePrincipal(String name) {
		super();
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object another) {
		// Uses getClass rather than instanceof, so a SimplePrincipal never equals a SimpleGroup of
		// the same name.
		if (another == null || getClass() != another.getClass()) {
			return false;
		}
		String anotherName = ((SimplePrincipal) another).getName();
		return name == null ? anotherName == null : name.equals(anotherName);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		// Null when the principal was created with a null name.
		return name;
	}
}
