package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.SmartManUserDTO;
import com.tornebex.smartman.data.dao.SmartManUserPropertyDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Business object of an smartMan user.
 */
public class SmartManUser implements Serializable {

	static final long serialVersionUID = 751638608797965614L;

	private static final Log logger = LogFactory.getLog(SmartManUser.class);

	public static final String PROP_GUI_TABLES_ITEMS_PER_PAGE = "gui_tables_items_per_page";
	public static final String PROP_GUI_REFRESH_IN_TASK_VIEW = "gui_refresh_in_task_view";

	public static final String PROP_GUI_PLATFORM_ENABLED_SYMBIAN = "gui_platform_enabled_symbian";
	public static final String PROP_GUI_PLATFORM_ENABLED_WINMOBILE = "gui_platform_enabled_winmobile";
	public static final String PROP_GUI_PLATFORM_ENABLED_WINPHONE = "gui_platform_enabled_winphone";
	public static final String PROP_GUI_PLATFORM_ENABLED_IPHONE = "gui_platform_enabled_iphone";
	public static final String PROP_GUI_PLATFORM_ENABLED_BLACKBERRY = "gui_platform_enabled_blackberry";
	public static final String PROP_GUI_PLATFORM_ENABLED_ANDROID = "gui_platform_enabled_android";
	public static final String PROP_GUI_PLATFORM_ENABLED_OTHER = "gui_platform_enabled_other";

	public static final String PROP_GUI_ENABLED_BACKUP = "gui_enabled_backup";
	public static final String PROP_GUI_ENABLED_CMD_BUNDLES = "gui_enabled_cmd_bundles";

	public static final String PROP_OMADM_BOOTSTRAP_SEND_APN = "omadm_bootstrap_send_apn";
	public static final String PROP_OMADM_BOOTSTRAP_CUSTOM_APN = "omadm_bootstrap_custom_apn";
	public static final String PROP_OMADM_BOOTRAP_PIN = "omadm_bootstrap_pin";

	public static final String PROP_SC_APN = "sc_apn";
	public static final String PROP_SC_CUSTOM_APN = "sc_custom_apn";
	public static final String PROP_SC_CLIENT_USE_HTTP = "sc_client_use_http";
	public static final String PROP_SC_APPLET_USE_HTTP = "sc_applet_use_http";

	public static final String PROP_PWD_NEEDS_CHANGE = "pwd_needs_change";
	public static final String PROP_PWD_LAST_CHANGE = "pwd_last_change";
	public static final String PROP_PWD_PREVIOUS_PASSWORDS = "pwd_previous_passwords";
	public static final String PROP_PWD_FAILED_LOGIN_COUNT = "pwd_failed_login_count";
	public static final String PROP_PWD_RESET_TOKEN = "pwd_reset_token";

	private static final String PREVIOUS_PASSWORD_DELIM = ",";
	private static final int MAX_NUMBER_OF_PREVIOUS_PASSWORDS = 10;

	public static final String VALUE_YES = "1";
	public static final String VALUE_NO = "0";

	SmartManUserDTO dto;

	public SmartManUser(SmartManUser original) {
		// The copy shares the same DTO as the original, so changes through either object show up
		// in both and are persisted together.
		this.dto = original.dto;
	}

	/**
	 * Creates an smartMan user object with no assigned DTO.
	 */
	public SmartManUser() {
		// The DTO starts empty, so its id is null and SmartManUserBO.setDetailed treats this user
		// as new and inserts it.
		this.dto = BoUtil.getInstance().getCoreDtoFactory().createSmartManUserDTO();
	}

	/**
	 * Creates an smartMan user object with an assigned DTO.
	 * 
	 * @param dto
	 *            user DTO
	 * @throws IllegalArgumentException
	 *             if dto is null
	 */
	SmartManUser(SmartManUserDTO dto) throws IllegalArgumentException {
		if (dto == null) {
			throw new IllegalArgumentException("SmartManUserDto cannot be null");
		}
		this.dto = dto;
	}

	/**
	 * 
	 * @return the smartman user's id
	 */
	public Integer getId() {
		return dto.getId();
	}

	/**
	 * 
	 * @return loginname of smartman user
	 */
	public String getLoginName() {
		return dto.getLoginName();
	}

	/**
	 * 
	 * @return password of smartman user
	 */
	public String getPassword() {
		return dto.getPassword();
	}

	/**
	 * 
	 * @return firstname of smartman user
	 */
	public String getFirstName() {
		return dto.getFirstName();
	}

	/**
	 * 
	 * @return lastname of smartman user
	 */
	public String getLastName() {
		return dto.getLastName();
	}

	/**
	 * 
	 * @return email address for smartman user
	 */
	public String getEmail() {
		return dto.getEmail();
	}

	/**
	 * 
	 * @return role name of smartman user
	 */
	public String getRoleName() {
		// This throws if no role DTO is assigned; toString calls it, so logging a user without a
		// role fails too.
		return dto.getRoleDTO().getName();
	}

