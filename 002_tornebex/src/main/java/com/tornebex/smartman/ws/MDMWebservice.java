package com.tornebex.smartman.ws;

import com.tornebex.jaas.SimpleGroup;
import com.tornebex.jaas.SmPrincipal;
import com.tornebex.smartman.BuildCountCore;
import com.tornebex.smartman.data.bo.AndroidProfileTransferWizard;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.ComplianceCriteriaSet;
import com.tornebex.smartman.data.bo.ComplianceCriteriaSetBO;
import com.tornebex.smartman.data.bo.ComplianceViolation;
import com.tornebex.smartman.data.bo.ComplianceViolationBO;
import com.tornebex.smartman.data.bo.ComplianceViolationSortFilter;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.CustomerBO;
import com.tornebex.smartman.data.bo.CustomerProperty;
import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceBO;
import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.DeviceGroupBO;
import com.tornebex.smartman.data.bo.DeviceProperty;
import com.tornebex.smartman.data.bo.DeviceTemplate;
import com.tornebex.smartman.data.bo.DeviceTemplateBO;
import com.tornebex.smartman.data.bo.IOSMDMInstalledProfile;
import com.tornebex.smartman.data.bo.IOSMDMInstalledProvisioningProfile;
import com.tornebex.smartman.data.bo.InstallationWizard;
import com.tornebex.smartman.data.bo.InstalledApp;
import com.tornebex.smartman.data.bo.IphoneProfileTransferWizard;
import com.tornebex.smartman.data.bo.LdapLookupInternalBO;
import com.tornebex.smartman.data.bo.LdapLookupResultInternal;
import com.tornebex.smartman.data.bo.LdapModifyBO;
import com.tornebex.smartman.data.bo.LdapServerConfig;
import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.OsBO;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.SmartManRole;
import com.tornebex.smartman.data.bo.SmartManRoleBO;
import com.tornebex.smartman.data.bo.SmartManUser;
import com.tornebex.smartman.data.bo.SmartManUserBO;
import com.tornebex.smartman.data.bo.TaskBundleTransferWizard;
import com.tornebex.smartman.data.bo.Transition;
import com.tornebex.smartman.data.bo.TransitionBO;
import com.tornebex.smartman.data.bo.exception.CustomerAlreadyExistsException;
import com.tornebex.smartman.data.bo.exception.LdapLookupException;
import com.tornebex.smartman.data.bo.exception.LdapModifyException;
import com.tornebex.smartman.data.bo.exception.ProfileItemsNotFoundException;
import com.tornebex.smartman.data.dao.DeletedDeviceDAO;
import com.tornebex.smartman.data.dao.DeletedDeviceDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.scheduler.Scheduler;
import com.tornebex.smartman.tools.UserPasswordUtils;
import com.tornebex.smartman.ws.entities.WsAdminUser;
import com.tornebex.smartman.ws.entities.WsAndroidProfile;
import com.tornebex.smartman.ws.entities.WsComplianceSet;
import com.tornebex.smartman.ws.entities.WsComplianceViolation;
import com.tornebex.smartman.ws.entities.WsCustomer;
import com.tornebex.smartman.ws.entities.WsCustomerProperty;
import com.tornebex.smartman.ws.entities.WsDeletedDevice;
import com.tornebex.smartman.ws.entities.WsDevice;
import com.tornebex.smartman.ws.entities.WsDeviceGroup;
import com.tornebex.smartman.ws.entities.WsDeviceTemplate;
import com.tornebex.smartman.ws.entities.WsIOSProfile;
import com.tornebex.smartman.ws.entities.WsInstalledIOSProfile;
import com.tornebex.smartman.ws.entities.WsInstalledIOSProvisioningProfile;
import com.tornebex.smartman.ws.entities.WsInstalledSoftware;
import com.tornebex.smartman.ws.entities.WsInternalSSPUser;
import com.tornebex.smartman.ws.entities.WsOperatingSystem;
import com.tornebex.smartman.ws.entities.WsSoftware;
import com.tornebex.smartman.ws.entities.WsTaskBundle;
import com.tornebex.smartman.ws.entities.WsTransition;
import com.tornebex.smartman.ws.entities.WsVersionInfo;
import com.tornebex.smartman.ws.filter.WsAdminUserFilter;
import com.tornebex.smartman.ws.filter.WsAndroidProfileFilter;
import com.tornebex.smartman.ws.filter.WsComplianceSetFilter;
import com.tornebex.smartman.ws.filter.WsCustomerFilter;
import com.tornebex.smartman.ws.filter.WsDeletedDeviceFilter;
import com.tornebex.smartman.ws.filter.WsDeviceFilter;
import com.tornebex.smartman.ws.filter.WsDeviceGroupFilter;
import com.tornebex.smartman.ws.filter.WsDeviceTemplateFilter;
import com.tornebex.smartman.ws.filter.WsIOSProfileFilter;
import com.tornebex.smartman.ws.filter.WsInternalSSPUserFilter;
import com.tornebex.smartman.ws.filter.WsOperatingSystemFilter;
import com.tornebex.smartman.ws.filter.WsSoftwareFilter;
import com.tornebex.smartman.ws.filter.WsTaskBundleFilter;
import com.tornebex.smartman.ws.filter.WsTransitionFilter;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Facade for the MDM Webservice.
 */
@WebService(name = "mdmWebservice")
@SOAPBinding(style = SOAPBinding.Style.DOCUMENT, 
             use = SOAPBinding.Use.LITERAL, 
             parameterStyle = SOAPBinding.ParameterStyle.WRAPPED)
public class MDMWebservice {
	
	private static final Log logger = LogFactory.getLog(MDMWebservice.class);
	
	/**
	 * Version of the webservice interface.
	 */
	private static final String WS_VERSION = "1.2.1";
	
	/** JAAS domain to login a customer */
	private static final String JAAS_DOMAIN = "smartManJaas";
	
	/** ID of the admin role */
	private static final Integer ADMIN_ROLE_ID = 1;
	
	/** Login name of the admin user created for a new customer */
	private static final String DEFAULT_ADMIN_USERNAME = "admin";
	
	/**
	 * Maps an HTTP session ID to the JAAS subject stored by login(). The map is static, so every
	 * service instance the container creates shares it, and concurrent requests read and write it
	 * at the same time, hence the ConcurrentHashMap. Entries leave only through logout(), or in
	 * isLoggedIn() when a new session shows up under the same ID.
	 */
	private static Map<String, Subject> loggedInSubjects = new ConcurrentHashMap<String, Subject>();
	
	@Resource
	WebServiceContext wsCtx;
	
	
	/**
	 * True only when login() stored a subject under the current session's ID. getSession() creates
	 * a session if the request has none, so any call here may start one.
	 */
	private boolean isLoggedIn() {
		MessageContext mc = wsCtx.getMessageContext();
		HttpSession session = ((HttpServletRequest) mc.get(MessageContext.SERVLET_REQUEST)).getSession();
		
		// isNew() stays true until the client sends the session cookie back. A client that never
		// returns the cookie is therefore never logged in, and an entry left under this ID is
		// dropped here rather than used.
		if (session.isNew()) {
			// not yet logged in, remove old previous login
			loggedInSubjects.remove(session.getId());
		}
		
		return loggedInSubjects.containsKey(session.getId());
	}
	
	
	/**
	 * Looks for the principal group named "Roles" in the session's subject and matches its member
	 * names exactly and case-sensitively against role. Returns false when no such group exists.
	 * The subject is read without a login check, so callers run isLoggedIn() first, as every web
	 * method here does.
	 */
	private boolean hasRole(String role) {
		MessageContext mc = wsCtx.getMessageContext();
		HttpSession session = ((HttpServletRequest) mc.get(MessageContext.SERVLET_REQUEST)).getSession();
		
		Subject subject = loggedInSubjects.get(session.getId());
		
		for (SimpleGroup simpleGroup : subject.getPrincipals(SimpleGroup.class)) {
			if (simpleGroup.getName().equals("Roles")) {
				for (Enumeration<? extends Principal> principals = simpleGroup.members(); principals.hasMoreElements();) {
				   final Principal principal = principals.nextElement();
				   if (principal.getName().equals(role)) {
					   return true;
				   }
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * Returns the ID of the subject's single SmPrincipal. Returns null when not logged in, or when
	 * the subject holds zero or several SmPrincipals. The web methods call equals() on the result,
	 * so they depend on exactly one being present after login.
	 */
	private Integer getSubjectsCustomerId() {
		if (!isLoggedIn()) {
			return null;
		}
		
		MessageContext mc = wsCtx.getMessageContext();
		HttpSession session = ((HttpServletRequest) mc.get(MessageContext.SERVLET_REQUEST)).getSession();
		Subject subject = loggedInSubjects.get(session.getId());
		Set<SmPrincipal> principals = subject.getPrincipals(SmPrincipal.class);
		if (principals == null || principals.size() != 1) {
			return null;
		}
		
		// A Set has no index access, so the loop returns its only element on the first pass.
		for (SmPrincipal principal : principals) {
			return principal.getId();
		}
		
		return null;
	}
	
	
	/**
	 * Same lookup as getSubjectsCustomerId(), but returns the user name. The result is passed as
	 * the acting user to every BO write and is compared in removeAdminUser().
	 */
	private String getSubjectsUsername() {
		if (!isLoggedIn()) {
			return null;
		}
		
		MessageContext mc = wsCtx.getMessageContext();
		HttpSession session = ((HttpServletRequest) mc.get(MessageContext.SERVLET_REQUEST)).getSession();
		Subject subject = loggedInSubjects.get(session.getId());
		Set<SmPrincipal> principals = subject.getPrincipals(SmPrincipal.class);
		if (principals == null || principals.size() != 1) {
			return null;
		}
		
		for (SmPrincipal principal : principals) {
			return principal.getUserName();
		}
		
		return null;
	}
	
	
	/**
	 * Returns the first LDAP config of the customer that is flagged as the internal directory, or
	 * null if there is none. The customer is loaded via getSubjectsCustomerId(), so it is always
	 * the session's customer.
	 */
	private LdapServerConfig getInternalLdapConfig(Integer customerId) throws Exception {
		CustomerBO customerBo = new CustomerBO();
		Customer cust = customerBo.getDetailed(getSubjectsCustomerId());
		
		for (LdapServerConfig cfg :cust.getLdapServerConfigs().values()) {
			if (cfg.isInternalDirectory()) {
				return cfg;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Looks up the internal directory entry by guid and returns its current DN. Later modify calls
	 * thus address the entry the directory holds, not a DN the client sent. The method opens and
	 * always closes its own lookup connection. It throws LdapLookupException when guid is null or
	 * no entry matches.
	 */
	private String resolveInternalUserDn(LdapServerConfig ldapConfig, String guid) throws Exception {
		if (guid == null) {
			throw new LdapLookupException("internal ldap user has no guid");
		}
		
		LdapLookupInternalBO lookupBo = new LdapLookupInternalBO();
		try {
			lookupBo.connect(ldapConfig);
			LdapLookupResultInternal ldapUser = lookupBo.getDetailedByGuid(guid);
			if (ldapUser == null) {
				throw new LdapLookupException("could not find internal ldap user with guid \"" + guid + "\"");
			}
			return ldapUser.getDistinguishedName();
		} finally {
			// A close failure is only logged, so it neither hides the returned DN nor replaces a
			// lookup exception already in flight.
			try {
				lookupBo.close();
			} catch (Exception e) {
				logger.warn("could not close internal ldap connection", e);
			}
		}
	}
	
	/**
	 * Returns a version object for communication with the webservice.
	 * 
	 * @return version object
	 * @throws WebserviceException if server could not obtain version information
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "versionInfo")
	public WsVersionInfo getVersionInfo() throws WebserviceException, InsufficientRightsException {
		// allow everybody to get the version string
		
		// create object
		return new WsVersionInfo(BuildCountCore.versionString(),
								"?",
								WS_VERSION);
	}
	
	
	/**
	 * Checks credentials and opens a session.
	 * 
	 * @param customer customer name
	 * @param username username
	 * @param password plain text password
	 * @return true if account inside customer exists and password is correct
	 * @throws WebserviceException if server could not login due to an unexpected error
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "loginSuccess")
	public boolean login(
			@WebParam(name = "customerName") String customer,
			@WebParam(name = "userName") String username,
			@WebParam(name = "password") String password) 
				throws WebserviceException, InsufficientRightsException {
		// allow everybody to login
		
		// match username and password
		try {
			// JAAS_DOMAIN names the login configuration entry, and the callback handler passes
			// customer, user name and password to the login modules. Wrong credentials make
			// login() throw LoginException, which is caught below.
			LoginContext lc = new LoginContext(JAAS_DOMAIN, new JaasCallbackHandler(customer, username, password));
			lc.login();
			
			MessageContext mc = wsCtx.getMessageContext();
			// Store the subject under this request's session. On the next request that session is
			// no longer new, so isLoggedIn() keeps the entry. A second login on the same session
			// replaces the stored subject.
			HttpSession session = ((HttpServletRequest) mc.get(MessageContext.SERVLET_REQUEST)).getSession();
			
			loggedInSubjects.put(session.getId(), lc.getSubject());
			
			return true;
		} catch (LoginException e) {
			// The password is masked, so only customer and user name reach the log.
			logger.info("could not login customer=\"" + customer + "\", username=\"" + username + "\", password=\"" + "******" + "\"", e);
			
			return false;
		}
	}
	
	
	/**
	 * Closes a session.
	 * 
	 * @return returns true always
	 * @throws WebserviceException if server could not logout due to an unexpected error
	 */
	@WebMethod
	@WebResult(name = "logoutSuccess")
	public boolean logout() throws WebserviceException {
		// allow everybody to logout
		
		if (isLoggedIn() == false) {
			// Logging out without a login succeeds and leaves the session untouched.
			return true;
		}
		
		// log out
		MessageContext mc = wsCtx.getMessageContext();
		HttpSession session = ((HttpServletRequest) mc.get(MessageContext.SERVLET_REQUEST)).getSession();
		
		// Remove the entry before invalidate(): the session ID cannot be read from an invalidated
		// session, and the entry would then stay in the static map.
		loggedInSubjects.remove(session.getId());
		session.invalidate();
		
		return true;
	}
	
	
	/**
	 * Creates a new device object from a given a device template and returns it for further processing.
	 * 
	 * @param deviceTemplate The device template to create the device from.
	 * @return device object
	 * @throws WebserviceException if server could not create device template due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "device")
	public WsDevice createDeviceFromTemplate(
			@WebParam(name = "deviceTemplate") WsDeviceTemplate deviceTemplate) 
				throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		// Every web method checks login first, because hasRole() and getSubjectsCustomerId() read
		// the stored subject and assume it exists. The role check follows, then the customer
		// checks.
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICE_CREATE") == false) {
			throw new InsufficientRightsException("right DEVICE_CREATE is necessary to execute this action");
		}
		// The multi tenant admin customer owns no devices, so device operations for it are refused
		// before any BO is created.
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID)) {
			throw new WebserviceException("multi tenant admin cannot have devices");
		}
		
		try {
			DeviceBO bo = new DeviceBO();
			// Every BO gets the session's customer ID before use; the customer is never taken from
			// the request.
			bo.setCustomerId(getSubjectsCustomerId());
			
			Device dev = bo.createDetailedFromTemplate(deviceTemplate.toBoDeviceTemplate());
			
			return new WsDevice(dev);
		} catch (Exception e) {
			logger.warn("webservice could not create new device", e);
			throw new WebserviceException("could not create new device", e);
		}
	}
	
	
	/**
	 * Creates a new customer object and returns it for further processing.
	 * Does not create an admin user inside the customer!
	 * 
	 * @param name customer name
	 * @param externalId external customer ID
	 * @param techContactLastName technical contact last name
	 * @param techContactFirstName technical contact first name
	 * @param techContactEmail technical contact email
	 * @return Customer object
	 * @throws WebserviceException if server could not create customer due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 * @deprecated
	 */
	@Deprecated
	@WebMethod
	@WebResult(name = "customer")
	public WsCustomer createCustomer(
			@WebParam(name = "name") String name,
			@WebParam(name = "externalId") String externalId,
			@WebParam(name = "techContactLastName") String techContactLastName,
			@WebParam(name = "techContactFirstName") String techContactFirstName,
			@WebParam(name = "techContactEmail") String techContactEmail) 
				throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("CUSTOMER_CREATE") == false) {
			throw new InsufficientRightsException("right CUSTOMER_CREATE is necessary to execute this action");
		}
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID) == false) {
			throw new InsufficientRightsException("user must be multi tenant admin to execute this action");
		}
		
		try {
			// The customer is built in memory only; nothing in this method stores it.
			Customer cust = new Customer();
			cust.setName(name);
			cust.setExternalId(externalId);
			cust.setTechnicalContactSurname(techContactLastName);
			cust.setTechnicalContactForename(techContactFirstName);
			cust.setTechnicalContactEmail(techContactEmail);
			
			return new WsCustomer(cust);
		} catch (Exception e) {
			logger.warn("webservice could not create new customer", e);
			throw new WebserviceException("could not create new customer", e);
		}
	}
	
	
	/**
	 * Creates a new customer object, saves it in database and returns the ID for further processing.
	 * Also creates an admin user inside the customer.
	 * 
	 * <p>
	 * Special notes on field sizes: Fields may not exceed 100 chars.
	 * If a field exceeds the max size, the call will fail and throw ValueOutOfRangeException.
	 * 
	 * @param name customer name
	 * @param externalId external customer ID
	 * @param techContactLastName technical contact last name
	 * @param techContactFirstName technical contact first name
	 * @param techContactEmail technical contact email
	 * @param adminUserLoginName admin user login name inside the customer
	 * @param adminUserLastName admin user last name inside the customer
	 * @param adminUserFirstName admin user first name inside the customer
	 * @param adminUserEmail admin user email inside the customer
	 * @param adminUserPassword admin user plaintext password inside the customer
	 * @param adminUserPasswordNeedsChange true if user needs to change password on first login
	 * @return Customer ID
	 * @throws WebserviceException if server could not create and save customer due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 * @throws MandatoryValueMissingException if a mandatory value is missing
	 * @throws ValueOutOfRangeException if a value exceeds the allowed size
	 */
	@WebMethod
	@WebResult(name = "customerId")
	public Integer createAndSaveCustomer(
			@WebParam(name = "name") String name,
			@WebParam(name = "externalId") String externalId,
			@WebParam(name = "techContactLastName") String techContactLastName,
			@WebParam(name = "techContactFirstName") String techContactFirstName,
			@WebParam(name = "techContactEmail") String techContactEmail,
			@WebParam(name = "adminUserLoginName") String adminUserLoginName,
			@WebParam(name = "adminUserLastName") String adminUserLastName,
			@WebParam(name = "adminUserFirstName") String adminUserFirstName,
			@WebParam(name = "adminUserEmail") String adminUserEmail,
			@WebParam(name = "adminUserPassword") String adminUserPassword,
			@WebParam(name = "adminUserPasswordNeedsChange") boolean adminUserPasswordNeedsChange)
				throws WebserviceException, LoginRequiredException, InsufficientRightsException, MandatoryValueMissingException, ValueOutOfRangeException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("CUSTOMER_CREATE") == false) {
			throw new InsufficientRightsException("right CUSTOMER_CREATE is necessary to execute this action");
		}
		// Both rights are needed because this call also creates the customer's admin user.
		if (hasRole("USER_CREATE") == false) {
			throw new InsufficientRightsException("right USER_CREATE is necessary to execute this action");
		}
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID) == false) {
			throw new InsufficientRightsException("user must be multi tenant admin to execute this action");
		}
		
