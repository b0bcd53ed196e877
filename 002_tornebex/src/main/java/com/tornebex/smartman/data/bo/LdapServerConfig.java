/*
 * Describes one LDAP server the application connects to: its URLs, search base, the account and
 * password used for lookups, the server type, and options for self-service login such as a
 * required group, an alternative identifier, an alternative login attribute and a user name
 * template. Four lists name which directory attributes are read as usernames, phone numbers,
 * e-mail addresses and other values. The add methods append to these lists, and the getters return
 * the live lists. isCorrectlyConfigured tells whether the minimum settings are present, and
 * toString prints all settings with the password masked.
 */
package com.tornebex.smartman.data.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * BO for one LDAP server configuration.
 */
public class LdapServerConfig implements Serializable {

	private static final long serialVersionUID = -6917382055020473446L;
	
	/**
	 * Field in {@link LdapServerConfig#getSspLoginUserNameTemplate()} which
	 * should be replaced by the login user name.
	 */
	public static final String SSP_LOGIN_USER_NAME_REPLACEMENT = "%_USER_%";
	
	/**
	 * Kind of directory server; a new config starts as Unknown until setType or the full
	 * constructor sets it.
	 */
	public static enum LdapServerType {
		Unknown,
		ActiveDirectory,
		Domino,
		eDirectory
	}

	/**
	 * Must be non-null for isCorrectlyConfigured to return true.
	 */
	private Integer serverId;
	private String displayName;
	private String primaryUrl;
	private String backupUrl;
	private String lookupSearchBase;
	private String lookupUser;
	private String lookupPassword;
	/** If set, only members of this group (memberOf=) are allowed for SSP login. */
	private String sspLoginGroup;
	/** If set, sAMAccountName is not used but this field as alternative. */
	private String alternativeGUID;
	/**
	 * If set, the sAMAccountName is not used to find the user, rather this
	 * field is used.
	 */
	private String alternativeLoginField;
	/**
	 * All four lists start empty, two here and two in the constructor, so the add methods can
	 * append at once; duplicates are kept and order follows the add calls.
	 */
	private List<String> fieldsUsernames = new ArrayList<String>();
	private List<String> fieldsPhonenumbers;
	private List<String> fieldsEmailAdresses;
	private List<String> fieldsOther = new ArrayList<String>();
	/**
	 * Plain boolean, so it stays false unless setInternalDirectory(true) is called.
	 */
	private boolean internalDirectory;
	private LdapServerType type;
	
	/**
	 * SSP will create userNames with this template as pattern. Example:
	 * 'custom:%_USER_%@example'. %_USER_% will be replaced by the original
	 * username.
	 */
	private String sspLoginUserNameTemplate;

	/**
	 * Leaves every string setting null; only the two remaining lists and the default type are set
	 * here.
	 */
	public LdapServerConfig() {
		this.fieldsPhonenumbers = new ArrayList<String>();
		this.fieldsEmailAdresses = new ArrayList<String>();
		this.type = LdapServerType.Unknown;
	}

	/**
	 * Package-private constructor that fills the connection settings in one call; the attribute
	 * lists stay empty and the login options stay null.
	 */
	LdapServerConfig(Integer serverId, Integer customerId, String displayName, String searchBase, String primaryUrl,
			String backupUrl, String lookupUser, String lookupPassword, LdapServerType type) {
		// Runs the no-arg constructor first so the lists exist; the default type it sets is then
		// overwritten by the passed type, even when that is null.
		this();
		this.serverId = serverId;
		this.lookupSearchBase = searchBase;
		this.displayName = displayName;
		this.primaryUrl = primaryUrl;
		this.backupUrl = backupUrl;
		this.lookupUser = lookupUser;
		this.lookupPassword = lookupPassword;
		this.type = type;
	}

	public Integer getServerId() {
		return serverId;
	}