	/**
	 * 
	 * @return user properties of smartman user
	 */
	public SmartManUserProperty[] getProperties() {
		// Each call wraps the DTOs in new SmartManUserProperty objects, but those objects hold the
		// live DTOs, so setValue on one changes the stored user.
		Set propertySet = dto.getProperties();
		if (propertySet == null) {
			return new SmartManUserProperty[0];
		}
		SmartManUserProperty[] result = new SmartManUserProperty[propertySet.size()];
		Iterator iter = propertySet.iterator();
		int i = 0;
		while (iter.hasNext()) {
			result[i++] = new SmartManUserProperty((SmartManUserPropertyDTO) iter.next());
		}
		return result;
	}

	/**
	 * set login name for smartman user
	 * 
	 * @param loginname
	 *            loginname to set
	 */
	public void setLoginName(String loginname) {
		dto.setLoginName(loginname);
	}

	/**
	 * set password for smartman user
	 * 
	 * @param password
	 *            password to set
	 */
	public void setPassword(String password) {
		dto.setPassword(password);
	}

	public SmartManRole getRole() {
		return new SmartManRole(dto.getRoleDTO());
	}

	/**
	 * set valid smartman user role
	 * 
	 * @param role
	 *            valid role of smartman user
	 */
	public void setRole(SmartManRole role) {
		dto.setRoleDTO(role.getSmartManRoleDTO());
	}

	/**
	 * set firstname for smartman user
	 * 
	 * @param firstname
	 */
	public void setFirstName(String firstname) {
		dto.setFirstName(firstname);
	}

	/**
	 * set lastname for smartman user
	 * 
	 * @param lastname
	 *            lastname to set
	 */
	public void setLastName(String lastname) {
		dto.setLastName(lastname);
	}

	/**
	 * set email address for smartman user
	 * 
	 * @param email
	 *            email address to set
	 */
	public void setEmail(String email) {
		dto.setEmail(email);
	}

	/**
	 * sets user properties for a user
	 * 
	 * @param property
	 *            property to set
	 */
	public void setProperties(SmartManUserProperty[] property) {
		Set propertySet = dto.getProperties();
		if (propertySet == null) {
			// The new set is attached to the DTO before it is filled, so both branches leave the
			// DTO holding the set that receives the entries.
			propertySet = new HashSet<>();
			dto.setProperties(propertySet);
		} else {
			// The set is reused and cleared rather than replaced, so whoever holds the DTO's set
			// sees the new contents; any entry not passed in is dropped.
			propertySet.clear();
		}
		for (int i = 0; i < property.length; i++) {
			propertySet.add(property[i].getSmartManUserPropertyDTO());
		}
	}

	public Date getInsertDate() {
		return dto.getInsertDate();
	}

	public Integer getCustomerId() {
		return dto.getCustomerId();
	}

	/**
	 * is the password change needed property set
	 * 
	 * @return yes or no
	 */
	public boolean isPasswordChangeNeeded() {
		String tmp = getPropertyValue(PROP_PWD_NEEDS_CHANGE);
		return VALUE_YES.equals(tmp);
	}

	/**
	 * set password change need
	 * 
	 * @param needed
	 *            true or false
	 */
	public void setPasswordChangeNeeded(boolean needed) {
		setProperty(PROP_PWD_NEEDS_CHANGE, needed ? VALUE_YES : VALUE_NO);
	}

	/**
	 * get the last password change
	 * 
	 * @return date of last password change
	 */
	public Date getLastPasswordChange() {
		String value = getPropertyValue(PROP_PWD_LAST_CHANGE);
		// A missing or empty value yields null, so callers must tell "never recorded" apart from a
		// real date.
		if (value != null && value.length() != 0) {
			try {
				// The value is stored as epoch milliseconds, written by setLastPasswordChange
				// through Date.getTime.
				long tmp = Long.parseLong(value);
				return new Date(tmp);
			}
			catch (Exception e) {
				SmartManUser.logger.warn("could not parse last password change date \"" + value + "\" of user \"" + this.toString() + "\"");
				return null;
			}
		}
		return null;
	}

	/**
	 * @param lastChange
	 *            date of the last password change
	 */
	public void setLastPasswordChange(Date lastChange) {
		// lastChange must not be null; the call on it throws before anything is stored.
		setProperty(PROP_PWD_LAST_CHANGE, String.valueOf(lastChange.getTime()));
	}

	public Integer getFailedLogins() {
		String value = getPropertyValue(PROP_PWD_FAILED_LOGIN_COUNT);
		if (value != null && value.length() != 0) {
			try {
				return Integer.parseInt(value);
			}
			catch (Exception e) {
				SmartManUser.logger.warn("could not parse failed login count \"" + value + "\" of user \"" + this.toString() + "\"");
				return null;
			}
		}
		return null;
	}

	public void setFailedLogins(Integer failedLogins) {
		// A null argument is stored as the text "null", which getFailedLogins later fails to
		// parse, logs, and returns as null.
		setProperty(PROP_PWD_FAILED_LOGIN_COUNT, String.valueOf(failedLogins));
	}