		// field length validation
		if (name == null || name.isEmpty()) {
			// Every field below follows the same rule: null or empty raises
			// MandatoryValueMissingException, and more than 100 chars by String.length() raises
			// ValueOutOfRangeException; for example, a 101-char name fails. Fields are checked in
			// parameter order, so only the first offending field is reported. These checks run
			// outside the try, so both exceptions reach the client unwrapped.
			throw new MandatoryValueMissingException("field \"name\" is mandatory");
		}
		if (name != null && name.length() > 100) {
			throw new ValueOutOfRangeException("field \"name\" must not exceed 100 character(s)");
		}
		if (externalId == null || externalId.isEmpty()) {
			throw new MandatoryValueMissingException("field \"externalId\" is mandatory");
		}
		if (externalId != null && externalId.length() > 100) {
			throw new ValueOutOfRangeException("field \"externalId\" must not exceed 100 character(s)");
		}
		if (techContactLastName == null || techContactLastName.isEmpty()) {
			throw new MandatoryValueMissingException("field \"techContactLastName\" is mandatory");
		}
		if (techContactLastName != null && techContactLastName.length() > 100) {
			throw new ValueOutOfRangeException("field \"techContactLastName\" must not exceed 100 character(s)");
		}
		if (techContactFirstName == null || techContactFirstName.isEmpty()) {
			throw new MandatoryValueMissingException("field \"techContactFirstName\" is mandatory");
		}
		if (techContactFirstName != null && techContactFirstName.length() > 100) {
			throw new ValueOutOfRangeException("field \"techContactFirstName\" must not exceed 100 character(s)");
		}
		if (techContactEmail == null || techContactEmail.isEmpty()) {
			throw new MandatoryValueMissingException("field \"techContactEmail\" is mandatory");
		}
		if (techContactEmail != null && techContactEmail.length() > 100) {
			throw new ValueOutOfRangeException("field \"techContactEmail\" must not exceed 100 character(s)");
		}
		if (adminUserLoginName == null || adminUserLoginName.isEmpty()) {
			throw new MandatoryValueMissingException("field \"adminUserLoginName\" is mandatory");
		}
		if (adminUserLoginName != null && adminUserLoginName.length() > 100) {
			throw new ValueOutOfRangeException("field \"adminUserLoginName\" must not exceed 100 character(s)");
		}
		if (adminUserLastName == null || adminUserLastName.isEmpty()) {
			throw new MandatoryValueMissingException("field \"adminUserLastName\" is mandatory");
		}
		if (adminUserLastName != null && adminUserLastName.length() > 100) {
			throw new ValueOutOfRangeException("field \"adminUserLastName\" must not exceed 100 character(s)");
		}
		if (adminUserFirstName == null || adminUserFirstName.isEmpty()) {
			throw new MandatoryValueMissingException("field \"adminUserFirstName\" is mandatory");
		}
		if (adminUserFirstName != null && adminUserFirstName.length() > 100) {
			throw new ValueOutOfRangeException("field \"adminUserFirstName\" must not exceed 100 character(s)");
		}
		if (adminUserEmail == null || adminUserEmail.isEmpty()) {
			throw new MandatoryValueMissingException("field \"adminUserEmail\" is mandatory");
		}
		if (adminUserEmail != null && adminUserEmail.length() > 100) {
			throw new ValueOutOfRangeException("field \"adminUserEmail\" must not exceed 100 character(s)");
		}
		if (adminUserPassword == null || adminUserPassword.isEmpty()) {
			throw new MandatoryValueMissingException("field \"adminUserPassword\" is mandatory");
		}
		if (adminUserPassword != null && adminUserPassword.length() > 100) {
			throw new ValueOutOfRangeException("field \"adminUserPassword\" must not exceed 100 character(s)");
		}
		