	public void setServerId(Integer serverId) {
		this.serverId = serverId;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getLookupSearchBase() {
		return lookupSearchBase;
	}

	public void setLookupSearchBase(String searchBase) {
		this.lookupSearchBase = searchBase;
	}

	public String getPrimaryUrl() {
		return this.primaryUrl;
	}

	public void setPrimaryUrl(String primaryUrl) {
		this.primaryUrl = primaryUrl;
	}

	public String getBackupUrl() {
		return this.backupUrl;
	}

	public void setBackupUrl(String backupUrl) {
		this.backupUrl = backupUrl;
	}

	public String getLookupUser() {
		return this.lookupUser;
	}

	public void setLookupUser(String lookupUser) {
		this.lookupUser = lookupUser;
	}

	public String getLookupPassword() {
		return this.lookupPassword;
	}

	public void setLookupPassword(String lookupPassword) {
		this.lookupPassword = lookupPassword;
	}

	/**
	 * Returns the stored list itself, so callers can add or remove entries directly as well as
	 * through addFieldForUsername.
	 */
	public List<String> getFieldsUsernames() {
		return fieldsUsernames;
	}

	public void addFieldForUsername(String field) {
		this.fieldsUsernames.add(field);
	}

	public List<String> getFieldsOther() {
		return fieldsOther;
	}

	public void addFieldForOther(String field) {
		this.fieldsOther.add(field);
	}

	public List<String> getFieldsPhonenumbers() {
		return this.fieldsPhonenumbers;
	}

	public void addFieldForPhonenumber(String field) {
		this.fieldsPhonenumbers.add(field);
	}

	public List<String> getFieldsEmailAdresses() {
		return this.fieldsEmailAdresses;
	}

	public void addFieldForEmailAdresses(String field) {
		this.fieldsEmailAdresses.add(field);
	}
	
	public String getSspLoginGroup() {
		return this.sspLoginGroup;
	}
	
	public void setSspLoginGroup(String sspLoginGroup) {
		this.sspLoginGroup = sspLoginGroup;
	}
	
	public String getAlternativeGUID() {
		return alternativeGUID;
	}
	
	public void setAlternativeGUID(String alternativeGUID) {
		this.alternativeGUID = alternativeGUID;
	}

	public String getSspLoginUserNameTemplate() {
		return sspLoginUserNameTemplate;
	}

	public void setSspLoginUserNameTemplate(String sspLoginUserNameTemplate) {
		this.sspLoginUserNameTemplate = sspLoginUserNameTemplate;
	}

	public boolean isInternalDirectory() {
		return this.internalDirectory;
	}

	public void setInternalDirectory(boolean internalDirectory) {
		this.internalDirectory = internalDirectory;
	}

	public String getAlternativeLoginField() {
		return alternativeLoginField;
	}

	public void setAlternativeLoginField(String alternativeLoginField) {
		this.alternativeLoginField = alternativeLoginField;
	}

	public LdapServerType getType() {
		return type;
	}

	public void setType(LdapServerType type) {
		this.type = type;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Server id: " + this.getServerId());
		sb.append(", Display name: " + this.getDisplayName());
		sb.append(", Ldap type: " + this.getType());
		sb.append(", Internal directory: " + this.isInternalDirectory());
		sb.append(", Primary url: " + this.getPrimaryUrl());
		sb.append(", Backup url: " + this.getBackupUrl());
		sb.append(", Search base: " + this.getLookupSearchBase());
		sb.append(", Lookup user: " + this.getLookupUser());
		// Shows only a mask instead of the password, and "null" when none is set, so it can be
		// seen whether a password exists without printing it.
		sb.append(", Lookup password: " + (this.getLookupPassword() == null ? "null" : "******"));
		sb.append(", SSP login group: " + this.getSspLoginGroup());
		sb.append(", Alternative GUID: " + this.getAlternativeGUID());
		sb.append(", Alternative login field: " + this.getAlternativeLoginField());
		// Each list is printed as comma-separated names in brackets, in insertion order; an empty
		// list yields "[]".
		sb.append(", Phonenumber fields: [");
		if (this.getFieldsPhonenumbers() != null) {
			Iterator<String> iter = this.getFieldsPhonenumbers().iterator();
			while(iter.hasNext()) {
				sb.append(iter.next());
				if (iter.hasNext()) {
					sb.append(", ");
				}
			}
		}
		sb.append("]");
		sb.append(", Username fields: [");
		if (this.getFieldsUsernames() != null) {
			Iterator<String> iter = this.getFieldsUsernames().iterator();
			while(iter.hasNext()) {
				sb.append(iter.next());
				if (iter.hasNext()) {
					sb.append(", ");
				}
			}
		}
		sb.append("]");
		sb.append(", E-mail fields: [");
		if (this.getFieldsEmailAdresses() != null) {
			Iterator<String> iter = this.getFieldsEmailAdresses().iterator();
			while(iter.hasNext()) {
				sb.append(iter.next());
				if (iter.hasNext()) {
					sb.append(", ");
				}
			}
		}
		sb.append("]");
		sb.append(", Other fields: [");
		if (this.getFieldsOther() != null) {
			Iterator<String> iter = this.getFieldsOther().iterator();
			while(iter.hasNext()) {
				sb.append(iter.next());
				if (iter.hasNext()) {
					sb.append(", ");
				}
			}
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Returns true only when serverId is non-null and primaryUrl, displayName and lookupUser are
	 * each non-null and non-empty; backup URL, search base and password are not checked. For
	 * example, a config with all three strings filled and serverId 1 passes, but setting
	 * displayName to "" makes the length check fail and the method returns false.
	 */
	public boolean isCorrectlyConfigured() {
		if (this.getPrimaryUrl() != null && this.getPrimaryUrl().length() > 0
				&& this.getDisplayName() != null && this.getDisplayName().length() > 0
				&& this.getLookupUser() != null && this.getLookupUser().length() > 0
				&& this.getServerId() != null ) {
			return true;
		} else {
			return false;
		}
	}
}
