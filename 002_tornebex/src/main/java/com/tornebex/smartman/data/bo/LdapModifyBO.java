/*
 * Administers entries in an LDAP directory through one JNDI LdapContext opened by connect. It
 * manages customer subtrees (an o=cid_NNNN entry with ou=users, ou=groups and an ssp group), user
 * entries under ou=users and groupOfNames groups under ou=groups. Every operation passes names
 * relative to the context's provider URL. Customer creation, listing and removal therefore expect
 * a connection to the parent base, while user and group methods expect one to a single customer
 * base, such as the URL written into the config that addCustomer returns. Public methods take full
 * DNs, which shortenDn cuts to context-relative names and lengthenDn restores. Group membership
 * lives only as full-DN strings in each group's member attribute, so user renames and removals
 * unassign groups explicitly.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.bo.exception.ImportException;
import com.tornebex.smartman.data.bo.exception.LdapEntryAlreadyExistsException;
import com.tornebex.smartman.data.bo.exception.LdapEntryDoesNotExistException;
import com.tornebex.smartman.data.bo.exception.LdapLookupException;
import com.tornebex.smartman.data.bo.exception.LdapModifyException;
import com.tornebex.smartman.tools.UserPasswordUtils;
import com.tornebex.smartman.tools.base64.BASE64Decoder;
import com.tornebex.smartman.tools.base64.BASE64Encoder;

import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.InvalidNameException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A usable instance needs connect to succeed first, because every directory method dereferences
 * ctx; close releases the connection afterwards.
 */
public class LdapModifyBO {

	/**
	 * Logs under the package name of LdapLookupBO, which is referenced without an import and so
	 * sits in this same package.
	 */
	private static final Log logger = LogFactory.getLog(LdapLookupBO.class
			.getPackage().getName());

	/**
	 * Common name of the group that addUser looks for to enrol each new user; addCustomer creates
	 * that group with the same literal value.
	 */
	public static final String SSP_GROUP_CN = "ssp";
	/**
	 * Cap on the newest-first password history that updateUserPassword keeps in departmentNumber.
	 */
	private static final int MAX_NUMBER_OF_PREVIOUS_PASSWORDS = 10;

	/**
	 * Zero-padded customer organization name: id 7 gives cid_0007, 1000 gives cid_1000, and ids of
	 * five digits or more print in full, such as cid_12345.
	 */
	private static final String CUSTOMER_O_FORMAT = "cid_%04d";

	/**
	 * Null until connect succeeds; every relative name given to JNDI resolves against this
	 * context's provider URL.
	 */
	private LdapContext ctx;
	/**
	 * Kept from connect for building customer configs in addCustomer and for opening the separate
	 * lookup connection in updateUserPassword.
	 */
	private LdapServerConfig config;

	public void connect(LdapServerConfig config) throws LdapModifyException {

		// Stored before connecting, so config is set even when both URLs fail and the method
		// throws.
		this.config = config;
		try {
			ctx = connect(config.getPrimaryUrl(), config.getLookupUser(),
					config.getLookupPassword());
		} catch (NamingException e) {
			// Any naming failure on the primary URL leads to the backup with the same credentials.
			// Without a backup the primary's message goes into the exception, otherwise the
			// backup's message does.
			logger.warn("could not connect to ldap on primary url for ldap=\""
					+ config + "\", reason: " + e.getMessage());
			if (config.getBackupUrl() != null) {
				logger.info("trying backup url instead");
				try {
					ctx = connect(config.getBackupUrl(),
							config.getLookupUser(), config.getLookupPassword());
				} catch (NamingException ne) {
					logger.warn("could not connect to ldap on backup url for ldap=\""
							+ config + "\", reason: " + ne.getMessage());
					throw new LdapModifyException(
							"could not connect to ldap=\"" + config
									+ "\", reason: " + ne.getMessage());
				}
			} else {
				throw new LdapModifyException(
						"could not connect to ldap=\"" + config
								+ "\", reason: " + e.getMessage());
			}
		}
	}

	/**
	 * Opens an InitialLdapContext with a simple bind as the given user; a failed bind or
	 * unreachable host surfaces as NamingException, which the public connect turns into a fallback
	 * or LdapModifyException.
	 */
	private LdapContext connect(String url, String username, String password)
			throws NamingException {

		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY,
				"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, username);
		env.put(Context.SECURITY_CREDENTIALS, password);

		env.put(Context.PROVIDER_URL, url);
		// Only URLs starting with ldaps get the custom socket factory; plain ldap URLs use the
		// provider's default sockets.
		if (url.startsWith("ldaps")) {
			env.put("java.naming.ldap.factory.socket",
					LdapSSLSocketFactory.class.getName());
		}

		InitialLdapContext ctx = new InitialLdapContext(env, null);

		return ctx;
	}

	public void close() throws LdapModifyException {
		try {
			// Tolerates a close before connect; ctx stays assigned after closing.
			if (ctx != null) {
				ctx.close();
			}
		} catch (NamingException e) {
			throw new LdapModifyException("could not close connection", e);
		}
	}