		try {
			Customer cust = new Customer();
			cust.setName(name);
			cust.setExternalId(externalId);
			cust.setTechnicalContactSurname(techContactLastName);
			cust.setTechnicalContactForename(techContactFirstName);
			cust.setTechnicalContactEmail(techContactEmail);
			
			// save customer
			CustomerBO bo = new CustomerBO();
			// The steps below read cust.getId(), so they depend on this save assigning the new ID
			// to cust.
			bo.setDetailed(cust, getSubjectsUsername());
			
			try {
				SmartManRoleBO roleBo = new SmartManRoleBO();
				// The role is looked up inside the new customer, so ADMIN_ROLE_ID refers to that
				// customer's admin role.
				roleBo.setCustomerId(cust.getId());
				SmartManRole role = roleBo.getDetailed(ADMIN_ROLE_ID);
				
				// create admin user
				SmartManUser adminUser = new SmartManUser();
				adminUser.setRole(role);
				adminUser.setLastName(adminUserLastName);
				adminUser.setFirstName(adminUserFirstName);
				adminUser.setEmail(adminUserEmail);
				adminUser.setLoginName(adminUserLoginName);
				adminUser.setPassword(adminUserPassword);
				adminUser.setPasswordChangeNeeded(adminUserPasswordNeedsChange);
				
				SmartManUserBO userBo = new SmartManUserBO();
				userBo.setCustomerId(cust.getId());
				userBo.setDetailed(adminUser, getSubjectsUsername());
			} catch (Exception e) {
				// admin user could not be created, remove the customer again
				try {
					bo.remove(cust.getId(), getSubjectsUsername());
				} catch (Exception removeEx) {
					logger.warn("could not remove customer after admin user creation failed", removeEx);
				}
				// The rethrown exception lands in the outer catches and is wrapped as
				// WebserviceException.
				throw e;
			}
			
			return cust.getId();
		}
		catch (CustomerAlreadyExistsException e) {
			throw new WebserviceException("customer already exists", e);
		}
		catch (Exception e) {
			logger.warn("webservice could not create and save customer", e);
			throw new WebserviceException("could not save customer", e);
		}
	}
	
	
	/**
	 * Fetches a list of installed software for a device.
	 * 
	 * @param device device object
	 * @return installed software list
	 * @throws WebserviceException if server could not fetch installed software due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "installedSoftware")
	public WsInstalledSoftware[] listInstalledSoftware(
			@WebParam(name = "device") WsDevice device) 
				throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICE_SHOW") == false) {
			throw new InsufficientRightsException("right DEVICE_SHOW is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			DeviceBO bo = new DeviceBO();
			bo.setCustomerId(customerId);
			InstalledApp[] items = bo.getInstalledApps(device.toBoDevice(customerId).getDeviceDTO());
			
			// create object list
			WsInstalledSoftware[] ret = new WsInstalledSoftware[items.length];
			for (int i=0; i<ret.length; i++) {
				ret[i] = new WsInstalledSoftware(items[i]);
			}
			
			return ret;
		} catch (Exception e) {
			logger.warn("webservice could not list installed software", e);
			throw new WebserviceException("could not list installed software", e);
		}
	}
	
	
	/**
	 * Fetches a list of installed profiles for a device.
	 * 
	 * @param device device object
	 * @return installed profiles list, or null if none exists
	 * @throws WebserviceException if server could not fetch installed profiles due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "installedIOSProfiles")
	public WsInstalledIOSProfile[] listInstalledIOSProfiles(
			@WebParam(name = "device") WsDevice device) 
				throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICE_SHOW") == false) {
			throw new InsufficientRightsException("right DEVICE_SHOW is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			DeviceBO bo = new DeviceBO();
			bo.setCustomerId(customerId);
			// When the BO reports no profile items, the call returns null, not an empty array, so
			// clients must handle both.
			IOSMDMInstalledProfile[] profiles = bo.getIOSMDMInstalledProfiles(device.toBoDevice(customerId));
			
			// create object list
			WsInstalledIOSProfile[] ret = new WsInstalledIOSProfile[profiles.length];
			for (int i=0; i<ret.length; i++) {
				ret[i] = new WsInstalledIOSProfile(profiles[i]);
			}
			
			return ret;
		} catch (ProfileItemsNotFoundException e) {
			// ignore
			return null;
		} catch (Exception e) {
			logger.warn("webservice could not list installed profiles", e);
			throw new WebserviceException("could not list installed iOS profiles", e);
		}
	}
	
	
	/**
	 * Fetches a list of installed provisioning profiles for a device.
	 * 
	 * @param device device object
	 * @return installed provisioning profiles list, or null if none exists
	 * @throws WebserviceException if server could not fetch installed provisioning profiles due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "installedIOSProvisioningProfiles")
	public WsInstalledIOSProvisioningProfile[] listInstalledIOSProvisioningProfiles(
			@WebParam(name = "device") WsDevice device) 
				throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICE_SHOW") == false) {
			throw new InsufficientRightsException("right DEVICE_SHOW is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			DeviceBO bo = new DeviceBO();
			bo.setCustomerId(customerId);
			// As in listInstalledIOSProfiles, a missing item list yields null, not an empty array.
			IOSMDMInstalledProvisioningProfile[] profiles = bo.getIOSMDMInstalledProvisioningProfiles(device.toBoDevice(customerId));
			
			// create object list
			WsInstalledIOSProvisioningProfile[] ret = new WsInstalledIOSProvisioningProfile[profiles.length];
			for (int i=0; i<ret.length; i++) {
				ret[i] = new WsInstalledIOSProvisioningProfile(profiles[i]);
			}
			
			return ret;
		} catch (ProfileItemsNotFoundException e) {
			// ignore
			return null;
		} catch (Exception e) {
			logger.warn("webservice could not list installed iOS provisioning profiles", e);
			throw new WebserviceException("could not list installed iOS provisioning profiles", e);
		}
	}
	
	
	/**
	 * Queries compliance violations for a specific device.
	 * The returned list is sorted in descending order.
	 * 
	 * @param device device object to query for
	 * @return compliance violations list
	 * @throws WebserviceException if server could not list compliance violations
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "violations")
	public WsComplianceViolation[] listComplianceViolations(
			@WebParam(name = "device") WsDevice device) 
				throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICE_SHOW") == false) {
			throw new InsufficientRightsException("right DEVICE_SHOW is necessary to execute this action");
		}
		// Violations are queried by device ID, so an unsaved device is refused before any BO is
		// created.
		if (device.getId() == null) {
			throw new WebserviceException("device must be saved first");
		}
		
		try {
			ComplianceViolationBO violationBo = new ComplianceViolationBO();
			violationBo.setCustomerId(getSubjectsCustomerId());
			
			ComplianceViolationSortFilter violationFilter = new ComplianceViolationSortFilter();
			violationFilter.setDeviceId(device.getId());
			violationFilter.setSortField(1);
			violationFilter.setSortOrder(Filter.DESCENDING);
			
			ComplianceViolation[] violations = violationBo.getList(violationFilter);
			
			// create object list
			WsComplianceViolation[] ret = new WsComplianceViolation[violations.length];
			for (int i=0; i<ret.length; i++) {
				ret[i] = new WsComplianceViolation(violations[i]);
			}
			
			return ret;
		} catch (Exception e) {
			logger.warn("webservice could not list compliance violations", e);
			throw new WebserviceException("could not list compliance violations", e);
		}
	}
	
	
	/**
	 * Saves the device object to database for further processing.
	 * 
	 * @param device device object to save
	 * @return device ID
	 * @throws WebserviceException if server could not save device
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 * @throws MandatoryValueMissingException if a mandatory value is missing
	 * @throws ValueOutOfRangeException if a value exceeds the allowed size
	 */
	@WebMethod
	@WebResult(name = "deviceId")
	public Integer saveDevice(
			@WebParam(name = "device") WsDevice device) 
				throws WebserviceException, LoginRequiredException, InsufficientRightsException, MandatoryValueMissingException, ValueOutOfRangeException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICE_UPDATE") == false) {
			throw new InsufficientRightsException("right DEVICE_UPDATE is necessary to execute this action");
		}
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID)) {
			throw new WebserviceException("multi tenant admin cannot have devices");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			DeviceBO bo = new DeviceBO();
			bo.setCustomerId(customerId);
			Device dev = device.toBoDevice(customerId);
			
			//-------------------------- PLATFORM CHECK --------------------------
			// if device is within a disabled platform, reject operation
			CustomerBO customerBo = new CustomerBO();
			Customer customer = customerBo.getDetailed(getSubjectsCustomerId());
			boolean platformDisabled = false;
			
			// Platform strings are compared exactly. A platform that matches none of these six is
			// not checked and passes. The flags come from the customer stored in the database, not
			// from the device object.
			if (dev.getOsPlatform().equals("android") && customer.isPlatformAndroidEnabled() != true) {
				platformDisabled = true;
			}
			else if (dev.getOsPlatform().equals("blackberry") && customer.isPlatformBlackberryEnabled() != true) {
				platformDisabled = true;
			}
			else if (dev.getOsPlatform().equals("iphone") && customer.isPlatformIOSEnabled() != true) {
				platformDisabled = true;
			}
			else if (dev.getOsPlatform().equals("symbian") && customer.isPlatformSymbianEnabled() != true) {
				platformDisabled = true;
			}
			else if (dev.getOsPlatform().equals("windowsmobile") && customer.isPlatformWindowsMobileEnabled() != true) {
				platformDisabled = true;
			}
			else if (dev.getOsPlatform().equals("other") && customer.isPlatformOtherEnabled() != true) {
				platformDisabled = true;
			}
			
			if (platformDisabled) {
				throw new InsufficientRightsException("platform \"" + device.getOperatingSystem().getPlatform() + "\" is disabled");
			}
			// ---------------------------------------------------------
			
			bo.setDetailed(dev, getSubjectsUsername());
			
			return dev.getId();
		}
		catch (InsufficientRightsException e) {
			throw e;
		}
		catch (MandatoryValueMissingException e) {
			throw e;
		}
		catch (ValueOutOfRangeException e) {
			throw e;
		}
		catch (Exception e) {
			logger.warn("webservice could not save device", e);
			throw new WebserviceException("could not save device", e);
		}
	}
	
	
	/**
	 * Saves the customer object to database for further processing.
	 * If this is a new customer with a null ID value, the method will also create a new customer admin user.
	 * If this is an existing customer with an existing ID value, only the customer object will be modified in database.
	 * 
	 * @param customer customer object to save
	 * @return customer ID
	 * @throws WebserviceException if server could not save customer
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 * @throws MandatoryValueMissingException if a mandatory value is missing
	 * @throws ValueOutOfRangeException if a value exceeds the allowed size
	 */
	@WebMethod
	@WebResult(name = "customerId")
	public Integer saveCustomer(
			@WebParam(name = "customer") WsCustomer customer) 
				throws WebserviceException, LoginRequiredException, InsufficientRightsException, MandatoryValueMissingException, ValueOutOfRangeException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("CUSTOMER_UPDATE") == false) {
			throw new InsufficientRightsException("right CUSTOMER_UPDATE is necessary to execute this action");
		}
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID) == false) {
			throw new InsufficientRightsException("user must be multi tenant admin to execute this action");
		}
		
		try {
			// fetch the isNewCustomer value before calling setDetailed
			boolean isNewCustomer = (customer.getId() == null);
			
			CustomerBO bo = new CustomerBO();
			Customer cust = customer.toBoCustomer();
			bo.setDetailed(cust, getSubjectsUsername());
			
			// A new customer gets an admin user with login name DEFAULT_ADMIN_USERNAME, the
			// technical contact's names and email, and a generated password that is not returned
			// to the caller. The password must be changed on first login. No step here removes the
			// customer again if this part fails.
			if (isNewCustomer) {
				SmartManRoleBO roleBo = new SmartManRoleBO();
				roleBo.setCustomerId(cust.getId());
				SmartManRole role = roleBo.getDetailed(ADMIN_ROLE_ID);
				
				// create admin user
				SmartManUser adminUser = new SmartManUser();
				adminUser.setRole(role);
				adminUser.setLastName(customer.getTechnicalContactSurname());
				adminUser.setFirstName(customer.getTechnicalContactForename());
				adminUser.setEmail(customer.getTechnicalContactEmail());
				adminUser.setLoginName(DEFAULT_ADMIN_USERNAME);
				adminUser.setPassword(UserPasswordUtils.generateInitialPassword());
				adminUser.setPasswordChangeNeeded(true);
				
				SmartManUserBO userBo = new SmartManUserBO();
				userBo.setCustomerId(cust.getId());
				userBo.setDetailed(adminUser, getSubjectsUsername());
			}
			
			return cust.getId();
		}
		catch (CustomerAlreadyExistsException e) {
			throw new WebserviceException("customer already exists", e);
		}
		catch (MandatoryValueMissingException e) {
			throw e;
		}
		catch (ValueOutOfRangeException e) {
			throw e;
		}
		catch (Exception e) {
			logger.warn("webservice could not save customer", e);
			throw new WebserviceException("could not save customer", e);
		}
	}
	
	/**
	 * Saves a property of the logged in user's customer.
	 * Only properties modifiable without multi tenant admin can be saved.
	 * 
	 * @param property property object to save
	 * 
	 * @return success
	 * 
	 * @throws WebserviceException if server could not save property
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 * @throws MandatoryValueMissingException if a mandatory value is missing
	 * @throws ValueOutOfRangeException if a value exceeds the allowed size
	 */
	@WebMethod
	@WebResult(name = "success")
	public boolean saveCustomerProperty(
			@WebParam(name = "customerProperty") WsCustomerProperty property)
				throws WebserviceException, LoginRequiredException, InsufficientRightsException, MandatoryValueMissingException, ValueOutOfRangeException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("UPDATE_CUSTOMER_SETTINGS") == false) {
			throw new InsufficientRightsException("right UPDATE_CUSTOMER_SETTINGS is necessary to execute this action");
		}
		
		// Checked before anything is loaded: only keys in MODIFIABLE_WITHOUT_MTA pass. The
		// property is always written to the session's customer, never to a customer chosen by the
		// client.
		if (!WsCustomerProperty.MODIFIABLE_WITHOUT_MTA.contains(property.getPropertyKey()))  {
			throw new InsufficientRightsException("property \"" + property.getPropertyKey() + "\" is not modifiable using this operation");
		}
		
		try {
			CustomerBO bo = new CustomerBO();
			Customer customer = bo.getDetailed(getSubjectsCustomerId());
			
			property.toBoCustomerProperty(customer);
			customer.setProperty(property.getPropertyKey(), property.getValue());
			bo.setDetailed(customer, getSubjectsUsername());

			return true;
		}
		catch (MandatoryValueMissingException e) {
			throw e;
		}
		catch (ValueOutOfRangeException e) {
			throw e;
		}
		catch (Exception e) {
			logger.warn("webservice could not save customer property", e);
			throw new WebserviceException("could not save customer property", e);
		}
	}
	
	/**
	 * Saves the customer, then clones settings and device groups and assigns software/task bundles/agent updates
	 * from multi tenant admin to it.
	 * 
	 * @param customer customer object to assign software/task bundles/agent updates to
	 * 
	 * @return success
	 * 
	 * @throws WebserviceException if server could not clone settings / assign software
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "success")
	public boolean cloneMtaSettingsAndAssignRcsMos(
			@WebParam(name = "customer") WsCustomer customer)
				throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("CUSTOMER_UPDATE") == false) {
			throw new InsufficientRightsException("right CUSTOMER_UPDATE is necessary to execute this action");
		}
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID) == false) {
			throw new InsufficientRightsException("user must be multi tenant admin to execute this action");
		}
		
		try {
			CustomerBO bo = new CustomerBO();
			Customer cust = customer.toBoCustomer();
			
			// save, then refresh cust by fetching it again
			bo.setDetailed(cust, getSubjectsUsername());
			cust = bo.getDetailed(cust.getId());
			
			bo.cloneMtaSettingsAndAssignRcsMos(cust, getSubjectsUsername());
			
			return true;
		}
		catch (Exception e) {
			logger.warn("webservice could not clone settings and device groups and assign packages to customer", e);
			throw new WebserviceException("could not save customer", e);
		}
	}
	
	
	/**
	 * Delete a device.
	 * 
	 * @param device device to delete
	 * @throws WebserviceException if server could not remove device
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "success")
	public boolean removeDevice(@WebParam(name = "device") WsDevice device) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICE_DELETE") == false) {
			throw new InsufficientRightsException("right DEVICE_DELETE is necessary to execute this action");
		}
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID)) {
			throw new WebserviceException("multi tenant admin cannot have devices");
		}
		if (device.getId() == null) {
			throw new WebserviceException("unsaved devices cannot be removed");
		}
		
		try {
			DeviceBO bo = new DeviceBO();
			bo.setCustomerId(getSubjectsCustomerId());
			bo.remove(device.getId(), getSubjectsUsername());
			
			return true;
		} catch (Exception e) {
			logger.warn("webservice could not remove device", e);
			throw new WebserviceException("could not remove device", e);
		}
	}
	
	
	/**
	 * Remove a transition, independent of its state.
	 * 
	 * @param transition transition to remove
	 * @throws WebserviceException if server could not remove transition
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "success")
	public boolean removeTransition(@WebParam(name = "transition") WsTransition transition) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("TRANSITION_DELETE") == false) {
			throw new InsufficientRightsException("right TRANSITION_DELETE is necessary to execute this action");
		}
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID)) {
			throw new WebserviceException("multi tenant admin cannot have transitions");
		}
		if (transition.getId() == null) {
			throw new WebserviceException("unsaved transitions cannot be removed");
		}
		
		try {
			TransitionBO bo = new TransitionBO();
			bo.setCustomerId(getSubjectsCustomerId());
			bo.remove(transition.getId(), getSubjectsUsername());
			
			return true;
		} catch (Exception e) {
			logger.warn("webservice could not remove transition", e);
			throw new WebserviceException("could not remove transition", e);
		}
	}
	
	
	/**
	 * Sends a lock code transition to a device.
	 * 
	 * <p>
	 * Supported platforms:<br>
	 * Android, Symbian and Blackberry.
	 * 
	 * @param device device to send lock code transition to
	 * @param lockCode plain text lock code to lock the device with
	 * @return the transition ID for further processing
	 * @throws WebserviceException if server could not create lock transition
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "transitionId")
	public Integer createDeviceLockCodeTransition(@WebParam(name = "device") WsDevice device, @WebParam(name = "lockCode") String lockCode) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICE_LOCK") == false) {
			throw new InsufficientRightsException("right DEVICE_LOCK is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			DeviceBO bo = new DeviceBO();
			bo.setCustomerId(customerId);
			Device dev = device.toBoDevice(customerId);
			// A WebserviceException thrown inside the try is caught by catch (Exception) and
			// wrapped again with the generic message. Its own text survives only as the cause. The
			// same holds in every method that throws inside its try.
			if (dev.getId() == null) {
				throw new WebserviceException("device needs to be saved before creating a transition for it");
			}
			
			// Android sets a lock password, while Symbian and BlackBerry get a lock that carries
			// the code. Any other platform is refused.
			if (dev.isAndroidDevice()) {
				return bo.setLockPassword(dev, lockCode, getSubjectsUsername());
			}
			else if (dev.isSymbianDevice() || dev.isBlackBerryDevice()) {
				return bo.lockDevice(dev, lockCode, getSubjectsUsername(), null, null);
			}
			else {
				throw new WebserviceException("operation unsupported for device");
			}
		} catch (Exception e) {
			logger.warn("webservice could not create lock transition", e);
			throw new WebserviceException("could not create lock transition", e);
		}
	}
	
	
	/**
	 * Sends a lock transition to a device.
	 * 
	 * <p>
	 * Supported platforms:<br>
	 * Android and iOS.
	 * 
	 * @param device device to send lock transition to
	 * @return the transition ID for further processing
	 * @throws WebserviceException if server could not create lock transition
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "transitionId")
	public Integer createDeviceLockTransition(@WebParam(name = "device") WsDevice device) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICE_LOCK") == false) {
			throw new InsufficientRightsException("right DEVICE_LOCK is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			DeviceBO bo = new DeviceBO();
			bo.setCustomerId(customerId);
			Device dev = device.toBoDevice(customerId);
			if (dev.getId() == null) {
				throw new WebserviceException("device needs to be saved before creating a transition for it");
			}
			
			// This lock carries no code (null); only Android and iOS accept it.
			if (!(dev.isAndroidDevice() || dev.isIosDevice())) {
				throw new WebserviceException("operation unsupported for device");
			}
			
			Integer transitionId = bo.lockDevice(dev, null, getSubjectsUsername(), null, null);
			return transitionId;
		} catch (Exception e) {
			logger.warn("webservice could not create lock transition", e);
			throw new WebserviceException("could not create lock transition", e);
		}
	}
	
	
	/**
	 * Sends a wipe transition to a device.
	 * 
	 * @param device device to send wipe transition to
	 * @return the transition ID for further processing
	 * @throws WebserviceException if server could not create wipe transition
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "transitionId")
	public Integer createDeviceWipeTransition(@WebParam(name = "device") WsDevice device) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICE_WIPE") == false) {
			throw new InsufficientRightsException("right DEVICE_WIPE is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			DeviceBO bo = new DeviceBO();
			bo.setCustomerId(customerId);
			Device dev = device.toBoDevice(customerId);
			if (dev.getId() == null) {
				throw new WebserviceException("device needs to be saved before creating a transition for it");
			}
			
			Integer transitionId = bo.wipeDevice(dev, getSubjectsUsername());
			return transitionId;
		} catch (Exception e) {
			logger.warn("webservice could not create wipe transition", e);
			throw new WebserviceException("could not create wipe transition", e);
		}
	}
	
	
	/**
	 * Sends a sync transition to a device.
	 * 
	 * @param device device to send sync transition to
	 * @return the transition ID for further processing
	 * @throws WebserviceException if server could not create sync transition
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "transitionId")
	public Integer createDeviceSyncTransition(@WebParam(name = "device") WsDevice device) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICE_SYNC") == false) {
			throw new InsufficientRightsException("right DEVICE_SYNC is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			DeviceBO bo = new DeviceBO();
			bo.setCustomerId(customerId);
			Device dev = device.toBoDevice(customerId);
			if (dev.getId() == null) {
				throw new WebserviceException("device needs to be saved before creating a transition for it");
			}
			
			Integer transitionId = bo.syncDevice(dev, getSubjectsUsername());
			return transitionId;
		} catch (Exception e) {
			logger.warn("webservice could not create sync transition", e);
			throw new WebserviceException("could not create sync transition", e);
		}
	}
	
	
	/**
	 * Sends an unlock transition to a device.
	 * 
	 * <p>
	 * Supported platforms:<br>
	 * iOS and Symbian.
	 * 
	 * @param device device to send unlock transition to
	 * @return the transition ID for further processing
	 * @throws WebserviceException if server could not create unlock transition
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "transitionId")
	public Integer createDeviceUnlockTransition(@WebParam(name = "device") WsDevice device) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		// Unlock has no right of its own; it needs DEVICE_LOCK like the lock calls.
		if (hasRole("DEVICE_LOCK") == false) {
			throw new InsufficientRightsException("right DEVICE_LOCK is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			DeviceBO bo = new DeviceBO();
			bo.setCustomerId(customerId);
			Device dev = device.toBoDevice(customerId);
			if (dev.getId() == null) {
				throw new WebserviceException("device needs to be saved before creating a transition for it");
			}
			
			if (!(dev.isIosDevice() || dev.isSymbianDevice())) {
				throw new WebserviceException("operation unsupported for device");
			}
			
			Integer transitionId = bo.unlockDevice(dev, getSubjectsUsername());
			return transitionId;
		} catch (Exception e) {
			logger.warn("webservice could not create unlock transition", e);
			throw new WebserviceException("could not create unlock transition", e);
		}
	}
	
	
	/**
	 * Sends a locate transition to a device.
	 * Locate needs to be available and allowed for admins for the customer.
	 * 
	 * @param device device to send locate transition to
	 * @return the transition ID for further processing
	 * @throws WebserviceException if server could not create locate transition
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "transitionId")
	public Integer createDeviceLocateTransition(@WebParam(name = "device") WsDevice device) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICE_LOCATE") == false) {
			throw new InsufficientRightsException("right DEVICE_LOCATE is necessary to execute this action");
		}
		
		Customer customer = null;
		try {
			CustomerBO customerBo = new CustomerBO();
			customer = customerBo.getDetailed(getSubjectsCustomerId());
		} catch (Exception e) {
			logger.warn("webservice could not create locate transition", e);
			throw new WebserviceException("could not create locate transition");
		}
		
		// Both flags must be true. Otherwise InsufficientRightsException is thrown outside any
		// try, so it reaches the client unwrapped.
		if (customer.isLocateAvailable() && customer.isLocateForAdminAllowed()) {
			try {
				Integer customerId = getSubjectsCustomerId();
				DeviceBO bo = new DeviceBO();
				bo.setCustomerId(customerId);
				Device dev = device.toBoDevice(customerId);
				if (dev.getId() == null) {
					throw new WebserviceException("device needs to be saved before creating a transition for it");
				}
			
				Integer transitionId = bo.locateDevice(dev, getSubjectsUsername());
				return transitionId;
			} catch (Exception e) {
				logger.warn("webservice could not create locate transition", e);
				throw new WebserviceException("could not create locate transition", e);
			}
		} else {
			throw new InsufficientRightsException("locate is not allowed");
		}
	}
	
	
	/**
	 * Sends a decommission transition to a device.
	 * 
	 * @param device device to send decommission transition to
	 * @return the transition ID for further processing
	 * @throws WebserviceException if server could not create decommission transition
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "transitionId")
	public Integer createDeviceDecommissionTransition(@WebParam(name = "device") WsDevice device) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICE_DECOMMISSION") == false) {
			throw new InsufficientRightsException("right DEVICE_DECOMMISSION is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			DeviceBO bo = new DeviceBO();
			bo.setCustomerId(customerId);
			Device dev = device.toBoDevice(customerId);
			if (dev.getId() == null) {
				throw new WebserviceException("device needs to be saved before creating a transition for it");
			}
			
			Integer transitionId = bo.decommissionDevice(dev, getSubjectsUsername());
			return transitionId;
		} catch (Exception e) {
			logger.warn("webservice could not create decommission transition", e);
			throw new WebserviceException("could not create decommission transition", e);
		}
	}
	
	
	/**
	 * Removes device client and server properties regarding agent login data.
	 * This operation does not send any transitions.
	 * 
	 * @param device device to reset the login data of
	 * @return true on success
	 * @throws WebserviceException if server could not reset login data
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "success")
	public boolean resetDeviceLoginData(@WebParam(name = "device") WsDevice device) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICE_UPDATE") == false) {
			throw new InsufficientRightsException("right DEVICE_UPDATE is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			DeviceBO bo = new DeviceBO();
			bo.setCustomerId(customerId);
			Device dev = device.toBoDevice(customerId);
			
			// Unlike the transition methods, no saved-device check runs here and no transition is
			// created.
			bo.resetLoginData(dev, true, true, true);
			
			return true;
		} catch (Exception e) {
			logger.warn("webservice could not reset login data", e);
			throw new WebserviceException("could not reset login data", e);
		}
	}
	
	
	/**
	 * Creates a task bundle transition.
	 * 
	 * @param device device to install task bundle on
	 * @param taskBundle task bundle to install
	 * @param scheduledDate scheduled date, or null for "immediate installation"
	 * @return the transition ID for further processing
	 * @throws WebserviceException if server could not create transition
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "transitionId")
	public Integer createTaskBundleTransition(@WebParam(name = "device") WsDevice device, 
			@WebParam(name = "taskBundle") WsTaskBundle taskBundle, @WebParam(name = "scheduledDate") Date scheduledDate) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("TASKBUNDLE_TRANSFER") == false) {
			throw new InsufficientRightsException("right TASKBUNDLE_TRANSFER is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			TaskBundleTransferWizard wizard = new TaskBundleTransferWizard();
			wizard.setCustomerId(customerId);
			wizard.setRcsMo(taskBundle.toBoTaskBundle(customerId));
			// The package name is "<name> <version>"; for example, "Mail" and "2.1" give "Mail
			// 2.1".
			wizard.setPackageName(taskBundle.getName() + " " + taskBundle.getVersion());
			wizard.setEnforce(true);
			wizard.setDeviceGroups(null);
			// A null date means now, so the installation is scheduled immediately.
			wizard.setScheduledDate(scheduledDate == null ? new Date() : scheduledDate);
			wizard.setCreatedBy(getSubjectsUsername());
			
			Map<Device, DeviceGroup> deviceMap = new HashMap<Device, DeviceGroup>();
			Device dev = device.toBoDevice(customerId);
			if (dev.getId() == null) {
				throw new WebserviceException("device needs to be saved before creating a transition for it");
			}
			// The device is mapped to its first group only. A device without groups fails here
			// with an array index error, which is wrapped as WebserviceException.
			deviceMap.put(dev, dev.getGroups()[0]);
			wizard.setDeviceMap(deviceMap);
			
			Integer[] transitionIds = wizard.createTransitions();
			// One device in the map must yield exactly one transition. Any other count is treated
			// as an error instead of returning one of several IDs.
			if (transitionIds.length != 1) {
				throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");
			}
			
			return transitionIds[0];
		} catch (Exception e) {
			logger.warn("webservice could not create task bundle transition", e);
			throw new WebserviceException("could not create task bundle transition", e);
		}
	}
	
	
	/**
	 * Creates a ios profile transition.
	 * 
	 * @param device device to install ios profile on
	 * @param iosProfile ios profile to install
	 * @param scheduledDate scheduled date, or null for "immediate installation"
	 * @return the transition ID for further processing
	 * @throws WebserviceException if server could not create transition
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "transitionId")
	public Integer createIOSProfileTransition(@WebParam(name = "device") WsDevice device, 
			@WebParam(name = "iosProfile") WsIOSProfile iosProfile, @WebParam(name = "scheduledDate") Date scheduledDate) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("IPHONE_PROFILE_TRANSFER") == false) {
			throw new InsufficientRightsException("right IPHONE_PROFILE_TRANSFER is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			// Same wizard setup as createTaskBundleTransition: enforced, immediate when
			// scheduledDate is null, and the device mapped to its first group.
			IphoneProfileTransferWizard wizard = new IphoneProfileTransferWizard();
			wizard.setCustomerId(customerId);
			wizard.setRcsMo(iosProfile.toBoIOSProfile(customerId));
			wizard.setPackageName(iosProfile.getName() + " " + iosProfile.getVersion());
			wizard.setEnforce(true);
			wizard.setDeviceGroups(null);
			wizard.setScheduledDate(scheduledDate == null ? new Date() : scheduledDate);
			wizard.setCreatedBy(getSubjectsUsername());
			
			Map<Device, DeviceGroup> deviceMap = new HashMap<Device, DeviceGroup>();
			Device dev = device.toBoDevice(customerId);
			if (dev.getId() == null) {
				throw new WebserviceException("device needs to be saved before creating a transition for it");
			}
			deviceMap.put(dev, dev.getGroups()[0]);
			wizard.setDeviceMap(deviceMap);
			
			Integer[] transitionIds = wizard.createTransitions();
			if (transitionIds.length != 1) {
				throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");
			}
			
			return transitionIds[0];
		} catch (Exception e) {
			logger.warn("webservice could not create iOS profile transition", e);
			throw new WebserviceException("could not create iOS profile transition", e);
		}
	}
	
	
	/**
	 * Creates a android profile transition.
	 * 
	 * @param device device to install android profile on
	 * @param androidProfile android profile to install
	 * @param scheduledDate scheduled date, or null for "immediate installation"
	 * @return the transition ID for further processing
	 * @throws WebserviceException if server could not create transition
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "transitionId")
	public Integer createAndroidProfileTransition(@WebParam(name = "device") WsDevice device, 
			@WebParam(name = "androidProfile") WsAndroidProfile androidProfile, @WebParam(name = "scheduledDate") Date scheduledDate) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("ANDROID_PROFILE_TRANSFER") == false) {
			throw new InsufficientRightsException("right ANDROID_PROFILE_TRANSFER is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			// Same wizard setup as createTaskBundleTransition: enforced, immediate when
			// scheduledDate is null, and the device mapped to its first group.
			AndroidProfileTransferWizard wizard = new AndroidProfileTransferWizard();
			wizard.setCustomerId(customerId);
			wizard.setRcsMo(androidProfile.toBoAndroidProfile(customerId));
			wizard.setPackageName(androidProfile.getName() + " " + androidProfile.getVersion());
			wizard.setEnforce(true);
			wizard.setDeviceGroups(null);
			wizard.setScheduledDate(scheduledDate == null ? new Date() : scheduledDate);
			wizard.setCreatedBy(getSubjectsUsername());
			
			Map<Device, DeviceGroup> deviceMap = new HashMap<Device, DeviceGroup>();
			Device dev = device.toBoDevice(customerId);
			if (dev.getId() == null) {
				throw new WebserviceException("device needs to be saved before creating a transition for it");
			}
			deviceMap.put(dev, dev.getGroups()[0]);
			wizard.setDeviceMap(deviceMap);
			
			Integer[] transitionIds = wizard.createTransitions();
			if (transitionIds.length != 1) {
				throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");
			}
			
			return transitionIds[0];
		} catch (Exception e) {
			logger.warn("webservice could not create android profile transition", e);
			throw new WebserviceException("could not create android profile transition", e);
		}
	}
	
	
	/**
	 * Creates a software transition.
	 * 
	 * @param device device to install software on
	 * @param software software to install
	 * @param scheduledDate scheduled date, or null for "immediate installation"
	 * @return the transition ID for further processing
	 * @throws WebserviceException if server could not create transition
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "transitionId")
	public Integer createSoftwareTransition(@WebParam(name = "device") WsDevice device, 
			@WebParam(name = "software") WsSoftware software, @WebParam(name = "scheduledDate") Date scheduledDate) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("SOFTWARE_INSTALL") == false) {
			throw new InsufficientRightsException("right SOFTWARE_INSTALL is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			// Same wizard setup as createTaskBundleTransition: enforced, immediate when
			// scheduledDate is null, and the device mapped to its first group.
			InstallationWizard wizard = new InstallationWizard();
			wizard.setCustomerId(customerId);
			wizard.setRcsMo(software.toBoRcsMo(customerId));
			wizard.setPackageName(software.getName() + " " + software.getVersion());
			wizard.setEnforce(true);
			wizard.setDeviceGroups(null);
			wizard.setScheduledDate(scheduledDate == null ? new Date() : scheduledDate);
			wizard.setCreatedBy(getSubjectsUsername());
			
			Map<Device, DeviceGroup> deviceMap = new HashMap<Device, DeviceGroup>();
			Device dev = device.toBoDevice(customerId);
			if (dev.getId() == null) {
				throw new WebserviceException("device needs to be saved before creating a transition for it");
			}
			deviceMap.put(dev, dev.getGroups()[0]);
			wizard.setDeviceMap(deviceMap);
			
			Integer[] transitionIds = wizard.createTransitions();
			if (transitionIds.length != 1) {
				throw new Exception("created " + transitionIds.length + " transitions, but should be exactly 1");
			}
			
			return transitionIds[0];
		} catch (Exception e) {
			logger.warn("webservice could not create software transition", e);
			throw new WebserviceException("could not create software transition", e);
		}
	}
	
	
	/**
	 * List all operating systems.
	 * 
	 * @param osFilter filter to apply, or null if no filter should be applied
	 * @return operating systems array
	 * @throws WebserviceException if server could not list operating systems due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "osList")
	public WsOperatingSystem[] listOperatingSystems(@WebParam(name = "osFilter") WsOperatingSystemFilter osFilter) 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("OS_BROWSE") == false) {
			throw new InsufficientRightsException("right OS_BROWSE is necessary to execute this action");
		}
		
		// A null filter is replaced by a default filter object so toBoFilter() can always be
		// called. Every list method does the same.
		WsOperatingSystemFilter filter = osFilter;
		if (filter == null) {
			filter = new WsOperatingSystemFilter();
		}
		OsBO bo = new OsBO();
		bo.setCustomerId(getSubjectsCustomerId());
		try {
			Os[] oss = bo.getList(filter.toBoFilter());
			
			// create object list
			WsOperatingSystem[] ret = new WsOperatingSystem[oss.length];
			int pos = 0;
			for (Os os : oss) {
				ret[pos++] = new WsOperatingSystem(os);
			}
			
			return ret;
		} catch (Exception e) {
			logger.warn("webservice could not list operating systems", e);
			throw new WebserviceException("could not list operating systems", e);
		}
	}
	
	
	/**
	 * List all devices for the User's customer.
	 * 
	 * @param deviceFilter filter to apply, or null if no filter should be applied
	 * @return device list
	 * @throws WebserviceException if server could not list devices due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "deviceList")
	public WsDevice[] listDevices(@WebParam(name = "deviceFilter") WsDeviceFilter deviceFilter) 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICE_BROWSE") == false) {
			throw new InsufficientRightsException("right DEVICE_BROWSE is necessary to execute this action");
		}
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID)) {
			throw new WebserviceException("multi tenant admin cannot have devices");
		}
		
		WsDeviceFilter filter = deviceFilter;
		if (filter == null) {
			filter = new WsDeviceFilter();
		}
		DeviceBO bo = new DeviceBO();
		bo.setCustomerId(getSubjectsCustomerId());
		try {
			Device[] devices = bo.getList(filter.toBoFilter());
			
			// create object list
			List<WsDevice> ret = new ArrayList<WsDevice>();
			for (Device dev : devices) {
				// exact property matches: filter out devices which do not match
				if (filter.isExactPropertyMatches() && filter.getPropertyKeys() != null && filter.getPropertyKeys().length > 0) {
					boolean hasExactMatch = false;
					for (DeviceProperty deviceProp : dev.getProperties()) {
						for (int j=0; j<filter.getPropertyKeys().length; j++) {
							String filteredProp = filter.getPropertyKeys()[j];
							if (deviceProp.getPropertyKey().equalsIgnoreCase(filteredProp) &&
								deviceProp.getValue().equalsIgnoreCase(filter.getPropertyValues()[j])) {
								hasExactMatch = true;
								// One match is enough to keep the device, so both loops stop here.
								break;
							}
						}
						if (hasExactMatch) {
							break;
						}
					}
					if (hasExactMatch) {
						ret.add(new WsDevice(dev));
					}
				}
				else {
					// Without exact matching, or when no keys are given, every device the BO
					// returned is kept.
					ret.add(new WsDevice(dev));
				}
			}
			
			// convert list to array
			return ret.toArray(new WsDevice[ret.size()]);
		} catch (Exception e) {
			logger.warn("webservice could not list devices", e);
			throw new WebserviceException("could not list devices", e);
		}
	}
	
	
	/**
	 * List the deletion entries of all deleted devices for the User's customer.
	 * 
	 * @param deletedDeviceFilter filter to apply, or null if no filter should be applied
	 * @return deleted devices list
	 * @throws WebserviceException if server could not list devices due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "deletedDeviceList")
	public WsDeletedDevice[] listDeletedDevices(@WebParam(name = "deletedDeviceFilter") WsDeletedDeviceFilter deletedDeviceFilter) 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICE_BROWSE") == false) {
			throw new InsufficientRightsException("right DEVICE_BROWSE is necessary to execute this action");
		}
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID)) {
			throw new WebserviceException("multi tenant admin cannot have devices");
		}
		
		WsDeletedDeviceFilter filter = deletedDeviceFilter;
		if (filter == null) {
			filter = new WsDeletedDeviceFilter();
		}
		
		DeviceBO bo = new DeviceBO();
		bo.setCustomerId(getSubjectsCustomerId());
		
		// Deleted devices are read through the DAO directly, inside an explicit transaction. It is
		// committed after conversion and rolled back on any failure.
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		DeletedDeviceDAO dao = factory.getDeletedDeviceDAO();
		try {
			factory.beginTransaction();
			// The session's customer ID goes into the query filter.
			DeletedDeviceDTO[] devices = dao.selectDeletedDevice(filter.toBoFilter(getSubjectsCustomerId()));
			
			// create object list
			WsDeletedDevice[] ret = new WsDeletedDevice[devices.length];
			int pos = 0;
			for (DeletedDeviceDTO dev : devices) {
				ret[pos++] = new WsDeletedDevice(dev);
			}
			
			factory.commitTransaction();
			return ret;
		} catch (Exception e) {
			factory.rollbackTransaction();
			logger.warn("webservice could not list deleted devices", e);
			throw new WebserviceException("could not list deleted devices", e);
		}
	}
	
	
	/**
	 * List all device templates for the User's customer.
	 * 
	 * @param deviceTemplateFilter filter to apply, or null if no filter should be applied
	 * @return device template list
	 * @throws WebserviceException if server could not list device templates due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "deviceTemplateList")
	public WsDeviceTemplate[] listDeviceTemplates(@WebParam(name = "deviceTemplateFilter") WsDeviceTemplateFilter deviceTemplateFilter) 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICETEMPLATE_BROWSE") == false) {
			throw new InsufficientRightsException("right DEVICETEMPLATE_BROWSE is necessary to execute this action");
		}
		
		WsDeviceTemplateFilter filter = deviceTemplateFilter;
		if (filter == null) {
			filter = new WsDeviceTemplateFilter();
		}
		DeviceTemplateBO bo = new DeviceTemplateBO();
		bo.setCustomerId(getSubjectsCustomerId());
		try {
			DeviceTemplate[] templates = bo.getList(filter.toBoFilter());
			
			// create object list
			WsDeviceTemplate[] ret = new WsDeviceTemplate[templates.length];
			int pos = 0;
			for (DeviceTemplate template : templates) {
				ret[pos++] = new WsDeviceTemplate(template);
			}
			
			return ret;
		} catch (Exception e) {
			logger.warn("webservice could not list device templates", e);
			throw new WebserviceException("could not list device templates", e);
		}
	}
	
	
	/**
	 * List all device groups for the User's customer.
	 * 
	 * @param deviceGroupFilter filter to apply, or null if no filter should be applied
	 * @return device group list
	 * @throws WebserviceException if server could not list device groups due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "deviceGroupList")
	public WsDeviceGroup[] listDeviceGroups(@WebParam(name = "deviceGroupFilter") WsDeviceGroupFilter deviceGroupFilter) 
	throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICEGROUP_BROWSE") == false) {
			throw new InsufficientRightsException("right DEVICEGROUP_BROWSE is necessary to execute this action");
		}
		
		WsDeviceGroupFilter filter = deviceGroupFilter;
		if (filter == null) {
			filter = new WsDeviceGroupFilter();
		}
		DeviceGroupBO bo = new DeviceGroupBO();
		bo.setCustomerId(getSubjectsCustomerId());
		try {
			DeviceGroup[] groups = bo.getList(filter.toBoFilter());
			
			// create object list
			WsDeviceGroup[] ret = new WsDeviceGroup[groups.length];
			int pos = 0;
			for (DeviceGroup dev : groups) {
				ret[pos++] = new WsDeviceGroup(dev);
			}
			
			return ret;
		} catch (Exception e) {
			logger.warn("webservice could not list device groups", e);
			throw new WebserviceException("could not list device groups", e);
		}
	}
	
	
	/**
	 * Create a new device group.
	 * 
	 * @return new device group object
	 * @throws WebserviceException if server could not create device group due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "deviceGroup")
	public WsDeviceGroup createDeviceGroup() 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICEGROUP_CREATE") == false) {
			throw new InsufficientRightsException("right DEVICEGROUP_CREATE is necessary to execute this action");
		}
		
		try {
			return new WsDeviceGroup();
		} catch (Exception e) {
			logger.warn("webservice could not create new device group", e);
			throw new WebserviceException("could not create new device group", e);
		}
	}
	
	
	/**
	 * Save/modify a device group object.
	 * 
	 * @param deviceGroup device group to save
	 * @return id of the saved device group
	 * @throws WebserviceException if server could not save device group due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 * @throws MandatoryValueMissingException if a mandatory value is missing
	 * @throws ValueOutOfRangeException if a value exceeds the allowed size
	 */
	@WebMethod
	@WebResult(name = "deviceGroupId")
	public Integer saveDeviceGroup(@WebParam(name = "deviceGroup") WsDeviceGroup deviceGroup) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException, MandatoryValueMissingException, ValueOutOfRangeException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICEGROUP_UPDATE") == false) {
			throw new InsufficientRightsException("right DEVICEGROUP_UPDATE is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			DeviceGroupBO bo = new DeviceGroupBO();
			bo.setCustomerId(customerId);
			DeviceGroup group = deviceGroup.toBoGroup(customerId);
			
			bo.setDetailed(group, getSubjectsUsername());
			
			return group.getId();
		}
		catch (MandatoryValueMissingException e) {
			throw e;
		}
		catch (ValueOutOfRangeException e) {
			throw e;
		}
		catch (Exception e) {
			logger.warn("webservice could not save device group", e);
			throw new WebserviceException("could not save device group");
		}
	}
	
	
	/**
	 * Delete a device group object.
	 * 
	 * @param deviceGroup device group to delete
	 * @throws WebserviceException if server could not remove device group
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "success")
	public boolean removeDeviceGroup(@WebParam(name = "deviceGroup") WsDeviceGroup deviceGroup) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("DEVICEGROUP_DELETE") == false) {
			throw new InsufficientRightsException("right DEVICEGROUP_DELETE is necessary to execute this action");
		}
		if (deviceGroup.getId() == null) {
			throw new WebserviceException("unsaved device groups cannot be removed");
		}
		
		try {
			DeviceGroupBO bo = new DeviceGroupBO();
			bo.setCustomerId(getSubjectsCustomerId());
			DeviceGroup group = deviceGroup.toBoGroup(getSubjectsCustomerId());
			
			bo.remove(group.getId(), getSubjectsUsername());
			
			return true;
		} catch (Exception e) {
			logger.warn("webservice could not remove device group", e);
			throw new WebserviceException("could not remove device group", e);
		}
	}
	
	
	/**
	 * List all transitions which match the filter for the User's customer.
	 * 
	 * @param transitionFilter filter to apply, or null if no filter should be applied
	 * @return transition list
	 * @throws WebserviceException if server could not list transitions due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "transitionList")
	public WsTransition[] listTransitions(@WebParam(name = "transitionFilter") WsTransitionFilter transitionFilter) 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("TRANSITION_BROWSE") == false) {
			throw new InsufficientRightsException("right TRANSITION_BROWSE is necessary to execute this action");
		}
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID)) {
			throw new WebserviceException("multi tenant admin cannot have transitions");
		}
		
		WsTransitionFilter filter = transitionFilter;
		if (filter == null) {
			filter = new WsTransitionFilter();
		}
		TransitionBO bo = new TransitionBO();
		bo.setCustomerId(getSubjectsCustomerId());
		try {
			Transition[] transitions = bo.getList(filter.toBoFilter());
			
			// create object list
			WsTransition[] ret = new WsTransition[transitions.length];
			int pos = 0;
			for (Transition transition : transitions) {
				ret[pos++] = new WsTransition(transition);
			}
			
			return ret;
		} catch (Exception e) {
			logger.warn("webservice could not list transitions", e);
			throw new WebserviceException("could not list transitions", e);
		}
	}
	
	
	/**
	 * Create a new software object.
	 * 
	 * @return new software object
	 * @throws WebserviceException if server could not create software due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "software")
	public WsSoftware createSoftware() 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("SOFTWARE_CREATE") == false) {
			throw new InsufficientRightsException("right SOFTWARE_CREATE is necessary to execute this action");
		}
		
		try {
			return new WsSoftware();
		} catch (Exception e) {
			logger.warn("webservice could not create new software", e);
			throw new WebserviceException("could not create new software", e);
		}
	}
	
	
	/**
	 * Save/modify a software object.
	 * 
	 * @param software software to save
	 * @return id of the saved software
	 * @throws WebserviceException if server could not save software due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 * @throws MandatoryValueMissingException if a mandatory value is missing
	 * @throws ValueOutOfRangeException if a value exceeds the allowed size
	 */
	@WebMethod
	@WebResult(name = "softwareId")
	public Integer saveSoftware(@WebParam(name = "software") WsSoftware software) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException, MandatoryValueMissingException, ValueOutOfRangeException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("SOFTWARE_UPDATE") == false) {
			throw new InsufficientRightsException("right SOFTWARE_UPDATE is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			RcsMoBO bo = new RcsMoBO();
			bo.setCustomerId(customerId);
			RcsMo mo = software.toBoRcsMo(getSubjectsCustomerId());
			
			bo.setDetailed(mo, getSubjectsUsername());
			
			return mo.getId();
		}
		catch (MandatoryValueMissingException e) {
			throw e;
		}
		catch (ValueOutOfRangeException e) {
			throw e;
		}
		catch (Exception e) {
			logger.warn("webservice could not save software", e);
			throw new WebserviceException("could not save software");
		}
	}
	
	
	/**
	 * List all software objects which match the filter for the User's customer.
	 * 
	 * <p>
	 * Attention: list might be large when used with includeContent=true.
	 * 
	 * @param softwareFilter filter to apply, or null if no filter should be applied
	 * @param includeContent true to get "content" property as well
	 * @return software list
	 * @throws WebserviceException if server could not list software due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "softwareList")
	public WsSoftware[] listSoftware(@WebParam(name = "softwareFilter") WsSoftwareFilter softwareFilter, 
			@WebParam(name = "includeContent") boolean includeContent) 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("SOFTWARE_BROWSE") == false) {
			throw new InsufficientRightsException("right SOFTWARE_BROWSE is necessary to execute this action");
		}
		
		WsSoftwareFilter filter = softwareFilter;
		if (filter == null) {
			filter = new WsSoftwareFilter();
		}
		RcsMoBO bo = new RcsMoBO();
		bo.setCustomerId(getSubjectsCustomerId());
		try {
			RcsMo[] rcsmos = bo.getList(filter.toBoFilter());
			
			// create object list
			WsSoftware[] ret = new WsSoftware[rcsmos.length];
			int pos = 0;
			for (RcsMo rcsmo : rcsmos) {
				ret[pos++] = new WsSoftware(getSubjectsCustomerId(), rcsmo, includeContent);
			}
			
			return ret;
		} catch (Exception e) {
			logger.warn("webservice could not list software", e);
			throw new WebserviceException("could not list software", e);
		}
	}
	
	
	/**
	 * Delete a software object.
	 * 
	 * @param software software to delete
	 * @throws WebserviceException if server could not remove software
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "success")
	public boolean removeSoftware(@WebParam(name = "software") WsSoftware software) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("SOFTWARE_DELETE") == false) {
			throw new InsufficientRightsException("right SOFTWARE_DELETE is necessary to execute this action");
		}
		if (software.getId() == null) {
			throw new WebserviceException("unsaved software cannot be removed");
		}
		
		try {
			RcsMoBO bo = new RcsMoBO();
			bo.setCustomerId(getSubjectsCustomerId());
			RcsMo mo = software.toBoRcsMo(getSubjectsCustomerId());
			
			bo.remove(mo.getId(), getSubjectsUsername());
			
			return true;
		} catch (Exception e) {
			logger.warn("webservice could not remove software", e);
			throw new WebserviceException("could not remove software", e);
		}
	}
	
	
	/**
	 * Create a new task bundle object.
	 * 
	 * @return new task bundle object
	 * @throws WebserviceException if server could not create task bundle due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "taskBundle")
	public WsTaskBundle createTaskBundle() 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("TASKBUNDLE_CREATE") == false) {
			throw new InsufficientRightsException("right TASKBUNDLE_CREATE is necessary to execute this action");
		}
		
		try {
			return new WsTaskBundle();
		} catch (Exception e) {
			logger.warn("webservice could not create new task bundle", e);
			throw new WebserviceException("could not create new task bundle", e);
		}
	}
	
	
	/**
	 * Save/modify a task bundle object.
	 * 
	 * @param taskBundle task bundle to save
	 * @return id of the saved task bundle
	 * @throws WebserviceException if server could not save task bundle due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 * @throws MandatoryValueMissingException if a mandatory value is missing
	 * @throws ValueOutOfRangeException if a value exceeds the allowed size
	 */
	@WebMethod
	@WebResult(name = "taskBundleId")
	public Integer saveTaskBundle(@WebParam(name = "taskBundle") WsTaskBundle taskBundle) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException, MandatoryValueMissingException, ValueOutOfRangeException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("TASKBUNDLE_UPDATE") == false) {
			throw new InsufficientRightsException("right TASKBUNDLE_UPDATE is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			RcsMoBO bo = new RcsMoBO();
			bo.setCustomerId(customerId);
			RcsMo mo = taskBundle.toBoTaskBundle(getSubjectsCustomerId());
			
			bo.setDetailed(mo, getSubjectsUsername());
			
			return mo.getId();
		}
		catch (MandatoryValueMissingException e) {
			throw e;
		}
		catch (ValueOutOfRangeException e) {
			throw e;
		}
		catch (Exception e) {
			logger.warn("webservice could not save task bundle", e);
			throw new WebserviceException("could not save task bundle");
		}
	}
	
	
	/**
	 * List all task bundle objects which match the filter for the User's customer.
	 * 
	 * @param taskBundleFilter filter to apply, or null if no filter should be applied
	 * @return task bundle list
	 * @throws WebserviceException if server could not list task bundles due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "taskBundleList")
	public WsTaskBundle[] listTaskBundles(@WebParam(name = "taskBundleFilter") WsTaskBundleFilter taskBundleFilter) 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("TASKBUNDLE_BROWSE") == false) {
			throw new InsufficientRightsException("right TASKBUNDLE_BROWSE is necessary to execute this action");
		}
		
		WsTaskBundleFilter filter = taskBundleFilter;
		if (filter == null) {
			filter = new WsTaskBundleFilter();
		}
		RcsMoBO bo = new RcsMoBO();
		bo.setCustomerId(getSubjectsCustomerId());
		try {
			RcsMo[] rcsmos = bo.getList(filter.toBoFilter());
			
			// create object list
			WsTaskBundle[] ret = new WsTaskBundle[rcsmos.length];
			int pos = 0;
			for (RcsMo rcsmo : rcsmos) {
				ret[pos++] = new WsTaskBundle(getSubjectsCustomerId(), rcsmo);
			}
			
			return ret;
		} catch (Exception e) {
			logger.warn("webservice could not list task bundles", e);
			throw new WebserviceException("could not list task bundles", e);
		}
	}
	
	
	/**
	 * Delete a task bundle object.
	 * 
	 * @param taskBundle task bundle to delete
	 * @throws WebserviceException if server could not remove task bundle
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "success")
	public boolean removeTaskBundle(@WebParam(name = "taskBundle") WsTaskBundle taskBundle) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("TASKBUNDLE_DELETE") == false) {
			throw new InsufficientRightsException("right TASKBUNDLE_DELETE is necessary to execute this action");
		}
		if (taskBundle.getId() == null) {
			throw new WebserviceException("unsaved task bundles cannot be removed");
		}
		
		try {
			RcsMoBO bo = new RcsMoBO();
			bo.setCustomerId(getSubjectsCustomerId());
			RcsMo mo = taskBundle.toBoTaskBundle(getSubjectsCustomerId());
			
			bo.remove(mo.getId(), getSubjectsUsername());
			
			return true;
		} catch (Exception e) {
			logger.warn("webservice could not remove task bundle", e);
			throw new WebserviceException("could not remove task bundle", e);
		}
	}
	
	
	/**
	 * List all customer objects which match the filter. Only for multi tenant admin accounts.
	 * 
	 * @param customerFilter filter to apply, or null if no filter should be applied
	 * @return customer list
	 * @throws WebserviceException if server could not list customers due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "customerList")
	public WsCustomer[] listCustomers(@WebParam(name = "customerFilter") WsCustomerFilter customerFilter) 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("CUSTOMER_BROWSE") == false) {
			throw new InsufficientRightsException("right CUSTOMER_BROWSE is necessary to execute this action");
		}
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID) == false) {
			throw new InsufficientRightsException("user must be multi tenant admin to execute this action");
		}
		
		WsCustomerFilter filter = customerFilter;
		if (filter == null) {
			filter = new WsCustomerFilter();
		}
		// This BO gets no customer ID, so the list spans all customers. Only the multi tenant
		// admin check above limits who may call it.
		CustomerBO bo = new CustomerBO();
		try {
			Customer[] customers = bo.getList(filter.toBoFilter());
			
			// create object list
			WsCustomer[] ret = new WsCustomer[customers.length];
			int pos = 0;
			for (Customer customer : customers) {
				ret[pos++] = new WsCustomer(customer);
			}
			
			return ret;
		} catch (Exception e) {
			logger.warn("webservice could not list customers", e);
			throw new WebserviceException("could not list customers", e);
		}
	}
	
	/**
	 * List all properties of the logged in user's customer.
	 * 
	 * @return customer property list
	 * @throws WebserviceException if server could not list customer properties due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "customerPropertyList")
	public WsCustomerProperty[] listCustomerProperties() 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("CUSTOMER_SHOW") == false) {
			throw new InsufficientRightsException("right CUSTOMER_SHOW is necessary to execute this action");
		}
		
		CustomerBO bo = new CustomerBO();
		try {
			Customer customer = bo.getDetailed(getSubjectsCustomerId());
			CustomerProperty[] props = customer.getProperties();
			
			// create object list
			WsCustomerProperty[] ret = new WsCustomerProperty[props.length];
			int pos = 0;
			for (CustomerProperty prop : props) {
				ret[pos++] = new WsCustomerProperty(prop);
			}
			
			return ret;
		} catch (Exception e) {
			logger.warn("webservice could not list customer properties", e);
			throw new WebserviceException("could not list customer properties", e);
		}
	}
	
	/**
	 * Queries a transition for its final state.
	 * 
	 * @param transition Transition to query, must be initialized with an ID
	 * @return true if transition is in a final state
	 * @throws WebserviceException if transition does not belong to logged in user, internal db errors or if operation fails
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "finalState")
	public boolean isTransitionFinal(@WebParam(name = "transition") WsTransition transition) 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("TRANSITION_SHOW") == false) {
			throw new InsufficientRightsException("right TRANSITION_SHOW is necessary to execute this action");
		}
		
		SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
		try {
			// The transaction covers only the lookup; it is committed before the ownership check.
			factory.beginTransaction();
			TransitionDTO dto = factory.getTransitionDAO().findTransition(transition.getId());
			factory.commitTransaction();
        
			// A transition of another customer is refused even though its ID exists.
			if (!dto.getCustomerId().equals(getSubjectsCustomerId())) {
				throw new WebserviceException("transition does not belong to logged in user/customer");
			}
			
			return Scheduler.isFinalState(dto, factory);
		} catch (Exception e) {
			factory.rollbackTransaction();
			logger.warn("webservice could not check final state for transition", e);
			throw new WebserviceException("could not check final state for transition", e);
		}
	}
	
	/**
	 * Configures a customer to use the internal ldap server. If the customer does not exist on the
	 * internal ldap server yet, it gets created there.
	 * The customer needs to be saved already (e.g. with saveCustomer).
	 * 
	 * @param customer Customer to modify, necessary attributes: id
	 * @return new customer object (with modified config)
	 * @throws WebserviceException if customer is not saved yet, internal db errors or if operation fails
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "modifiedCustomer")
	public WsCustomer setCustomerToInternalLdap(@WebParam(name = "customer") WsCustomer customer)
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {

		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("CUSTOMER_UPDATE") == false) {
			throw new InsufficientRightsException("right CUSTOMER_UPDATE is necessary to execute this action");
		}
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID) == false) {
			throw new InsufficientRightsException("user must be multi tenant admin to execute this action");
		}
		if (customer.getId() == null) {
			throw new WebserviceException("customer must be saved before setting ldap config");
		}
		
		// test for stored user
		LdapServerConfig internalLdapConfig = new LdapServerConfig();
		// The internal directory is configured server-wide through BoUtil. URL, lookup user and
		// password must all be non-empty before any connection is tried.
		internalLdapConfig.setPrimaryUrl(BoUtil.getInstance().getCoreInternalLdapUrl());
		internalLdapConfig.setLookupUser(BoUtil.getInstance().getCoreInternalLdapUser());
		internalLdapConfig.setLookupPassword(BoUtil.getInstance().getCoreInternalLdapUserPassword());
		if (internalLdapConfig.getPrimaryUrl() == null || 
			internalLdapConfig.getPrimaryUrl().length() == 0 ||
		   	internalLdapConfig.getLookupUser() == null ||
		   	internalLdapConfig.getLookupUser().length() == 0 ||
		   	internalLdapConfig.getLookupPassword() == null ||
		   	internalLdapConfig.getLookupPassword().length() == 0) {
			throw new WebserviceException("internal ldap service is not configured for this server");
		}
		
		LdapModifyBO ldapModifyBO = null;
		try {
			Customer boCust = customer.toBoCustomer();
			ldapModifyBO = new LdapModifyBO();
			ldapModifyBO.connect(internalLdapConfig);
			
			// the internal ldap server keeps the customer under its ID;
			// if it doesn't exist, the following call creates it for this customer
			LdapServerConfig ldapConfig = null;
			// Only a customer missing on the internal server is added and receives the returned
			// config. A customer that already exists keeps the LDAP config the client sent.
			if (!ldapModifyBO.isCustomerExisting(boCust.getId())) {
				ldapConfig = ldapModifyBO.addCustomer(boCust.getId());
				boCust.setLdapConfig(ldapConfig);
	        }

			boCust.setLdap(true);
			// The modified customer is only returned; nothing in this method stores it in the
			// database.
			return new WsCustomer(boCust);
		} catch (Exception e) {
			logger.warn("webservice could not create internal ldap config", e);
			throw new WebserviceException("could not create internal ldap config", e);
		} finally {
			// ldapModifyBO is still null when toBoCustomer() threw, so there is nothing to close.
			if (ldapModifyBO != null) {
				try {
					ldapModifyBO.close();
				} catch (LdapModifyException closeEx) {
					logger.warn("could not close LdapModifyBo", closeEx);
				}
			}
		}
	}
	
	
	/**
	 * Delete a customer.
	 * 
	 * @param customer customer to delete
	 * @throws WebserviceException if server could not remove customer
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "success")
	public boolean removeCustomer(@WebParam(name = "customer") WsCustomer customer) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("CUSTOMER_DELETE") == false) {
			throw new InsufficientRightsException("right CUSTOMER_DELETE is necessary to execute this action");
		}
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID) == false) {
			throw new InsufficientRightsException("user must be multi tenant admin to execute this action");
		}
		if (customer.getId() == null) {
			throw new WebserviceException("unsaved customers cannot be removed");
		}
		
		try {
			CustomerBO bo = new CustomerBO();
			Customer cust = customer.toBoCustomer();
			
			bo.remove(cust.getId(), getSubjectsUsername());
			
			return true;
		} catch (Exception e) {
			logger.warn("webservice could not remove customer", e);
			throw new WebserviceException("could not remove customer", e);
		}
	}
	
	
	/**
	 * List all admin users.
	 * 
	 * @param adminUserFilter filter to apply, or null if no filter should be applied
	 * @return admin user list
	 * @throws WebserviceException if server could not list admin users due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "adminUserList")
	public WsAdminUser[] listAdminUsers(@WebParam(name = "adminUserFilter") WsAdminUserFilter adminUserFilter) 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("USER_BROWSE") == false) {
			throw new InsufficientRightsException("right USER_BROWSE is necessary to execute this action");
		}
		
		WsAdminUserFilter filter = adminUserFilter;
		if (filter == null) {
			filter = new WsAdminUserFilter();
		}
		SmartManUserBO bo = new SmartManUserBO();
		bo.setCustomerId(getSubjectsCustomerId());
		try {
			SmartManUser[] users = bo.getList(filter.toBoFilter());
			
			// create object list
			WsAdminUser[] ret = new WsAdminUser[users.length];
			int pos = 0;
			for (SmartManUser user : users) {
				ret[pos++] = new WsAdminUser(user);
			}
			
			return ret;
		} catch (Exception e) {
			logger.warn("webservice could not list admin users", e);
			throw new WebserviceException("could not list admin users", e);
		}
	}
	
	
	/**
	 * Save/modify an admin user object.
	 * 
	 * @param adminUser admin user to save
	 * @return id of newly created/modified admin user
	 * @throws WebserviceException if server could not save admin user due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 * @throws MandatoryValueMissingException if a mandatory value is missing
	 * @throws ValueOutOfRangeException if a value exceeds the allowed size
	 */
	@WebMethod
	@WebResult(name = "adminUserId")
	public Integer saveAdminUser(@WebParam(name = "adminUser") WsAdminUser adminUser) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException, MandatoryValueMissingException, ValueOutOfRangeException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("USER_UPDATE") == false) {
			throw new InsufficientRightsException("right USER_UPDATE is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			SmartManRoleBO roleBo = new SmartManRoleBO();
			// This role BO gets no customer ID, unlike the one in createAndSaveCustomer. Every
			// saved user gets role ADMIN_ROLE_ID, which replaces any role on the client object.
			SmartManRole role = roleBo.getDetailed(ADMIN_ROLE_ID);
			SmartManUserBO bo = new SmartManUserBO();
			bo.setCustomerId(customerId);
			SmartManUser user = adminUser.toBoAdminUser(customerId);
			user.setRole(role);
			
			bo.setDetailed(user, getSubjectsUsername());
			
			return user.getId();
		}
		catch (MandatoryValueMissingException e) {
			throw e;
		}
		catch (ValueOutOfRangeException e) {
			throw e;
		}
		catch (Exception e) {
			logger.warn("webservice could not save admin user", e);
			throw new WebserviceException("could not save admin user");
		}
	}
	
	
	/**
	 * Create a new admin user object; same as new "WsAdminUser()", using this method is recommended because of more convenient parameter passing.
	 * 
	 * @param userName user name (form field: "Username" in admin user form)
	 * @param lastName last name (form field: "Last name" in admin user form)
	 * @param firstName first name (form field: "First name" in admin user form)
	 * @param email email address (form field: "Email" in admin user form)
	 * @return new admin user object
	 * @throws WebserviceException if server could not create admin user due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "adminUser")
	public WsAdminUser createAdminUser(@WebParam(name = "userName") String userName,
			@WebParam(name = "lastName") String lastName,
			@WebParam(name = "firstName") String firstName,
			@WebParam(name = "email") String email) 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("USER_CREATE") == false) {
			throw new InsufficientRightsException("right USER_CREATE is necessary to execute this action");
		}
		
		try {
			SmartManUser user = new SmartManUser();
			user.setLoginName(userName);
			user.setLastName(lastName);
			user.setFirstName(firstName);
			user.setEmail(email);
			
			// The user is built in memory only; saveAdminUser() stores it.
			return new WsAdminUser(user);
		} catch (Exception e) {
			logger.warn("webservice could not create new admin user", e);
			throw new WebserviceException("could not create new admin user", e);
		}
	}
	
	
	/**
	 * Delete an admin user object.
	 * 
	 * @param adminUser admin user to delete
	 * @throws WebserviceException if server could not remove admin user
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "success")
	public boolean removeAdminUser(@WebParam(name = "adminUser") WsAdminUser adminUser) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("USER_DELETE") == false) {
			throw new InsufficientRightsException("right USER_DELETE is necessary to execute this action");
		}
		if (adminUser.getId() == null) {
			throw new WebserviceException("unsaved admin users cannot be removed");
		}
		
		try {
			SmartManUserBO bo = new SmartManUserBO();
			bo.setCustomerId(getSubjectsCustomerId());
			SmartManUser user = adminUser.toBoAdminUser(getSubjectsCustomerId());
			
			// do not remove the user used to login
			if (user.getCustomerId().equals(getSubjectsCustomerId()) && user.getLoginName().equals(getSubjectsUsername())) {
				throw new WebserviceException("removal of the own admin user is not allowed");
			}
			
			bo.remove(user.getId(), getSubjectsUsername());
			
			return true;
		} catch (Exception e) {
			logger.warn("webservice could not remove admin user", e);
			throw new WebserviceException("could not remove admin user", e);
		}
	}
	
	
	/**
	 * List all internal ssp users
	 * 
	 * @param internalSSPUserFilter filter to apply, or null if no filter should be applied
	 * @return internal ssp user list
	 * @throws WebserviceException if server could not list internal ssp users
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "internalSSPUserList")
	public WsInternalSSPUser[] listInternalSSPUsers(@WebParam(name = "internalSSPUserFilter") WsInternalSSPUserFilter internalSSPUserFilter) 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("INTERNAL_USER_BROWSE") == false) {
			throw new InsufficientRightsException("right INTERNAL_USER_BROWSE is necessary to execute this action");
		}
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID)) {
			throw new WebserviceException("multi tenant admin cannot have internal ssp users");
		}
		
		WsInternalSSPUserFilter filter = internalSSPUserFilter;
		if (filter == null) {
			filter = new WsInternalSSPUserFilter();
		}
		LdapLookupInternalBO bo = new LdapLookupInternalBO();
		try {
			// Users come from the customer's internal directory config; without one, the call
			// fails.
			LdapServerConfig ldapConfig = getInternalLdapConfig(getSubjectsCustomerId());
			if (ldapConfig == null) {
				throw new WebserviceException("could not find internal ldap config for customer with id \"" + getSubjectsCustomerId() + "\"");
			}
			
			bo.connect(ldapConfig);
			
			LdapLookupResultInternal[] users = bo.getList(filter.toBoFilter());
			
			// create object list
			WsInternalSSPUser[] ret = new WsInternalSSPUser[users.length];
			int pos = 0;
			for (LdapLookupResultInternal user : users) {
				ret[pos++] = new WsInternalSSPUser(user);
			}
			
			return ret;
		} catch (Exception e) {
			logger.warn("webservice could not list internal ssp users", e);
			throw new WebserviceException("could not list internal ssp users", e);
		} finally {
			// close connection
			try {
				// Close runs even when connect() was never reached, and its failure is only
				// logged.
				bo.close();
			} catch (Exception e) {
				logger.warn("could not close internal ldap connection", e);
			}
		}
	}
	
	
	/**
	 * Save/modify an internal ssp user object and send a welcome mail on creation.
	 * 
	 * @param internalSSPUser internal ssp user to save
	 * @return distinguished name of newly created/modified internal ssp user
	 * @throws WebserviceException if server could not save internal ssp user due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 * @throws MandatoryValueMissingException if a mandatory value is missing
	 * @throws ValueOutOfRangeException if a value exceeds the allowed size
	 */
	@WebMethod
	@WebResult(name = "internalSSPUserDn")
	public String saveInternalSSPUser(@WebParam(name = "internalSSPUser") WsInternalSSPUser internalSSPUser) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException, MandatoryValueMissingException, ValueOutOfRangeException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("INTERNAL_USER_UPDATE") == false) {
			throw new InsufficientRightsException("right INTERNAL_USER_UPDATE is necessary to execute this action");
		}
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID)) {
			throw new WebserviceException("multi tenant admin cannot have internal ssp users");
		}
		
		String dn = null;
		boolean sendWelcomeMail = false;
		LdapServerConfig ldapConfig = null;
		LdapModifyBO modifyBo = new LdapModifyBO();
		try {
			ldapConfig = getInternalLdapConfig(getSubjectsCustomerId());
			if (ldapConfig == null) {
				throw new WebserviceException("could not find internal ldap config for customer with id \"" + getSubjectsCustomerId() + "\"");
			}
			
			// Validation runs before any LDAP connection or write, so invalid attributes fail
			// without touching the directory.
			internalSSPUser.validateAttributes();
			
			dn = internalSSPUser.getDistinguishedName();
			
			// The keys are LDAP attribute names: givenName, sn (surname), mail, mobile and uid
			// (user name).
			Map<String, String> modifyProps = new HashMap<String, String>();
			modifyProps.put("givenName", internalSSPUser.getFirstName());
			modifyProps.put("sn", internalSSPUser.getLastName());
			modifyProps.put("mail", internalSSPUser.getEmailAddress());
			modifyProps.put("mobile", internalSSPUser.getPhonenumber());
			modifyProps.put("uid", internalSSPUser.getUserName());
			
			// A user counts as existing only when both DN and guid are set, and its DN is then
			// re-resolved from the guid. Every other user is added as new, and addUser() returns
			// its DN.
			if (internalSSPUser.getDistinguishedName() != null && internalSSPUser.getGuid() != null) {
				// existing user
				dn = resolveInternalUserDn(ldapConfig, internalSSPUser.getGuid());
				modifyBo.connect(ldapConfig);
				modifyBo.updateUser(dn, modifyProps);
			} else {
				modifyBo.connect(ldapConfig);
				// is new user, dn is set up again
				dn = modifyBo.addUser(modifyProps);
				// Only newly added users get the welcome mail; updates send none.
				sendWelcomeMail = true;
			}
		}
		catch (MandatoryValueMissingException e) {
			throw e;
		}
		catch (ValueOutOfRangeException e) {
			throw e;
		}
		catch (Exception e) {
			logger.warn("webservice could not save internal ssp user", e);
			throw new WebserviceException("could not save internal ssp user");
		} finally {
			// close connection
			try {
				modifyBo.close();
			} catch (Exception e) {
				logger.warn("could not close internal ldap connection", e);
			}
		}
		
		// create and send new user mail
		if (sendWelcomeMail) {
			LdapLookupInternalBO lookupBo = new LdapLookupInternalBO();
			try {
				// modifyBo was closed in the finally above, so it is connected again here; the
				// mail helper receives it.
				modifyBo.connect(ldapConfig);
				
				CustomerBO customerBo = new CustomerBO();
				Customer customer = customerBo.getDetailed(getSubjectsCustomerId());
				
				UserPasswordUtils userUtils = new UserPasswordUtils();
				
				lookupBo.connect(ldapConfig);
				// The new user's full entry is read by the DN that addUser() returned.
				LdapLookupResultInternal user = lookupBo.getDetailedByDN(dn);
				
				userUtils.createAndSendWelcomeMail(modifyBo, customer, user);
			} catch (Exception e) {
				logger.warn("webservice internal ssp user has been saved, but welcome mail could not be sent", e);
				throw new WebserviceException("internal ssp user has been saved, but welcome mail could not be sent");
			} finally {
				// close connection
				try {
					lookupBo.close();
				} catch (Exception e) {
					logger.warn("could not close internal ldap connection", e);
				}
				try {
					modifyBo.close();
				} catch (Exception e) {
					logger.warn("could not close internal ldap connection", e);
				}
			}
		}
		
		// For existing users this is the DN resolved from the guid, which may differ from the DN
		// the client sent.
		return dn;
	}
	
	
	/**
	 * Create a new internal ssp user object; same as new "WsInternalSSPUser()", using this method is recommended because of more convenient parameter passing.
	 * 
	 * @param userName user name (form field: "Username" in internal ssp user form)
	 * @param lastName last name (form field: "Last name" in internal ssp user form)
	 * @param firstName first name (form field: "First name" in internal ssp user form)
	 * @param email email address (form field: "Email" in internal ssp user form)
	 * @param phoneNumber phone number (form field: "Phone" in internal ssp user form)
	 * @return new internal ssp user object
	 * @throws WebserviceException if server could not create internal ssp user due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "internalSSPUser")
	public WsInternalSSPUser createInternalSSPUser(@WebParam(name = "userName") String userName,
			@WebParam(name = "lastName") String lastName,
			@WebParam(name = "firstName") String firstName,
			@WebParam(name = "email") String email,
			@WebParam(name = "phoneNumber") String phoneNumber) 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("INTERNAL_USER_CREATE") == false) {
			throw new InsufficientRightsException("right INTERNAL_USER_CREATE is necessary to execute this action");
		}
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID)) {
			throw new WebserviceException("multi tenant admin cannot have internal ssp users");
		}
		
		return new WsInternalSSPUser(lastName, firstName, userName, phoneNumber, email);
	}
	
	
	/**
	 * Delete an internal ssp user object.
	 * 
	 * @param internalSSPUser internal ssp user to delete
	 * @throws WebserviceException if server could not remove internal ssp user
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "success")
	public boolean removeInternalSSPUser(@WebParam(name = "internalSSPUser") WsInternalSSPUser internalSSPUser) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("INTERNAL_USER_DELETE") == false) {
			throw new InsufficientRightsException("right INTERNAL_USER_DELETE is necessary to execute this action");
		}
		// The check passes with either DN or guid. The removal below works by guid alone, so a
		// null guid ends in LdapLookupException, wrapped as WebserviceException.
		if (internalSSPUser.getDistinguishedName() == null && internalSSPUser.getGuid() == null) {
			throw new WebserviceException("unsaved internal ssp users cannot be removed");
		}
		
		LdapModifyBO modifyBo = new LdapModifyBO();
		try {
			LdapServerConfig ldapConfig = getInternalLdapConfig(getSubjectsCustomerId());
			if (ldapConfig == null) {
				throw new WebserviceException("could not find internal ldap config for customer with id \"" + getSubjectsCustomerId() + "\"");
			}
			
			String userDn = resolveInternalUserDn(ldapConfig, internalSSPUser.getGuid());
			
			modifyBo.connect(ldapConfig);
			modifyBo.removeUser(userDn);
		} catch (Exception e) {
			logger.warn("webservice could not remove internal ssp user", e);
			throw new WebserviceException("could not remove internal ssp user", e);
		} finally {
			// close connection
			try {
				modifyBo.close();
			} catch (Exception e) {
				logger.warn("could not close internal ldap connection", e);
			}
		}
		
		return true;
	}
	
	
	/**
	 * Update the login password of an internal ssp user.
	 * 
	 * @param internalSSPUser user to update
	 * @param newPassword plain text password
	 * @param needsChange set to TRUE if a password change is required on first login
	 * @throws WebserviceException if server could not update password of internal ssp user
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 * @throws MandatoryValueMissingException if a mandatory value is missing
	 * @throws ValueOutOfRangeException if a value exceeds the allowed size
	 */
	@WebMethod
	@WebResult(name = "success")
	public boolean updateInternalSSPUserPassword(@WebParam(name = "internalSSPUser") WsInternalSSPUser internalSSPUser,
			@WebParam(name = "newPassword") String newPassword,
			@WebParam(name = "needsChange") boolean needsChange)
					throws WebserviceException, LoginRequiredException, InsufficientRightsException, MandatoryValueMissingException, ValueOutOfRangeException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("INTERNAL_USER_UPDATE") == false) {
			throw new InsufficientRightsException("right INTERNAL_USER_UPDATE is necessary to execute this action");
		}
		// As in removeInternalSSPUser, the check passes with DN or guid, but the password update
		// below resolves the user by guid alone.
		if (internalSSPUser.getDistinguishedName() == null && internalSSPUser.getGuid() == null) {
			throw new WebserviceException("internal ssp user needs to saved before updating the password");
		}
		
		LdapModifyBO modifyBo = new LdapModifyBO();
		try {
			LdapServerConfig ldapConfig = getInternalLdapConfig(getSubjectsCustomerId());
			if (ldapConfig == null) {
				throw new WebserviceException("could not find internal ldap config for customer with id \"" + getSubjectsCustomerId() + "\"");
			}
			
			String userDn = resolveInternalUserDn(ldapConfig, internalSSPUser.getGuid());
			
			modifyBo.connect(ldapConfig);
			modifyBo.updateUserPassword(userDn, newPassword, needsChange);
		}
		catch (MandatoryValueMissingException e) {
			throw e;
		}
		catch (ValueOutOfRangeException e) {
			throw e;
		}
		catch (Exception e) {
			logger.warn("webservice could not update password of internal ssp user", e);
			throw new WebserviceException("could not update password of internal ssp user", e);
		} finally {
			// close connection
			try {
				modifyBo.close();
			} catch (Exception e) {
				logger.warn("could not close internal ldap connection", e);
			}
		}
		
		return true;
	}
	
	
	/**
	 * List all iOS profiles which match the filter for the User's customer.
	 * 
	 * @param iosProfileFilter filter to apply, or null if no filter should be applied
	 * @return iOS profile list
	 * @throws WebserviceException if server could not list iOS profiles due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "iosProfileList")
	public WsIOSProfile[] listIOSProfiles(@WebParam(name = "iosProfileFilter") WsIOSProfileFilter iosProfileFilter) 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("IPHONE_PROFILE_BROWSE") == false) {
			throw new InsufficientRightsException("right IPHONE_PROFILE_BROWSE is necessary to execute this action");
		}
		
		WsIOSProfileFilter filter = iosProfileFilter;
		if (filter == null) {
			filter = new WsIOSProfileFilter();
		}
		RcsMoBO bo = new RcsMoBO();
		bo.setCustomerId(getSubjectsCustomerId());
		try {
			RcsMo[] rcsmos = bo.getList(filter.toBoFilter());
			
			// create object list
			WsIOSProfile[] ret = new WsIOSProfile[rcsmos.length];
			int pos = 0;
			for (RcsMo rcsmo : rcsmos) {
				ret[pos++] = new WsIOSProfile(getSubjectsCustomerId(), rcsmo);
			}
			
			return ret;
		} catch (Exception e) {
			logger.warn("webservice could not list iOS profiles", e);
			throw new WebserviceException("could not list iOS profiles", e);
		}
	}
	
	
	/**
	 * Create a new iOS profile object.
	 * 
	 * @return new iOS profile object
	 * @throws WebserviceException if server could not create iOS profile due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "iosProfile")
	public WsIOSProfile createIOSProfile() 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("IPHONE_PROFILE_CREATE") == false) {
			throw new InsufficientRightsException("right IPHONE_PROFILE_CREATE is necessary to execute this action");
		}
		
		try {
			return new WsIOSProfile();
		} catch (Exception e) {
			logger.warn("webservice could not create new iOS profile", e);
			throw new WebserviceException("could not create new iOS profile", e);
		}
	}
	
	
	/**
	 * Save/modify an iOS profile object.
	 * 
	 * @param iosProfile iOS profile to save
	 * @return id of newly created/modified iOS profile
	 * @throws WebserviceException if server could not save iOS profile due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 * @throws MandatoryValueMissingException if a mandatory value is missing
	 * @throws ValueOutOfRangeException if a value exceeds the allowed size
	 */
	@WebMethod
	@WebResult(name = "iosProfileId")
	public Integer saveIOSProfile(@WebParam(name = "iosProfile") WsIOSProfile iosProfile) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException, MandatoryValueMissingException, ValueOutOfRangeException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("IPHONE_PROFILE_UPDATE") == false) {
			throw new InsufficientRightsException("right IPHONE_PROFILE_UPDATE is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			RcsMoBO bo = new RcsMoBO();
			bo.setCustomerId(customerId);
			RcsMo mo = iosProfile.toBoIOSProfile(getSubjectsCustomerId());
			
			bo.setDetailed(mo, getSubjectsUsername());
			
			return mo.getId();
		}
		catch (MandatoryValueMissingException e) {
			throw e;
		}
		catch (ValueOutOfRangeException e) {
			throw e;
		}
		catch (Exception e) {
			logger.warn("webservice could not save iOS profile", e);
			throw new WebserviceException("could not save iOS profile");
		}
	}
	
	
	/**
	 * Delete an iOS profile object.
	 * 
	 * @param iosProfile iOS profile to delete
	 * @throws WebserviceException if server could not remove iOS profile
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "success")
	public boolean removeIOSProfile(@WebParam(name = "iosProfile") WsIOSProfile iosProfile) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("IPHONE_PROFILE_DELETE") == false) {
			throw new InsufficientRightsException("right IPHONE_PROFILE_DELETE is necessary to execute this action");
		}
		if (iosProfile.getId() == null) {
			throw new WebserviceException("unsaved ios profiles cannot be removed");
		}
		
		try {
			RcsMoBO bo = new RcsMoBO();
			bo.setCustomerId(getSubjectsCustomerId());
			RcsMo mo = iosProfile.toBoIOSProfile(getSubjectsCustomerId());
			
			bo.remove(mo.getId(), getSubjectsUsername());
			
			return true;
		} catch (Exception e) {
			logger.warn("webservice could not remove iOS profile", e);
			throw new WebserviceException("could not remove iOS profile", e);
		}
	}
	
	
	/**
	 * List all android profiles which match the filter for the User's customer.
	 * 
	 * @param androidProfileFilter filter to apply, or null if no filter should be applied
	 * @return android profile list
	 * @throws WebserviceException if server could not list android profiles due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "androidProfileList")
	public WsAndroidProfile[] listAndroidProfiles(@WebParam(name = "androidProfileFilter") WsAndroidProfileFilter androidProfileFilter) 
	throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("ANDROID_PROFILE_BROWSE") == false) {
			throw new InsufficientRightsException("right ANDROID_PROFILE_BROWSE is necessary to execute this action");
		}
		
		WsAndroidProfileFilter filter = androidProfileFilter;
		if (filter == null) {
			filter = new WsAndroidProfileFilter();
		}
		RcsMoBO bo = new RcsMoBO();
		bo.setCustomerId(getSubjectsCustomerId());
		try {
			RcsMo[] rcsmos = bo.getList(filter.toBoFilter());
			
			// create object list
			WsAndroidProfile[] ret = new WsAndroidProfile[rcsmos.length];
			int pos = 0;
			for (RcsMo rcsmo : rcsmos) {
				ret[pos++] = new WsAndroidProfile(getSubjectsCustomerId(), rcsmo);
			}
			
			return ret;
		} catch (Exception e) {
			logger.warn("webservice could not list android profiles", e);
			throw new WebserviceException("could not list android profiles", e);
		}
	}
	
	
	/**
	 * Create a new android profile object.
	 * 
	 * @return new android profile object
	 * @throws WebserviceException if server could not create android profile due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "androidProfile")
	public WsAndroidProfile createAndroidProfile() 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("ANDROID_PROFILE_CREATE") == false) {
			throw new InsufficientRightsException("right ANDROID_PROFILE_CREATE is necessary to execute this action");
		}
		
		try {
			return new WsAndroidProfile();
		} catch (Exception e) {
			logger.warn("webservice could not create new android profile", e);
			throw new WebserviceException("could not create new android profile", e);
		}
	}
	
	
	/**
	 * Save/modify an android profile object.
	 * 
	 * @param androidProfile android profile to save
	 * @return id of newly created/modified android profile
	 * @throws WebserviceException if server could not save android profile due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 * @throws MandatoryValueMissingException if a mandatory value is missing
	 * @throws ValueOutOfRangeException if a value exceeds the allowed size
	 */
	@WebMethod
	@WebResult(name = "androidProfileId")
	public Integer saveAndroidProfile(@WebParam(name = "androidProfile") WsAndroidProfile androidProfile) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException, MandatoryValueMissingException, ValueOutOfRangeException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("ANDROID_PROFILE_UPDATE") == false) {
			throw new InsufficientRightsException("right ANDROID_PROFILE_UPDATE is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			RcsMoBO bo = new RcsMoBO();
			bo.setCustomerId(customerId);
			RcsMo mo = androidProfile.toBoAndroidProfile(customerId);
			
			bo.setDetailed(mo, getSubjectsUsername());
			
			return mo.getId();
		}
		catch (MandatoryValueMissingException e) {
			throw e;
		}
		catch (ValueOutOfRangeException e) {
			throw e;
		}
		catch (Exception e) {
			logger.warn("webservice could not save android profile", e);
			throw new WebserviceException("could not save android profile");
		}
	}
	
	
	/**
	 * Delete an android profile object.
	 * 
	 * @param androidProfile android profile to delete
	 * @throws WebserviceException if server could not remove android profile
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "success")
	public boolean removeAndroidProfile(@WebParam(name = "androidProfile") WsAndroidProfile androidProfile) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("ANDROID_PROFILE_DELETE") == false) {
			throw new InsufficientRightsException("right ANDROID_PROFILE_DELETE is necessary to execute this action");
		}
		if (androidProfile.getId() == null) {
			throw new WebserviceException("unsaved android profiles cannot be removed");
		}
		
		try {
			RcsMoBO bo = new RcsMoBO();
			bo.setCustomerId(getSubjectsCustomerId());
			RcsMo mo = androidProfile.toBoAndroidProfile(getSubjectsCustomerId());
			
			bo.remove(mo.getId(), getSubjectsUsername());
			
			return true;
		} catch (Exception e) {
			logger.warn("webservice could not remove android profile", e);
			throw new WebserviceException("could not remove android profile", e);
		}
	}
	
	
	/**
	 * Direct link a device to an internal ssp user.
	 * Multi tenant admin is not allowed.
	 * <br>
	 * Requires the following rights:
	 * DEVICE_UPDATE,
	 * DEVICE_UPDATE_LDAP
	 * 
	 * @param device Device to link to LDAP user, necessary attributes: id
	 * @param user LDAP user to link to, necessary attributes: guid
	 * @return true on success
	 * @throws WebserviceException if server could not link device to internal ssp user
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 * @throws MandatoryValueMissingException if a mandatory value is missing
	 * @throws ValueOutOfRangeException if a value exceeds the allowed size
	 */
	@WebMethod
	@WebResult(name = "success")
	public boolean linkDeviceToUser(@WebParam(name = "device") WsDevice device, @WebParam(name = "user") WsInternalSSPUser user) 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException, MandatoryValueMissingException, ValueOutOfRangeException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		
		if (hasRole("DEVICE_UPDATE") == false) {
			throw new InsufficientRightsException("right DEVICE_UPDATE is necessary to execute this action");
		}
		if (hasRole("DEVICE_UPDATE_LDAP") == false) {
			throw new InsufficientRightsException("right DEVICE_UPDATE_LDAP is necessary to execute this action");
		}
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID)) {
			throw new WebserviceException("multi tenant admin cannot have devices");
		}
		
		// Stays null until the BO is created, so the finally block closes only a BO that exists.
		LdapLookupInternalBO lookupBo = null;
		try {
			// Unlinking first removes the LDAP properties of any earlier link and saves the
			// device. It is the public method, so it repeats the login, rights and multi tenant
			// admin checks. "LDAP Field Password" is removed there and is not set again below.
			unlinkDeviceFromUser(device);
			
			Integer customerId = getSubjectsCustomerId();
			DeviceBO bo = new DeviceBO();
			bo.setCustomerId(customerId);
			Device dev = device.toBoDevice(customerId);
			
			// get user
			lookupBo = new LdapLookupInternalBO();
			LdapServerConfig ldapConfig = getInternalLdapConfig(getSubjectsCustomerId());
			if (ldapConfig == null) {
				throw new WebserviceException("could not find internal ldap config for customer with id \"" + getSubjectsCustomerId() + "\"");
			}
			
			lookupBo.connect(ldapConfig);
			LdapLookupResultInternal ldapUser = lookupBo.getDetailedByGuid(user.getGuid());
			if (ldapUser == null) {
				throw new LdapLookupException("could not find internal ldap user with guid \"" + user.getGuid() + "\"");
			}
			// All link properties are written with scope "server". The server ID is stored as a
			// string, and "Selfprovisioning Device" holds the user's guid, as "LDAP GUID" does.
			dev.setProperty("LDAP Server ID",				String.valueOf(ldapConfig.getServerId()), 	"server");
			dev.setProperty("LDAP Distinguished Name",		ldapUser.getDistinguishedName(), 			"server");
			dev.setProperty("LDAP GUID",					ldapUser.getGuid(), 						"server");
			dev.setProperty("LDAP Field GUID",				ldapConfig.getAlternativeGUID(),			"server");
			dev.setProperty("sAMAccountName", 				ldapUser.getUsername(),						"server");
			dev.setProperty("LDAP Field Username",			ldapUser.getUsername(), 					"server");
			dev.setProperty("LDAP Field Email Address",		ldapUser.getEmailAddress(),					"server");
			dev.setProperty("LDAP Field Phonenumber",		ldapUser.getPhonenumber(),					"server");
			dev.setProperty("Selfprovisioning Device",		ldapUser.getGuid(), 						"server");
			String sspState = dev.getPropertyValue("Selfprovisioning State");
			// A missing or empty state is set to "Not Configured"; an existing state is kept.
			if (sspState == null || sspState.length() < 1) {
				dev.setProperty("Selfprovisioning State", "Not Configured", "server");
			}
			
			bo.setDetailed(dev, getSubjectsUsername());
		}
		catch (MandatoryValueMissingException e) {
			throw e;
		}
		catch (ValueOutOfRangeException e) {
			throw e;
		}
		catch (Exception e) {
			logger.warn("webservice could not ldap link device \"" + device + "\" to user \"" + user + "\"", e);
			throw new WebserviceException("could not link device to user", e);
		} finally {
			try {
				if (lookupBo != null) {
					lookupBo.close();
				}
			} catch (Exception e) {
				logger.warn("could not close internal ldap connection", e);
			}
		}
		
		return true;
	}
	
	
	/**
	 * Direct unlink a device from an internal ssp user.
	 * Multi tenant admin is not allowed.
	 * <br>
	 * Requires the following rights:
	 * DEVICE_UPDATE,
	 * DEVICE_UPDATE_LDAP
	 * 
	 * @param device device to unlink from LDAP user, necessary attributes: id
	 * @return true on success
	 * @throws WebserviceException if server could not unlink device from internal ssp user
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 * @throws MandatoryValueMissingException if a mandatory value is missing
	 * @throws ValueOutOfRangeException if a value exceeds the allowed size
	 */
	@WebMethod
	@WebResult(name = "success")
	public boolean unlinkDeviceFromUser(@WebParam(name = "device") WsDevice device)
		throws WebserviceException, LoginRequiredException, InsufficientRightsException, MandatoryValueMissingException, ValueOutOfRangeException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		
		if (hasRole("DEVICE_UPDATE") == false) {
			throw new InsufficientRightsException("right DEVICE_UPDATE is necessary to execute this action");
		}
		if (hasRole("DEVICE_UPDATE_LDAP") == false) {
			throw new InsufficientRightsException("right DEVICE_UPDATE_LDAP is necessary to execute this action");
		}
		if (getSubjectsCustomerId().equals(Customer.MTA_CUSTOMER_ID)) {
			throw new WebserviceException("multi tenant admin cannot have devices");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			DeviceBO bo = new DeviceBO();
			bo.setCustomerId(customerId);
			Device dev = device.toBoDevice(customerId);
			
			// "Selfprovisioning State" is not removed, so the device keeps its self-provisioning
			// state after unlinking.
			dev.removePropertyByName("LDAP GUID");
			dev.removePropertyByName("LDAP Field GUID");
			dev.removePropertyByName("LDAP Server ID");
			
			dev.removePropertyByName("sAMAccountName");
			dev.removePropertyByName("LDAP Field Username");
			dev.removePropertyByName("LDAP Field Email Address");
			dev.removePropertyByName("LDAP Field Phonenumber");
			dev.removePropertyByName("LDAP Field Password");
			dev.removePropertyByName("LDAP Distinguished Name");
			
			dev.removePropertyByName("Selfprovisioning Device");
			
			bo.setDetailed(dev, getSubjectsUsername());
			
			return true;
		}
		catch (MandatoryValueMissingException e) {
			throw e;
		}
		catch (ValueOutOfRangeException e) {
			throw e;
		}
		catch (Exception e) {
			logger.warn("webservice could not ldap unlink device \"" + device + "\"", e);
			throw new WebserviceException("could not unlink device from user", e);
		}
	}
	
	
	/**
	 * Create a new compliance set object.
	 * 
	 * @return new compliance set object
	 * @throws WebserviceException if server could not create compliance set due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "complianceSet")
	public WsComplianceSet createComplianceSet() 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("COMPLIANCECRITERIASET_CREATE") == false) {
			throw new InsufficientRightsException("right COMPLIANCECRITERIASET_CREATE is necessary to execute this action");
		}
		
		try {
			return new WsComplianceSet();
		} catch (Exception e) {
			logger.warn("webservice could not create new compliance set", e);
			throw new WebserviceException("could not create new compliance set", e);
		}
	}
	
	
	/**
	 * List all compliance sets which match the filter for the User's customer.
	 * 
	 * @param complianceSetFilter filter to apply, or null if no filter should be applied
	 * @return compliance set list
	 * @throws WebserviceException if server could not list compliance sets due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "complianceSetList")
	public WsComplianceSet[] listComplianceSets(@WebParam(name = "complianceSetFilter") WsComplianceSetFilter complianceSetFilter) 
		throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("COMPLIANCECRITERIASET_BROWSE") == false) {
			throw new InsufficientRightsException("right COMPLIANCECRITERIASET_BROWSE is necessary to execute this action");
		}
		
		WsComplianceSetFilter filter = complianceSetFilter;
		if (filter == null) {
			filter = new WsComplianceSetFilter();
		}
		ComplianceCriteriaSetBO bo = new ComplianceCriteriaSetBO();
		bo.setCustomerId(getSubjectsCustomerId());
		try {
			ComplianceCriteriaSet[] critSets = bo.getList(filter.toBoFilter());
			
			// create object list
			WsComplianceSet[] ret = new WsComplianceSet[critSets.length];
			int pos = 0;
			for (ComplianceCriteriaSet critSet : critSets) {
				ret[pos++] = new WsComplianceSet(critSet);
			}
			
			return ret;
		} catch (Exception e) {
			logger.warn("webservice could not list compliance sets", e);
			throw new WebserviceException("could not list compliance sets", e);
		}
	}
	
	
	/**
	 * Save/modify a compliance set object.
	 * 
	 * @param complianceSet compliance set to save
	 * @return id of the saved compliance set
	 * @throws WebserviceException if server could not save compliance set due to an unexpected error
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 * @throws MandatoryValueMissingException if a mandatory value is missing
	 * @throws ValueOutOfRangeException if a value exceeds the allowed size
	 */
	@WebMethod
	@WebResult(name = "complianceSetId")
	public Integer saveComplianceSet(@WebParam(name = "complianceSet") WsComplianceSet complianceSet) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException, MandatoryValueMissingException, ValueOutOfRangeException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("COMPLIANCECRITERIASET_UPDATE") == false) {
			throw new InsufficientRightsException("right COMPLIANCECRITERIASET_UPDATE is necessary to execute this action");
		}
		
		try {
			Integer customerId = getSubjectsCustomerId();
			ComplianceCriteriaSetBO bo = new ComplianceCriteriaSetBO();
			bo.setCustomerId(customerId);
			ComplianceCriteriaSet critSet = complianceSet.toBoCriteriaSet(getSubjectsCustomerId());
			
			bo.setDetailed(critSet, getSubjectsUsername());
			
			return critSet.getId();
		}
		catch (MandatoryValueMissingException e) {
			throw e;
		}
		catch (ValueOutOfRangeException e) {
			throw e;
		}
		catch (Exception e) {
			logger.warn("webservice could not save compliance set", e);
			throw new WebserviceException("could not save compliance set");
		}
	}
	

	/**
	 * Delete a compliance set object.
	 * 
	 * @param complianceSet compliance set to delete
	 * @throws WebserviceException if server could not remove compliance set
	 * @throws LoginRequiredException if login is required, but no login happened
	 * @throws InsufficientRightsException if server does not allow this action
	 */
	@WebMethod
	@WebResult(name = "success")
	public boolean removeComplianceSet(@WebParam(name = "complianceSet") WsComplianceSet complianceSet) 
			throws WebserviceException, LoginRequiredException, InsufficientRightsException {
		
		if (isLoggedIn() == false) {
			throw new LoginRequiredException("not logged in");
		}
		if (hasRole("COMPLIANCECRITERIASET_DELETE") == false) {
			throw new InsufficientRightsException("right COMPLIANCECRITERIASET_DELETE is necessary to execute this action");
		}
		if (complianceSet.getId() == null) {
			throw new WebserviceException("unsaved compliance sets cannot be removed");
		}
		
		try {
			ComplianceCriteriaSetBO bo = new ComplianceCriteriaSetBO();
			bo.setCustomerId(getSubjectsCustomerId());
			ComplianceCriteriaSet critSet = complianceSet.toBoCriteriaSet(getSubjectsCustomerId());
			
			bo.remove(critSet.getId(), getSubjectsUsername());
			
			return true;
		} catch (Exception e) {
			logger.warn("webservice could not remove compliance set", e);
			throw new WebserviceException("could not remove compliance set", e);
		}
	}
}
