/*
 * Builds a per-user snapshot of self-provisioning settings when constructed, combining the current
 * user's customer with the provisioning config picked for the user's groups. The constructor does
 * all the work: it chooses the config, derives one enabled flag per platform from several sources,
 * reads texts and the device limit, and copies each per-action availability flag from the
 * customer. Most getters then return these cached values, while the device-group, task-bundle and
 * profile getters read the chosen config object on each call. The only setter that changes state
 * is the one for the reset SME password flag.
 */
package com.tornebex.smartman.selfprovisioning;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.SSPProvisioningConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSPConfiguration {
	/**
	 * Marked transient so the logger is skipped when an instance is serialized.
	 */
	private transient Log logger = LogFactory.getLog(this.getClass());

	private boolean androidPlatformEnabled;
	private boolean iosPlatformEnabled;
	private boolean wmPlatformEnabled;
	private boolean winPhonePlatformEnabled;

	private Integer androidTemplateId;
	private Integer winMobileTemplateId;
	private Integer iosTemplateId;
	private Integer winPhoneTemplateId;

	private String customerAgreementText;
	private String postInstallMessage;
	private String customerHelpDocumentUrl;
	private boolean customerHelpDocumentUrlConfigured;

	private boolean easProxyAvailable;
	/**
	 * Held as an Integer during init so that null can mean "not set or unparsable"; init replaces
	 * null with a default before returning.
	 */
	private Integer maxAllowedDevices;


	private boolean locateDeviceAvailable;
	private boolean lockDeviceAvailable;
	private boolean lockDeviceWithCodeAvailable;
	private boolean reconfigureDeviceAvailable;
	private boolean showViolationsAvailable;
	private boolean syncDeviceAvailable;
	private boolean unlockDeviceAvailable;
	private boolean wipeDeviceAvailable;
	private boolean decommissionDeviceAvailable;
	private boolean deleteDeviceAvailable;
	private boolean clientAppActivateAvailable;
	private boolean resetAppProtectionPwdAvailable;
	private boolean resetSMEPwdAvailable;


	private SSPProvisioningConfig sspProvisioningConfig;


	/**
	 * Construction needs BeanGetter.getUser() to supply a user with a customer and a lookup
	 * result, because init reads them before any getter can be used.
	 */
	public SSPConfiguration() {
		init();
	}

	private void init() {
		logger.debug("init()");
		// The user is fetched again for each later lookup rather than held in a local variable.
		Customer customer = BeanGetter.getUser().getCustomer();
		// The internal lookup result is preferred; the plain lookup result supplies the group
		// memberships only when the internal one is null, and the groups decide which provisioning
		// config the customer hands back.
		if(BeanGetter.getUser().getInternalLookupResult() != null){
			this.sspProvisioningConfig = customer.getSSPProvisioningConfigForGroups(BeanGetter.getUser().getInternalLookupResult().getMemberOfGroups());
		}
		else{
			this.sspProvisioningConfig = customer.getSSPProvisioningConfigForGroups(BeanGetter.getUser().getLookupResult().getMemberOfGroups());
		}
		// init needs a non-null config here, because its display name and priority are read for
		// the log line and every platform check below uses it.
		logger.info("using configuration \"" + this.sspProvisioningConfig.getDisplayName() + "\"" + "(" + this.sspProvisioningConfig.getPriority() + ")");

		// a platform is enabled only if template, device group, platform property, task bundle and config flag all allow it
		this.androidTemplateId = customer.getSspAndroidTemplateId();
		// Every later &= can only clear the flag, so the order of the checks does not change the
		// result, but each check still runs. The template and group ids are unboxed, so a null id
		// throws. Zero is accepted for both. Example: template 5, group 0, property "1", task
		// bundle 0 gives false, from the task bundle check alone.
		this.androidPlatformEnabled = (this.androidTemplateId >= 0) & (this.sspProvisioningConfig.getAndroidDeviceGroupId() >= 0);
		// The property must equal exactly "1"; a missing property, "true" or " 1" all clear the
		// flag, and calling equals on the literal keeps a null value from throwing.
		this.androidPlatformEnabled &= "1".equals(customer.getPropertyValue("PLATFORM_ANDROID_ENABLED"));
		// The task bundle id is null-checked before it is unboxed, and unlike the template and
		// group ids it must be strictly positive, so 0 counts as unset.
		this.androidPlatformEnabled &= ((this.sspProvisioningConfig.getAndroidTaskBundleId() != null) && (this.sspProvisioningConfig.getAndroidTaskBundleId() > 0));
		this.androidPlatformEnabled &=  this.sspProvisioningConfig.isAndroidEnabled();

		this.winMobileTemplateId = customer.getSspWinMobileTemplateId();
		// Same four-part rule as Android, using the Windows Mobile template, group, property, task
		// bundle and config flag.
		this.wmPlatformEnabled = (this.winMobileTemplateId >= 0) & (this.sspProvisioningConfig.getWinMobileDeviceGroupId() >= 0);
		this.wmPlatformEnabled &= "1".equals(customer.getPropertyValue("PLATFORM_WINDOWSMOBILE_ENABLED"));
		this.wmPlatformEnabled &= ((this.sspProvisioningConfig.getWinMobileTaskBundleId() != null) && (this.sspProvisioningConfig.getWinMobileTaskBundleId() > 0));
		this.wmPlatformEnabled &=  this.sspProvisioningConfig.isWinMobileEnabled();

		this.iosTemplateId = customer.getSspIosTemplateId();
		this.iosPlatformEnabled = (this.iosTemplateId >= 0) & (this.sspProvisioningConfig.getIosDeviceGroupId() >= 0);
		this.iosPlatformEnabled &= "1".equals(customer.getPropertyValue("PLATFORM_IOS_ENABLED"));
		this.iosPlatformEnabled &= ((this.sspProvisioningConfig.getIosTaskBundleId() != null) && (this.sspProvisioningConfig.getIosTaskBundleId() > 0));
		this.iosPlatformEnabled &=  this.sspProvisioningConfig.isIosEnabled();

		this.winPhoneTemplateId = customer.getSspWinPhoneTemplateId();
		// Windows Phone differs from the other platforms: it needs a positive profile id in place
		// of a task bundle, and it checks the template id alone before the group id.
		this.winPhonePlatformEnabled = (this.winPhoneTemplateId >= 0);
		this.winPhonePlatformEnabled &=  ((this.sspProvisioningConfig.getWinPhoneProfileId() != null) && (this.sspProvisioningConfig.getWinPhoneProfileId() > 0));
		this.winPhonePlatformEnabled &= (this.sspProvisioningConfig.getWinPhoneDeviceGroupId() >= 0);
		this.winPhonePlatformEnabled &= "1".equals(customer.getPropertyValue("PLATFORM_WINDOWSPHONE_ENABLED"));
		this.winPhonePlatformEnabled &=  this.sspProvisioningConfig.isWinPhoneEnabled();

		this.customerAgreementText = customer.getSspAgreementText();
		// Read from a generic customer property, so it is null when the property is absent.
		this.postInstallMessage = customer.getPropertyValue("ssp.postinstallmessage");
		this.customerHelpDocumentUrl = customer.getSspHelpDocumentUrl();
		// A whitespace-only URL counts as not configured. Example: "  " trims to length 0, which
		// gives false, while the raw value is still returned by the URL getter.
		this.customerHelpDocumentUrlConfigured = (this.customerHelpDocumentUrl != null) && (this.customerHelpDocumentUrl.trim().length() > 0);

		this.easProxyAvailable = customer.isEasProxy();

		// Example: "12" gives 12, "-1" is kept as -1, while " 5" or "ten" fail to parse, are
		// logged, and leave the field null.
		String tmp = customer.getPropertyValue("ssp.maxalloweddevices");
		if (tmp != null && tmp.length() > 0) {
			try {
				this.maxAllowedDevices = Integer.parseInt(tmp);
			} catch (NumberFormatException e) {
				logger.error("could not parse ssp max allowed devices \"" + tmp+ "\"", e);
			}
		}
		// This covers both the absent and the unparsable case, giving Integer.MAX_VALUE, which no
		// count can exceed. Without it, getMaxAllowedDevices would throw when it unboxes null.
		if (this.maxAllowedDevices == null) {
			this.maxAllowedDevices = Integer.MAX_VALUE;
		}

		// Each action flag is copied as a primitive at construction, so later changes to the
		// customer are not seen by this instance.
		this.locateDeviceAvailable = customer.isSspLocateDevice();
		this.lockDeviceAvailable = customer.isSspLockDevice();
		this.lockDeviceWithCodeAvailable = customer.isSspLockDeviceWithCode();
		this.showViolationsAvailable = customer.isSspShowViolations();
		this.syncDeviceAvailable = customer.isSspSyncDevice();
		this.reconfigureDeviceAvailable= customer.isSspReconfigureDevice();
		this.unlockDeviceAvailable = customer.isSspUnLockDevice();
		this.wipeDeviceAvailable = customer.isSspWipeDevice();
		this.deleteDeviceAvailable  = customer.isSspDeleteDevice();
		this.decommissionDeviceAvailable  = customer.isSspDecommissionDevice();
		// Client-app activation is taken from the customer's iOS app-activate setting.
		this.clientAppActivateAvailable  = customer.isSspIosAppActivate();
		this.resetAppProtectionPwdAvailable  = customer.isSspResetAppProtectionPwd();
		this.resetSMEPwdAvailable  = customer.isSspResetSMEPwd();
	}


	public Integer getAndroidTemplateId() {
		return androidTemplateId;
	}
	/**
	 * Calls toString on the stored id; init has already unboxed this id, so a null would have
	 * failed during construction.
	 */
	public String getAndroidTemplateIdAsString() {
		return androidTemplateId.toString();
	}

	public Integer getWinMobileTemplateId() {
		return winMobileTemplateId;
	}
	public String getWinMobileTemplateIdAsString() {
		return winMobileTemplateId.toString();
	}

	public Integer getIosTemplateId() {
		return iosTemplateId;
	}
	public String getIosTemplateIdAsString() {
		return iosTemplateId.toString();
	}


	public boolean isAndroidPlatformEnabled() {
		return androidPlatformEnabled;
	}


	public boolean isIosPlatformEnabled() {
		return iosPlatformEnabled;
	}


	public boolean isWmPlatformEnabled() {
		return wmPlatformEnabled;
	}


	public String getCustomerAgreementText() {
		return customerAgreementText;
	}
	public void setCustomerAgreementText(String customerAgreementText) {
	}


	public String getCustomerHelpDocumentUrl() {
		return customerHelpDocumentUrl;
	}
	public void setCustomerHelpDocumentUrl(String customerHelpDocumentUrl) {
	}


	public boolean isCustomerHelpDocumentUrlConfigured() {
		return customerHelpDocumentUrlConfigured;
	}


	/**
	 * Unboxes the field, which init never leaves null; when no limit is set this returns
	 * Integer.MAX_VALUE.
	 */
	public int getMaxAllowedDevices() {
		return maxAllowedDevices;
	}


	public boolean isLocateDeviceAvailable() {
		return locateDeviceAvailable;
	}


	public boolean isLockDeviceAvailable() {
		return lockDeviceAvailable;
	}

	public boolean isReconfigureDeviceAvailable() {
		return reconfigureDeviceAvailable;
	}

	public boolean isShowViolationsAvailable() {
		return showViolationsAvailable;
	}


	public boolean isSyncDeviceAvailable() {
		return syncDeviceAvailable;
	}


	public boolean isUnlockDeviceAvailable() {
		return unlockDeviceAvailable;
	}


	public boolean isWipeDeviceAvailable() {
		return wipeDeviceAvailable;
	}


	public boolean isEasProxyAvailable() {
		return easProxyAvailable;
	}


	public boolean isLockDeviceWithCodeAvailable() {
		return lockDeviceWithCodeAvailable;
	}


	public String getPostInstallMessage() {
		return postInstallMessage;
	}
	public void setPostInstallMessage(String postInstallMessage) {
	}


	/**
	 * Returns the config instance chosen in init itself, so callers and the delegating getters
	 * below see the same object.
	 */
	public SSPProvisioningConfig getSspProvisioningConfig() {
		return sspProvisioningConfig;
	}

	/**
	 * Delegates to the config on each call instead of a cached copy; unlike the platform flags,
	 * this reflects the config's current value.
	 */
	public Integer getAndroidDeviceGroupId() {
		return this.sspProvisioningConfig.getAndroidDeviceGroupId();
	}
	/**
	 * May return null, since the config's task bundle ids are null-checked in init.
	 */
	public Integer getAndroidTaskBundleId() {
		return this.sspProvisioningConfig.getAndroidTaskBundleId();
	}
	public Integer getIosDeviceGroupId() {
		return this.sspProvisioningConfig.getIosDeviceGroupId();
	}
	public Integer getIosTaskBundleId() {
		return this.sspProvisioningConfig.getIosTaskBundleId();
	}
	public Integer getWinMobileDeviceGroupId() {
		return this.sspProvisioningConfig.getWinMobileDeviceGroupId();
	}
	public Integer getWinMobileTaskBundleId() {
		return this.sspProvisioningConfig.getWinMobileTaskBundleId();
	}

	public boolean isDecommissionDeviceAvailable() {
		return decommissionDeviceAvailable;
	}

	public boolean isDeleteDeviceAvailable() {
		return deleteDeviceAvailable;
	}
	public boolean isClientAppActivateAvailable() {
		return clientAppActivateAvailable;
	}
	
	public boolean isResetAppProtectionPwdAvailable() {
		return resetAppProtectionPwdAvailable;
	}

	/**
	 * Read from the shared BoUtil instance on each call, not stored by init.
	 */
	public String getTimezoneForDisplay() {
		return BoUtil.getInstance().getGuiTimezoneForDisplay();
	}

	public boolean isWinPhonePlatformEnabled() {
		return winPhonePlatformEnabled;
	}

	public Integer getWinPhoneTemplateId() {
		return winPhoneTemplateId;
	}
	/**
	 * Same as the other string forms: toString on an id that init already unboxed.
	 */
	public String getWinPhoneTemplateIdAsString() {
		return winPhoneTemplateId.toString();
	}

	public Integer getWinPhoneDeviceGroupId() {
		return this.sspProvisioningConfig.getWinPhoneDeviceGroupId();
	}

	/**
	 * May return null; init treats null or 0 as disabling Windows Phone.
	 */
	public Integer getWinPhoneProfileId() {
		return this.sspProvisioningConfig.getWinPhoneProfileId();
	}

	public boolean isResetSMEPwdAvailable() {
		return resetSMEPwdAvailable;
	}
	/**
	 * The only action flag with a working setter; it overrides the customer's value for this
	 * instance only.
	 */
	public void setResetSMEPwdAvailable(boolean resetSMEPwdAvailable) {
		this.resetSMEPwdAvailable = resetSMEPwdAvailable;
	}
}
