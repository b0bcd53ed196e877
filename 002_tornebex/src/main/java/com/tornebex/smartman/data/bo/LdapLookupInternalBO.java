/*
 * Reads person entries from an LDAP directory over JNDI and maps their attributes into
 * LdapLookupResultInternal objects. connect must be called first: it stores the config and opens
 * the shared context on the primary URL, falling back to the backup URL, and every lookup then
 * uses that context and config until close. Single-entry lookups by DN fetch a fixed attribute
 * list with an object-scope search and find group memberships with a second search for
 * groupOfNames entries. getList instead loads every group and its members once through
 * LdapModifyBO, then resolves each hit's memberships from that map. A lookup by GUID first finds
 * the entry's DN and then reloads the entry by DN.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.LdapLookupException;
import com.tornebex.smartman.data.bo.exception.LdapModifyException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance holds one connection in ctx; calling connect again replaces ctx and config without
 * closing the earlier context.
 */
public class LdapLookupInternalBO {
	private static final Log logger = LogFactory.getLog(LdapLookupInternalBO.class.getPackage().getName());

	/**
	 * Compared case-insensitively when mapping attributes, and also used as the attribute name in
	 * the cn part of the search filter.
	 */
	private static final String COMMON_NAME = "CN";
	/**
	 * Used both as the filter attribute in getDetailedByGuid and as the attribute whose value
	 * becomes the result's guid.
	 */
	private static final String OBJECT_GUID = "entryUUID";

	static final String MANDATORY_PREFIX = "ATTR_MANDATORY_";
	static final String OPTIONAL_PREFIX = "ATTR_OPTIONAL_";

	/**
	 * Each constant names the directory attribute read into the matching result field; the
	 * optional ones reuse general person attributes, so their stored format is set by this code,
	 * e.g. roomNumber holds epoch milliseconds as decimal text.
	 */
	public static final String ATTR_MANDATORY_SURNAME = "sn";
	public static final String ATTR_MANDATORY_GIVENNAME = "givenName";
	public static final String ATTR_MANDATORY_PASSWORD = "userPassword";
	public static final String ATTR_MANDATORY_USERNAME = "uid";
	public static final String ATTR_OPTIONAL_PBKDF2_SALT = "employeeType";
	public static final String ATTR_OPTIONAL_EMAIL = "mail";
	public static final String ATTR_OPTIONAL_PHONENUMBER = "mobile";
	public static final String ATTR_OPTIONAL_LAST_PASSWORD_CHANGE = "roomNumber";
	public static final String ATTR_OPTIONAL_NEEDS_PASSWORD_CHANGE = "employeeNumber";
	public static final String ATTR_OPTIONAL_PREVIOUS_PASSWORDS = "departmentNumber";
	public static final String ATTR_OPTIONAL_FAILED_LOGIN_COUNT = "pager";
	public static final String ATTR_OPTIONAL_PASSWORD_RESET_TOKEN = "carLicense";

	/**
	 * The previous passwords are kept as one single-valued attribute joined by this separator,
	 * e.g. "a,b,c" is read back as [a, b, c].
	 */
	static final String PREVIOUS_PASSWORD_DELIM = ",";

	/**
	 * Null until connect succeeds; every search and shortenDn read it.
	 */
	private LdapContext ctx;
	/**
	 * Assigned before any connection attempt, so it is set even when connect throws.
	 */
	private LdapServerConfig config;

