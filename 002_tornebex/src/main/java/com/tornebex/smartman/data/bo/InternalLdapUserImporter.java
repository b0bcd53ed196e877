/*
 * Validates parsed user rows and writes them into a customer's single internal LDAP directory.
 * previewData parses the bytes and marks each good row with a further error code for missing
 * fields, duplicate logins, or a bad phone or email. importData reruns the preview and refuses the
 * whole file if any row is nonzero. It then loads the customer, picks the one internal directory
 * config, and caches existing groups (by CN) and users (by uid). Each row then creates missing
 * groups, adds or updates the user, and assigns groups. Welcome mails go through one thread that
 * is started after all rows are processed.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.ImportException;
import com.tornebex.smartman.data.bo.exception.LdapLookupException;
import com.tornebex.smartman.data.bo.exception.LdapMisconfiguredException;
import com.tornebex.smartman.data.bo.exception.LdapModifyException;
import com.tornebex.smartman.tools.UserPasswordUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * imports internal LDAP users
 */
public class InternalLdapUserImporter {
	private static final Log logger = LogFactory.getLog(InternalLdapUserImporter.class);

	/**
	 * Must be set before importData, which loads the customer and its LDAP configs with this id.
	 */
	private Integer customerId;

	public List<InternalLdapUserImportEntry> previewData(byte[] data) throws ImportException {
		logger.info("internal ldap user importer preview started");

		InternalLdapUserImportParser parser = new InternalLdapUserImportParser();
		List<InternalLdapUserImportEntry> entries = parser.parseImport(data);
		logger.info("internal ldap user importer parsed " + entries.size() + " entries");

		// Logins are recorded before the phone and email checks. A later row with the same login
		// is therefore marked -4 even if the first row then fails with -5 or -6.
		Set<String> loginNamesFound = new HashSet<String>();
		for (InternalLdapUserImportEntry entry : entries) {
			// ignore already failed entries
			if (entry.getErrorCode() != 0) {
				continue;
			}

			// Login, last name, first name and email are required; phone and groups may be empty.
			if (entry.getLoginName() == null
			        || entry.getLoginName().length() == 0
			        || entry.getLastName() == null
			        || entry.getLastName().length() == 0
			        || entry.getFirstName() == null
			        || entry.getFirstName().length() == 0
			        || entry.getEmailAddress() == null
			        || entry.getEmailAddress().length() == 0) {
				entry.setErrorCode(-3);
				continue;
			}

			// check for duplicates in login names
			if (loginNamesFound.contains(entry.getLoginName())) {
				entry.setErrorCode(-4);
				continue;
			}
			loginNamesFound.add(entry.getLoginName());

			// check phone
			if (checkPhone(entry.getPhoneNumber()) == false) {
				entry.setErrorCode(-5);
				continue;
			}

			// check email
			if (checkEmail(entry.getEmailAddress()) == false) {
				entry.setErrorCode(-6);
			}
		}

		return entries;
	}

