package com.tornebex.jaas;

import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A named group of principals, e.g. the "Roles" group holding the rights of a user or the
 * "CallerPrincipal" group holding the logged in principal.
 */
public class SimpleGroup extends SimplePrincipal {
	/**
	 * A set in insertion order. A principal equal to one already present (same class and name) is
	 * dropped, and addMember then returns false.
	 */
	private Set<Principal> members = new LinkedHashSet<Principal>();

	/**
	 * Equality comes from SimplePrincipal: two groups with the same name are equal whatever their
	 * members are.
	 */
	public SimpleGroup(String name) {
		super(name);
	}

	public boolean addMember(Principal user) {
		return members.add(user);
	}

	public Enumeration<Principal> members() {
		return Collections.enumeration(members);
	}
}
