package com.tornebex.loginmodule;

import com.tornebex.jaas.CustomerData;
import com.tornebex.jaas.SimpleGroup;
import com.tornebex.jaas.SimplePrincipal;
import com.tornebex.jaas.SmPrincipal;
import com.tornebex.jaas.database.DBRequest;
import com.tornebex.jaas.selfprovisioning.SelfProvisioningLoginModule;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;

/**
 * JAAS login module that checks credentials against a semicolon-separated file, then loads
 * customer data and rights through the configured data source.
 */
public class CsvLoginModule implements SelfProvisioningLoginModule {

	/**
	 * Name of property to define the DataSource JNDI-Entry name to lookup up the SmartPhone-Solutions Datasource.
	 * (type: java.lang.String)
	 */
	private static final String ENV_DATASOURCE_JNDINAME = "dsJndiName";
	/**
	 * Name of property to define the path to the CSV-File.
	 * (type: java.lang.String)
	 */
	private static final String ENV_PATH_TO_CSVFILE = "pathToCsvFile";
	/**
	 * Name of property to define the SS-Admin Username that is doing the self provisioning.
	 * (type: java.lang.String)
	 */
	private static final String ENV_SELFSERVICE_USERNAME = "selfServiceUsername";
	/**
	 * The name of the group principal holding the caller principal.
	 */
	private static final String PRINCIPAL_NAME_CALLER = "CallerPrincipal";
	/**
	 * The name of the group principal holding the role principals.
	 */
	private static final String PRINCIPAL_NAME_ROLE = "Roles";

	private static final String CSV_SEPERATOR  = ";";

	/**
	 * <i>Subject</i> we are authenticating
	 */
	private Subject subject;

	/**
	 * <i>CallbackHandler</i> to use to obtain the username and password
	 */
	private CallbackHandler handler;

	/**
	 * <i>true</i> if the authentication was successful,
	 * <i>false</i> otherwise.
	 */
	private boolean loginSucceeded;

	/**
	 * <i>true</i> if the current authentication was committed,
	 * <i>false</i> otherwise.
	 */
	private boolean loginCommitted;

	private String dsJndiName;


	/**
	 * The principals created by a successful login for the loginName defined in the CSV-File;
	 * null otherwise.
	 */
	private List /*SmPrincipal*/ principalList = null;

	private String pathToCsvFile;
	private String selfServiceUsername;
	private Map<String,CsvLine> csvLines;

	/**
	 * Initialize the Authentication Module
	 */
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {

		this.subject = subject;

		this.handler = callbackHandler;

		// sharedState is not used

		this.loginCommitted = false;
		this.loginSucceeded = false;

		// config for us
		this.dsJndiName = (String)options.get(ENV_DATASOURCE_JNDINAME);
		// If the path option is missing, every login that supplies credentials ends in a
		// LoginException.
		this.pathToCsvFile = (String)options.get(ENV_PATH_TO_CSVFILE);
		this.selfServiceUsername = (String)options.get(ENV_SELFSERVICE_USERNAME);

	}

	private void readCsvFile() throws LoginException{
		// The file is re-read on every login, so CSV edits take effect on the next login.
		this.csvLines = new HashMap<String,CsvLine>();
		try{
			String line = "";
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(this.pathToCsvFile)));
			line = in.readLine();// throw away the headers!