	public LdapServerConfig addCustomer(Integer customerId)
			throws LdapModifyException, LdapEntryAlreadyExistsException {

		logger.info("adding customer with id=\"" + customerId
				+ "\" using url=\"" + getLdapUrl() + "\"");

		try {
			// Relative name of the customer entry, e.g. o=cid_1000 for id 1000, so the context
			// must sit directly above the customer entries.
			String customerO = "o=" + constructCustomerO(customerId);

			// The existence check and the creation are separate calls; a customer created in
			// between still ends as LdapEntryAlreadyExistsException through the
			// NameAlreadyBoundException handler below.
			if (isCustomerExisting(customerId)) {
				throw new LdapEntryAlreadyExistsException(
						"customer \"" + customerId + "\" already exists");
			}

			// create customer
			Attributes attrs = new BasicAttributes(true); // case-ignore
			Attribute objclass = new BasicAttribute("objectclass");
			objclass.add("top");
			objclass.add("organization");
			attrs.put(objclass);
			// The organization must exist before its OUs, and the OUs before the ssp group,
			// because each createSubcontext names its parent inside the relative DN.
			DirContext created = ctx.createSubcontext(customerO, attrs);
			logger.info("customer \"" + created.getNameInNamespace()
					+ "\" created");

			// add users OU
			attrs = new BasicAttributes(true); // case-ignore
			objclass = new BasicAttribute("objectclass");
			objclass.add("top");
			objclass.add("organizationalUnit");
			attrs.put(objclass);

			created = ctx.createSubcontext("ou=users," + customerO, attrs);
			logger.info("customer users OU \"" + created.getNameInNamespace()
					+ "\" created");

			// add groups OU
			attrs = new BasicAttributes(true); // case-ignore
			objclass = new BasicAttribute("objectclass");
			objclass.add("top");
			objclass.add("organizationalUnit");
			attrs.put(objclass);

			created = ctx.createSubcontext("ou=groups," + customerO, attrs);
			logger.info("customer groups OU \"" + created.getNameInNamespace()
					+ "\" created");

			// add ssp group
			attrs = new BasicAttributes(true); // case-ignore
			objclass = new BasicAttribute("objectclass");
			objclass.add("top");
			objclass.add("groupOfNames");
			attrs.put(objclass);
			// groupOfNames needs a member value, so an empty string is stored as a placeholder;
			// listGroupMembers drops empty values, so callers never see it.
			attrs.put("member", "");

			created = ctx.createSubcontext("cn=ssp,ou=groups," + customerO,
					attrs);
			logger.info("ssp group \"" + created.getNameInNamespace()
					+ "\" created");

			// Full DN of the new ssp group, e.g. cn=ssp,ou=groups,o=cid_1000 followed by the
			// current context's base.
			String sspGroupDn = created.getNameInNamespace();

			// construct LDAP server config
			LdapServerConfig cfg = new LdapServerConfig();
			// The returned config points at the customer's own subtree: both URLs are rebased onto
			// o=cid_NNNN and the current connection's lookup credentials are reused.
			cfg.setServerId(0);
			cfg.setDisplayName("internal directory");
			cfg.setPrimaryUrl(constructCustomerUrl(config.getPrimaryUrl(),
					customerO));
			// A missing or empty backup URL stays null through constructCustomerUrl.
			cfg.setBackupUrl(constructCustomerUrl(config.getBackupUrl(),
					customerO));
			// An empty search base means searches start at the base already carried in the
			// customer URL.
			cfg.setLookupSearchBase("");
			cfg.setInternalDirectory(true);

			cfg.setSspLoginGroup(sspGroupDn);
			cfg.setLookupUser(config.getLookupUser());
			cfg.setLookupPassword(config.getLookupPassword());
			cfg.addFieldForEmailAdresses("mail");
			cfg.addFieldForPhonenumber("mobile");
			cfg.addFieldForUsername("uid");

			// "uid=%_USER_%,ou=users,o=cid_1000,dc=internaluser,dc=com"
			StringBuilder sb = new StringBuilder();
			// Login template with a %_USER_% placeholder for the uid; the trailing
			// dc=internaluser,dc=com is a fixed literal, not derived from the config's URL.
			sb.append("uid");
			sb.append("=");
			sb.append("%_USER_%");
			sb.append(",");
			sb.append("ou=users");
			sb.append(",");
			sb.append(customerO);
			sb.append(",");
			sb.append("dc=internaluser,dc=com");
			cfg.setSspLoginUserNameTemplate(sb.toString());

			logger.info("returning ldap server config=\"" + cfg + "\"");
			return cfg;

		} catch (NameAlreadyBoundException e) {
			throw new LdapEntryAlreadyExistsException(
					"customer with id=\"" + customerId + "\" already exists", e);
		} catch (NamingException e) {
			throw new LdapModifyException(
					"could not add customer entry, customerId=\"" + customerId
							+ "\"",
					e);
		}
	}

	public List<String> listCustomers() throws LdapModifyException {

		List<String> found = new ArrayList<String>();

		try {
			// Lists every immediate child of the context's base, returning full DNs; with the
			// parent-level connection addCustomer uses, these are the customer entries and
			// anything else stored beside them.
			Enumeration<Binding> bindings = ctx.listBindings("");

			while (bindings.hasMoreElements()) {

				Binding b = bindings.nextElement();
				found.add(b.getNameInNamespace());
			}
			return found;
		} catch (NamingException e) {
			throw new LdapModifyException("could not list customers", e);
		}
	}

	public boolean isCustomerExisting(Integer customerId)
			throws LdapModifyException {

		// Only NameNotFoundException means absent; any other naming failure, such as a lost
		// connection, becomes LdapModifyException instead of false.
		String name = "o=" + constructCustomerO(customerId);

		try {
			ctx.lookup(name);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		} catch (NamingException e) {
			throw new LdapModifyException("could not check if customer exists, id=\"" + customerId
					+ "\", name=\"" + name + "\"", e);
		}
	}

	public String getCustomerDN(Integer customerId)
			throws LdapModifyException {

		String name = "o=" + constructCustomerO(customerId);

		try {
			// The cast relies on the lookup yielding a DirContext; the full DN comes from that
			// context instead of from string building.
			DirContext tmp = (DirContext)ctx.lookup(name);
			return tmp.getNameInNamespace();
		} catch (NameNotFoundException e) {
			throw new LdapModifyException("customer not found, id=\"" + customerId
					+ "\", name=\"" + name + "\"", e);
		} catch (NamingException e) {
			throw new LdapModifyException("could not get customer's DN, id=\"" + customerId
					+ "\", name=\"" + name + "\"", e);
		}
	}

	private static String constructCustomerO(Integer customerId) {
		return String.format(CUSTOMER_O_FORMAT, customerId);
	}

