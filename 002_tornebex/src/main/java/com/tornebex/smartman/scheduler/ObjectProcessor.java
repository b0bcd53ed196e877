/*
 * Turns a scheduler transition on a managed object into device export data and then into a result
 * state. Subclasses choose the object type they handle and do the concrete export and state
 * calculation. createExportData checks the type and, except for "TaskBundle" objects, resolves
 * LDAP details, which may fill an empty device email. It then builds SMS notification properties,
 * delegates to doDataExport and stores the properties as a per-device notification file.
 * createResult delegates to doCreateResult and, on state 100 with a decommissioning flag, cleans
 * up the device. Both entry points use the factory and file DAO given to the setters, so these
 * must be set first.
 */
package com.tornebex.smartman.scheduler;

import com.tornebex.smartman.data.bo.AssignedRcsMoSortFilter;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.DeviceBO;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.LdapDeviceDetails;
import com.tornebex.smartman.data.bo.LdapLookupBO;
import com.tornebex.smartman.data.bo.LdapLookupInternalBO;
import com.tornebex.smartman.data.bo.LdapLookupResult;
import com.tornebex.smartman.data.bo.LdapLookupResultInternal;
import com.tornebex.smartman.data.bo.LdapServerConfig;
import com.tornebex.smartman.data.bo.exception.FillPlaceholdersException;
import com.tornebex.smartman.data.bo.exception.LdapLookupException;
import com.tornebex.smartman.data.bo.exception.LdapMisconfiguredException;
import com.tornebex.smartman.data.bo.exception.ResetLoginDataException;
import com.tornebex.smartman.data.dao.AssignedRcsMoDAO;
import com.tornebex.smartman.data.dao.AssignedRcsMoDTO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.RcsMoPropertyDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.tools.DeviceUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ObjectProcessor {
	/**
	 * The log category is the package name, so all processors in this package share one logger.
	 */
	protected static final Log logger = LogFactory.getLog(ObjectProcessor.class.getPackage().getName());

	/**
	 * MessageFormat pattern used as the header of the stored notification file; {0} is filled with
	 * the transition id.
	 */
	protected static final String COMMENT_TEXT = "Created for transition \"{0}\" from class \"" + ObjectProcessor.class.getName() + "\""; //$NON-NLS-1$//$NON-NLS-2$
	
	public static final String EXPORTMETHOD_WAP    = "WAP"; //$NON-NLS-1$
	public static final String EXPORTMETHOD_SMS_HREF = "SMS_HREF"; //$NON-NLS-1$
	public static final String EXPORTMETHOD_EMAIL_HREF = "EMAIL_HREF"; //$NON-NLS-1$
	public static final String EXPORTMETHOD_OMADS = "OMADS";  //$NON-NLS-1$
	public static final String EXPORTMETHOD_OMADM = "OMADM";  //$NON-NLS-1$
	public static final String EXPORTMETHOD_IOS_SMS = "IPHONE_SMS"; //$NON-NLS-1$
	public static final String EXPORTMETHOD_IOS_MDM = "IOS_MDM"; // $NON-NLS-1$
	public static final String EXPORTMETHOD_MANUAL_HREF = "MANUAL_HREF"; //$NON-NLS-1$
	
	// general placeholders for export types
	protected static final String PLACEHOLDER_EMAIL_ADDRESS        = "%_EMAILADDRESS_%"; //$NON-NLS-1$
	protected static final String PLACEHOLDER_USERNAME             = "%_USERNAME_%"; //$NON-NLS-1$
	public static final String    PLACEHOLDER_USER_CERT_P12        = "USERCERTP12DATA="; //$NON-NLS-1$
	public static final String    PLACEHOLDER_USER_CERT_P12_PASSWORD = "%_USERCERTP12PWD_%"; //$NON-NLS-1$
	
	/**
	 * Delimiters for device-property placeholders: "%_DEVPROP(Name)_%" is replaced with the value
	 * of the device property whose key equals Name, ignoring case (see replaceFromDevProps).
	 */
	protected static final String PLACEHOLDER_DEVPROP_START = "%_DEVPROP("; //$NON-NLS-1$
	protected static final String PLACEHOLDER_DEVPROP_END   = ")_%"; //$NON-NLS-1$
	
	/**
	 * Delimiters for external placeholders of the form "%_EXT(className;param1;param2)_%"; a
	 * backslash before ";" keeps a literal semicolon inside a parameter. The end tag is the same
	 * text as the DEVPROP end tag.
	 */
	protected static final String PLACEHOLDER_EXT_START     = "%_EXT("; //$NON-NLS-1$
	protected static final String PLACEHOLDER_EXT_END       = ")_%"; //$NON-NLS-1$
	protected static final String PLACEHOLDER_EXT_DELIM     = ";"; //$NON-NLS-1$
	
	// placeholders for EMAIL_HREF
	public static final String PLACEHOLDER_EMAIL_DOWNLOAD_LINK       = "_DOWNLOAD_LINK_"; //$NON-NLS-1$
	public static final String PLACEHOLDER_EMAIL_CONFIG_LINK       = "_CONFIG_LINK_"; //$NON-NLS-1$
	public static final String PLACEHOLDER_EMAIL_DEVICENAME          = "_DEVICENAME_"; //$NON-NLS-1$
	public static final String PLACEHOLDER_EMAIL_DEVICEDESCRIPTION   = "_DEVICEDESCRIPTION_"; //$NON-NLS-1$
	public static final String PLACEHOLDER_EMAIL_EMAILADDRESS        = "_EMAIL_"; //$NON-NLS-1$
	public static final String PLACEHOLDER_EMAIL_USERNAME            = "_USERNAME_"; //$NON-NLS-1$
	public static final String PLACEHOLDER_EMAIL_PASSWORD            = "_PASSWORD_"; //$NON-NLS-1$
	public static final String PLACEHOLDER_EMAIL_SERVERURL           = "_SERVERURL_"; //$NON-NLS-1$
	public static final String PLACEHOLDER_EMAIL_DOMAIN			     = "_DOMAIN_"; //$NON-NLS-1$

	public static final String PLACEHOLDER_EMAIL_ACTIVATION_TOKEN     = "_ACTIVATIONTOKEN_"; //$NON-NLS-1$
	
	/**
	 * Gives access to the customer and assigned-MO DAOs and is passed to DeviceUtils and DeviceBO;
	 * dereferenced without a null check.
	 */
	protected SmDAOFactory factory;
	/**
	 * Supplies the output stream for the notification file and is passed to DeviceBO during
	 * decommissioning cleanup.
	 */
	protected FileDataDAO fileDao;
	
	/**
	 * Both createExportData and createResult compare the MO's object type with this value to
	 * decide whether this processor handles it.
	 */
	public abstract String getObjectType();
	
	public void setDaoFactory(SmDAOFactory factory) {
		this.factory = factory;
	}
	
	public void setFileDataDao(FileDataDAO fileDataDao) {
		this.fileDao = fileDataDao;
	}
	
	/**
	 * create data to be exported to the device. The concrete implementation of the export
	 * is done by a subclass!
	 * 
	 * @param transition
	 * @param mo
	 * @return true if data has been created, false otherwise
	 * @throws FindException
	 * @throws DtoNotFoundException
	 * @throws IllegalArgumentException
	 */
	public boolean createExportData(TransitionDTO transition, RcsMoDTO mo) throws FindException, DtoNotFoundException, IllegalArgumentException {
		// Returns false without setting an error code, unlike createResult, which flags a type
		// mismatch on the transition.
		if (transition == null || mo == null || !mo.getObjectType().equals(this.getObjectType())) {
			return false;
		}
		boolean result = false;
		
		// The device is dereferenced right away, so the transition must carry one.
		DeviceDTO device = transition.getDeviceDTO();
		if (device.getDeviceProperties() == null) {
			logger.error("Could not find device properties for device \"" + device + "\""); //$NON-NLS-1$//$NON-NLS-2$
			transition.setErrorCode(Short.valueOf(ErrorCodes.ERROR_DEVICE_PROPERTIES_NOT_FOUND));
			return false;
		}
		
		// Read-only view of the device properties; it supplies the email, phone number and MCC
		// used below.
		DeviceInfo2 di = new DeviceInfo2(device);

		LdapDeviceDetails ldapDetails = null;
		Properties props = null;
		// "TaskBundle" objects skip LDAP, property building and the notification file, so
		// doDataExport then receives null props and null ldapDetails.
		if(!mo.getObjectType().equals("TaskBundle")) {

			// A null result means the device is not set up for LDAP and export continues. Lookup
			// or configuration failures abort with their own error codes.
			try {
				ldapDetails = this.getDeviceDetailsFromLdap(device);
				
				if(ldapDetails != null) {
					logger.info("found device details by ldap connection: " +
							ldapDetails + " for device=\"" + device + "\""); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} catch (LdapLookupException e1) {
				logger.warn("could not get device details from ldap, reason: " +
						e1.getMessage()); //$NON-NLS-1$
				transition.setErrorCode(Short.valueOf(ErrorCodes.ERROR_LDAP_UNAVAILABLE));
				return false;
			} catch (LdapMisconfiguredException e1) {
				logger.warn("could not get device details from ldap, reason: " +
						e1.getMessage()); //$NON-NLS-1$
				transition.setErrorCode(Short.valueOf(ErrorCodes.ERROR_LDAP_CONFIGURATION_INVALID));
				return false;
			}
			
			// The device email is only written when LDAP returns a non-empty address and the
			// device's own address is null or empty; an existing device address is never
			// overwritten here.
			if(ldapDetails != null && ldapDetails.getEmailAddress() != null && ldapDetails.getEmailAddress().length() > 0) {
				if(di.getEmailAddress() == null || di.getEmailAddress().length() == 0) {
					logger.info("email address from ldap directory is different than the configured address (ldap=\"" +
							ldapDetails.getEmailAddress() + "\", device=\"" +
							di.getEmailAddress() + "\")"); //$NON-NLS-1$ //$NON-NLS-2$
					
					DeviceUtils utils = new DeviceUtils(factory);
					
					try {
						// Saved in its own transaction with source "server" and user "[system]"; a
						// failed update is only logged and export continues.
						utils.setPropertyAndSaveInTransaction(device, "Email address", //$NON-NLS-1$
								ldapDetails.getEmailAddress(), "server", "[system]"); //$NON-NLS-1$ //$NON-NLS-2$
						
						logger.info("email address successfully updated to new value"); //$NON-NLS-1$
					} catch (UpdateException e) {
						logger.warn("could not update email address of device=\"" + device + //$NON-NLS-1$
								"\" to \"" + ldapDetails.getEmailAddress() + "\""); //$NON-NLS-1$//$NON-NLS-2$
					} finally {
						// Rebuilt in finally so later reads see the device's current properties
						// whether or not the save succeeded.
						di = new DeviceInfo2(device);
					}
				}
			}
			
			// Properties rejects null values, so a null phone number, originator, customer name or
			// external id throws NullPointerException here.
			props = new Properties();
			props.setProperty    ("MESSAGETYPE",     String.valueOf(0)); //$NON-NLS-1$
			props.setProperty    ("SMS_ID",          transition.getId().toString()); //$NON-NLS-1$
			props.setProperty    ("VALIDITY_PERIOD", //$NON-NLS-1$
					String.valueOf(BoUtil.getInstance().getCoreMaxWaitNotifyDuration()));
			props.setProperty    ("PHONE_NUMBER",    di.getPhoneNumber()); //$NON-NLS-1$
			props.setProperty    ("ORIGINATOR",      BoUtil.getInstance().getCoreSmsOriginator()); //$NON-NLS-1$
			// Find errors for the customer propagate out of this method to the caller.
			CustomerDTO customer = factory.getCustomerDAO().findCustomer(transition.getCustomerId());
			props.setProperty    ("CUSTOMER_NAME",         customer.getName()); //$NON-NLS-1$
			props.setProperty    ("CUSTOMER_ID",           customer.getExternalId()); //$NON-NLS-1$
		}
		
		// The subclass does the concrete export using the device's MCC, the notification
		// properties and any LDAP details.
		result = this.doDataExport(di.getRcsMcc(), props, transition, mo, ldapDetails);

		// props is non-null here because "TaskBundle" objects were excluded above.
		if( result && !mo.getObjectType().equals("TaskBundle")) {		
			// store SMS properties (message type, originator, phone number, validity period) as
			// a notification parameter file of the device
			OutputStream out = null;
			// Named after the device id, so device 42 gets "42_notification.dat"; a later export
			// for the same device uses the same name.
			String fileMessage = transition.getDeviceDTO().getId().intValue() + "_notification.dat"; //$NON-NLS-1$
			try {
				out = fileDao.getOutputStream(transition.getDeviceDTO(), new File(fileMessage));
				// For transition 7 the header reads: Created for transition "7" from class
				// "com.tornebex.smartman.scheduler.ObjectProcessor".
				props.store(out, new MessageFormat(COMMENT_TEXT).format(new Object[] {transition.getId()}));
				result = true;
				logger.info("Creation of notification parameter file for device \"" + device.getId() + "\" successful"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (Exception e) {
				logger.error("Could not create notification parameter file \"" + fileMessage + "\" for device \"" + device + "\"", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				transition.setErrorCode(Short.valueOf(ErrorCodes.ERROR_TRIGGER_NOTIFICATION_PROPERTY_FILE_CREATION));
				result = false;
			} finally {
				// The stream is closed on both paths; a close failure is only logged and does not
				// change the result.
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						logger.error("Could not close output stream", e); //$NON-NLS-1$
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * create the result of processing a transition
	 * 
	 * @param transition
	 * @param mo
	 * @return the new state computed by the subclass, 101 if the transition or the
	 *         object type does not match
	 */
	public short createResult(TransitionDTO transition, RcsMoDTO mo) {
		// A mismatch returns 101, and the error code is set only when there is a transition to
		// carry it.
		if (transition == null 
				|| mo == null 
				|| !mo.getObjectType().equals(this.getObjectType())) {
			if (transition != null) {
				transition.setErrorCode(new Short(ErrorCodes.PROCESSOR_WRONG_OBJECTTYPE));
			}
			return 101;
		}

		// 100 is treated as successful completion; any other value is returned without
		// post-processing.
		short result = this.doCreateResult(transition, mo);
		
		if(result == 100) {
			// process has terminated successfully -> check some post-processing stuff
			// e.g. cleanup device if we have finished decommissioning process
			Set<RcsMoPropertyDTO> moProps = mo.getRcsmoProperties();
			for(RcsMoPropertyDTO moProp : moProps) {
				if("DecommissioningTransition".equals(moProp.getPropertyKey())) { //$NON-NLS-1$
					if("1".equals(moProp.getValue())) { //$NON-NLS-1$
						logger.info("transition belongs to decommissioning operation, transition=\"" + transition + "\""); //$NON-NLS-1$ //$NON-NLS-2$
						
						DeviceDTO dev = transition.getDeviceDTO();
						
						// (a) cleanup device password, etc...
						try {
							// A reset failure is logged and the remaining cleanup steps still run.
							DeviceBO deviceBo = new DeviceBO(factory, fileDao);
							deviceBo.resetLoginData(dev, true, true, true);
						} catch(ResetLoginDataException e) {
							logger.warn("could not reset login data of device=\"" + dev + "\"", e); //$NON-NLS-1$ //$NON-NLS-2$
						}
						
						// (b) cleanup ActiveSync ids
						DeviceUtils utils = new DeviceUtils(factory);
						// Both ActiveSync properties get the marker "[decommissioned]" with source
						// "device"; these changes are only persisted by the update further below.
						utils.setProperty(dev, "ActiveSync ID", "[decommissioned]", "device"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						utils.setProperty(dev, "ActiveSync ID Provision", "[decommissioned]", "device"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						
						// (c) if device is selfprovisioned: set to decommissioned as well
						String sspState = utils.getProperty(dev, "Selfprovisioning State"); //$NON-NLS-1$
						// Only devices that already have a non-empty self-provisioning state are
						// moved to "Decommissioned".
						if(sspState != null && !sspState.isEmpty()) {
							utils.setProperty(dev, "Selfprovisioning State", "Decommissioned", "server"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
						
						// (d) if device is an iphone: set property "SME unmanage"
						if("iphone".equals(dev.getOsDTO().getPlatform())) { //$NON-NLS-1$
							utils.setProperty(dev, "SME unmanage", "1", "server"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}

						// remove all assignedRcsMo entries
						try {
							// Every assigned MO of the device is deleted as "[system]". The first
							// exception stops deleting the remaining entries and is only logged.
							AssignedRcsMoSortFilter assignedFilter = new AssignedRcsMoSortFilter();
							assignedFilter.setDeviceId(dev.getId());
							AssignedRcsMoDAO assignedRcsMoDao = factory.getAssignedRcsMoDAO();
							AssignedRcsMoDTO[] assignedMos = assignedRcsMoDao.selectAssignedRcsMo(assignedFilter);
							for(AssignedRcsMoDTO assignedRcsMo : assignedMos) {
								assignedRcsMoDao.deleteAssignedRcsMo(assignedRcsMo, "[system]"); //$NON-NLS-1$
							}
						} catch(Exception e) {
							logger.error("could not remove assigned rcs mo entries for device \"" + dev + "\"", e); //$NON-NLS-1$ //$NON-NLS-2$
						}
						
						// (e) persist changes
						try {						
							// Persists all property changes made above in one transaction; if it
							// fails they are lost, but the result stays 100.
							utils.updateDeviceInTransaction(dev, "[system]"); //$NON-NLS-1$
						} catch (UpdateException e) {
							logger.error("could not save device \"" + dev + "\"", e); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			}
		}
		
		// Cleanup failures never change the state returned by the subclass.
		return result;
	}
	
	protected abstract boolean doDataExport(String rcsMcc, Properties props, TransitionDTO transition, RcsMoDTO mo, LdapDeviceDetails ldapDetails);
	protected abstract short   doCreateResult(TransitionDTO transition, RcsMoDTO mo);

	/**
	 * try to get ldap device data by using ldap and guid information from device. This guid
	 * is searched in the ldap server given by id saved as device property
	 * 
	 * @param device
	 * @return null if device is not configured to use ldap or if ldap guid property of device is not set
	 * @throws LdapLookupException if no ldap entry is found for the guid
	 * @throws LdapMisconfiguredException if no matching ldap server config is found
	 */
	protected LdapDeviceDetails getDeviceDetailsFromLdap(DeviceDTO device) throws LdapLookupException, LdapMisconfiguredException {
		DeviceInfo2 di = new DeviceInfo2(device);
		// null when the device has no LDAP server id or no GUID, meaning LDAP is not used for this
		// device.
		if(di.getLdapServerId() == null || di.getLdapGuid() == null) {
			return null;
		}
		
		LdapServerConfig ldapServerConfig = null;
		try {
			// Any error loading the customer is logged and then treated like a missing
			// configuration, so it surfaces as LdapMisconfiguredException below.
			Customer customer = new CustomerBO().getDetailed(device.getCustomerId());
			Map<Integer, LdapServerConfig> ldapServerConfigs = customer.getLdapServerConfigs();
			// The customer's configurations are keyed by LDAP server id; an unknown id yields
			// null.
			ldapServerConfig = ldapServerConfigs.get(di.getLdapServerId());
		} catch(Exception e) {
			logger.error("could not load ldap configs for customer", e); //$NON-NLS-1$
		}

		if(ldapServerConfig == null) {
			throw new LdapMisconfiguredException("could not find matching ldap server config for server id=" + //$NON-NLS-1$
					di.getLdapServerId() + " and device=\"" + device + "\""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// The internal directory is searched by GUID only, while an external server also needs the
		// attribute name that holds the GUID.
		if(ldapServerConfig.isInternalDirectory()) {
			LdapLookupInternalBO lookupBo = new LdapLookupInternalBO();
			try {
				lookupBo.connect(ldapServerConfig);

				LdapLookupResultInternal ldapResult = 
					lookupBo.getDetailedByGuid(di.getLdapGuid());
				
				if(ldapResult == null) {
					throw new LdapLookupException("could not find ldap entry with guid=\"" + di.getLdapGuid() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				// ignore email address if ldap field is not set properly
				if(di.getLdapFieldEmailAddress() == null || 
				   di.getLdapFieldEmailAddress().isEmpty()) {
					ldapResult.setEmailAddress(null);
				}
				
				// ignore username if ldap field is not set properly
				if(di.getLdapFieldUsername() == null || 
				   di.getLdapFieldUsername().isEmpty()) {
					ldapResult.setUsername(null);
				}
				
				LdapDeviceDetails ldapDetails = new LdapDeviceDetails(ldapResult);
				return ldapDetails;
			} finally {
				// Closed in finally, including when no entry is found and LdapLookupException is
				// thrown.
				lookupBo.close();
			}
		} else {
			LdapLookupBO lookupBo = new LdapLookupBO();
			try {
				lookupBo.connect(ldapServerConfig);

				LdapLookupResult ldapResult = 
					lookupBo.getDetailedByGuid(di.getLdapGuid(), di.getLdapGuidField());
				
				if(ldapResult == null) {
					throw new LdapLookupException("could not find ldap entry with guid=\"" + di.getLdapGuid() + //$NON-NLS-1$
							"\" using guid field \"" + //$NON-NLS-1$
							di.getLdapGuidField() + "\""); //$NON-NLS-1$
				}
				
				// For external servers the device's configured attribute names tell
				// LdapDeviceDetails which LDAP fields give username, email and phone number.
				LdapDeviceDetails ldapDetails = new LdapDeviceDetails(ldapResult,
						di.getLdapFieldUsername(), di.getLdapFieldEmailAddress(), di.getLdapFieldPhonenumber());
				return ldapDetails;
			} finally {
				lookupBo.close();
			}
		}		
	}

	/**
	 * The placeholder goes to replaceAll as a regular expression, while the value is quoted so "$"
	 * and "\" stay literal. It throws only when the placeholder occurs and the value is null or
	 * empty; null input returns null.
	 */
	protected String replacePlaceholder(String string, String placeholder, String value) throws FillPlaceholdersException {
		if(string == null) {
			return null;
		}
		
		if(string.contains(placeholder) && (value == null || value.isEmpty())) {
			throw new FillPlaceholdersException("could not replace placeholer \"" + placeholder + "\" in package, no value is given");
		}
		
		if(value == null) {
			// Reached only when the placeholder is absent, so this leaves the string as it was.
			return string.replaceAll(placeholder, ""); //$NON-NLS-1$
		}
		else {
			return string.replaceAll(placeholder, Matcher.quoteReplacement(value));
		}
	}
	
	/**
	 * Scans first and replaces afterwards. For "id=%_DEVPROP(activesync id)_%" and a property
	 * "ActiveSync ID" with value "abc", the result is "id=abc". Every placeholder must match some
	 * property, or the whole call fails.
	 */
	protected String replaceFromDevProps(String profile, Set<DevicePropertyDTO> devProps) throws FillPlaceholdersException {
		Map<String, String> replacements = new HashMap<String, String>();

		int currentStringPosition = 0;
		int placeholderStart;
		int placeholderEnd;
		int distanceTest;
		String placeholderContent;
		// The loop stops when no further start tag or no end tag after it is found, so an
		// unterminated start tag at the end is left as text.
		while(((placeholderStart = profile.indexOf(PLACEHOLDER_DEVPROP_START, currentStringPosition)) >= 0) 
				&& ((placeholderEnd = profile.indexOf(PLACEHOLDER_DEVPROP_END, placeholderStart)) >= 0)) {

			// test if another start tag exists before reaching the end
			if((distanceTest = profile.indexOf(PLACEHOLDER_DEVPROP_START, placeholderStart+1)) > 0 && distanceTest < placeholderEnd) {
				throw new FillPlaceholdersException("input is malformed, an end tag (\")_%\") is missing");
			}
			
			// Moves past the start tag so the name begins here; equal positions mean
			// "%_DEVPROP()_%".
			placeholderStart += PLACEHOLDER_DEVPROP_START.length();

			// test if placeholder is empty
			if(placeholderStart == placeholderEnd) {
				throw new FillPlaceholdersException("input is malformed, no property name is given inside placeholder");
			}
			
			placeholderContent = profile.substring(placeholderStart, placeholderEnd);
			boolean matchedPlaceholder = false;
			for(DevicePropertyDTO devProp : devProps) {
				if(devProp.getPropertyKey().equalsIgnoreCase(placeholderContent)) {
					// The key keeps the name as written in the profile, so the later literal
					// replace finds it. A null property value would make String.replace throw
					// NullPointerException.
					replacements.put(PLACEHOLDER_DEVPROP_START + placeholderContent + PLACEHOLDER_DEVPROP_END, devProp.getValue());
					matchedPlaceholder = true;
					break;
				}
			}
			
			// if no property is found: let caller know what went wrong so we can return a sensible 
			// error code
			if(!matchedPlaceholder) {
				throw new FillPlaceholdersException("property to replace placeholder \"" + placeholderContent + "\" not found in target device");
			}
			
			// Scanning resumes at the end tag; repeated placeholders map to one key and are all
			// replaced in the final pass.
			currentStringPosition = placeholderEnd;
		}
		
		String resultPackage = profile;
		
		// Keys are applied in HashMap order with literal String.replace, and inserted values are
		// never scanned for placeholders.
		Set<String> keys = replacements.keySet();
		for(String key : keys) {
			resultPackage = resultPackage.replace(key, replacements.get(key));
		}
		
		return resultPackage;
	}
	
	/**
	 * Same scan as replaceFromDevProps, but each placeholder is resolved by loading the named
	 * class through its no-argument constructor and calling getValue with the remaining tokens as
	 * strings.
	 */
	protected static String replaceFromExternalSources(String profile) throws FillPlaceholdersException {
		Map<String, String> replacements = new HashMap<String, String>();

		int currentStringPosition = 0;
		int placeholderStart;
		int placeholderEnd;
		int distanceTest;
		String placeholderContent;
		while(((placeholderStart = profile.indexOf(PLACEHOLDER_EXT_START, currentStringPosition)) >= 0) 
				&& ((placeholderEnd = profile.indexOf(PLACEHOLDER_EXT_END, placeholderStart)) >= 0)) {

			// test if another start tag exists before reaching the end
			if((distanceTest = profile.indexOf(PLACEHOLDER_EXT_START, placeholderStart+1)) > 0 && distanceTest < placeholderEnd) {
				throw new FillPlaceholdersException("input is malformed, an end tag (\")_%\") is missing");
			}
			
			placeholderStart += PLACEHOLDER_EXT_START.length();

			// test if placeholder is empty
			if(placeholderStart == placeholderEnd) {
				throw new FillPlaceholdersException("input is malformed, no data given inside placeholder");
			}
			
			placeholderContent = profile.substring(placeholderStart, placeholderEnd);
			// replace \; with __ESCAPEDDELIM__
			String escapedPlaceholder = placeholderContent.replace("\\" + PLACEHOLDER_EXT_DELIM, "__ESCAPEDDELIM__");
			String[] tokens = escapedPlaceholder.split(PLACEHOLDER_EXT_DELIM);
			
			for (int i = 0; i < tokens.length; i++) {
				tokens[i] = tokens[i].replace("__ESCAPEDDELIM__", PLACEHOLDER_EXT_DELIM);
			}
			
			// String.split drops trailing empty tokens, so "MyConnector;" yields a single token
			// and is rejected here.
			if(tokens.length < 2) {
				throw new FillPlaceholdersException("input is malformed, placeholder must have class name and at least one parameter, placeholder=\"" + placeholderContent + "\"");
			}
			
			String connectorClass = tokens[0];
			Object[] params = new Object[tokens.length-1];
			System.arraycopy(tokens, 1, params, 0, params.length);
			String value = null;
			try {
				// Class lookup, instantiation, a failed cast to ExternalDataSourceConnector and
				// any exception from getValue are all wrapped in FillPlaceholdersException.
				ExternalDataSourceConnector connector = (ExternalDataSourceConnector) Class.forName(connectorClass).newInstance();
				value = connector.getValue(params);
			} catch(Exception e) {
				throw new FillPlaceholdersException("connector \"" + connectorClass + "\" could not be invoked", e);
			}
			
			// Only null is rejected; an empty string is a valid replacement.
			if(value == null) {
				throw new FillPlaceholdersException("connector \"" + connectorClass + "\" resolved placeholder to null");				
			}
			
			replacements.put(PLACEHOLDER_EXT_START + placeholderContent + PLACEHOLDER_EXT_END, value);
			
			currentStringPosition = placeholderEnd;
		}
		
		String resultPackage = profile;
		
		Set<String> keys = replacements.keySet();
		for(String key : keys) {
			resultPackage = resultPackage.replace(key, replacements.get(key));
		}
		
		return resultPackage;
	}
}
