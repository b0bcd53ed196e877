package com.tornebex.jaas.database;

import com.tornebex.jaas.CustomerData;
import com.tornebex.jaas.FailedLoginConstants;
import com.tornebex.jaas.SimpleGroup;
import com.tornebex.jaas.SimplePrincipal;
import com.tornebex.jaas.SmPrincipal;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.SmartManUser;
import com.tornebex.smartman.data.bo.SmartManUserSortFilter;
import com.tornebex.smartman.data.bo.exception.PasswordTooWeakException;
import com.tornebex.smartman.data.bo.wrapper.CustomerBO;
import com.tornebex.smartman.data.bo.wrapper.SmartManUserBO;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Authenticates "customer:user" logins against the database and adds the principal, a Roles group
 * of rights and a CallerPrincipal group.
 */
public class DatabaseLoginModule implements LoginModule {
	private static Log logger = LogFactory.getLog(DatabaseLoginModule.class);

	// The name of the option holding the datasource JNDI name
	private static final String ENV_DATASOURCE_JNDINAME = "dsJndiName";

	// Constant to define the name of the Group principal for the role
	public static final String PRINCIPAL_NAME_ROLE = "Roles";
	private static final String PRINCIPAL_NAME_CALLER = "CallerPrincipal";

	// The subject being authenticated
	private Subject subject;

	// A flag if the login attempt was successful and thus principals should
	// be added to the subject in the commit method
	private boolean loginSucceeded;

	// A flag that indicates if the commit method was successful
	private boolean loginCommitted;
	private CallbackHandler handler;

	// The datasource JNDI name taken from the module options.
	private String dsJndiName;

	private List principalList = null;

	/**
	 * Initialize this <code>LoginModule</code>
	 *
	 * @param subject
	 *            The current subject being authenicated
	 * @param callbackHandler
	 *            A <code>CallbackHandler</code> used to obtain the users
	 *            username and password.
	 * @param sharedState
	 *            Map to share state between LoginModules
	 * @param options
	 *            Options defined in the login configuration for this LoginModule.
	 */
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {

		// Initialize the context with the given objects
		this.subject = subject;
		this.handler = callbackHandler;
		loginCommitted = false;
		loginSucceeded = false;
		// Taken as is from the module options; a missing option leaves it null and it is passed on
		// to every DBRequest.
		this.dsJndiName = (String) options.get(ENV_DATASOURCE_JNDINAME);
	}

	/**
	 * This method is called to determine if the login process was successful.
	 *
	 * @return return true if the login was successful and false if not.
	 * @exception LoginException
	 *                Thrown if the user cannot be logged in.
	 */
	public boolean login() throws LoginException {
		loginSucceeded = false;

		// Make sure we have a CallbackHandler to talk to the user
		if (handler == null) {
			throw new LoginException("No CallbackHandler defined");
		}
		Callback callbacks[] = new Callback[2];
		NameCallback nameCallback = new NameCallback("Username");
		PasswordCallback passwordCallback = new PasswordCallback("Password", false);

		callbacks[0] = nameCallback;
		callbacks[1] = passwordCallback;

		String username = null;
		String password = null;
		String customername = null;
		try {

			// Prompt the user for the information
			handler.handle(callbacks);

			// Get the information back from the CallBackHandler
			username = ((NameCallback) callbacks[0]).getName();
			// A handler that sets no password is treated as an empty password; the copy is taken
			// before clearPassword wipes the callback's array.
			password = passwordCallback.getPassword() == null ? new String()
					: new String(passwordCallback.getPassword());
			passwordCallback.clearPassword();
		}
		catch (Exception e) {
			throw new LoginException(e.toString());
		}

		DBRequest smRequest;

		// indexOf > 0 requires a non-empty customer part before the separator; "acme:bob" gives
		// customer "acme", user "bob", and anything after a second separator is dropped.
		if (username.indexOf(SmPrincipal.SEPERATOR) > 0) {
			String[] strArray = username.split(SmPrincipal.SEPERATOR);
			customername = strArray[0];
			username = strArray[1];
			try {
				smRequest = new DBRequest(dsJndiName);

				// remove all failed login entries for this user
				smRequest.deleteFailedLoginEntries(customername, username);

				// request customer data from database
				CustomerData customerData = smRequest.requestCustomerData(customername);
				customerData.setUserName(username);

				// Customer is disabled?
				if (customerData.isAccountDisabled()) {
					logger.info(new StringBuilder("customer account is disabled, login denied (customerData=\"").append(customerData).append("\")").toString());
					// A disabled customer is recorded and loginSucceeded stays false, so the check
					// below throws FailedLoginException.
					smRequest.insertFailedLoginEntry(customerData, FailedLoginConstants.RESOURCE_ADMINGUI,
							FailedLoginConstants.REASON_CUSTOMER_DISABLED, null);
				}
				else if (smRequest.login(customerData, password)) {
					smRequest.requestRole(customerData);
					// Each right becomes a member of the group named Roles.
					String[] rights = smRequest.requestRights(customerData);
					SimpleGroup group = new SimpleGroup(PRINCIPAL_NAME_ROLE);
					for (int i = 0; i < rights.length; i++) {
						group.addMember(new SimplePrincipal(rights[i]));
					}
					SmPrincipal principal = new SmPrincipal(customerData);
					SimpleGroup callerPrincipal = new SimpleGroup(PRINCIPAL_NAME_CALLER);
					callerPrincipal.addMember(principal);
					// Built only on success; commit() and logout() use this list to add and remove
					// exactly these principals.
					principalList = new ArrayList();
					principalList.add(principal);
					principalList.add(group);
					principalList.add(callerPrincipal);
					// Set before the password checks below, so the login counts even if the
					// password turns out weak or expired.
					loginSucceeded = true;

					// Check Password Complexity: if failed, a PasswordTooWeakException is thrown
					customerData.setTime(new Date(System.currentTimeMillis()));
					// Defaults to true and is cleared only when exactly one matching user is found
					// whose password is neither expired nor marked for change; no match, several
					// matches or no customer keep it true.
					customerData.setNeedsPasswordChange(true);
					CustomerBO customerBo = new CustomerBO();
					Customer customer = customerBo.getDetailed(customerData.getId());
					if (customer != null) {
						SmartManUserSortFilter smartManUserSortFilter = new SmartManUserSortFilter();
						smartManUserSortFilter.setLoginNameForIEqual(customerData.getUserName());
						SmartManUserBO smartManUserBO = new SmartManUserBO();
						SmartManUser[] smartManUserList = smartManUserBO.getList(customer.getId(), smartManUserSortFilter);
						if (smartManUserList.length == 1) {
							SmartManUser smartManUser = smartManUserList[0];
							customerBo.checkPasswordComplexity(password, customer, smartManUser, false);
							if ((!customerBo.isPasswordExpired(customer, smartManUser)) &&
								(!smartManUser.isPasswordChangeNeeded())) {
								customerData.setNeedsPasswordChange(false);
							}
						}
					}
				}
			}
			catch (PasswordTooWeakException ex) {
				// A weak password still logs in; the flag set to true above stays set, which asks
				// the user to change it.
				loginSucceeded = true;
			}
			catch (IllegalArgumentException e) {
				// Logged at info without a stack trace, unlike the general failure below.
				logger.info("Could not login " + username + ", reason: " + e.getMessage());
				throw new LoginException("Could not login " + username);
			}
			catch (Exception e) {
				logger.error("Could not login " + username, e);
				throw new LoginException("Could not login " + username);
			}
			if (!loginSucceeded) {
				throw new FailedLoginException("Could not login " + username);
			}
			return loginSucceeded;
		}
		else {
			throw new LoginException("Could not extract customer name from user name \"" + username + "\"");
		}
	}