	public List<String> listGroups() throws LdapModifyException {

		List<String> found = new ArrayList<String>();

		try {
			// Relative name, so this works only when the context is opened on one customer's base;
			// results are full DNs, the form assignGroup and listGroupMembers take.
			Enumeration<Binding> bindings = ctx.listBindings("ou=groups");

			while (bindings.hasMoreElements()) {

				Binding b = bindings.nextElement();
				found.add(b.getNameInNamespace());
			}
			return found;
		} catch (NamingException e) {
			throw new LdapModifyException("could not list groups", e);
		}
	}

	public List<String> listGroupMembers(String groupDn)
			throws LdapModifyException, LdapEntryDoesNotExistException {

		// Callers pass full DNs; shortenDn makes them relative to the context before any lookup.
		String shortenedDn = shortenDn(groupDn);
		try {
			try {
				// Looked up first so that a missing or unparsable group gives
				// LdapEntryDoesNotExistException instead of a generic modify failure.
				ctx.lookup(shortenedDn);
			} catch (NameNotFoundException e) {
				throw new LdapEntryDoesNotExistException("group \""
						+ groupDn + "\" does not exist");
			} catch (InvalidNameException e) {
				throw new LdapEntryDoesNotExistException("group \""
						+ groupDn + "\" is malformed");
			}

			// Only the member attribute is requested; the loops still walk every returned
			// attribute and every value.
			Attributes members = ctx.getAttributes(shortenedDn,
					new String[] { "member" });

			List<String> found = new ArrayList<String>();

			for (NamingEnumeration<? extends Attribute> enumeration = members
					.getAll(); enumeration.hasMoreElements();) {
				Attribute attr = enumeration.nextElement();
				for (NamingEnumeration<?> values = attr.getAll(); values
						.hasMoreElements();) {
					Object obj = values.nextElement();
					if (obj instanceof String) {
						String tmp = (String) obj;
						// Skips the empty placeholder stored when groups are created, so a new
						// group lists as having no members.
						if (tmp != null && tmp.length() > 0) {
							found.add(tmp);
						}
					}
				}
			}

			// Values come back exactly as stored, so contains checks in other methods compare DN
			// strings character for character, case included.
			return found;
		} catch (NamingException e) {
			throw new LdapModifyException(
					"could not list members of group \"" + groupDn + "\"", e);
		}
	}

	public void removeCustomer(Integer customerId) throws LdapModifyException,
			LdapEntryDoesNotExistException {

		logger.info("removing customer with id=\"" + customerId
				+ "\" using url=\"" + getLdapUrl() + "\"");

		try {
			// isCustomerExisting and getCustomerDN each look the entry up again under the same
			// o=cid_NNNN name.
			if (!isCustomerExisting(customerId)) {
				throw new LdapEntryDoesNotExistException("customer \"" + customerId
						+ "\" does not exist");
			}

			// get DN
			String dn = getCustomerDN(customerId);
			// E.g. o=cid_1000,dc=internaluser,dc=com under a context based at
			// dc=internaluser,dc=com shortens to o=cid_1000.
			String shortenedDn = shortenDn(dn);

			// remove users OU
			removeSubEntries("ou=users," + shortenedDn);

			// remove groups OU
			removeSubEntries("ou=groups," +  shortenedDn);

			// remove customer
			removeSubEntries(shortenedDn);
			// Runs last because LDAP refuses to delete an entry that still has children: the users
			// and groups are removed first, then the two emptied OUs by the third removeSubEntries
			// call, and only then the organization.
			ctx.destroySubcontext(shortenedDn);

			logger.info("customer with id=\"" + customerId + "\" and \"" + dn
					+ "\" removed");

		} catch (NamingException e) {
			throw new LdapModifyException(
					"could not remove customer with id=\"" + customerId + "\"", e);
		}
	}

	public String addUser(Map<String, String> props)
			throws LdapModifyException, LdapEntryAlreadyExistsException {

		// Read before defaults are added; it becomes the entry's RDN value and is escaped when the
		// DN is built.
		String uid = props.get("uid");

		logger.info("adding user \"uid=" + uid + "\" using url=\""
				+ getLdapUrl() + "\"");

		// no password specified? then create random one
		if (!props.keySet().contains("userPassword")) {
			// The caller's map is modified: a random 24-character password is added when the key
			// is absent, and employeeType receives the salt below.
			props.put("userPassword", generateRandomPassword());
		}

		// create PBKDF2 salt
		byte[] salt = new byte[32];
		// A fresh 32-byte salt per user from SHA1PRNG; any failure here aborts before anything is
		// written.
		try {
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			sr.nextBytes(salt);
		} catch (Exception e) {
			throw new LdapModifyException("could not generate PBKDF2 salt", e);
		}

		String saltB64 = new BASE64Encoder().encode(salt);
		// The salt is stored Base64-encoded in employeeType so updateUser can rehash later
		// passwords with it. It is added before the attribute checks, so employeeType must be one
		// of the known attribute names.
		props.put("employeeType", saltB64);

		// Runs after userPassword and employeeType were filled in, so those two keys are never
		// reported missing; other mandatory keys must be present and non-blank.
		checkForMandatoryUserAttributes(props);
		checkForUnknownUserAttributes(props);

		// construct attributes
		Attributes attrs = new BasicAttributes(true); // case-ignore
		Attribute objclass = new BasicAttribute("objectclass");
		objclass.add("top");
		objclass.add("organizationalPerson");
		objclass.add("person");
		objclass.add("inetOrgPerson");
		attrs.put(objclass);

		Set<String> keys = props.keySet();
		for (String key : keys) {

			String value = props.get(key);

			// Null or empty values are left out of the new entry instead of being stored.
			if (value != null && value.length() > 0) {

				// encode password
				if (key.equals("userPassword")) {
					// The plain password is hashed with the per-user salt, and that result is
					// hashed again through hashPasswordSSHA1; only the final string is stored.
					value = UserPasswordUtils.hashPasswordPBKDF2(value,
							salt);
					value = UserPasswordUtils.hashPasswordSSHA1(value);
				}
				attrs.put(key, value);
			}
		}

		// cn comes from the lowercased names, e.g. givenName John and sn Doe give john doe; put
		// after the loop, it replaces any cn taken from props.
		String cn = constructCommonName(
				props.get("givenName"),
				props.get("sn"));
		attrs.put("cn", cn);

		try {
			// Created under ou=users of the context's base, so the connection must point at a
			// customer base; Rdn.escapeValue keeps commas or plus signs in the uid from splitting
			// the RDN.
			DirContext test = ctx.createSubcontext(
					"uid=" + Rdn.escapeValue(uid) + ",ou=users", attrs);
			logger.info("user \"" + test.getNameInNamespace() + "\" created");

			// assign SSP group
			List<String> groups = listGroups();
			// Only the first group whose leftmost CN equals ssp exactly, case included, is
			// assigned, using the user's full DN as the member value.
			for (String group : groups) {
				if (extractCommonName(group).equals(SSP_GROUP_CN)) {
					assignGroup(test.getNameInNamespace(), group);
					break;
				}
			}

			// Returns the full DN, the form updateUser, removeUser and the group methods take.
			return test.getNameInNamespace();
		} catch (NameAlreadyBoundException e) {
			throw new LdapEntryAlreadyExistsException("user with uid \""
					+ uid + "\" already exists", e);
		} catch (NamingException e) {
			throw new LdapModifyException(
					"could not add user \"" + uid + "\"", e);
		}
	}

