/*
 * Holds the login page's settings, read from BoUtil configuration: the default and preselected
 * customer, whether the default customer is used, and whether password reset is offered. Password
 * reset depends on both an internal LDAP URL and an internal LDAP user being configured. The
 * values are loaded in the constructor and loaded again each time isInitLoginBean is read. The
 * setters for the customer fields and the flag discard their input, so those values come only from
 * configuration.
 */
package com.tornebex.smartman.selfprovisioning.login;

import com.tornebex.smartman.data.bo.BoUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginBean {
	private transient Log logger = LogFactory.getLog(getClass());
	private String defaultCustomer;
	private String preselectedCustomer;
	private boolean useDefaultCustomer;
	private boolean restPasswordAvailable;
	
	/**
	 * Creates a new {@link LoginBean} and then calls {@link #init()}.
	 */
	public LoginBean() {
		init();
	}
	
	/**
	 * Set defaultCustomer, preselectedCustomer, useDefaultCustomer and restPasswordAvailable.
	 */
	private void init() {
		logger.debug("init()");
		defaultCustomer = BoUtil.getInstance().getSspDefaultCustomer();
		preselectedCustomer = BoUtil.getInstance().getSspPreselectedCustomer();
		// A default customer made only of whitespace counts as absent.
		useDefaultCustomer = (defaultCustomer != null && defaultCustomer.trim().length() > 0);
		restPasswordAvailable = false;
		
		String ldapUrl = BoUtil.getInstance().getCoreInternalLdapUrl();
		String ldapUser = BoUtil.getInstance().getCoreInternalLdapUser();
		
		// Both values must be non-empty. Unlike the default customer, they are not trimmed, so a
		// value of blanks still counts as set.
		restPasswordAvailable = (
				(ldapUrl != null && ldapUrl.length() > 0) &&
				(ldapUser != null && ldapUser.length() > 0));
	}
	
	public String getDefaultCustomer() {
		return defaultCustomer;
	}

	/**
	 * Ignoring the value keeps a page binding from overriding the configured customer.
	 */
	public void setDefaultCustomer(String defaultCustomer) {
		// NON-OP!!!
	}

	public String getPreselectedCustomer() {
		return preselectedCustomer;
	}

	public void setPreselectedCustomer(String preselectedCustomer) {
		// NON-OP!!!
	}

	public boolean isUseDefaultCustomer() {
		return useDefaultCustomer;
	}

	public void setUseDefaultCustomer(boolean useDefaultCustomer) {
		// NON-OP!!
	}

	public boolean isRestPasswordAvailable() {
		return restPasswordAvailable;
	}

	/**
	 * Unlike the other setters, this one stores the value, but the next init() call overwrites it
	 * from configuration.
	 */
	public void setRestPasswordAvailable(boolean restPasswordAvailable) {
		this.restPasswordAvailable = restPasswordAvailable;
	}
	
	/**
	 * Calls the <code>init()</code> method whenever this property is read.
	 * @return <code>false</code>
	 */
	public boolean isInitLoginBean() {
		// Reloads configuration on every read.
		init();
		return false;
	}
}
