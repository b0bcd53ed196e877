/*
 * Builds a display snapshot of one Device for a JSF page, computing everything once in the
 * constructor. It reads the device's string properties, the capability checks of DeviceInfo2, the
 * current user's customer licence count and the SSP configuration, then derives display strings,
 * status flags and the list of device actions for a drop-down. Most getters return these stored
 * values, while a few, such as the name, id, sync dates and compliance, read the wrapped Device
 * each time they are called. Construction calls FacesContext.getCurrentInstance() and BeanGetter
 * for the user and configuration, so it needs a live JSF request and a logged-in user. Only
 * phonenumber and selectedAction can be changed after construction.
 */
package com.tornebex.smartman.selfprovisioning.extendedcontainer;

import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.selfprovisioning.BeanGetter;
import com.tornebex.smartman.selfprovisioning.SSPConfiguration;
import com.tornebex.smartman.selfprovisioning.util.Utilities;
import com.tornebex.smartman.tools.DeviceLocationTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * 
 * 
 * 'extended container' to transport the device object used in the JSF GUI
 * 
 * 
 */
public class SelfProvisioningDevice {

    /**
     * Device properties hold booleans as strings, and "1" means true. The checks call equals on
     * this constant, so a missing (null) property reads as false.
     */
    private static final String PROPERTY_VALUE_TRUE = "1";

    private static final String PROPERTY_VALUE_FALSE = "0";

    private String phonenumber;

    private boolean lockWithCodeAvailable;

    private boolean lockAvailable;

    private boolean ios7Device;

    private boolean wipeAvailable;

    private boolean unLockAvailable;

    private boolean wipedDevice;

    private boolean syncAvailable;

    private boolean deleteDeviceAvailable;

    private boolean decommissionDeviceAvailable;
    
    private boolean resetAppProtectionPwdAvailable;
    
    private boolean advancedLicAvailable;

    private boolean selfProvisioningCompleted;

    private boolean selfProvisioningFailed;

    private boolean selfProvisioningInProgress;

    private boolean selfProvisioningNotConfigured;
    
    private boolean selfProvisioningDecommissioned;

    private boolean resetAvailable = false;

    private String serialNumber;

    private String headerName;

    private Device device;

    private boolean pimSyncAllowed;

    private boolean deviceLocationAvailable;

    private boolean requestDeviceLocationAvailable;

    private boolean sspTaskExisting;

    private List<SelectItem> selectableDeviceActions;

    private String selectedAction;

    private String activationToken;
    
    private String wpRenewalPassword;
    
    private boolean wpRenewalPasswordVisible;
    
    private boolean nacStateAllowed;
    
    private boolean smeStateAllowed;
    
    private boolean smeAvailble;

    /**
     * The device must not be null, because init() dereferences it right away and every flag is
     * fixed here.
     */
    public SelfProvisioningDevice(Device device) {
        this.device = device;
        init();
    }