	/**
	 * @return the stored previous password hashes, newest first
	 */
	public List<String> getPreviousPasswords() {
		List<String> previousPwds = new ArrayList<>();
		String tmp = getPropertyValue(PROP_PWD_PREVIOUS_PASSWORDS);
		if (tmp == null) {
			return previousPwds;
		}
		// The stored text ends with a delimiter, as in "h2,h1,", and String.split drops trailing
		// empty strings, so no empty entry appears in the list.
		String[] passwords = tmp.split(PREVIOUS_PASSWORD_DELIM);
		for (String password : passwords) {
			previousPwds.add(password);
		}
		return previousPwds;
	}

	public void addPreviousPassword(String passwordHash) {
		List<String> previousPwds = new ArrayList<>();
		String tmp = getPropertyValue(PROP_PWD_PREVIOUS_PASSWORDS);
		if (tmp != null) {
			String[] passwords = tmp.split(PREVIOUS_PASSWORD_DELIM);
			for (String password : passwords) {
				previousPwds.add(password);
			}
		}
		// The newest hash goes first, so trimming from the end removes the oldest; with ten
		// stored, adding one discards the tenth.
		previousPwds.add(0, passwordHash);
		// Ten entries are kept here; SmartManUserBO has its own constant of twenty, and only this
		// one takes effect.
		while (previousPwds.size() > MAX_NUMBER_OF_PREVIOUS_PASSWORDS) {
			previousPwds.remove(previousPwds.size() - 1);
		}
		StringBuilder sb = new StringBuilder();
		for (String string : previousPwds) {
			sb.append(string);
			sb.append(PREVIOUS_PASSWORD_DELIM);
		}
		setProperty(PROP_PWD_PREVIOUS_PASSWORDS, sb.toString());
	}

	/**
	 * @param name
	 *            key of the property
	 * @return value of the property, or null if it is not set
	 */
	public String getPropertyValue(String name) {
		Set<SmartManUserPropertyDTO> propertySet = dto.getProperties();
		if (propertySet != null) {
			Iterator<SmartManUserPropertyDTO> iter = propertySet.iterator();
			SmartManUserPropertyDTO prop;
			while (iter.hasNext()) {
				prop = iter.next();
				// The first entry with a matching key wins; name must not be null or this throws.
				if (name.equals(prop.getPropertyKey())) {
					return prop.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Updates the property with the given key, or adds it if it does not exist.
	 * 
	 * @param propName
	 *            key of the property
	 * @param propValue
	 *            value to set
	 */
	public void setProperty(String propName, String propValue) {
		SmartManUserProperty propToUpdate = null;
		// The lookup compares getPropertyKey().equals, so a stored property with a null key makes
		// this throw.
		for (SmartManUserProperty prop : this.getProperties()) {
			if (prop.getPropertyKey().equals(propName)) {
				propToUpdate = prop;
				break;
			}
		}
		if (propToUpdate != null) {
			// The DTO is shared, so this change takes effect without calling setProperties.
			propToUpdate.setValue(propValue);
		}
		else {
			SmartManUserProperty prop = new SmartManUserProperty();
			prop.setPropertyKey(propName);
			prop.setValue(propValue);
			addProperty(prop);
		}
	}

	/**
	 * @param property
	 *            property to add
	 */
	public void addProperty(SmartManUserProperty property) {
		// getProperties is called three times, each time building fresh wrappers; the copies all
		// point to the same DTOs, so the merged array keeps existing entries.
		SmartManUserProperty[] temp = new SmartManUserProperty[this.getProperties().length + 1];
		System.arraycopy(this.getProperties(), 0, temp, 0, this.getProperties().length);
		temp[temp.length - 1] = property;
		// setProperties clears the set and refills it with every entry plus the new one; a
		// duplicate DTO already in a HashSet is not added twice.
		this.setProperties(temp);
	}

	SmartManUserDTO getSmartManUserDTO() {
		return dto;
	}

	/**
	 * Returns the string representation of this object; useful for debugging.
	 * 
	 * @return the string representation of this object.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Id: ");
		sb.append(this.getId());
		sb.append(", Login name: ");
		sb.append(this.getLoginName());
		sb.append(", Last name: ");
		sb.append(this.getLastName());
		sb.append(", First name: ");
		sb.append(this.getFirstName());
		sb.append(", Role name: ");
		sb.append(this.getRoleName());
		sb.append(", Email: ");
		sb.append(this.getEmail());
		sb.append(", Password: ");
		// Only whether a password exists is shown, so hashes never reach the logs through
		// toString.
		sb.append(this.getPassword() == null ? "null" : "****");
		sb.append(", Properties: [");
		SmartManUserProperty[] props = this.getProperties();
		for (int i = 0; i < props.length; i++) {
			sb.append(props[i].getPropertyKey());
			sb.append("=");
			// The reset token and the stored previous password hashes are masked.
			sb.append(PROP_PWD_RESET_TOKEN.equals(props[i].getPropertyKey())
					|| PROP_PWD_PREVIOUS_PASSWORDS.equals(props[i].getPropertyKey()) ? "****" : props[i].getValue());
			if (i + 1 < props.length) {
				sb.append(", ");
			}
		}
		sb.append("]");

		return sb.toString();
	}
}
