/*
 * Holds the signed-in self-provisioning user's identity and runs their password change inside a
 * JSF web application. init reads the servlet request's principal. When that principal is an
 * SSPPrincipal, it copies the account, customer id, LDAP configuration and lookup results into
 * fields, loads the customer through reloadUser, and sets initialized. Most identity getters call
 * init again while initialized is false, so an instance created before sign-in fills itself on a
 * later access. onSavePassword expects the view to have set newPassword, confirmNewPassword and
 * confirmOldPassword first; it then checks policy, verifies the old password by binding, writes
 * the new password and re-reads the internal entry.
 */
package com.tornebex.smartman.selfprovisioning.user;

import com.tornebex.jaas.selfprovisioning.SSPPrincipal;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.LdapLookupResult;
import com.tornebex.smartman.data.bo.LdapLookupResultInternal;
import com.tornebex.smartman.data.bo.LdapServerConfig;
import com.tornebex.smartman.data.bo.exception.CreateException;
import com.tornebex.smartman.data.bo.exception.PasswordTooWeakException;
import com.tornebex.smartman.data.bo.wrapper.CustomerBO;
import com.tornebex.smartman.data.bo.wrapper.LdapLookupBO;
import com.tornebex.smartman.data.bo.wrapper.LdapLookupInternalBO;
import com.tornebex.smartman.data.bo.wrapper.LdapModifyBO;
import com.tornebex.smartman.selfprovisioning.util.Utilities;
import com.tornebex.smartman.tools.UserPasswordUtils;
import com.tornebex.smartman.tools.base64.BASE64Decoder;

import java.security.Principal;
import java.util.Date;