    private void init() {
        headerName = device.getDescription();

        phonenumber = device.getPropertyValue("Phonenumber");

        // A null, blank or zero phone number is shown as "---". For example, " 0 " trims to "0"
        // and is replaced.
        if (phonenumber == null || phonenumber.trim().length() == 0 || phonenumber.trim().equals("0")) {
            phonenumber = "---";
        }

        wipedDevice = PROPERTY_VALUE_TRUE.equals(device.getPropertyValue("Device Wiped"));

        String sspState = device.getPropertyValue("Selfprovisioning State");

        // Exactly one of the five state flags is set. Any other value, including null or a
        // different spelling, counts as failed.
        if ("In Progress".equals(sspState)) {
            selfProvisioningInProgress = true;
        } else if ("Finished".equals(sspState)) {
            selfProvisioningCompleted = true;
        } else if ("Not Configured".equals(sspState)) {
            selfProvisioningNotConfigured = true;
        } else if ("Decommissioned".equals(sspState)) {
            selfProvisioningDecommissioned = true;
        } else {
            selfProvisioningFailed = true;
        }

        String tmp = device.getPropertyValue("SSP created transition id");

        // Any non-empty value counts as an existing task, even whitespace.
        sspTaskExisting = tmp != null && tmp.length() > 0;

        // PIM nutzungserlaubnis checken
        String pimSyncAllowedValue = device.getPropertyValue("ActiveSync traffic allowed");
        // Only the exact string "1" allows PIM sync. "2" or null leave it false.
        pimSyncAllowed = "1".equals(pimSyncAllowedValue);

        // DeviceInfo2 supplies the per-device capability checks that are copied into the fields
        // below and reused later for the serial number, SME profile, email and reset checks.
        DeviceInfo2 info = new DeviceInfo2(device);

        wipeAvailable = info.isWipeAvailable();

        lockAvailable = info.isLockAvailable();

        unLockAvailable = info.isUnlockAvailable();

        lockWithCodeAvailable = info.isLockWithCodeAvailable();

        syncAvailable = info.isSyncAvailable();

        requestDeviceLocationAvailable = info.isClientFeatureSupportedLocate();

        // True when a location date is recorded for the device. This is separate from whether the
        // device can be asked to locate itself.
        deviceLocationAvailable = DeviceLocationTools.getLocationDate(device) != null;

        // set if device is iOS 7 device or above
        DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(device.getOs().getVersion().replaceAll(" ",
                ""));
        // Spaces are stripped from the OS version, which is then compared with "7" using Maven's
        // version ordering, not string order. So "10.3" counts as at least 7, while "6.1.3" does
        // not. getOs().getVersion() must be non-null here.
        DefaultArtifactVersion minVersion = new DefaultArtifactVersion("7");
        int result = actualVersion.compareTo(minVersion);
        ios7Device = (result >= 0);
        
        // The licence check uses the logged-in user's customer. A count of zero or less means no
        // advanced licence.
        Customer customer = BeanGetter.getUser().getCustomer();
        advancedLicAvailable = customer.getNumberOfAdvancedLicenses() > 0;

        // get serial number

        if (info.isIOSDevice()) {
            // iOS devices take the SerialNumber property. Every other device uses DeviceInfo2's
            // directory-name value.
            serialNumber = device.getPropertyValue("SerialNumber");
        }
        else {
         
            serialNumber = info.getDeviceDirNameValue();
        }
     

        // A null or empty serial number is shown as "---".
        if (serialNumber == null || serialNumber.length() < 1) {
            serialNumber = "---";
        }

        // check if reset and decommission are available

        if (device.isAndroidDevice()) {
            // The platform checks are tried in order and the first match wins. Reset needs a
            // configured task bundle id that is non-null and greater than zero, so null or 0
            // disables it. A device of none of the four types keeps reset and decommission false.
            resetAvailable = BeanGetter.getSSPConfiguration().getAndroidTaskBundleId() != null
                    && BeanGetter.getSSPConfiguration().getAndroidTaskBundleId() > 0;
            decommissionDeviceAvailable = device.getManaged();
        }
        else if (device.isIosDevice()) {
            resetAvailable = BeanGetter.getSSPConfiguration().getIosTaskBundleId() != null
                    && BeanGetter.getSSPConfiguration().getIosTaskBundleId() > 0;
            // On iOS, decommission is only ever switched on, so unmanaged devices keep the default
            // false.
            if(device.getManaged()) {
                decommissionDeviceAvailable = true;        	
            }
            activationToken = device.getPropertyValue("Activation token");
        } else if (device.isWinmobileDevice()) {
            resetAvailable = BeanGetter.getSSPConfiguration().getWinMobileTaskBundleId() != null
                    && BeanGetter.getSSPConfiguration().getWinMobileTaskBundleId() > 0;
        } else if (device.isWinPhoneDevice()) {
            // Windows Phone always offers reset, with no task bundle id check.
            resetAvailable = true;
            decommissionDeviceAvailable = device.getManaged();
            activationToken = device.getPropertyValue("Activation token");
        }
        
        //check nac allowed
        String nacAllowed = device.getPropertyValue("Network access allowed");
        nacStateAllowed = false;
        // Network access counts as allowed for the values "1" or "2". Anything else, including
        // null, leaves it false.
        if(PROPERTY_VALUE_TRUE.equals(nacAllowed) || "2".equals(nacAllowed)) {
            nacStateAllowed = true;
        }
        
        //check sme available
        smeAvailble = false;
        // SME needs an iOS device that is managed, has a non-empty SME profile name and a customer
        // with at least one advanced licence.
        if ((device.isIosDevice()) && (device.getManaged()) && (info.getSMEProfileName() != null) && !info.getSMEProfileName().isEmpty()) {
            if(advancedLicAvailable) {
                smeAvailble = true;
            }
        }
        
        // smeStateAllowed is only set when SME is available and "SME autoLock" is "1". In every
        // other case it keeps the default false.
        if(smeAvailble) {
            //check sme automatically locked only for available option
            boolean smeAutoLock = PROPERTY_VALUE_TRUE.equals(device.getPropertyValue("SME autoLock"));
            
            if(smeAutoLock) {
                boolean smeAllowed = PROPERTY_VALUE_TRUE.equals(device.getPropertyValue("SME allowed"));
                if(smeAllowed) {
                    smeStateAllowed = true;
                } else {
                    smeStateAllowed = false;
                }
            }
        }
        
        wpRenewalPassword = device.getPropertyValue("OmaDmEnrollmentPassword");
        // The renewal password is flagged visible only when the property is present and non-empty.
        wpRenewalPasswordVisible = (wpRenewalPassword != null && !wpRenewalPassword.isEmpty());

        // Delete is offered only for unmanaged devices. Managed devices go through the
        // decommission checks above instead.
        deleteDeviceAvailable = !device.getManaged();

        SSPConfiguration sspConfiguration = BeanGetter.getSSPConfiguration();

        // The default selection matches the value of the placeholder item inserted at index 0
        // below.
        selectedAction = "actionNotSelected";

        // Each action is added only when the device's own check and the configuration switch both
        // allow it. The order of the add calls is the order of the drop-down.
        selectableDeviceActions = new ArrayList<SelectItem>();

        if (syncAvailable && sspConfiguration.isSyncDeviceAvailable()) {
            selectableDeviceActions.add(new SelectItem("actionSyncDevice", Utilities
                    .getMessageFromMessageBundle("showDevices_button_sync", FacesContext.getCurrentInstance())));
        }

        if (lockAvailable && sspConfiguration.isLockDeviceAvailable()) {
            selectableDeviceActions.add(new SelectItem("actionLockDevice", Utilities
                    .getMessageFromMessageBundle("showDevices_button_lock", FacesContext.getCurrentInstance())));
        }
        
        if (lockWithCodeAvailable && sspConfiguration.isLockDeviceWithCodeAvailable()) {
            // Lock with code reuses the plain lock label, so two entries can show the same text
            // while carrying different values.
            selectableDeviceActions.add(new SelectItem("actionLockDeviceWithCode", Utilities
                    .getMessageFromMessageBundle("showDevices_button_lock", FacesContext.getCurrentInstance())));
        }

        if (unLockAvailable && sspConfiguration.isUnlockDeviceAvailable()) {
            selectableDeviceActions.add(new SelectItem("actionUnlockDevice", Utilities
                    .getMessageFromMessageBundle("showDevices_button_unlock", FacesContext.getCurrentInstance())));
        }

        if (wipeAvailable && sspConfiguration.isWipeDeviceAvailable()) {
            selectableDeviceActions.add(new SelectItem("actionWipeDevice", Utilities
                    .getMessageFromMessageBundle("showDevices_button_wipe", FacesContext.getCurrentInstance())));
        }

        // Locate is offered if the device can be asked for its location or if a stored location
        // already exists.
        if ((requestDeviceLocationAvailable || deviceLocationAvailable)
                && sspConfiguration.isLocateDeviceAvailable()) {
            selectableDeviceActions.add(new SelectItem("actionLocateDevice", Utilities
                    .getMessageFromMessageBundle("inv_devices_location_showLocation", FacesContext.getCurrentInstance())));
        }

        if (resetAvailable && sspConfiguration.isReconfigureDeviceAvailable()) {
            selectableDeviceActions.add(new SelectItem("actionReconfigureDevice", Utilities
                    .getMessageFromMessageBundle("showDevices_button_renew", FacesContext.getCurrentInstance())));
        }

        if (device.isIosDevice() && device.getManaged() && sspConfiguration.isClientAppActivateAvailable()) {
            // The app-activation action is added only for managed iOS devices whose version is
            // below 7.
            if(!ios7Device) {
                selectableDeviceActions.add(new SelectItem("actionActivateIosApp", Utilities
                        .getMessageFromMessageBundle("showDevices_button_activateIosApp", FacesContext.getCurrentInstance())));
            }
        }

        // Windows Phone activation also needs a non-empty email address from DeviceInfo2.
        if (device.isWinPhoneDevice() && device.getManaged() && info.getEmailAddress() != null
                && !info.getEmailAddress().isEmpty() && sspConfiguration.isClientAppActivateAvailable()) {

            selectableDeviceActions.add(new SelectItem("actionActivateWinphoneApp",
                    Utilities.getMessageFromMessageBundle("showDevices_button_activateWinphoneApp",
                            FacesContext.getCurrentInstance())));
        }
        
        if(info.isClientFeatureSupportedResetAppProtectionPassword() && sspConfiguration.isResetAppProtectionPwdAvailable()) {
            selectableDeviceActions.add(new SelectItem("actionResetAppProtectionPwd",
                    Utilities.getMessageFromMessageBundle("showDevices_button_resetAppProtectionPwd",
                            FacesContext.getCurrentInstance())));
        }
        
        // This repeats the SME availability test from above against its own configuration switch.
        if ((device.isIosDevice()) && (device.getManaged()) && (info.getSMEProfileName() != null) && !info.getSMEProfileName().isEmpty() && sspConfiguration.isResetSMEPwdAvailable()) {
            if(advancedLicAvailable) {
                selectableDeviceActions.add(new SelectItem("actionResetSMEPwd",
                        Utilities.getMessageFromMessageBundle("showDevices_button_resetSMEPwd",
                                FacesContext.getCurrentInstance())));
            }
        }

        // Both task actions share one label and can appear together. The first depends on the
        // provisioning state, the second on the stored transition id.
        if (selfProvisioningFailed || selfProvisioningInProgress) {
            selectableDeviceActions.add(new SelectItem("actionShowProvisioningTasks",
                    Utilities.getMessageFromMessageBundle("showDevices_button_showTasks",
                            FacesContext.getCurrentInstance())));
        }

        if (sspTaskExisting) {
            selectableDeviceActions.add(new SelectItem(
                    "actionShowTransitionTasks", Utilities
                            .getMessageFromMessageBundle("showDevices_button_showTasks",
                                    FacesContext.getCurrentInstance())));
        }

        if(decommissionDeviceAvailable && sspConfiguration.isDecommissionDeviceAvailable()) {
            selectableDeviceActions.add(new SelectItem("actionDecommissionDevice",
                    Utilities.getMessageFromMessageBundle("showDevices_button_decommissionDevice",
                            FacesContext.getCurrentInstance())));
        }

        if (deleteDeviceAvailable && sspConfiguration.isDeleteDeviceAvailable()) {
            selectableDeviceActions.add(new SelectItem("actionDeleteDevice",
                    Utilities.getMessageFromMessageBundle("showDevices_button_deleteDevice",
                            FacesContext.getCurrentInstance())));
        }

        // This reads compliance live from the device, not from a stored flag.
        if (!isCompliant() && sspConfiguration.isShowViolationsAvailable()) {
            selectableDeviceActions.add(new SelectItem("actionShowViolations",
                    Utilities
                            .getMessageFromMessageBundle("showDevices_button_showViolations",
                            FacesContext.getCurrentInstance())));
        }

        // The "select an action" placeholder is prepended only when at least one real action
        // exists, so a device with no actions gets an empty list.
        if (!selectableDeviceActions.isEmpty()) {
            selectableDeviceActions
                    .add(0,
                            new SelectItem(
                                    "actionNotSelected",
                                    Utilities.getMessageFromMessageBundle("showDevices_label_selectAction",
                                            FacesContext.getCurrentInstance())));
        }
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public boolean isWipeAvailable() {
        return wipeAvailable;
    }

    /**
     * The body is empty, so the flag keeps the value computed in init(). The same holds for the
     * other flag setters below.
     */
    public void setWipeAvailable(boolean wipeAvailable) {
    }

    public boolean isLockAvailable() {
        return lockAvailable;
    }

    public void setLockAvailable(boolean lockAvailable) {
    }

    public void setSelfProvisioningCompleted(boolean selfProvisioningCompleted) {
    }

    public boolean isSelfProvisioningCompleted() {
        return selfProvisioningCompleted;
    }

    public boolean isWipedDevice() {
        return wipedDevice;
    }

    public void setWipedDevice(boolean wipedDevice) {
    }

    public boolean isSelfProvisioningFailed() {
        return selfProvisioningFailed;
    }

    public void setSelfProvisioningFailed(boolean selfProvisioningFailed) {
    }

    public boolean isSelfProvisioningInProgress() {
        return selfProvisioningInProgress;
    }

    public void setSelfProvisioningInProgress(boolean selfProvisioningInProgress) {
    }

    public boolean isResetAvailable() {
        return resetAvailable;
    }

    /**
     * This reads the wrapped device each time, whereas headerName was captured once at
     * construction.
     */
    public String getDescription() {
        return device.getDescription();
    }

    public String getName() {
        return device.getName();
    }

    public Integer getId() {
        return device.getId();
    }

    public boolean isUnLockAvailable() {
        return unLockAvailable;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getHeaderName() {
        return headerName;
    }

    public Date getLastSyncDate() {
		return device.getLastSyncDate();
    }

    /**
     * The property is parsed as a decimal count of milliseconds for Date(long). For example, "0"
     * gives the epoch start. A missing or non-numeric value returns null instead of throwing.
     */
    public Date getLastSyncDateApp() {
        String tmp = device.getPropertyValue("Last MDM App Sync");
        if(tmp == null) {
            return null;
        }
        long timestamp = 0L;
        try {
        	timestamp = Long.parseLong(tmp);
        }
        catch (NumberFormatException e) {
        	return null;
        }
        return new Date(timestamp);
    }

    public boolean isAndroidDevice() {
        return device.isAndroidDevice();
    }

    public boolean isIosDevice() {
        return device.isIosDevice();
    }

    public boolean isWinmobileDevice() {
        return device.isWinmobileDevice();
    }
    
    public boolean isWinPhoneDevice() {
        return device.isWinPhoneDevice();
    }

    public boolean isCompliant() {
        return device.getCompliant();
    }

    public boolean isPimSyncAllowed() {
        return pimSyncAllowed;
    }

    public boolean isSspTaskExisting() {
        return sspTaskExisting;
    }

    public boolean isLockWithCodeAvailable() {
        return lockWithCodeAvailable;
    }

    public boolean isSyncAvailable() {
        return syncAvailable;
    }

    /**
     * This returns the internal list itself, so callers share and can modify it.
     */
    public List<SelectItem> getSelectableDeviceActions() {
        return selectableDeviceActions;
    }

    public String getSelectedAction() {
        return selectedAction;
    }

    /**
     * The JSF page writes the value of the chosen SelectItem here, for example "actionWipeDevice".
     */
    public void setSelectedAction(String selectedAction) {
        this.selectedAction = selectedAction;
    }

    public Device getDevice() {
        return device;
    }

    public boolean isSelfProvisioningNotConfigured() {
        return selfProvisioningNotConfigured;
    }

    public void setSelfProvisioningNotConfigured(boolean selfProvisioningNotConfigured) {
    }

    public String getActivationToken() {
        return activationToken;
    }

    public void setActivationToken(String activationToken) {
    }


    public boolean isDeviceLocationAvailable() {
		return deviceLocationAvailable;
    }

    public boolean isRequestDeviceLocationAvailable() {
        return requestDeviceLocationAvailable;
    }


	public boolean isSelfProvisioningDecommissioned() {
		return selfProvisioningDecommissioned;
	}

	public boolean isDeleteDeviceAvailable() {
		return deleteDeviceAvailable;
	}

    public boolean isIos7Device() {
        return ios7Device;
    }


    public boolean isSmeAvailble() {
        return smeAvailble;
    }

    public boolean isNacStateAllowed() {
        return nacStateAllowed;
    }


    public boolean isSmeStateAllowed() {
        return smeStateAllowed;
    }

    public String getWpRenewalPassword() {
        return wpRenewalPassword;
    }

    public boolean isWpRenewalPasswordVisible() {
        return wpRenewalPasswordVisible;
    }

		
}