	public List<InternalLdapUserImportEntry> importData(byte[] data, boolean sendWelcomeMail)
	        throws ImportException {
		logger.info("internal ldap user importer import started");

		// All or nothing: nothing is written to LDAP unless every row has error code 0, including
		// header-count failures from the parser.
		List<InternalLdapUserImportEntry> checked = previewData(data);
		for (InternalLdapUserImportEntry entry : checked) {
			if (entry.getErrorCode() != 0) {
				throw new ImportException("import contains errors, use preview method");
			}
		}

		// get customer information
		CustomerBO customerBo = new CustomerBO();
		Customer customer = null;

		try {
			customer = customerBo.getDetailed(customerId);
		} catch (Exception e) {
			throw new ImportException("could not get customer with id=\"" + customerId + "\"", e);
		}

		// determine ldap to use - should be only one
		LdapServerConfig ldapConfig = null;
		int found = 0;

		// Exactly one config must be flagged as the internal directory; with zero or two or more
		// the import stops before connecting.
		Map<Integer, LdapServerConfig> configs = customer.getLdapServerConfigs();
		for (LdapServerConfig cfg : configs.values()) {
			if (cfg.isInternalDirectory()) {
				logger.debug("found internal ldap config to use, config=\"" + cfg + "\"");
				ldapConfig = cfg;
				found++;
			}
		}

		if (found != 1) {
			throw new ImportException(new LdapMisconfiguredException(
			        "found " + found
			                + " internal ldap configurations, should be 1 for customer with id=\""
			                + customerId + "\""));
		}

		// import
		LdapModifyBO modifyBo = new LdapModifyBO();
		LdapLookupInternalBO lookupBo = new LdapLookupInternalBO();
		UserPasswordUtils passwordUtils = new UserPasswordUtils();
		try {
			modifyBo.connect(ldapConfig);
			lookupBo.connect(ldapConfig);

			// get all groups and their DNs
			Map<String, String> groupCNsToDNs = new HashMap<String, String>();
			List<String> groupDNs = modifyBo.listGroups();
			for (String groupDn : groupDNs) {
				// If two group DNs share a CN, the one listed later wins. A DN that cannot be
				// parsed is stored under a null key.
				groupCNsToDNs.put(extractCommonName(groupDn), groupDn);
			}

			// get all existing users and their DNs
			logger.info("loading all existing users");
			// An empty search filter is used to load all users into a uid-to-DN map, which decides
			// below between update and add.
			LdapLookupResultInternal[] tmpresults = lookupBo.getList(new LdapLookupSearchFilter());
			Map<String, String> existingUsers = new HashMap<String, String>(tmpresults.length);
			for (LdapLookupResultInternal tmpresult : tmpresults) {
				existingUsers.put(tmpresult.getUsername(), tmpresult.getDistinguishedName());
			}

			for (InternalLdapUserImportEntry checkedEntry : checked) {
				try {
					// check for all missing groups
					List<String> missingGroups = new ArrayList<String>();

					if (checkedEntry.getGroup1() != null && checkedEntry.getGroup1().length() > 0
					        && !groupCNsToDNs.containsKey(checkedEntry.getGroup1())) {
						missingGroups.add(checkedEntry.getGroup1());
					}

					if (checkedEntry.getGroup2() != null && checkedEntry.getGroup2().length() > 0
					        && !groupCNsToDNs.containsKey(checkedEntry.getGroup2())) {
						missingGroups.add(checkedEntry.getGroup2());
					}

					if (checkedEntry.getGroup3() != null && checkedEntry.getGroup3().length() > 0
					        && !groupCNsToDNs.containsKey(checkedEntry.getGroup3())) {
						missingGroups.add(checkedEntry.getGroup3());
					}

					// create all missing groups
					for (String missingGroup : missingGroups) {
						// The new group's DN is stored, so later rows naming the same group reuse
						// it instead of creating it again.
						groupCNsToDNs.put(missingGroup, modifyBo.addGroup(missingGroup));
					}
					// done - all groups there

					// create/update user
					Map<String, String> props = new HashMap<String, String>(5);
					props.put("sn", checkedEntry.getLastName());
					props.put("givenName", checkedEntry.getFirstName());
					props.put("mail", checkedEntry.getEmailAddress());
					props.put("mobile", checkedEntry.getPhoneNumber());

					// Existing users only get sn, givenName, mail and mobile overwritten. uid is
					// set only when a new user is added, and only new users get a welcome mail.
					String userDn = existingUsers.get(checkedEntry.getLoginName());
					if (userDn != null) {
						// update
						modifyBo.updateUser(userDn, props);
					} else {
						// add - user does not exist yet
						props.put("uid", checkedEntry.getLoginName());
						userDn = modifyBo.addUser(props);

						if (sendWelcomeMail) {
							// send email to user
							// create new email

							if (passwordUtils.getSendWelcomeEmailThread() == null) {
								// The mail thread is created once, on the first new user that
								// needs it, and is started only after the loop.
								passwordUtils.createNewSendWelcomeEmailThread();
							}
							passwordUtils.createAndSendWelcomeMail(modifyBo, customer,
									lookupBo.getDetailedByDN(userDn));
						}
					}

					// assign group
					if (checkedEntry.getGroup1() != null
					        && checkedEntry.getGroup1().length() > 0) {
						// Group DNs come from the map, which by now holds every named group,
						// whether it already existed or was just created.
						modifyBo.assignGroup(userDn, groupCNsToDNs.get(checkedEntry.getGroup1()));
					}
					if (checkedEntry.getGroup2() != null
					        && checkedEntry.getGroup2().length() > 0) {
						modifyBo.assignGroup(userDn, groupCNsToDNs.get(checkedEntry.getGroup2()));
					}
					if (checkedEntry.getGroup3() != null
					        && checkedEntry.getGroup3().length() > 0) {
						modifyBo.assignGroup(userDn, groupCNsToDNs.get(checkedEntry.getGroup3()));
					}

				} catch (Exception e) {
					// Any failure on one row stops the whole import. Rows before it have already
					// been written to the directory.
					throw new ImportException("could not import internal ldap user", e);
				}
			}
			if (passwordUtils.getSendWelcomeEmailThread() != null) {
				passwordUtils.getSendWelcomeEmailThread().start();
			}
			return checked;
		} catch (LdapModifyException e) {
			throw new ImportException("could not import users", e);
		} catch (LdapLookupException e) {
			throw new ImportException("could not import users", e);
		} finally {
			try {
				// Both connections are closed on every exit; close errors are only logged.
				modifyBo.close();
			} catch (LdapModifyException e) {
				logger.warn("could not close LdapModifyBO connection", e);
			}

			try {
				lookupBo.close();
			} catch (LdapLookupException e) {
				logger.warn("could not close LdapLookupInternalBO connection", e);
			}
		}
	}