import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class User {
	
	private transient Log logger = LogFactory.getLog(getClass());
	
	private String userName;
	private String account;
	private String sessionId;
	private Date loggedInSince;
	private Integer customerId;
	/**
	 * True only after init has found an SSPPrincipal; the guarded getters keep retrying init while
	 * it is false, and logout sets it back to false.
	 */
	private boolean initialized;
	
	private Customer customer;
	
	private LdapServerConfig ldapServerConfig;
	private LdapLookupResultInternal internalLookupResult;
	private LdapLookupResult lookupResult;
	
	private String userId;
	private String sspGroup = null;
	private String sspUsername = null;
	
	private boolean passwordChangeAvailable;
	private boolean needsPasswordChange;
	private String confirmOldPassword;
	private String confirmNewPassword;
	private String newPassword;
	
	/**
	 * Must run inside a Faces request, because init dereferences FacesContext.getCurrentInstance()
	 * without a null check.
	 */
	public User() {
		initialized = false;
		init();
	}
	
	private void init() {
		// The epoch acts as a placeholder so getLoggedInSince is non-null when no SSPPrincipal is
		// present; a successful login overwrites it.
		loggedInSince = new Date(0);
		
		ExternalContext extContext = FacesContext.getCurrentInstance().getExternalContext();
		if (extContext != null) {
			HttpServletRequest httpServletRequest = ((HttpServletRequest) extContext.getRequest());
			HttpSession session = httpServletRequest.getSession();
			// The configured timeout is in minutes and setMaxInactiveInterval takes seconds, so 30
			// becomes 1800; getSession() also creates a session if none exists yet.
			session.setMaxInactiveInterval(60*BoUtil.getInstance().getSspSessionTimeout());
			
			Principal principal = httpServletRequest.getUserPrincipal();
			// A null or other principal type leaves initialized false, so the next guarded getter
			// tries again.
			if (principal instanceof SSPPrincipal) {
				SSPPrincipal smp = (SSPPrincipal) principal;
				this.account = smp.getCustomerName();
				this.customerId = smp.getId();
				this.loggedInSince = smp.getTime();
				this.sessionId = session.getId();
				// Stored in lower case, e.g. "JDoe" becomes "jdoe"; the name must be non-null.
				this.userName = smp.getUserName().toLowerCase();
				this.ldapServerConfig = smp.getLdapServerConfig();
				this.internalLookupResult = smp.getInternalLookupResult();
				this.lookupResult = smp.getLookupResult();
				// A password change is offered only for an internal directory that has an internal
				// entry; ldapServerConfig must be non-null here.
				this.passwordChangeAvailable = this.ldapServerConfig.isInternalDirectory() && this.internalLookupResult != null;
				this.sspUsername = smp.getSspUsername();
				// lookupResult is dereferenced without a check, so the principal must carry a
				// lookup result.
				this.userId = lookupResult.getGuid();
				// A forced change from the principal is dropped when no change is available, so a
				// user is never flagged for a change the page cannot perform.
				this.needsPasswordChange = smp.isNeedsPasswordChange() && passwordChangeAvailable;
				
				// reloadUser runs before initialized becomes true, but its failures are only
				// logged, so initialization still completes even when customer could not be
				// loaded.
				reloadUser();
				initialized = true;
			}
		} else {
			logger.error("User() - unable to obtain Faces ExternalContext and hence the remote user details.");
		}
	}
	
	/**
	 * Fetches the detailed customer record for customerId; on any exception it logs the error and
	 * customer keeps its previous value, which is null on first load.
	 */
	public void reloadUser() {
		try {
			CustomerBO customerBO = new CustomerBO();
			this.customer = customerBO.getDetailed(customerId);
		} catch(Exception e){
			logger.error("could not load self provisioning user", e);
		}
	}
	
	public void logout(ActionEvent event) {
		logger.trace("logout(ActionEvent)");
		logout();
	}
	
	/**
	 * Clears the identity fields but leaves userName, customer and the two password flags as they
	 * were.
	 */
	public void logout() {
		logger.trace("logout()");
		
		this.account = null;
		this.loggedInSince = null;
		this.customerId = null;
		this.sessionId = null;
		// With initialized false, the next guarded getter runs init, which refills the fields if
		// the request still carries an SSPPrincipal.
		this.initialized = false;
		this.ldapServerConfig = null;
		this.internalLookupResult = null;
		this.lookupResult = null;
		this.userId = null;
		this.sspGroup = null;
		this.sspUsername = null;
		
		HttpServletRequest request = (HttpServletRequest)FacesContext
				.getCurrentInstance().getExternalContext().getRequest();
		
		try {
			// getSession(false) avoids creating a new session just to mark it; setAttribute on an
			// invalidated session throws IllegalStateException, which is caught below.
			HttpSession session = request.getSession(false);
			if (session != null) {
				session.setAttribute("loggedOut", "true");
			}
		} catch (IllegalStateException ise) {
			logger.debug("logout() - session already invalidated");
		}
	}
	
	/**
	 * Re-reads the internal entry by its distinguished name; it returns at once for non-internal
	 * directories, needs internalLookupResult non-null, and keeps the old result if the lookup
	 * fails.
	 */
	public void realoadLdapLookupResultInternal() {
		logger.debug("realoadLdapLookupResultInternal()");
		
		if (!this.ldapServerConfig.isInternalDirectory()) {
			return;
		}
		
		LdapLookupInternalBO lookupInternalBO = null;
		try {
			lookupInternalBO = new LdapLookupInternalBO();
			
			lookupInternalBO.connect(this.ldapServerConfig);
			
			this.internalLookupResult = lookupInternalBO
					.getDetailedByDN(this.internalLookupResult
							.getDistinguishedName());
		} catch (Exception e) {
			logger.error("could not reload internal ldap lookup result", e);
		} finally {
			if (lookupInternalBO != null) {
				try {
					lookupInternalBO.close();
				} catch (Exception e) {
					logger.error("could not close internal ldap connection", e);
				}
			}
		}
	}
	
	/**
	 * Empties the three password fields so the form opens blank, and gives onSavePassword non-null
	 * values to compare.
	 */
	public void onChangePassword(ActionEvent event) {
		logger.debug("onChangePassword()");
		
		this.newPassword = "";
		this.confirmNewPassword = "";
		this.confirmOldPassword = "";
		
		Utilities.doNavigation(event);
	}
	
	public void onSavePassword(ActionEvent event) {
		logger.debug("onSavePassword()");
		
		// newPassword must be non-null here; a mismatch stops the save before any LDAP work.
		if (!this.newPassword.equals(this.confirmNewPassword)) {
			Utilities.addGlobalMessageToContext("passwords_dont_match", "passwords_dont_match_detail", FacesMessage.SEVERITY_ERROR);
			return;
		}
		
		// check password policy
		try {
			CustomerBO customerBo = new CustomerBO();
			// A PasswordTooWeakException shows the policy message, while any other exception shows
			// the generic error; both stop the save.
			customerBo.checkPasswordComplexity(this.newPassword, this.customer, this.internalLookupResult, true);
		} catch (PasswordTooWeakException e) {
			logger.debug("new password does not match with password policy");
			Utilities.addGlobalMessageToContext("userData_passwordTooWeak", "userData_passwordTooWeak_detail", FacesMessage.SEVERITY_ERROR);
			return;
		} catch (Exception e) {
			logger.error("could not check password policy", e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			return;
		}
		
		// bind with old password (if needed - e.g. if password change is NOT forced at this point)
		if (!this.needsPasswordChange) {
			LdapLookupBO ldapLookupBo = null;
			// A separate configuration binds as the user's DN with the entered old password
			// against the same primary and backup URLs, leaving ldapServerConfig unchanged.
			LdapServerConfig tmpLdapServerConfig = new LdapServerConfig();
			tmpLdapServerConfig.setLookupUser(this.internalLookupResult.getDistinguishedName());
			tmpLdapServerConfig.setLookupPassword(this.confirmOldPassword);
			tmpLdapServerConfig.setPrimaryUrl(this.ldapServerConfig.getPrimaryUrl());
			tmpLdapServerConfig.setBackupUrl(this.ldapServerConfig.getBackupUrl());
			
			String saltB64 = this.internalLookupResult.getPbkdf2Salt();
			// If the entry has a PBKDF2 salt, the bind password becomes the PBKDF2 hash of the
			// entered old password using the decoded salt; a null or empty salt keeps the plain
			// text.
			if (saltB64 != null && saltB64.length() > 0) {
				try {
					BASE64Decoder decoder = new BASE64Decoder();
					byte[] saltBytes = decoder.decodeBuffer(saltB64);
					String hashed = UserPasswordUtils.hashPasswordPBKDF2(this.confirmOldPassword, saltBytes);
					tmpLdapServerConfig.setLookupPassword(hashed);
				} catch (Exception e){
					logger.error("could not base64 decode PBKDF2 salt (\"" + saltB64 + "\") for user \"" + this.internalLookupResult + "\"", e);
					Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
					return;
				}
			}
			
			// The connect call serves as the credential check: a CreateException is reported as a
			// server error, and any other exception as a wrong old password. The connection is
			// closed straight away, because only the bind result matters.
			try {
				ldapLookupBo = new LdapLookupBO();
				ldapLookupBo.connect(tmpLdapServerConfig);
			} catch(CreateException e) {
				logger.error("could not connect to ldap server \"" + tmpLdapServerConfig + "\"", e);
				Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
				return;
			} catch (Exception e) {
				Utilities.addGlobalMessageToContext("userData_invalidPW", "userData_invalidPW_detail", FacesMessage.SEVERITY_ERROR);
				logger.debug("could not connect to ldap server \"" + tmpLdapServerConfig + "\", do verify entered password");
				return;
			} finally {
				if (ldapLookupBo != null) {
					try {
						ldapLookupBo.close();
					} catch (Exception e) {
						logger.error("could not close connection to ldap server \""
								+ tmpLdapServerConfig + "\"", e);
					}
				}
			}
		}
		
		LdapModifyBO ldapModifyBO = null;
		LdapLookupInternalBO ldapLookupInternalBo = null;
		try {
			ldapModifyBO = new LdapModifyBO();
			ldapModifyBO.connect(this.ldapServerConfig);
			// The write uses the main configuration and the user's DN.
			ldapModifyBO.updateUserPassword(this.internalLookupResult.getDistinguishedName(), this.newPassword, new Boolean(false));
			
			ldapLookupInternalBo = new LdapLookupInternalBO();
			ldapLookupInternalBo.connect(this.ldapServerConfig);
			// The entry is re-read so internalLookupResult matches the directory after the change;
			// if the write succeeded but this read fails, the catch shows an error and
			// needsPasswordChange stays set.
			this.internalLookupResult = ldapLookupInternalBo.getDetailedByDN(this.internalLookupResult.getDistinguishedName());
			
			setNeedsPasswordChange(false);
		} catch (Exception e) {
			logger.error("could not save new password for dn=\"" + this.internalLookupResult.getDistinguishedName() + "\"", e);
			Utilities.addGlobalMessageToContext("error_occurred", "error_occurred_detail", FacesMessage.SEVERITY_ERROR);
			return;
		} finally {
			if (ldapModifyBO != null) {
				try {
					ldapModifyBO.close();
				} catch (Exception e) {
					logger.error("could not close connection to internal ldap", e);
				}
			}
			if (ldapLookupInternalBo != null) {
				try {
					ldapLookupInternalBo.close();
				} catch (Exception e) {
					logger.error("could not close connection to internal ldap", e);
				}
			}
		}
		
		// The fields are cleared only on full success; each early return above keeps the values
		// the user entered.
		this.newPassword = "";
		this.confirmNewPassword = "";
		this.confirmOldPassword = "";
		
		Utilities.doNavigation(event);
		// The confirmation message is added only after every step has succeeded.
		Utilities.addGlobalMessageToContext("general_modifications_saved", "general_modifications_saved_detail", FacesMessage.SEVERITY_INFO);
	}
	
	// setter / getter
	
	public String getAccount() {
		if (!this.initialized) {
			init();
		}
		return account;
	}
	
	public Date getLoggedInSince() {
		if (!this.initialized) {
			init();
		}
		return loggedInSince;
	}
	
	public String getUsername() {
		if (!this.initialized) {
			init();
		}
		return this.userName;
	}
	
	public Integer getCustomerId() {
		if (!this.initialized) {
			init();
		}
		return customerId;
	}
	
	/**
	 * Unlike most getters, this does not trigger init, so it returns null until init has
	 * succeeded; getCustomer behaves the same way.
	 */
	public String getSessionId() {
		return sessionId;
	}
	
	public Customer getCustomer() {
		return customer;
	}
	
	public String getSspGroup() {
		if (!this.initialized) {
			init();
		}
		return sspGroup;
	}
	
	public String getSspUsername() {
		if (!this.initialized) {
			init();
		}
		return sspUsername;
	}
	
	public String getUserId() {
		if (!this.initialized) {
			init();
		}
		return userId;
	}
	
	public LdapServerConfig getLdapServerConfig() {
		if (!this.initialized) {
			init();
		}
		return ldapServerConfig;
	}
	
	public LdapLookupResultInternal getInternalLookupResult() {
		if (!this.initialized) {
			init();
		}
		return internalLookupResult;
	}
	
	public LdapLookupResult getLookupResult() {
		if (!this.initialized) {
			init();
		}
		return lookupResult;
	}
	
	public boolean isPasswordChangeAvailable() {
		if (!this.initialized) {
			init();
		}
		return passwordChangeAvailable;
	}
	
	public boolean isNeedsPasswordChange() {
		if (!this.initialized) {
			init();
		}
		return needsPasswordChange;
	}
	
	/**
	 * Does not consult passwordChangeAvailable; onSavePassword uses it to clear the forced flag
	 * after a successful write.
	 */
	public void setNeedsPasswordChange(boolean needsPasswordChange) {
		this.needsPasswordChange = needsPasswordChange;
	}
	
	public String getConfirmOldPassword() {
		return confirmOldPassword;
	}
	
	public void setConfirmOldPassword(String confirmOldPassword) {
		this.confirmOldPassword = confirmOldPassword;
	}
	
	public String getConfirmNewPassword() {
		return confirmNewPassword;
	}
	
	public void setConfirmNewPassword(String confirmNewPassword) {
		this.confirmNewPassword = confirmNewPassword;
	}
	
	public String getNewPassword() {
		return newPassword;
	}
	
	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
	
}
