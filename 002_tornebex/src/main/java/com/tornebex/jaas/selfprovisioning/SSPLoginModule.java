/*
 * Implements the JAAS module cycle: initialize stores subject, handler and datasource name; login
 * checks the credentials and prepares principals; commit, abort and logout add them to or remove
 * them from the subject. login splits the name at the separator, refuses disabled customers and
 * empty passwords, then tries each directory of the customer through authenticate until one binds.
 * The flags loginSucceeded and loginCommitted and principalList carry the result from login to the
 * later phases.
 */
package com.tornebex.jaas.selfprovisioning;

import com.tornebex.jaas.CustomerData;
import com.tornebex.jaas.FailedLoginConstants;
import com.tornebex.jaas.SimpleGroup;
import com.tornebex.jaas.SimplePrincipal;
import com.tornebex.jaas.SmPrincipal;
import com.tornebex.jaas.database.DBRequest;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.LdapLookupBO;
import com.tornebex.smartman.data.bo.LdapLookupInternalBO;
import com.tornebex.smartman.data.bo.LdapLookupResult;
import com.tornebex.smartman.data.bo.LdapLookupResultInternal;
import com.tornebex.smartman.data.bo.LdapLookupSearchFilter;
import com.tornebex.smartman.data.bo.LdapServerConfig;
import com.tornebex.smartman.data.bo.wrapper.CustomerBO;
import com.tornebex.smartman.tools.UserPasswordUtils;
import com.tornebex.smartman.tools.base64.BASE64Decoder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logs a self-service user "customer:user" in against the LDAP directories of the customer (its
 * "ldap.N" settings, the internal directory among them): the user is found there, must bind with
 * his password and, where the directory names an SSP login group, be a member of it. The subject
 * gets an SSPPrincipal and the rights of role "SSP USER"; a refusal is recorded as a failed login
 * of the portal.
 */
public class SSPLoginModule implements SelfProvisioningLoginModule {
	private static Log logger = LogFactory.getLog(SSPLoginModule.class);

	// The name of the option holding the datasource JNDI name
	private static final String ENV_DATASOURCE_JNDINAME = "dsJndiName";

	private static final String PRINCIPAL_NAME_ROLE = "Roles";
	private static final String PRINCIPAL_NAME_CALLER = "CallerPrincipal";

	private Subject subject;
	private CallbackHandler handler;
	private boolean loginSucceeded;
	private boolean loginCommitted;
	private String dsJndiName;
	/**
	 * Null until a login succeeds; then holds the SSPPrincipal, the Roles group and the
	 * CallerPrincipal group in that order.
	 */
	private List principalList = null;