	/**
	 * Tries the primary URL first and, on a NamingException, the backup URL if one is configured;
	 * the returned context is also kept in ctx for later lookups.
	 */
	public LdapContext connect(LdapServerConfig config) throws LdapLookupException {
		this.config = config;

		try {
			ctx = connect(config.getPrimaryUrl(), config.getLookupUser(), config.getLookupPassword());
			return ctx;
		} catch (NamingException e) {
			logger.warn("could not connect to ldap on primary url for ldap=\"" + config + "\", reason: " + e.getMessage());

			// Without a backup URL, the primary failure is reported directly.
			if (config.getBackupUrl() != null) {
				logger.info("trying backup url instead");

				try {
					ctx = connect(config.getBackupUrl(), config.getLookupUser(), config.getLookupPassword());
					return ctx;
				} catch (NamingException ne) {
					logger.warn("could not connect to ldap on backup url for ldap=\"" + config + "\", reason: " + ne.getMessage());

					// Only the backup failure's reason goes into the thrown message; the primary
					// reason was logged above.
					throw new LdapLookupException("could not connect to ldap=\"" + config + "\", reason: " + ne.getMessage());
				}
			} else {
				throw new LdapLookupException("could not connect to ldap=\"" + config + "\", reason: " + e.getMessage());
			}
		}
	}