	/**
	 * check if email is valid
	 * 
	 * @param email
	 *            address
	 * @return true is valid
	 */
	private boolean checkEmail(String email) {
		// Beyond being non-empty, the only requirement is an "@" somewhere in the string.
		if (email == null || email.length() == 0) {
			return false;
		}

		// check for @
		if (!email.contains("@")) {
			return false;
		}

		// good enough
		return true;
	}

	/**
	 * check if phone number is valid
	 * 
	 * @param phonenumber
	 *            to check
	 * @return true if valid
	 */
	private boolean checkPhone(String phonenumber) {
		// no phone number is allowed
		if (phonenumber == null || phonenumber.length() == 0) {
			// Empty or "0" counts as no phone number. Otherwise the number must be "+" followed
			// only by digits.
			return true;
		}

		if (phonenumber.equals("0")) {
			return true;
		}

		// check for +
		if (phonenumber.charAt(0) != '+') {
			return false;
		}

		// digits only
		for (int i = 1; i < phonenumber.length(); i++) {
			if (!Character.isDigit(phonenumber.charAt(i))) {
				return false;
			}
		}

		// should be at least 6 digits
		if (phonenumber.length() > 6) {
			// The total length must be at least 7, that is "+" plus six digits: "+123456" passes,
			// while "+12345" and "+" alone fail.
			return true;
		}

		return false;
	}

	/**
	 * extract common name (Sales) from group dn (CN=Sales,OU=Groups,O=SMN)
	 * 
	 * @param dn
	 *            to extract
	 * @return common name
	 */
	private String extractCommonName(String dn) {
		// Returns null when the DN cannot be parsed or has no CN component.
		LdapName name = null;
		try {
			name = new LdapName(dn);
		} catch (InvalidNameException e) {
			logger.warn("could not parse distinguised name \"" + dn + "\"", e);
			return null;
		}

		// LdapName indexes from the rightmost RDN, so the loop walks back from the leftmost RDN and
		// with several CNs the one nearest the entry itself is returned.
		for (int i = name.size() - 1; i >= 0; i--) {
			Rdn rdn = name.getRdn(i);

			if (rdn.getType().equalsIgnoreCase("CN")) {
				// The value is cast straight to String; with a DN such as
				// "CN=Sales,OU=Groups,O=SMN" this returns "Sales".
				return (String) rdn.getValue();
			}
		}

		return null;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
}