	public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
		this.subject = subject;
		this.handler = callbackHandler;
		loginCommitted = false;
		loginSucceeded = false;
		this.dsJndiName = (String) options.get(ENV_DATASOURCE_JNDINAME);
	}

	public boolean login() throws LoginException {
		// Reset first so a failed retry on the same instance cannot leave an earlier success for
		// commit.
		loginSucceeded = false;
		if (handler == null) {
			throw new LoginException("No CallbackHandler defined");
		}
		NameCallback nameCallback = new NameCallback("Username");
		PasswordCallback passwordCallback = new PasswordCallback("Password", false);
		String username = null;
		String password = null;
		try {
			handler.handle(new Callback[] { nameCallback, passwordCallback });
			username = nameCallback.getName();
			// A missing password becomes the empty string, which the later length check treats as
			// no attempt; the char array is cleared once copied.
			password = passwordCallback.getPassword() == null ? "" : new String(passwordCallback.getPassword());
			passwordCallback.clearPassword();
		}
		catch (Exception e) {
			// Any callback failure ends the login before the database is touched.
			throw new LoginException(e.toString());
		}
		// indexOf <= 0 refuses a name without a separator and one that starts with it, so the
		// customer part is never empty; e.g. with ':' "acme:jdoe" gives customer "acme" and user
		// "jdoe", and the user part keeps any further separators.
		if (username == null || username.indexOf(SmPrincipal.SEPERATOR) <= 0) {
			throw new LoginException("Could not extract customer name from user name \"" + username + "\"");
		}
		String customername = username.substring(0, username.indexOf(SmPrincipal.SEPERATOR));
		username = username.substring(username.indexOf(SmPrincipal.SEPERATOR) + 1);

		// Stays password-wrong unless a later step finds a more specific reason, so an empty
		// password or no binding directory is recorded as a wrong password.
		int reason = FailedLoginConstants.REASON_PASSWORD_WRONG;
		try {
			DBRequest smRequest = new DBRequest(dsJndiName);
			// Earlier failed-login entries of this user are deleted before the check; a refusal
			// below writes a new one.
			smRequest.deleteFailedLoginEntries(customername, username);
			CustomerData customerData = smRequest.requestCustomerData(customername);
			customerData.setUserName(username);
			if (customerData.isAccountDisabled()) {
				reason = FailedLoginConstants.REASON_CUSTOMER_DISABLED;
			}
			// an empty password would be an anonymous bind, which every directory accepts
			else if (password.length() > 0) {
				// Directories are tried in the iteration order of the customer's config map; the
				// first that finds and binds the user decides.
				Customer customer = new CustomerBO().getDetailed(customerData.getId());
				for (LdapServerConfig config : customer.getLdapServerConfigs().values()) {
					SSPPrincipal principal = authenticate(config, customerData, password);
					if (principal == null) {
						continue;
					}
					String group = config.getSspLoginGroup();
					// A set login group is checked only in the directory that authenticated the
					// user; failing it stops the loop, so the remaining directories are not tried.
					if (group != null && group.length() > 0 && !principal.getLookupResult().getMemberOfGroups().contains(group)) {
						reason = FailedLoginConstants.REASON_NOT_SSP_MEMBER;
						break;
					}
					SimpleGroup roles = new SimpleGroup(PRINCIPAL_NAME_ROLE);
					for (String right : smRequest.requestSSPUserRights()) {
						roles.addMember(new SimplePrincipal(right));
					}
					SimpleGroup callerPrincipal = new SimpleGroup(PRINCIPAL_NAME_CALLER);
					callerPrincipal.addMember(principal);
					customerData.setTime(new Date(System.currentTimeMillis()));
					principalList = new ArrayList();
					principalList.add(principal);
					principalList.add(roles);
					principalList.add(callerPrincipal);
					loginSucceeded = true;
					return true;
				}
			}
			// Reached only on refusal: disabled customer, empty password, no directory that binds,
			// or a missing group membership.
			smRequest.insertFailedLoginEntry(customerData, FailedLoginConstants.RESOURCE_SSPGUI, reason, null);
		}
		catch (IllegalArgumentException e) {
			// IllegalArgumentException is logged at info without a stack trace, other exceptions
			// at error; both end in FailedLoginException, and a failed-login entry is written only
			// if insertFailedLoginEntry itself was reached and completed.
			logger.info("Could not login " + username + ", reason: " + e.getMessage());
		}
		catch (Exception e) {
			logger.error("Could not login " + username, e);
		}
		// Every path that does not return true ends here, so login never returns false.
		throw new FailedLoginException("Could not login " + username);
	}

	/**
	 * Finds the user in one directory (by the directory's login name template, else by his user
	 * name) and binds as him; null if he is not there or the password is wrong. Passwords of the
	 * internal directory are stored as PBKDF2 hashes where the entry holds a salt.
	 */
	private SSPPrincipal authenticate(LdapServerConfig config, CustomerData customerData, String password) throws Exception {
		LdapLookupBO lookup = new LdapLookupBO();
		LdapLookupInternalBO internalLookup = new LdapLookupInternalBO();
		try {
			lookup.connect(config);
			// A template yields the DN directly by replacing the placeholder with the user name;
			// no search is made then.
			String dn = config.getSspLoginUserNameTemplate();
			if (dn != null && dn.length() > 0) {
				dn = dn.replace(LdapServerConfig.SSP_LOGIN_USER_NAME_REPLACEMENT, customerData.getUserName());
			}
			else {
				LdapLookupSearchFilter filter = new LdapLookupSearchFilter();
				// the directory's user name fields, else the account name of Active Directory
				if (config.getFieldsUsernames().isEmpty()) {
					filter.setSAMAccountName(customerData.getUserName());
				}
				else {
					filter.setUsername(customerData.getUserName());
				}
				LdapLookupResult[] found = lookup.getList(filter);
				// Zero matches or more than one give null, so an ambiguous user name never
				// authenticates in this directory.
				if (found.length != 1) {
					return null;
				}
				dn = found[0].getDistinguishedName();
			}
			LdapLookupResult result = lookup.getDetailedByDN(dn);
			if (result == null) {
				return null;
			}
			LdapLookupResultInternal internalResult = null;
			String bindPassword = password;
			if (config.isInternalDirectory()) {
				internalLookup.connect(config);
				internalResult = internalLookup.getDetailedByDN(dn);
				// Without a stored salt the plain password is bound; with one the password is
				// hashed with the decoded salt and that hash is bound instead.
				if (internalResult.getPbkdf2Salt() != null && internalResult.getPbkdf2Salt().length() > 0) {
					bindPassword = UserPasswordUtils.hashPasswordPBKDF2(password, new BASE64Decoder().decodeBuffer(internalResult.getPbkdf2Salt()));
				}
			}
			// A separate connection that carries only the directory URLs and the user's DN and
			// password, so a successful connect proves the password.
			LdapServerConfig userConfig = new LdapServerConfig();
			userConfig.setPrimaryUrl(config.getPrimaryUrl());
			userConfig.setBackupUrl(config.getBackupUrl());
			userConfig.setLookupUser(result.getDistinguishedName());
			userConfig.setLookupPassword(bindPassword);
			LdapLookupBO userBind = new LdapLookupBO();
			try {
				userBind.connect(userConfig);
			}
			catch (Exception e) {
				logger.info("could not bind as \"" + result.getDistinguishedName() + "\" to ldap \"" + config.getDisplayName() + "\": " + e.getMessage());
				return null;
			}
			finally {
				userBind.close();
			}
			SSPPrincipal principal = new SSPPrincipal(customerData);
			principal.setLdapServerConfig(config);
			principal.setLookupResult(result);
			principal.setInternalLookupResult(internalResult);
			principal.setSspUsername(customerData.getUserName());
			// Only the internal directory can require a password change; other directories leave
			// it false.
			principal.setNeedsPasswordChange(internalResult != null && internalResult.isNeedsPasswordChange());
			return principal;
		}
		finally {
			// Both lookups are closed on every exit, including early nulls and exceptions, which
			// propagate to login.
			lookup.close();
			internalLookup.close();
		}
	}

	public boolean commit() throws LoginException {
		if (!loginSucceeded) {
			return false;
		}
		if (!subject.getPrincipals().containsAll(principalList)) {
			subject.getPrincipals().addAll(principalList);
		}
		loginCommitted = true;
		return true;
	}

	public boolean abort() throws LoginException {
		if (!loginSucceeded) {
			return false;
		}
		// Before commit only local state is dropped; after commit the principals are also removed
		// from the subject through logout.
		if (!loginCommitted) {
			loginSucceeded = false;
			principalList = null;
		}
		else {
			logout();
		}
		return true;
	}

	public boolean logout() throws LoginException {
		if (principalList != null) {
			subject.getPrincipals().removeAll(principalList);
		}
		loginCommitted = false;
		loginSucceeded = false;
		principalList = null;
		return true;
	}
}