	public void updateUser(String dn, Map<String, String> props)
			throws LdapModifyException, LdapEntryAlreadyExistsException,
			LdapEntryDoesNotExistException {

		logger.info("updating user \"" + dn + "\" using url=\"" + getLdapUrl()
				+ "\"");

		// Unlike addUser, absent mandatory keys are allowed so partial updates work; only
		// mandatory keys that are present must be non-blank.
		checkForUnknownUserAttributes(props);
		checkMandatoryUserAttributesForEmptyValues(props);

		try {
			String shortenedDn = shortenDn(dn);
			try {
				ctx.lookup(shortenedDn);
			} catch (NameNotFoundException e) {
				throw new LdapEntryDoesNotExistException("user \"" + dn
						+ "\" does not exist");
			} catch (InvalidNameException e) {
				throw new LdapEntryDoesNotExistException("user \"" + dn
						+ "\" is malformed");
			}

			// The current attributes supply the old uid, the stored salt and the old names used to
			// rebuild cn.
			Attributes attrsBefore = ctx.getAttributes(shortenedDn);

			String oldUid = (String) attrsBefore.get("uid")
					.get();
			String modUid = props.get("uid");
			// A map without uid keeps the current one, so no rename happens.
			if (modUid == null) {
				modUid = oldUid;
			}

			// if uid was changed, rename entry
			if (!oldUid.equalsIgnoreCase(modUid)) {

				// Reached only when the uids differ ignoring case; jdoe to JDoe keeps the entry
				// name as it is.
				String shortenedNewDn = "uid=" + Rdn.escapeValue(modUid)
						+ ",ou=users";

				try {
					// Checks that the target name is free; the exception thrown here passes the
					// NameNotFoundException handler and leaves before anything has changed.
					ctx.lookup(shortenedNewDn);
					throw new LdapEntryAlreadyExistsException("user \""
							+ modUid + "\" already exists");
				} catch (NameNotFoundException e) {
					// that's perfect
				}

				// unassign groups
				List<String> memberOfGroups = new ArrayList<String>();
				// Member values are full DN strings that would keep the old name after the rename,
				// so memberships are removed now and re-added with the new DN afterwards. A group
				// counts only if it stores dn exactly as passed in.
				List<String> groups = listGroups();
				for (String group : groups) {
					List<String> members = listGroupMembers(group);
					if (members.contains(dn)) {
						memberOfGroups.add(group);
						unassignGroup(dn, group);
					}
				}

				// rename entry
				ctx.rename(shortenedDn, shortenedNewDn);

				logger.info("user \"" + dn + "\" renamed to \""
						+ lengthenDn(shortenedNewDn) + "\"");
				// All later modifications target the renamed entry.
				shortenedDn = shortenedNewDn;

				// reassign groups
				for (String group : memberOfGroups) {
					// lengthenDn turns uid=new,ou=users back into a full DN by appending the URL
					// base, the same form addUser stores.
					assignGroup(lengthenDn(shortenedDn), group);
				}
			}

			// Set only when a new salt is generated, so employeeType is written only for entries
			// that had none.
			String pbkdf2SaltB64 = null;

			List<ModificationItem> mods = new ArrayList<ModificationItem>();

			Set<String> keys = props.keySet();
			for (String key : keys) {

				String value = props.get(key);

				// hash password with PBKDF2
				if (key.equals("userPassword")) {

					byte[] salt = null;
					// get PBKDF2 salt
					Attribute pbkdf2SaltAttr = attrsBefore.get("employeeType");
					// Entries without a stored salt get a new random one, saved alongside the new
					// hash.
					if (pbkdf2SaltAttr == null || pbkdf2SaltAttr.size() == 0) {

						// create PBKDF2 salt
						salt = new byte[32];
						try {
							SecureRandom sr = SecureRandom
									.getInstance("SHA1PRNG");
							sr.nextBytes(salt);
						} catch (Exception e) {
							throw new LdapModifyException(
									"could not generate PBKDF2 salt", e);
						}

						pbkdf2SaltB64 = new BASE64Encoder().encode(salt);
					} else {

						// Decodes the first value of employeeType; a value that is not valid
						// Base64 aborts the whole update.
						String tmp = (String) pbkdf2SaltAttr.get();
						try {
							salt = new BASE64Decoder().decodeBuffer(tmp);
						} catch (Exception e) {
							throw new LdapModifyException(
									"could not base64 decode PBKDF2 salt (\"" + tmp + "\")", e);
						}
					}

					// Same two-step hashing as addUser, so the same password and salt produce the
					// same stored value.
					value = UserPasswordUtils.hashPasswordPBKDF2(value, salt);
					value = UserPasswordUtils.hashPasswordSSHA1(value);
				}

				// Every key becomes a REPLACE; null or empty values take the second branch with a
				// null value instead of the empty string, e.g. employeeNumber from
				// updateUserPassword when needsChange is false.
				if (value != null && value.length() > 0) {
					Attribute attr = new BasicAttribute(key, value);
					mods.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
							attr));
				} else {
					Attribute attr = new BasicAttribute(key, null);
					mods.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
							attr));
				}
			}

			// new PBKDF2 salt was created
			if (pbkdf2SaltB64 != null) {
				Attribute attr = new BasicAttribute("employeeType", pbkdf2SaltB64);
				mods.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
						attr));
			}

			// update CN
			String oldGivenName = (String) attrsBefore.get(
					"givenName").get();
			// cn is rebuilt on every update from the new names or the stored ones, so it follows
			// givenName and sn; the entry is expected to carry both attributes.
			String newGivenName = props
					.get("givenName");
			if (newGivenName == null) {
				newGivenName = oldGivenName;
			}
			String oldSurname = (String) attrsBefore.get(
					"sn").get();
			String newSurname = props.get("sn");
			if (newSurname == null) {
				newSurname = oldSurname;
			}

			String newCn = constructCommonName(newGivenName, newSurname);

			mods.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
					new BasicAttribute("cn", newCn)));

			// All attribute changes go in one modifyAttributes call against the possibly renamed
			// entry.
			ctx.modifyAttributes(shortenedDn,
					mods.toArray(new ModificationItem[mods.size()]));

			logger.info("user \"" + dn + "\" updated");

		} catch (NamingException e) {
			throw new LdapModifyException(
					"could not update user \"" + dn + "\"", e);
		}
	}

	public void updateUserPassword(String dn, String newPassword,
			boolean needsChange) throws LdapModifyException,
			LdapEntryDoesNotExistException {

		// The map holds only password-related keys, so updateUser keeps the uid and names and
		// rebuilds cn from the stored values.
		Map<String, String> props = new HashMap<String, String>();

		List<String> previousPasswords = null;

		// retrieve user's previous passwords
		LdapLookupInternalBO lookupBo = null;
		// A separate lookup connection built from the config saved by connect reads the stored
		// history; it is closed in finally, and close failures are only logged so they do not hide
		// the outcome.
		try {
			lookupBo = new LdapLookupInternalBO();
			lookupBo.connect(config);
			LdapLookupResultInternal before = lookupBo.getDetailedByDN(dn);
			previousPasswords = before.getPreviousPasswords();
		} catch (LdapLookupException e) {
			throw new LdapModifyException(
					"could not lookup user \"" + dn + "\"", e);
		} finally {
			if (lookupBo != null) {
				try {
					lookupBo.close();
				} catch (Exception e) {
					logger.warn("could not close lookup connection", e);
				}
			}
		}
		// No history yet starts an empty list.
		if (previousPasswords == null) {
			previousPasswords = new ArrayList<String>();
		}

		// hash using PBKDF2
		String newPasswordHash;
		try {
			// The history stores a hash from the single-argument hashPasswordPBKDF2, distinct from
			// the salted two-step value updateUser writes to userPassword.
			newPasswordHash = UserPasswordUtils.hashPasswordPBKDF2(newPassword);
		} catch (NoSuchAlgorithmException e) {
			throw new LdapModifyException("could not hash password", e);
		}

		// set new password
		props.put("userPassword",
				newPassword);

		// set timestamp
		props.put("roomNumber",
				String.valueOf(System.currentTimeMillis()));

		// set employee number (used to store if "needs change" flag)
		props.put("employeeNumber",
				(needsChange ? "true" : null));

		// reset pager attribute
		props.put("pager", String.valueOf(0));

		// store new password: PBKDF2(new password)
		previousPasswords.add(0, newPasswordHash);

		// reduce number of items in previous passwords list, if needed
		while (previousPasswords.size() > MAX_NUMBER_OF_PREVIOUS_PASSWORDS) {
			// The newest hash sits at index 0 and the oldest drop from the end: 10 stored hashes
			// plus the new one make 11, so the last is removed, leaving 10.
			previousPasswords.remove(previousPasswords.size() - 1);
		}

		// Joined with a comma after every entry, the last one included, e.g. two hashes give
		// h1,h2, in departmentNumber.
		StringBuilder sb = new StringBuilder();
		for (String string : previousPasswords) {
			sb.append(string);
			sb.append(",");
		}
		props.put("departmentNumber",
				sb.toString());

		// updateUser hashes the plain password with the stored salt and writes it with the
		// millisecond timestamp in roomNumber, the change flag, the pager reset and the history in
		// one modification.
		updateUser(dn, props);

	}

	public void removeUser(String dn) throws LdapModifyException,
			LdapEntryDoesNotExistException {

		logger.info("removing user \"" + dn + "\" using url=\"" + getLdapUrl()
				+ "\"");

		try {
			String shortenedDn = shortenDn(dn);

			try {
				ctx.lookup(shortenedDn);
			} catch (NameNotFoundException e) {
				throw new LdapEntryDoesNotExistException("user \"" + dn
						+ "\" does not exist");
			} catch (InvalidNameException e) {
				throw new LdapEntryDoesNotExistException("user \"" + dn
						+ "\" is malformed");
			}

			// unassign assigned groups
			List<String> groups = listGroups();
			// unassignGroup returns early for groups the user is not in, so every group can be
			// visited; matching uses dn as passed, so it must be the full DN stored in member
			// values.
			for (String group : groups) {
				unassignGroup(dn, group);
			}

			// remove user
			ctx.destroySubcontext(shortenedDn);

			logger.info("user \"" + dn + "\" removed");

		} catch (NamingException e) {
			throw new LdapModifyException(
					"could not remove user entry, cn=\"" + dn + "\"", e);
		}
	}

	public String addGroup(String entryName) throws LdapModifyException,
			LdapEntryAlreadyExistsException {

		logger.info("adding group \"" + entryName + "\" using url=\""
				+ getLdapUrl() + "\"");

		try {
			// Relative to the customer base with the name escaped, e.g. Sales gives
			// cn=Sales,ou=groups.
			String name = "cn=" + Rdn.escapeValue(entryName) + ",ou=groups";
			try {
				// The explicit lookup reports an existing group before creation; the
				// NameAlreadyBoundException handler still covers one created in between.
				ctx.lookup(name);
				throw new LdapEntryAlreadyExistsException("group \""
						+ entryName + "\" already exists");
			} catch (NameNotFoundException e) {
				// that's okay
			}

			Attributes attrs = new BasicAttributes(true); // case-ignore
			Attribute objclass = new BasicAttribute("objectclass");
			objclass.add("top");
			objclass.add("groupOfNames");
			attrs.put(objclass);
			// Same empty member placeholder as the ssp group, so groupOfNames accepts the entry.
			attrs.put("member", "");

			DirContext test = ctx.createSubcontext(name, attrs);

			logger.info("group \"" + test.getNameInNamespace() + "\" created");

			return test.getNameInNamespace();

		} catch (NameAlreadyBoundException e) {
			throw new LdapEntryAlreadyExistsException("group \"" + entryName
					+ "\" already exists", e);
		} catch (NamingException e) {
			throw new LdapModifyException("could not add group \""
					+ entryName + "\"", e);
		}
	}

	public void updateGroup(String groupDn, String newName)
			throws LdapModifyException, LdapEntryAlreadyExistsException {

		logger.info("updating group \"" + groupDn + "\" to \"" + newName
				+ "\" using url=\"" + getLdapUrl() + "\"");

		// new name
		String name = "cn=" + Rdn.escapeValue(newName) + ",ou=groups";

		try {
			try {
				ctx.lookup(shortenDn(groupDn));
			} catch (NameNotFoundException e) {
				throw new LdapEntryDoesNotExistException("group \""
						+ groupDn + "\" does not exist");
			} catch (InvalidNameException e) {
				throw new LdapEntryDoesNotExistException("group \""
						+ groupDn + "\" is malformed");
			}

			// Compared case-insensitively as strings, e.g. cn=Sales,ou=groups against a new name
			// of sales returns without renaming.
			if (name.equalsIgnoreCase(shortenDn(groupDn))) {
				logger.debug("old and new name are identical, no update necessary");
				return;
			}

			try {
				// An existing target throws LdapEntryAlreadyExistsException; only
				// NameNotFoundException leads to the rename in the handler.
				ctx.lookup(name);
				throw new LdapEntryAlreadyExistsException("group \""
						+ newName + "\" already exists");
			} catch (NameNotFoundException e) {
				// that's okay
				String shortenedDn = shortenDn(groupDn);
				ctx.rename(shortenedDn, name);

				logger.info("group \"" + groupDn + "\" updated to \"" + name
						+ "\"");
			}

		} catch (NameAlreadyBoundException e) {
			throw new LdapEntryAlreadyExistsException("group \"" + name
					+ "\" already exists", e);
		} catch (NamingException e) {
			throw new LdapModifyException("could not update group \""
					+ groupDn + "\" to \"" + name + "\"", e);
		}
	}

	public void removeGroup(String dn) throws LdapModifyException,
			LdapEntryDoesNotExistException {

		logger.info("removing group \"" + dn + "\" using url=\"" + getLdapUrl()
				+ "\"");

		try {
			String shortenedDn = shortenDn(dn);
			try {
				ctx.lookup(shortenedDn);
			} catch (NameNotFoundException e) {
				throw new LdapEntryDoesNotExistException("group \"" + dn
						+ "\" does not exist");
			} catch (InvalidNameException e) {
				throw new LdapEntryDoesNotExistException("group \"" + dn
						+ "\" is malformed");
			}

			// Deleted directly; member values live on the group entry itself, so no user entry is
			// modified.
			ctx.destroySubcontext(shortenedDn);

			logger.info("group \"" + dn + "\" removed");

		} catch (NamingException e) {
			throw new LdapModifyException(
					"could not remove group entry, cn=\"" + dn + "\"", e);
		}
	}

	public void assignGroup(String userDn, String groupDn)
			throws LdapModifyException, LdapEntryDoesNotExistException {

		logger.info("assigning group \"" + groupDn + "\" to user \"" + userDn
				+ "\"");

		try {
			try {
				// Both the group and the user must exist before the member list is read.
				String tmp = shortenDn(groupDn);
				ctx.lookup(tmp);
			} catch (NameNotFoundException e) {
				throw new LdapEntryDoesNotExistException("group \""
						+ groupDn + "\" does not exist");
			} catch (InvalidNameException e) {
				throw new LdapEntryDoesNotExistException("group \""
						+ groupDn + "\" is malformed");
			}

			try {
				String tmp = shortenDn(userDn);
				ctx.lookup(tmp);
			} catch (NameNotFoundException e) {
				throw new LdapEntryDoesNotExistException("user \""
						+ userDn + "\" does not exist");
			} catch (InvalidNameException e) {
				throw new LdapEntryDoesNotExistException("user \""
						+ userDn + "\" is malformed");
			}

			List<String> members = listGroupMembers(groupDn);
			// Exact string match on stored values; a DN already present makes the call a no-op.
			if (members.contains(userDn)) {
				logger.info("group \"" + groupDn
						+ "\" is already assigned to user \"" + userDn + "\"");
				return;
			}

			ModificationItem[] mods = new ModificationItem[1];

			Attribute attr = new BasicAttribute("member");
			// userDn is stored exactly as given, so callers pass full DNs to keep later contains
			// checks matching.
			attr.add(userDn);

			// ADD_ATTRIBUTE appends the value and keeps the existing members, including the empty
			// placeholder.
			mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, attr);

			String shortenedDn = shortenDn(groupDn);

			ctx.modifyAttributes(shortenedDn, mods);

			logger.info("assigned group \"" + groupDn + "\" to user \""
					+ userDn + "\"");

		} catch (NamingException e) {
			throw new LdapModifyException("could not assign group \""
					+ groupDn + "\" to user \"" + userDn + "\"", e);
		}
	}

	public void unassignGroup(String userDn, String groupDn)
			throws LdapModifyException, LdapEntryDoesNotExistException {

		logger.info("unassigning group \"" + groupDn + "\" from user \""
				+ userDn + "\"");

		try {
			try {
				String tmp = shortenDn(groupDn);
				ctx.lookup(tmp);
			} catch (NameNotFoundException e) {
				throw new LdapEntryDoesNotExistException("group \""
						+ groupDn + "\" does not exist");
			} catch (InvalidNameException e) {
				throw new LdapEntryDoesNotExistException("group \""
						+ groupDn + "\" is malformed");
			}

			try {
				String tmp = shortenDn(userDn);
				ctx.lookup(tmp);
			} catch (NameNotFoundException e) {
				throw new LdapEntryDoesNotExistException("user \""
						+ userDn + "\" does not exist");
			} catch (InvalidNameException e) {
				throw new LdapEntryDoesNotExistException("user \""
						+ userDn + "\" is malformed");
			}

			List<String> members = listGroupMembers(groupDn);
			// Non-members return quietly, which lets removeUser call this for every group.
			if (!members.contains(userDn)) {
				logger.info("unassigning group \"" + groupDn
						+ "\" from user \"" + userDn
						+ "\" unnecessary, is no member");
				return;
			}

			ModificationItem[] mods = new ModificationItem[1];

			Attribute attr = new BasicAttribute("member");
			attr.add(userDn);

			// REMOVE_ATTRIBUTE with a value deletes only that member value, leaving the others and
			// the placeholder.
			mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, attr);

			String shortenedDn = shortenDn(groupDn);

			ctx.modifyAttributes(shortenedDn, mods);

			logger.info("unassigned group \"" + groupDn + "\" from user \""
					+ userDn + "\"");

		} catch (NamingException e) {
			throw new LdapModifyException("could not unassign group \""
					+ groupDn + "\" from user \"" + userDn + "\"", e);
		}
	}

	/**
	 * independent of entryName, remove all of its subcontexts
	 */
	private void removeSubEntries(String entryName)
			throws NamingException {

		// Binding names are relative to entryName, so each child's name is joined to it with a
		// comma.
		Enumeration<Binding> bindings = ctx.listBindings(entryName);

		while (bindings.hasMoreElements()) {

			Binding b = bindings.nextElement();

			String name = b.getName() + "," + entryName;
			logger.info("removing subcontext \"" + name + "\"");
			try {
				// Tries a direct delete first; an entry with children throws
				// ContextNotEmptyException, which triggers a depth-first cleanup and a second
				// delete. The entry passed in is never itself deleted.
				ctx.destroySubcontext(name);

				logger.debug("removed subcontext \"" + name + "\"");

			} catch (ContextNotEmptyException e) {

				// remove child items first
				removeSubEntries(name);
				ctx.destroySubcontext(name);
			}
		}
	}

	private String getLdapUrl() {
		try {
			// Used only in log messages, so failures yield null instead of an exception.
			Object obj = ctx.getEnvironment().get(Context.PROVIDER_URL);
			if (obj != null && obj instanceof String) {
				return (String) obj;
			}
			logger.error("ldap url not found in context environment");
			return null;
		} catch (NamingException e) {
			logger.error("could not get ldap context environment", e);
			return null;
		}
	}

	/**
	 * cut ldap url from search base
	 */
	private String shortenDn(String dn) throws LdapModifyException {

		String ldapUrl = null;
		try {
			Object obj = ctx.getEnvironment().get(Context.PROVIDER_URL);
			if (obj == null || !(obj instanceof String)) {
				throw new LdapModifyException("could not get ldap context url");
			}
			ldapUrl = (String) obj;
		} catch (NamingException e) {
			throw new LdapModifyException("could not get ldap context url", e);
		}

		String shortendedDn = dn;

		int pos = ldapUrl.lastIndexOf("/");
		if (pos != -1) {
			ldapUrl = ldapUrl.substring(pos + 1);
		}

		// Every occurrence of the base is removed, then one trailing comma:
		// uid=jd,ou=users,o=cid_1000,dc=internaluser,dc=com becomes uid=jd,ou=users. A DN not
		// under the base comes back unchanged, and one equal to the base becomes empty.
		shortendedDn = shortendedDn.replace(ldapUrl, "");

		// name must not end with comma
		if (shortendedDn.endsWith(",")) {
			shortendedDn = shortendedDn.substring(0, shortendedDn.length() - 1);
		}

		return shortendedDn;
	}

	/**
	 * add ldap url to search base
	 */
	private String lengthenDn(String dn) throws LdapModifyException {

		String ldapUrl = null;
		try {
			Object obj = ctx.getEnvironment().get(Context.PROVIDER_URL);
			if (obj == null || !(obj instanceof String)) {
				throw new LdapModifyException("could not get ldap context url");
			}
			ldapUrl = (String) obj;
		} catch (NamingException e) {
			throw new LdapModifyException("could not get ldap context url", e);
		}

		String lengthendDn = dn;

		// Same base extraction as shortenDn; the base is appended after a comma, so
		// uid=jd,ou=users gains ,o=cid_1000,dc=internaluser,dc=com.
		int pos = ldapUrl.lastIndexOf("/");
		if (pos != -1) {
			ldapUrl = ldapUrl.substring(pos + 1);
		}

		// append base DN separated by comma
		lengthendDn = lengthendDn + ",";

		lengthendDn = lengthendDn + ldapUrl;

		return lengthendDn;
	}

	private String constructCommonName(String givenName, String surname) {

		// Null parts are skipped but the space is always added, so John with a null surname gives
		// john followed by a space; lowercasing uses the default locale.
		StringBuilder cn = new StringBuilder();
		if (givenName != null) {
			cn.append(givenName.toLowerCase());
		}
		cn.append(" ");
		if (surname != null) {
			cn.append(surname.toLowerCase());
		}
		return cn.toString();
	}

	private void checkForMandatoryUserAttributes(Map<String, String> props)
			throws LdapModifyException {

		// getFields returns public fields, inherited ones included; those named ATTR_MANDATORY_
		// hold attribute names, read with the class object as target, which Field.get ignores for
		// static fields.
		Field[] fields = LdapLookupInternalBO.class.getFields();

		for (Field field : fields) {

			if (field.getName().startsWith("ATTR_MANDATORY_")) {

				try {
					String value = props.get(field
							.get(LdapLookupInternalBO.class));
					// An absent key and a whitespace-only value both fail; the message names the
					// Java field, not the attribute.
					if (value == null) {
						throw new LdapModifyException("mandatory attribute \""
								+ field.getName() + "\" is missing");
					}
					if (value.trim().length() == 0) {
						throw new LdapModifyException("mandatory attribute \""
								+ field.getName() + "\" is empty");
					}
				} catch (IllegalAccessException e) {
					throw new LdapModifyException(
							"could not check mandatory attributes", e);
				}
			}
		}
	}

	private void checkMandatoryUserAttributesForEmptyValues(
			Map<String, String> props) throws LdapModifyException {

		Field[] fields = LdapLookupInternalBO.class.getFields();

		for (Field field : fields) {

			if (field.getName().startsWith("ATTR_MANDATORY_")) {

				try {
					// Absent mandatory keys pass; present ones need a non-blank value.
					if (props.containsKey(field
							.get(LdapLookupInternalBO.class))) {

						String value = props.get(field
								.get(LdapLookupInternalBO.class));
						if (value == null || value.trim().length() == 0) {
							throw new LdapModifyException("mandatory attribute \""
									+ field.getName() + "\" is empty");
						}
					}
				} catch (IllegalAccessException e) {
					throw new LdapModifyException(
							"could not check mandatory attributes", e);
				}
			}
		}
	}

	private void checkForUnknownUserAttributes(Map<String, String> props)
			throws LdapModifyException {

		// Any public field of LdapLookupInternalBO counts, not only mandatory ones: each key must
		// equal some field's value, or the whole map is rejected before anything is written.
		Field[] fields = LdapLookupInternalBO.class.getFields();

		Set<String> keys = props.keySet();
		for (String prop : keys) {

			boolean found = false;
			for (Field field : fields) {

				try {
					if (field.get(LdapLookupInternalBO.class).equals(prop)) {
						found = true;
						break;
					}
				} catch (IllegalAccessException e) {
					throw new LdapModifyException(
							"could not check for unknown attributes", e);
				}
			}
			if (!found) {
				throw new LdapModifyException("attribute \"" + prop
						+ "\" is unknown");
			}
		}
	}

	private String generateRandomPassword() {

		StringBuilder password = new StringBuilder();
		// nextInt(91) plus 32 draws codes from space to z; only letters and digits are kept, and i
		// advances only on a kept character, so the result always has 24 characters from A-Z, a-z
		// and 0-9.
		Random rand = new SecureRandom();

		for (int i = 0; i < 24;) {

			char c = (char) (rand.nextInt('{' - ' ') + ' ');
			if (Character.isLetterOrDigit(c)) {
				password.append(c);
				i++;
			}
		}

		return password.toString();
	}

	private String constructCustomerUrl(String rootUrl, String customerO) {

		// A null or empty root yields null, which keeps an unset backup URL unset.
		if (rootUrl == null || rootUrl.length() == 0) {
			return null;
		}

		String root = rootUrl;
		if (root.endsWith("/")) {
			root = root.substring(0, root.length() - 1);
		}
		int pos = root.lastIndexOf("/");

		StringBuilder ret = new StringBuilder();
		ret.append(rootUrl.substring(0, pos + 1));
		ret.append(customerO);
		ret.append(",");
		ret.append(root.substring(pos + 1));

		return ret.toString();
	}

	public List<InternalLdapUserImportEntry> importUsersPreview(
			Integer customerId, byte[] data) throws ImportException {

		// Preview and import both delegate to a fresh InternalLdapUserImporter set to the customer
		// id; neither uses this object's connection.
		InternalLdapUserImporter importer = new InternalLdapUserImporter();
		importer.setCustomerId(customerId);
		return importer.previewData(data);
	}

	public List<InternalLdapUserImportEntry> importUsers(Integer customerId,
			byte[] data, boolean sendWelcomeMail) throws ImportException {

		InternalLdapUserImporter importer = new InternalLdapUserImporter();
		importer.setCustomerId(customerId);
		return importer.importData(data, sendWelcomeMail);
	}

	private String extractCommonName(String dn) {

		LdapName name = null;
		try {
			name = new LdapName(dn);
		} catch (InvalidNameException e) {
			// An unparsable DN is logged and yields null, as does a DN without any CN.
			logger.warn(
					"could not parse distinguised name \"" + dn + "\"", e);
			return null;
		}

		// LdapName indexes RDNs from the right, so counting down from size-1 finds the leftmost CN
		// first: cn=ssp,ou=groups,o=cid_1000 yields ssp.
		for (int i = name.size() - 1; i >= 0; i--) {

			Rdn rdn = name.getRdn(i);
			if (rdn.getType().equalsIgnoreCase("CN")) {
				return (String) rdn.getValue();
			}
		}

		return null;
	}

}