	/**
	 * This method is called if the LoginContext's overall authentication
	 * succeeded (the relevant REQUIRED, REQUISITE, SUFFICIENT and OPTIONAL
	 * LoginModules succeeded).
	 *
	 * If this LoginModule's own login succeeded (from the login() method) then
	 * this method associates the relevant Principals that represent the
	 * successfully authenticated Subject.
	 *
	 * @return true if this method succeeded, or false if this LoginModule's own
	 *         login failed.
	 * @exception LoginException
	 *                if the commit fails.
	 */
	public boolean commit() throws LoginException {
		// If the login was not sucessful return false
		if (!loginSucceeded) {
			// principalList is null here, so nothing must be added to the subject.
			return false;

		}
		// Adding only when something is missing keeps a repeated commit from changing the subject.
		if (!subject.getPrincipals().containsAll(principalList)) {
			subject.getPrincipals().addAll(principalList);

		}

		loginCommitted = true;
		return true;

	}

	/**
	 * This method is called if the overall authentication failed. (The relevant
	 * REQUIRED, REQUISITE, SUFFICIENT and OPTIONAL LoginModules did not
	 * succeed).
	 *
	 * If this LoginModule's own authentication attempt succeeded (from the
	 * login() method), but someone else's login failed, then this method
	 * cleans up any state that was originally saved.
	 *
	 * @exception LoginException
	 *                if the abort fails.
	 */
	public boolean abort() throws LoginException {
		// If the login was not sucessful return false
		if (!loginSucceeded) {
			return false;
		}

		// Check to see if the login was committed
		if (!loginCommitted) {

			// If login was not committed then just reset the local flags
			loginSucceeded = false;
			principalList = null;

		}
		else {
			// If login was committed then logout the user
			logout();
		}

		return true;

	}

	/**
	 * This method is called to logout this session. It removes all Principals
	 * associated with this LoginModule's Subject. 
	 *
	 * @exception LoginException
	 *                if the logout fails.
	 */
	public boolean logout() throws LoginException {
		boolean result = false;

		// Only SmPrincipals inside the CallerPrincipal group trigger a database logout and removal
		// of this module's principals; without that group the subject is left unchanged.
		Set<SimpleGroup> principalSet = subject.getPrincipals(SimpleGroup.class);
		Iterator<SimpleGroup> iter = principalSet.iterator();
		while (iter.hasNext()) {
			SimpleGroup group = iter.next();
			if (group.getName().equals(PRINCIPAL_NAME_CALLER)) {
				Enumeration<Principal> enumeration = group.members();
				while (enumeration.hasMoreElements()) {
					Object obj = enumeration.nextElement();
					if (obj instanceof SmPrincipal) {
						SmPrincipal principal = (SmPrincipal) obj;
						// The database logout runs before the principals are removed from the
						// subject.
						DBRequest smRequest = new DBRequest(dsJndiName);
						smRequest.logout(principal.getCustomerName(), principal.getUserName());
						try {
							subject.getPrincipals().removeAll(principalList);
							loginCommitted = false;
							loginSucceeded = false;
							principalList = null;
						}
						catch (Exception e) {
							e.printStackTrace();
							throw new LoginException("Could not logout user \"" + principal.getUserName()
									+ "\" from customer \"" + principal.getCustomerName() + "\"");
						}
					}
				}
			}
		}

		return result;
	}
}