			// Reading stops at the first empty line, so rows after a blank line are never loaded.
			while ((line = in.readLine()) != null && line.length() > 0) {

				String[] parts = line.split(CSV_SEPERATOR);
				// String.split drops trailing empty fields, so a row with an empty customer name
				// yields three parts and is skipped silently, like any row without exactly four
				// fields.
				if(parts != null && parts.length == 4){
					CsvLine csvLine = new CsvLine();
					csvLine.setUserId(parts[0]);
					csvLine.setLoginName(parts[1]);
					csvLine.setMd5Hash(parts[2]);
					csvLine.setCustomerName(parts[3]);

					// Rows are keyed by login name with exact, case-sensitive matching. A later
					// row with the same login name replaces the earlier one.
					this.csvLines.put(csvLine.getLoginName(), csvLine);
				}
			}
			in.close();

		}catch(Exception e){
			throw new LoginException(e.getMessage());
		}
	}


	/**
	 * 
	 * Get a user name & password via a CallbackHandler from a user.
	 * The user's credentials are validated against the MD5 hash-String stored in the CSV-File;
	 * the customer data and rights are then loaded via the JNDI-DataSource.
	 */
	public boolean login() throws LoginException {

		// Reset first so that an earlier success cannot carry over into an ignored or failed
		// attempt.
		this.loginSucceeded = false;

		if (this.handler == null) {
			throw new LoginException("No CallbackHandler defined");
		}

		Callback callbacks[] = new Callback[2];

		NameCallback loginCallback = new NameCallback("Username");
		PasswordCallback passwordCallback = new PasswordCallback("Password", false);
		callbacks[0] = loginCallback;
		callbacks[1] = passwordCallback;

		String loginName = null;
		String password = null;

		try {
			// fetch user credentials
			handler.handle(callbacks);

			// extract user credentials
			loginName = loginCallback.getName();
			// A null password becomes empty, and the check below treats that as "ignore this
			// module".
			password = passwordCallback.getPassword()==null?new String():new String(passwordCallback.getPassword());
			passwordCallback.clearPassword();
		} catch (Exception e) {

			throw new LoginException(e.toString());
		}

		// without password or login name this module is ignored
		if (password == null || password.length() == 0) {
			return false;
		}
		if (loginName == null || loginName.length() == 0) {
			return false;
		}

		try {
			
			this.readCsvFile();

			// validate user credentials
			CsvLine line = this.csvLines.get(loginName);
			// An unknown login name is also ignored rather than rejected.
			if(line==null){
				return false;
			}

			// change plain pw to md5
			password = toMD5HashString(password);
			// The stored hash is compared as text bytes, so the CSV must hold the same
			// 32-character lowercase hex form that toMD5HashString produces. Uppercase hex never
			// matches.
			if(!MessageDigest.isEqual(line.getMd5Hash().getBytes(), password.getBytes())){
				return false;
			}

			// user credentials are correct
			DBRequest smRequest = new DBRequest(this.dsJndiName);

			// build CustomerData-Object
			CustomerData data = smRequest.requestCustomerData(line.getCustomerName());
			
			// set Self-Provisioning UserName to request Roles/Rights
			data.setUserName(this.selfServiceUsername);
			smRequest.requestRole(data);
			// fetch all rights for the specified customer
			String[] roles = smRequest.requestRights(data);

			// add all rights to group-principal "Roles"
			SimpleGroup rolePrincipal = new SimpleGroup(PRINCIPAL_NAME_ROLE);
			for (int i=0;i<roles.length;i++) {
				rolePrincipal.addMember(new SimplePrincipal(roles[i]));
			}

			// update princpal list
			SmPrincipal p = new SmPrincipal(data);
			Map<String, Object> props = new HashMap<String, Object>();

			//csvFile Name
			props.put("USER_NAME", line.getLoginName());
			props.put("USER_ID", line.getUserId());

			p.setExtras(props);
			SimpleGroup callerGroup = new SimpleGroup(PRINCIPAL_NAME_CALLER);
			callerGroup.addMember(p);

			// logout finds the SmPrincipal through the CallerPrincipal group, so that group must
			// contain it.
			this.principalList = new ArrayList();
			this.principalList.add(p);
			this.principalList.add(rolePrincipal);
			this.principalList.add(callerGroup);

			data.setTime(new Date(System.currentTimeMillis()));

			// set Login success
			this.loginSucceeded = true;

		} catch (Exception e) {
			// Failures from the file, hashing or database all surface as this one exception, and
			// the cause is not kept.
			throw new LoginException("Could not login "+ loginName);
		}

		return this.loginSucceeded;

	}

	/**
	 * 
	 * Add the principals created by a successful login to the subject.
	 */
	public boolean commit() throws LoginException {
		if (this.loginSucceeded == false) {
			return false;
		}else{
			if (!subject.getPrincipals().containsAll(this.principalList)) {
				this.subject.getPrincipals().addAll(this.principalList);
			}
			this.loginCommitted = true;
			return true;
		}
	}

	public boolean abort() throws LoginException {
		if (this.loginSucceeded == false) {
			return false;

		} else if (this.loginCommitted == false) {
			// login succeeded but was not committed
			this.loginSucceeded = false;
			this.principalList = null;

		} else {
			// A committed login is undone through logout, which also logs out via the database.
			this.logout();
		}
		return true;

	}

	/**
	 * remove the Principals which were added for this Subject
	 * after a successful login.
	 */
	public boolean logout() throws LoginException {
		boolean loggedOut = false;

		Set principalSet = subject.getPrincipals(SimpleGroup.class);
		Iterator iter = principalSet.iterator();
		while (iter.hasNext()) {

			SimpleGroup sp = (SimpleGroup) iter.next();
			// TODO: look for access into the configuration for the different Princpal-Name
			// only SmPrincipals are put into the CallerPrincipals
			if (sp.getName().equals(PRINCIPAL_NAME_CALLER)) {
				Enumeration cp = sp.members();
				while (cp.hasMoreElements()) {
					Object obj = cp.nextElement();
					if (obj instanceof SmPrincipal) {
						SmPrincipal p = (SmPrincipal) obj;

						// log out via DBRequest
						DBRequest smRequest = new DBRequest(this.dsJndiName);
						smRequest.logout(p.getCustomerName(), p.getUserName());

						// if we could log out, we can thrash our internal data...
						try {
							subject.getPrincipals().removeAll(principalList);
							loginSucceeded = false;
							loginCommitted = false;
							principalList = null;

						} catch (Exception e) {
							throw new LoginException("Could not logout user \""+ p.getUserName()+ "\" from customer \""+ p.getCustomerName()+ "\"");
						}

					}
				}
			}
		}
		return loggedOut;
	}

	/******************************************************************
	 * Utility Methods Below
	 ******************************************************************/
	/**
	 * Get a MD5 hash representing a <b>String</b>
	 * in HEX-Format as <b>String</b>.
	 * 
	 * @param in - String to create HEX-MD5-Hash-String-representation from
	 * @return String - HEX-MD5-Hash-String-representation of the String argument
	 * @throws NoSuchAlgorithmException
	 */
	public static String toMD5HashString(String in) throws NoSuchAlgorithmException {
		// Every Java platform is required to provide MD5, so the exception is not expected in
		// practice.
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.reset();
		// The password is encoded with the platform default charset, so stored hashes of non-ASCII
		// passwords only match on a JVM with the same default encoding.
		md5.update(in.getBytes());
		byte[] result = md5.digest();
		StringBuffer hexString = new StringBuffer();

		for (int i=0; i<result.length; i++) {
			// Masking with 0xFF keeps negative bytes from expanding to eight hex digits. For
			// example, byte -1 gives "ff", and byte 10 gives "a", which is padded to "0a", so the
			// result is always 32 lowercase hex characters.
			String s = Integer.toHexString(0xFF & result[i]);
			if (s.length() == 1) {
				s = "0" + s;
			}
			hexString.append(s);
		}
		return hexString.toString();

	}




	/**
	 * Holds one CSV row. The column order userId;loginName;md5Hash;customerName is fixed by
	 * readCsvFile.
	 */
	private class CsvLine{
		private String loginName;
		private String md5Hash;
		private String userId;
		private String customerName;
		
		public String getLoginName() {
			return loginName;
		}
		public void setLoginName(String loginName) {
			this.loginName = loginName;
		}
		public String getMd5Hash() {
			return md5Hash;
		}
		public void setMd5Hash(String md5Hash) {
			this.md5Hash = md5Hash;
		}
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public String getCustomerName() {
			return customerName;
		}
		public void setCustomerName(String customerName) {
			this.customerName = customerName;
		}
		@Override
		public String toString() {
			return userId +CSV_SEPERATOR+ loginName +CSV_SEPERATOR+ md5Hash +CSV_SEPERATOR+ customerName;
		}



	}
}
