/*
 * Fills placeholders in a device configuration profile with values for that device.
 * personalizeProfile first tries an LDAP lookup for the device's user and, if it succeeds, puts in
 * the email address and username. It then puts in the user's certificate data and password, then
 * values from external connector classes, then device property values. Each of these steps throws
 * FillPlaceholdersException when a placeholder cannot be filled, but LDAP failures are only
 * logged. The helpers keep no state of their own; each takes the profile text and returns a new
 * string.
 */
package com.tornebex.smartman.winphone.mdm.management;

import com.dd.plist.Base64;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.LdapDeviceDetails;
import com.tornebex.smartman.data.bo.LdapLookupBO;
import com.tornebex.smartman.data.bo.LdapLookupInternalBO;
import com.tornebex.smartman.data.bo.LdapLookupResult;
import com.tornebex.smartman.data.bo.LdapLookupResultInternal;
import com.tornebex.smartman.data.bo.LdapServerConfig;
import com.tornebex.smartman.data.bo.UserCertificateSortFilter;
import com.tornebex.smartman.data.bo.exception.FillPlaceholdersException;
import com.tornebex.smartman.data.bo.exception.LdapLookupException;
import com.tornebex.smartman.data.bo.exception.LdapMisconfiguredException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.UserCertificateDAO;
import com.tornebex.smartman.data.dao.UserCertificateDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.scheduler.ExternalDataSourceConnector;
import com.tornebex.smartman.tools.aes.AES;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public class WinPhoneConfigPersonalizer
{
	private static Logger logger = Logger.getLogger(ManagementPhaseHandlerImpl.class);

	protected static final String PLACEHOLDER_EMAIL_ADDRESS = "%_EMAILADDRESS_%";

	protected static final String PLACEHOLDER_USERNAME = "%_USERNAME_%";

	/**
	 * Device property placeholders take the form %_DEVPROP(name)_%, where name is matched ignoring
	 * case against the device's property keys.
	 */
	protected static final String PLACEHOLDER_DEVPROP_START = "%_DEVPROP(";

	protected static final String PLACEHOLDER_DEVPROP_END = ")_%";

	/**
	 * Connector placeholders take the form %_EXT(class;param;...)_% and share their end marker
	 * with device property placeholders.
	 */
	protected static final String PLACEHOLDER_EXT_START = "%_EXT(";

	protected static final String PLACEHOLDER_EXT_END = ")_%";

	/**
	 * Separates the connector class name from its parameters; a backslash before it keeps it as a
	 * literal character inside a parameter.
	 */
	protected static final String PLACEHOLDER_EXT_DELIM = ";";

	/**
	 * Replaces placeholders in the profile with device values.
	 * 
	 * @param profile
	 *            profile document
	 * @throws FillPlaceholdersException
	 */
	public String personalizeProfile(String profile, DeviceDTO sessionDevice, SmDAOFactory factory, String userCertSystemId)
			throws FillPlaceholdersException
	{
		// Stays null when the device has no LDAP link or the lookup fails, and then the email and
		// username placeholders are left in the profile untouched.
		LdapDeviceDetails ldapDetails = null;
		try
		{
			ldapDetails = this.getDeviceDetailsFromLdap(sessionDevice);
			if (ldapDetails != null) logger.info("found device details by ldap connection: " + ldapDetails + " for device=\""
					+ sessionDevice + "\"");
		}
		catch (LdapLookupException e)
		{
			// LDAP problems are not fatal: the profile is still filled from the other sources.
			logger.warn("could not get device details from ldap, reason: " + e.getMessage());
		}
		catch (LdapMisconfiguredException e)
		{
			logger.warn("could not get device details from ldap, reason: " + e.getMessage());
		}

		if (ldapDetails != null)
		{
			// replacePlaceholder throws if the profile holds the placeholder but LDAP gives a null
			// or empty value, for example a user without an email address.
			profile = replacePlaceholder(profile, PLACEHOLDER_EMAIL_ADDRESS, ldapDetails.getEmailAddress());
			profile = replacePlaceholder(profile, PLACEHOLDER_USERNAME, ldapDetails.getUsername());
		}

		// The order matters: the external sources are resolved before the device properties are
		// put in, so a %_EXT(...)_% text that a device property value brings in stays as it is.
		profile = replaceUserCertificates(profile, sessionDevice, factory, userCertSystemId);
		profile = replaceFromExternalSources(profile);
		// Device properties come last, so %_DEVPROP(...)_% text brought in by a certificate or
		// connector value is also resolved.
		profile = replaceFromDevProps(profile, sessionDevice.getDeviceProperties());

		return profile;
	}

	/**
	 * Gets details from corresponding LDAP server for device.
	 * 
	 * @throws LdapLookupException
	 */
	private LdapDeviceDetails getDeviceDetailsFromLdap(DeviceDTO device) throws LdapLookupException,
			LdapMisconfiguredException
	{
		// Both the LDAP server id and the entry GUID are needed; without either one the device
		// counts as unlinked and null is returned.
		DeviceInfo2 info = new DeviceInfo2(device);
		if (info.getLdapServerId() != null && info.getLdapGuid() != null)
		{
			LdapServerConfig config = null;

			// Any failure while loading the customer is only logged and leaves config null, so it
			// shows up below as an LdapMisconfiguredException.
			try
			{
				CustomerBO customerBo = new CustomerBO();
				Customer customer = customerBo.getDetailed(device.getCustomerId());

				Map<Integer, LdapServerConfig> cfgs = customer.getLdapServerConfigs();
				config = cfgs.get(info.getLdapServerId());
			}
			catch (Exception e)
			{
				logger.error("could not load ldap configs for customer", e);
			}

			if (config != null)
			{
				// The internal directory is searched by GUID alone, while an external server also
				// needs the device's GUID field name and the field names that map username, email
				// address and phone number.
				if(config.isInternalDirectory() == true){
					LdapLookupInternalBO lookupBo = new LdapLookupInternalBO();
					try
					{
						lookupBo.connect(config);

						LdapLookupResultInternal result = lookupBo.getDetailedByGuid(info.getLdapGuid());

						if (result == null) throw new LdapLookupException("could not find ldap entry with guid=\""
								+ info.getLdapGuid() + "\"");

						LdapDeviceDetails details = new LdapDeviceDetails(result);
						return details;
					}
					finally
					{
						// Closing in finally releases the connection whether the lookup returned,
						// found nothing or threw.
						lookupBo.close();
					}
					
				}
				else
				{
				
					LdapLookupBO lookupBo = new LdapLookupBO();
					try
					{
						lookupBo.connect(config);
	
						LdapLookupResult result = lookupBo.getDetailedByGuid(info.getLdapGuid(), info.getLdapGuidField());
	
						if (result == null) throw new LdapLookupException("could not find ldap entry with guid=\""
								+ info.getLdapGuid() + "\" using guid field \"" + info.getLdapGuidField() + "\"");
	
						LdapDeviceDetails details = new LdapDeviceDetails(result, info.getLdapFieldUsername(),
								info.getLdapFieldEmailAddress(), info.getLdapFieldPhonenumber());
						return details;
					}
					finally
					{
						lookupBo.close();
					}
				}
			}
			else
			{
				throw new LdapMisconfiguredException("could not find matching ldap server config for server id="
						+ info.getLdapServerId() + " and device=\"" + device + "\"");
			}
		}

		return null;
	}

	/**
	 * Loops over the given devProps to find entries that correspond to the
	 * placeholder to replace. Then replaces the placeholder by the given value.<br/>
	 * If a placeholder does not have a replacing property in devProps an
	 * exception is thrown.
	 * 
	 * @throws FillPlaceholdersException
	 */
	private String replaceFromDevProps(String profile, Set<DevicePropertyDTO> devProps) throws FillPlaceholdersException
	{
		int start, end;
		int pos = 0;
		String placeholder;
		String ret = profile;
		Map<String, String> replacements = new HashMap<String, String>();

		while (true)
		{
			// Each pass finds the next start marker from pos and the first end marker after it.
			// For "a%_DEVPROP(imei)_%b", start is 1 and end is 15, so after skipping the
			// ten-character start marker the name is substring(11, 15), which is "imei".
			start = profile.indexOf(PLACEHOLDER_DEVPROP_START, pos);
			end = profile.indexOf(PLACEHOLDER_DEVPROP_END, start);

			if (start < 0 || end < 0)
			{
				break;
			}
			else
			{
				// A second start marker before the end means the first placeholder was never
				// closed, as in "%_DEVPROP(a %_DEVPROP(b)_%".
				int check = profile.indexOf(PLACEHOLDER_DEVPROP_START, start + 1);
				if (check > 0 && check < end)
				{
					throw new FillPlaceholdersException("input is malformed, an end tag (\")_%\") is missing");
				}
			}

			start += PLACEHOLDER_DEVPROP_START.length();
			// An empty placeholder such as %_DEVPROP()_% leaves start equal to end.
			if (start == end)
			{
				throw new FillPlaceholdersException("input is malformed, no property name is given inside placeholder");
			}
			placeholder = profile.substring(start, end);

			boolean found = false;
			// The first property whose key matches ignoring case wins. Its value is stored under
			// the exact placeholder text, so each distinct placeholder is replaced at all its
			// positions after the scan.
			for (DevicePropertyDTO devProp : devProps)
			{
				if (devProp.getPropertyKey().equalsIgnoreCase(placeholder))
				{
					replacements.put(PLACEHOLDER_DEVPROP_START + placeholder + PLACEHOLDER_DEVPROP_END,
							devProp.getValue());
					found = true;
					break;
				}
			}

			if (!found)
			{
				throw new FillPlaceholdersException("property to replace placeholder \"" + placeholder
						+ "\" not found in target device");
			}

			// The scan resumes at this end marker, so the next search starts after the current
			// placeholder.
			pos = end;
		}

		// placeholders have been found and can now be replaced in actual input
		Set<String> keys = replacements.keySet();
		// Replacing only after the whole scan keeps the indexes, which were computed on the
		// unchanged profile, valid during the scan.
		for (String key : keys)
		{
			ret = ret.replace(key, replacements.get(key));
		}

		return ret;
	}

	/**
	 * Tries to replace placeholders of the form
	 * %_EXT(package.class.name;param1;param2;...;paramN)_% by calling
	 * getValue() of the given class and delivering the parameters.
	 */
	private String replaceFromExternalSources(String profile) throws FillPlaceholdersException
	{
		int start, end;
		int pos = 0;
		String ret = profile;
		Map<String, String> replacements = new HashMap<String, String>();

		while (true)
		{
			start = profile.indexOf(PLACEHOLDER_EXT_START, pos);
			end = profile.indexOf(PLACEHOLDER_EXT_END, start);

			if (start < 0 || end < 0)
			{
				break;
			}
			else
			{
				int check = profile.indexOf(PLACEHOLDER_EXT_START, start + 1);
				if (check > 0 && check < end)
				{
					throw new FillPlaceholdersException("input is malformed, an end tag (\")_%\") is missing");
				}
			}

			start += PLACEHOLDER_EXT_START.length();
			if (start == end)
			{
				throw new FillPlaceholdersException("input is malformed, no data given inside placeholder");
			}
			String placeholder = profile.substring(start, end);

			// An escaped delimiter is hidden behind a marker before splitting and restored
			// afterwards, so "com.x.C;a\;b;c" gives the tokens "com.x.C", "a;b" and "c".
			String[] tokens = placeholder.replace("\\" + PLACEHOLDER_EXT_DELIM, "__ESCAPEDDELIM__").split(
					PLACEHOLDER_EXT_DELIM);
			for (int i = 0; i < tokens.length; i++)
			{
				tokens[i] = tokens[i].replace("__ESCAPEDDELIM__", PLACEHOLDER_EXT_DELIM);
			}

			// String.split drops trailing empty tokens, so "com.x.C;" counts as a single token and
			// is rejected here.
			if (tokens.length < 2)
			{
				throw new FillPlaceholdersException(
						"input is malformed, placeholder must have class name and at least one parameter, placeholder=\""
								+ placeholder + "\"");
			}

			String connectorClass = tokens[0];
			Object[] params = new Object[tokens.length - 1];
			System.arraycopy(tokens, 1, params, 0, params.length);

			String value = null;
			try
			{
				// The connector class is loaded by name and created with its no-argument
				// constructor. Any failure in loading, casting or getValue is wrapped in a
				// FillPlaceholdersException.
				ExternalDataSourceConnector connector = (ExternalDataSourceConnector) Class.forName(connectorClass)
						.newInstance();
				value = connector.getValue(params);
			}
			catch (Exception e)
			{
				throw new FillPlaceholdersException("connector \"" + connectorClass + "\" could not be invoked", e);
			}

			if (value == null)
			{
				throw new FillPlaceholdersException("connector \"" + connectorClass
						+ "\" resolved placeholder to null");
			}
			
			// Each occurrence calls the connector again, but identical placeholders share one map
			// entry, so the value returned last is the one used.
			replacements.put(PLACEHOLDER_EXT_START + placeholder + PLACEHOLDER_EXT_END,
					value);

			pos = end;
		}

		// placeholders have been found and can now be replaced in actual input
		Set<String> keys = replacements.keySet();
		for (String key : keys)
		{
			ret = ret.replace(key, replacements.get(key));
		}

		return ret;
	}

	/**
	 * Replaces placeholders with users certificates
	 * @throws FillPlaceholdersException 
	 */
	private String replaceUserCertificates(String profile, DeviceDTO device, SmDAOFactory factory, String systemId) throws FillPlaceholdersException
	{
		// The certificate lookup runs only when the profile holds the data marker or the password
		// placeholder.
		if((profile.contains("USERCERTP12DATA=") || profile.contains("%_USERCERTP12PWD_%")))
		{
			UserCertificateDTO[] certs = null;
			UserCertificateDAO certDao;
			DeviceInfo2 info = new DeviceInfo2(device);
			String sAMAccountName = info.getSAMAccountName();
			AES aes = new AES();

			if(sAMAccountName == null || sAMAccountName.isEmpty())
			{
				throw new FillPlaceholdersException("no LDAP user assigned to device but certificate placeholder found");
			}
	
			if(certs == null)
			{
				try
				{
					certDao = factory.getUserCertificateDAO();
					UserCertificateSortFilter certFilter = new UserCertificateSortFilter();
					certFilter.setCustomer(device.getCustomerId());
					// The user name is lowercased, encoded as UTF-8 and then Base64-encoded before
					// filtering, so it must match names stored in that same encoded form.
					certFilter.setUserName(Base64.encodeBytes(sAMAccountName.toLowerCase().getBytes("UTF-8")));
					// The system id narrows the search only when it is non-empty.
					if(systemId != null && systemId.isEmpty() == false)
						certFilter.setSystemId(systemId);
						
					// The select runs in its own transaction; on a SelectException the transaction
					// is rolled back before the error is rethrown.
					factory.beginTransaction();
					certs = certDao.selectUserCertificate(certFilter);
					factory.commitTransaction();
				}
				catch(SelectException e)
				{
					factory.rollbackTransaction();
					throw new FillPlaceholdersException("Could not select user certificate for sAMAccountName " + 
						"\"" + sAMAccountName + "\" of device \"" + device + "\"", e);
				}
				catch(UnsupportedEncodingException e2)
				{
					throw new FillPlaceholdersException("Could not encode base 64", e2);
				}
			}
			
			// Exactly one certificate must match; both zero and several matches stop
			// personalization.
			if(certs.length == 0)
			{
				throw new FillPlaceholdersException("no user certificate found for user");
			}
			else if(certs.length > 1)
			{
				throw new FillPlaceholdersException("more than one user certificate found for user");
			}
			
			// Without a stored password, pwd stays empty, and replacePlaceholder then throws if
			// the profile still contains %_USERCERTP12PWD_%.
			String pwd = "";
			String certB64 = null;
			try 
			{
				if(certs[0].getPassword() != null && !certs[0].getPassword().isEmpty())
				{
					pwd = new String(aes.decodeAndDecrypt(certs[0].getPassword()), "UTF-8");
				}
				
				// The stored data is decrypted and then Base64-encoded again before it is
				// inserted.
				certB64 = Base64.encodeBytes(aes.decodeAndDecrypt(certs[0].getData()));
			} 
			catch (Exception e2) 
			{
				logger.error("could not decode user certificate",  e2);
				throw new FillPlaceholdersException("could not decode user certificate");
			}
	
			// The whole marker, including its equals sign, is replaced by the encoded certificate.
			profile = replacePlaceholder(profile, "USERCERTP12DATA=", certB64);
			profile = replacePlaceholder(profile, "%_USERCERTP12PWD_%", pwd);		
		}
		
		return profile;
	}

	/**
	 * Replaces every match of placeholder with value. It returns null for a null string and fails
	 * if the placeholder is present but value is null or empty. The placeholder is used as a
	 * regular expression, but the markers this class passes in contain no regex metacharacters, so
	 * they match literally.
	 */
	private String replacePlaceholder(String string, String placeholder, String value) throws FillPlaceholdersException
	{
		if (string == null) return null;

		if (string.contains(placeholder) && (value == null || value.isEmpty()))
			throw new FillPlaceholdersException("placeholder \" " + placeholder + " \" not given or is empty");

		// Reached only when the placeholder is absent, so removing its matches leaves the string
		// unchanged.
		if (value == null) return string.replaceAll(placeholder, "");

		// value is inserted literally, '$' and '\' must not be treated as group references
		return string.replaceAll(placeholder, Matcher.quoteReplacement(value));
	}
}
