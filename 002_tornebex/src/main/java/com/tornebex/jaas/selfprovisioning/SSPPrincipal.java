/*
 * Extends SmPrincipal with state for self-provisioning logins: an LDAP server configuration, two
 * LDAP lookup results and a separate SSP user name. All of these are plain fields filled through
 * setters after construction.
 */
package com.tornebex.jaas.selfprovisioning;

import com.tornebex.jaas.CustomerData;
import com.tornebex.jaas.SmPrincipal;
import com.tornebex.smartman.data.bo.LdapLookupResult;
import com.tornebex.smartman.data.bo.LdapLookupResultInternal;
import com.tornebex.smartman.data.bo.LdapServerConfig;

public class SSPPrincipal extends SmPrincipal {
	private LdapServerConfig ldapServerConfig;
	private LdapLookupResultInternal internalLookupResult;
	private LdapLookupResult lookupResult;
	/**
	 * Kept apart from getUserName and getName, which still read the wrapped CustomerData.
	 */
	private String sspUsername;
	/**
	 * Shadows the parent's password-change flag: isNeedsPasswordChange reads this field, which
	 * starts false and changes only through its setter, not the wrapped CustomerData.
	 */
	private boolean needsPasswordChange;

	public SSPPrincipal(CustomerData data) {
		super(data);
	}

	public String getSspUsername() {
		return sspUsername;
	}

	public void setSspUsername(String sspUsername) {
		this.sspUsername = sspUsername;
	}

	public LdapServerConfig getLdapServerConfig() {
		return ldapServerConfig;
	}

	public void setLdapServerConfig(LdapServerConfig ldapServerConfig) {
		this.ldapServerConfig = ldapServerConfig;
	}

	public LdapLookupResultInternal getInternalLookupResult() {
		return internalLookupResult;
	}

	public void setInternalLookupResult(LdapLookupResultInternal internalLookupResult) {
		this.internalLookupResult = internalLookupResult;
	}

	public LdapLookupResult getLookupResult() {
		return lookupResult;
	}

	public void setLookupResult(LdapLookupResult lookupResult) {
		this.lookupResult = lookupResult;
	}

	public boolean isNeedsPasswordChange() {
		return needsPasswordChange;
	}

	public void setNeedsPasswordChange(boolean needsPasswordChange) {
		this.needsPasswordChange = needsPasswordChange;
	}

}