	/**
	 * Binds with simple authentication, using the lookup user's DN and password, through the
	 * standard JNDI LDAP context factory.
	 */
	private LdapContext connect(String url, String username, String password) throws NamingException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.SECURITY_AUTHENTICATION, "simple");

		env.put(Context.SECURITY_PRINCIPAL, username);
		env.put(Context.SECURITY_CREDENTIALS, password);

		env.put(Context.PROVIDER_URL, url);

		// Only ldaps URLs get the custom socket factory through the JNDI socket-factory property;
		// plain ldap URLs use default sockets.
		if (url.startsWith("ldaps")) {
			env.put("java.naming.ldap.factory.socket", LdapSSLSocketFactory.class.getName());
		}

		// Null means no request controls are sent with the bind.
		return new InitialLdapContext(env, null);
	}

	/**
	 * Does nothing when no context was ever opened; ctx keeps its reference after closing.
	 */
	public void close() throws LdapLookupException {
		try {
			if (ctx != null) {
				ctx.close();
			}
		} catch (NamingException e) {
			throw new LdapLookupException("could not close connection", e);
		}
	}

	/**
	 * Builds a result from a search hit's attributes, then queries the directory for the groups
	 * that list this entry's full DN as a member.
	 */
	private LdapLookupResultInternal createResultFromProps(SearchResult searchResult) throws NamingException {
		LdapLookupResultInternal result = new LdapLookupResultInternal();
		result.setDistinguishedName(searchResult.getNameInNamespace());

		NamingEnumeration<? extends Attribute> props = searchResult.getAttributes().getAll();
		while (props.hasMoreElements()) {
			Attribute prop = props.next();

			// An attribute with zero or several values is skipped, except CN, whose first value is
			// taken by prop.get() below.
			if (prop.size() != 1 && !prop.getID().equalsIgnoreCase(COMMON_NAME)) {
				logger.warn("ignoring attribute " + prop.getID() + " because it contains more than one value");

				continue;
			}

			if (prop.getID().equalsIgnoreCase(OBJECT_GUID)) {
				result.setGuid((String) prop.get());
			} else if (prop.getID().equalsIgnoreCase(COMMON_NAME)) {
				result.setCommonName((String) prop.get());
			}

			// /////////////////////////////
			// find special user attributes
			// /////////////////////////////
			if (ATTR_OPTIONAL_PHONENUMBER.equals(prop.getID())) {
				result.setPhonenumber((String) prop.get());
			}

			if (ATTR_OPTIONAL_EMAIL.contains(prop.getID())) {
				result.setEmailAddress((String) prop.get());
			}

			if (ATTR_MANDATORY_USERNAME.contains(prop.getID())) {
				result.setUsername((String) prop.get());
			}

			if (ATTR_MANDATORY_GIVENNAME.contains(prop.getID())) {
				result.setGivenName((String) prop.get());
			}

			if (ATTR_MANDATORY_SURNAME.contains(prop.getID())) {
				result.setSurname((String) prop.get());
			}

			if (ATTR_OPTIONAL_PBKDF2_SALT.contains(prop.getID())) {
				result.setPbkdf2Salt((String) prop.get());
			}

			if (ATTR_OPTIONAL_LAST_PASSWORD_CHANGE.contains(prop.getID())) {
				try {
					// Expects decimal epoch milliseconds, e.g. "1500" gives a Date 1.5 s after the
					// epoch; text that doesn't parse clears the field and logs a warning.
					long tmp = Long.parseLong((String) prop.get());
					result.setLastPasswordChange(new Date(tmp));
				} catch (Exception e) {
					logger.warn("could not parse last password change date from attribute \"" + ATTR_OPTIONAL_LAST_PASSWORD_CHANGE + "\" with value \""
							+ prop.get() + "\"");

					result.setLastPasswordChange(null);
				}
			}

			if (ATTR_OPTIONAL_NEEDS_PASSWORD_CHANGE.contains(prop.getID())) {
				try {
					// parseBoolean yields true only for "true" in any letter case and false for
					// any other text, so here the catch only sees a value that is not a String.
					boolean tmp = Boolean.parseBoolean((String) prop.get());
					result.setNeedsPasswordChange(tmp);
				} catch (Exception e) {
					logger.warn("could not parse last password change date from attribute \"" + ATTR_OPTIONAL_LAST_PASSWORD_CHANGE + "\" with value \""
							+ prop.get() + "\"");

					result.setNeedsPasswordChange(false);
				}
			}

			if (ATTR_OPTIONAL_FAILED_LOGIN_COUNT.contains(prop.getID())) {
				try {
					// "3" gives 3; non-numeric text or a value beyond int range, e.g.
					// "3000000000", makes parseInt throw and the count becomes null.
					result.setFailedLoginCount(Integer.parseInt((String) prop.get()));
				} catch (Exception e) {
					logger.warn("could not parse failed login count from attribute \"" + ATTR_OPTIONAL_FAILED_LOGIN_COUNT + "\" with value \"" + prop.get()
							+ "\"");

					result.setFailedLoginCount(null);
				}
			}

			if (ATTR_OPTIONAL_PASSWORD_RESET_TOKEN.contains(prop.getID())) {
				try {
					result.setPasswordResetToken((String) prop.get());
				} catch (Exception e) {
					logger.warn("could not parse password reset token from attribute \"" + ATTR_OPTIONAL_PASSWORD_RESET_TOKEN + "\" with value \""
							+ prop.get() + "\"");

					result.setPasswordResetToken(null);
				}
			}

			if (ATTR_OPTIONAL_PREVIOUS_PASSWORDS.contains(prop.getID())) {
				String tmp = (String) prop.get();
				// String.split drops trailing empty strings but keeps inner ones: "a,,b," gives
				// [a, "", b].
				String passwords[] = tmp.split(PREVIOUS_PASSWORD_DELIM);
				List<String> previousPwds = new ArrayList<String>();

				for (String password : passwords) {
					previousPwds.add(password);
				}

				result.setPreviousPasswords(previousPwds);
			}
		}

		// The entry's full DN is passed as filter argument {0}, so JNDI escapes it; only the names
		// of matching groups are used.
		String searchFilter = "(&(objectClass=groupOfNames)(member={0}))";
		SearchControls searchControls = new SearchControls();
		searchControls.setReturningAttributes(new String[] { "" });
		searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

		try {
			Set<String> memberOfGroups = new HashSet<String>();
			NamingEnumeration<SearchResult> groupResults = ctx.search(config.getLookupSearchBase(), searchFilter,
					new Object[] { searchResult.getNameInNamespace() }, searchControls);

			while (groupResults.hasMoreElements()) {
				SearchResult groupResult = groupResults.next();
				memberOfGroups.add(groupResult.getNameInNamespace());
			}

			result.setMemberOfGroups(memberOfGroups);
		} catch (NamingException e) {
			logger.warn("could not query group memberships", e);
		}

		return result;
	}

	/**
	 * Same attribute mapping as the other overload, but memberships come from a prebuilt map of
	 * group DN to member DNs, so no extra search per entry is made.
	 */
	private LdapLookupResultInternal createResultFromProps(SearchResult searchResult, Map<String, List<String>> ldapGroupsWithMembers)
			throws NamingException {
		LdapLookupResultInternal result = new LdapLookupResultInternal();
		result.setDistinguishedName(searchResult.getNameInNamespace());

		NamingEnumeration<? extends Attribute> props = searchResult.getAttributes().getAll();
		while (props.hasMoreElements()) {
			Attribute prop = props.next();

			if (prop.size() != 1 && !prop.getID().equalsIgnoreCase(COMMON_NAME)) {
				logger.warn("ignoring attribute " + prop.getID() + " because it contains more than one value");

				continue;
			}

			if (prop.getID().equalsIgnoreCase(OBJECT_GUID)) {
				result.setGuid((String) prop.get());
			} else if (prop.getID().equalsIgnoreCase(COMMON_NAME)) {
				result.setCommonName((String) prop.get());
			}

			// /////////////////////////////
			// find special user attributes
			// /////////////////////////////
			if (ATTR_OPTIONAL_PHONENUMBER.equals(prop.getID())) {
				result.setPhonenumber((String) prop.get());
			}

			if (ATTR_OPTIONAL_EMAIL.contains(prop.getID())) {
				result.setEmailAddress((String) prop.get());
			}

			if (ATTR_MANDATORY_USERNAME.contains(prop.getID())) {
				result.setUsername((String) prop.get());
			}

			if (ATTR_MANDATORY_GIVENNAME.contains(prop.getID())) {
				result.setGivenName((String) prop.get());
			}

			if (ATTR_MANDATORY_SURNAME.contains(prop.getID())) {
				result.setSurname((String) prop.get());
			}

			if (ATTR_OPTIONAL_PBKDF2_SALT.contains(prop.getID())) {
				result.setPbkdf2Salt((String) prop.get());
			}

			if (ATTR_OPTIONAL_LAST_PASSWORD_CHANGE.contains(prop.getID())) {
				try {
					long tmp = Long.parseLong((String) prop.get());
					result.setLastPasswordChange(new Date(tmp));
				} catch (Exception e) {
					logger.warn("could not parse last password change date from attribute \"" + ATTR_OPTIONAL_LAST_PASSWORD_CHANGE + "\" with value \""
							+ prop.get() + "\"");

					result.setLastPasswordChange(null);
				}
			}

			if (ATTR_OPTIONAL_NEEDS_PASSWORD_CHANGE.contains(prop.getID())) {
				try {
					boolean tmp = Boolean.parseBoolean((String) prop.get());
					result.setNeedsPasswordChange(tmp);
				} catch (Exception e) {
					logger.warn("could not parse last password change date from attribute \"" + ATTR_OPTIONAL_LAST_PASSWORD_CHANGE + "\" with value \""
							+ prop.get() + "\"");

					result.setNeedsPasswordChange(false);
				}
			}

			if (ATTR_OPTIONAL_FAILED_LOGIN_COUNT.contains(prop.getID())) {
				try {
					result.setFailedLoginCount(Integer.parseInt((String) prop.get()));
				} catch (Exception e) {
					logger.warn("could not parse failed login count from attribute \"" + ATTR_OPTIONAL_FAILED_LOGIN_COUNT + "\" with value \"" + prop.get()
							+ "\"");

					result.setFailedLoginCount(null);
				}
			}

			if (ATTR_OPTIONAL_PASSWORD_RESET_TOKEN.contains(prop.getID())) {
				try {
					result.setPasswordResetToken((String) prop.get());
				} catch (Exception e) {
					logger.warn("could not parse password reset token from attribute \"" + ATTR_OPTIONAL_PASSWORD_RESET_TOKEN + "\" with value \""
							+ prop.get() + "\"");

					result.setPasswordResetToken(null);
				}
			}

			if (ATTR_OPTIONAL_PREVIOUS_PASSWORDS.contains(prop.getID())) {
				String tmp = (String) prop.get();
				String passwords[] = tmp.split(PREVIOUS_PASSWORD_DELIM);
				List<String> previousPwds = new ArrayList<String>();

				for (String password : passwords) {
					previousPwds.add(password);
				}

				result.setPreviousPasswords(previousPwds);
			}
		}

		Set<String> memberOfGroups = new HashSet<String>();

		for (String group : ldapGroupsWithMembers.keySet()) {
			// Membership needs exact string equality between the entry's full DN and a listed
			// member DN; a member written with different case or spacing is not matched.
			if (ldapGroupsWithMembers.get(group).contains(searchResult.getNameInNamespace())) {
				memberOfGroups.add(group);
			}
		}

		result.setMemberOfGroups(memberOfGroups);

		return result;
	}

	/**
	 * Returns null when no entry under the lookup search base has this entryUUID. The first hit is
	 * mapped once, which also runs a group search, and only its DN is used to reload the entry
	 * with the full attribute list. Any failure, including one from getDetailedByDN, is wrapped in
	 * LdapLookupException.
	 */
	public LdapLookupResultInternal getDetailedByGuid(String guid) throws LdapLookupException {
		try {
			// The guid is passed as filter argument {0}, so JNDI escapes any filter special
			// characters in it.
			String searchFilter = "(" + OBJECT_GUID + "={0})";
			SearchControls searchControls = new SearchControls();
			searchControls.setReturningAttributes(new String[] { "" });
			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			NamingEnumeration<SearchResult> results = ctx.search(config.getLookupSearchBase(), searchFilter, new Object[] { guid }, searchControls);

			if (!results.hasMoreElements()) {
				return null;
			}

			SearchResult result = results.next();

			LdapLookupResultInternal tmpResult = createResultFromProps(result);

			return getDetailedByDN(tmpResult.getDistinguishedName());
		} catch (Exception e) {
			throw new LdapLookupException("could not lookup entry from server=\"" + config + "\" with guid=\"" + guid + "\"", e);
		}
	}

	/**
	 * An object-scope search with filter (objectClass=*) reads exactly the named entry and its
	 * requested attributes; a DN that does not exist gives null and a warning.
	 */
	public LdapLookupResultInternal getDetailedByDN(String dn) throws LdapLookupException {
		try {
			String searchFilter = "(objectClass=*)";
			SearchControls searchControls = new SearchControls();
			searchControls.setReturningAttributes(createResultAttributes());
			searchControls.setSearchScope(SearchControls.OBJECT_SCOPE);

			// The DN is made relative to the context's base, then backslash and slash are escaped,
			// since JNDI parses a string name as a composite name where both are special, e.g.
			// "cn=a/b" becomes "cn=a\/b".
			String escapedDn = shortenDn(dn);
			escapedDn = escapedDn.replaceAll("\\\\", "\\\\\\\\");
			escapedDn = escapedDn.replaceAll("\\/", "\\\\\\/");

			NamingEnumeration<SearchResult> results = ctx.search(escapedDn, searchFilter, searchControls);

			if (!results.hasMoreElements()) {
				return null;
			}

			SearchResult result = results.next();

			return createResultFromProps(result);
		} catch (NameNotFoundException e) {
			logger.warn("entry with DN \"" + dn + "\" not found, reason: " + e.getMessage());

			return null;
		} catch (NamingException e) {
			throw new LdapLookupException("could not query entry with DN \"" + dn + "\"", e);
		}
	}

	/**
	 * Same lookup as the single-argument overload, but the group memberships come from the given
	 * map; getList uses this for every hit.
	 */
	public LdapLookupResultInternal getDetailedByDN(String dn, Map<String, List<String>> ldapGroupsWithMembers) throws LdapLookupException {
		try {
			String searchFilter = "(objectClass=*)";
			SearchControls searchControls = new SearchControls();
			searchControls.setReturningAttributes(createResultAttributes());
			searchControls.setSearchScope(SearchControls.OBJECT_SCOPE);

			String escapedDn = shortenDn(dn);
			escapedDn = escapedDn.replaceAll("\\\\", "\\\\\\\\");
			escapedDn = escapedDn.replaceAll("\\/", "\\\\\\/");

			NamingEnumeration<SearchResult> results = ctx.search(escapedDn, searchFilter, searchControls);

			if (!results.hasMoreElements()) {
				return null;
			}

			SearchResult result = results.next();

			return createResultFromProps(result, ldapGroupsWithMembers);
		} catch (NameNotFoundException e) {
			logger.warn("entry with DN \"" + dn + "\" not found, reason: " + e.getMessage());

			return null;
		} catch (NamingException e) {
			throw new LdapLookupException("could not query entry with DN \"" + dn + "\"", e);
		}
	}

	/**
	 * Requires a prior connect, because config supplies both the search base and the settings for
	 * the separate LdapModifyBO connection. Null filters are rejected. The person search returns
	 * names only; each hit is then reloaded by DN with the full attribute list.
	 */
	public LdapLookupResultInternal[] getList(LdapLookupSearchFilter filter) throws LdapLookupException {
		if (filter == null) {
			throw new LdapLookupException("filter must not be null");
		}

		String searchFilter = createSearchString(filter);
		SearchControls searchControls = new SearchControls();
		searchControls.setReturningAttributes(new String[] { "" });
		searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

		LdapModifyBO modifyBo = new LdapModifyBO();
		Map<String, List<String>> ldapGroupsWithMembers = new HashMap<String, List<String>>();

		try {
			// The whole group map is built before the person search starts, so every entry is
			// checked against the same snapshot.
			modifyBo.connect(config);

			List<String> groups = modifyBo.listGroups();

			for (String groupDn : groups) {
				ldapGroupsWithMembers.put(groupDn, modifyBo.listGroupMembers(groupDn));
			}

			modifyBo.close();
		} catch (LdapModifyException e1) {
			throw new LdapLookupException("could not get list of ldap groups", e1);
		}

		try {
			NamingEnumeration<SearchResult> results = ctx.search(config.getLookupSearchBase(), searchFilter, searchControls);

			List<LdapLookupResultInternal> lookupResults = new ArrayList<LdapLookupResultInternal>();

			while (results.hasMoreElements()) {
				SearchResult result = results.next();

				// getDetailedByDN returns null only for an entry that is gone by then, so the
				// returned array may contain null elements.
				lookupResults.add(getDetailedByDN(result.getNameInNamespace(), ldapGroupsWithMembers));
			}

			// toArray with an exactly sized array keeps the hits in search order.
			return lookupResults.toArray(new LdapLookupResultInternal[lookupResults.size()]);
		} catch (NameNotFoundException e) {
			logger.info("could not find entries of server=\"" + config + "\" with filter=\"" + filter + "\", reason: " + e.getMessage());

			return new LdapLookupResultInternal[0];
		} catch (NamingException e) {
			throw new LdapLookupException("could not lookup entries from server=\"" + config + "\" with filter=\"" + filter + "\"", e);
		}
	}

	/**
	 * Always requires a person-like object class and adds one equality term per non-empty field.
	 * E.g. common name "Doe*" and username "jd" give
	 * (&(|(objectCategory=person)(objectClass=organizationalPerson)(objectClass=inetOrgPerson))(CN=Doe*)(uid=jd)).
	 */
	private String createSearchString(LdapLookupSearchFilter filter) {
		if (filter == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();

		// Opens the outer AND; the closing parenthesis is appended after all optional terms.
		sb.append("(&(|(objectCategory=person)(objectClass=organizationalPerson)(objectClass=inetOrgPerson))");

		if (filter.getCommonName() != null && filter.getCommonName().length() > 0) {
			sb.append("(" + COMMON_NAME + "=" + escapeFilterValue(filter.getCommonName()) + ")");
		}

		if (filter.getPhonenumber() != null && filter.getPhonenumber().length() > 0) {
			sb.append("(mobile=" + escapeFilterValue(filter.getPhonenumber()) + ")");
		}

		if (filter.getEmailAddress() != null && filter.getEmailAddress().length() > 0) {
			sb.append("(mail=" + escapeFilterValue(filter.getEmailAddress()) + ")");
		}

		if (filter.getUsername() != null && filter.getUsername().length() > 0) {
			sb.append("(uid=" + escapeFilterValue(filter.getUsername()) + ")");
		}

		sb.append(")");

		return sb.toString();
	}

	/**
	 * The attributes requested in DN lookups; any attribute newly mapped in createResultFromProps
	 * must also be added here, or the object-scope search never returns it. userPassword is not
	 * requested.
	 */
	private String[] createResultAttributes() {
		List<String> attribs = new ArrayList<String>();

		attribs.add(OBJECT_GUID);
		attribs.add(COMMON_NAME);
		attribs.add(ATTR_OPTIONAL_PHONENUMBER);
		attribs.add(ATTR_OPTIONAL_EMAIL);
		attribs.add(ATTR_OPTIONAL_FAILED_LOGIN_COUNT);
		attribs.add(ATTR_OPTIONAL_LAST_PASSWORD_CHANGE);
		attribs.add(ATTR_OPTIONAL_NEEDS_PASSWORD_CHANGE);
		attribs.add(ATTR_OPTIONAL_PREVIOUS_PASSWORDS);
		attribs.add(ATTR_OPTIONAL_PASSWORD_RESET_TOKEN);
		attribs.add(ATTR_OPTIONAL_PBKDF2_SALT);
		attribs.add(ATTR_MANDATORY_GIVENNAME);
		attribs.add(ATTR_MANDATORY_SURNAME);
		attribs.add(ATTR_MANDATORY_USERNAME);

		return attribs.toArray(new String[attribs.size()]);
	}

	// escapes characters with special meaning inside a search filter value; '*' is left as wildcard
	private String escapeFilterValue(String value) {
		// Callers pass only non-empty values. For example "a(b)" becomes "a\28b\29" and "x*" stays
		// "x*"; a comma becomes "\," rather than a hex escape.
		if (value == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < value.length(); i++) {
			char curChar = value.charAt(i);

			switch (curChar) {
			case '\\':
				sb.append("\\5c");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			case ',':
				sb.append("\\,");
				break;
			default:
				sb.append(curChar);
				break;
			}
		}

		return sb.toString();
	}

	// removes the base DN contained in the context url from the given DN
	private String shortenDn(String dn) throws LdapLookupException {
		String ldapUrl = null;

		try {
			Object obj = ctx.getEnvironment().get(Context.PROVIDER_URL);

			// A missing URL or one that isn't a String can't be shortened and makes the lookup
			// fail.
			if (obj == null || !(obj instanceof String)) {
				throw new LdapLookupException("could not get ldap context url");
			}

			ldapUrl = (String) obj;
		} catch (NamingException e) {
			throw new LdapLookupException("could not get ldap context url", e);
		}

		String shortendedDn = dn;

		int pos = ldapUrl.lastIndexOf("/");
		if (pos != -1) {
			ldapUrl = ldapUrl.substring(pos + 1);
		}

		// replace removes every occurrence of the base text anywhere in the DN, not only a
		// trailing one.
		shortendedDn = shortendedDn.replace(ldapUrl, "");

		// Drops the comma that separated the relative part from the removed base.
		if (shortendedDn.endsWith(",")) {
			shortendedDn = shortendedDn.substring(0, shortendedDn.length() - 1);
		}

		return shortendedDn;
	}
}
