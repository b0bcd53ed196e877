/*
 * Exposes device administration (listing, detail editing, remote commands, imports and per-feature
 * switches) as a session bean over one DeviceBO held in bo. Every business method follows the same
 * two steps: it sets the given customer id on bo, then delegates the remaining arguments and
 * returns bo's result unchanged. The customer id stays on the shared bo between calls, so that
 * first step is what scopes each call to the right customer. The container supplies ctx through
 * setSessionContext, and importDevices reads the caller's name from it. ejbCreate and ejbActivate
 * create bo, and ejbPassivate discards it.
 */
package com.tornebex.smartman.data.bo.ejb;

import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceBO;
import com.tornebex.smartman.data.bo.DeviceImportEntry;
import com.tornebex.smartman.data.bo.DeviceInfo;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.DeviceTemplate;
import com.tornebex.smartman.data.bo.IOSMDMInstalledProfile;
import com.tornebex.smartman.data.bo.IOSMDMInstalledProvisioningProfile;
import com.tornebex.smartman.data.bo.InstalledApp;
import com.tornebex.smartman.data.bo.ProcessItem;
import com.tornebex.smartman.data.bo.WinMobileControlPanelItem;
import com.tornebex.smartman.data.bo.WinMobileSecurityItem;
import com.tornebex.smartman.data.bo.exception.AirPlayMirroringException;
import com.tornebex.smartman.data.bo.exception.ApplePushNotificationServiceException;
import com.tornebex.smartman.data.bo.exception.ComplianceCheckInProgressException;
import com.tornebex.smartman.data.bo.exception.ControlPanelItemsNotFoundException;
import com.tornebex.smartman.data.bo.exception.DecommissionException;
import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.IllegalObjectAccessException;
import com.tornebex.smartman.data.bo.exception.ImportException;
import com.tornebex.smartman.data.bo.exception.InstalledItemsNotFoundException;
import com.tornebex.smartman.data.bo.exception.LocateException;
import com.tornebex.smartman.data.bo.exception.LockException;
import com.tornebex.smartman.data.bo.exception.NoMoreDevicesAllowedException;
import com.tornebex.smartman.data.bo.exception.OperationFailedException;
import com.tornebex.smartman.data.bo.exception.PasswordTooWeakException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.ProcessItemsNotFoundException;
import com.tornebex.smartman.data.bo.exception.ProfileItemsNotFoundException;
import com.tornebex.smartman.data.bo.exception.PropertyCheckException;
import com.tornebex.smartman.data.bo.exception.ResetLoginDataException;
import com.tornebex.smartman.data.bo.exception.SecurityItemsNotFoundException;
import com.tornebex.smartman.data.bo.exception.SetDevicePasswordException;
import com.tornebex.smartman.data.bo.exception.SyncCreationException;
import com.tornebex.smartman.data.bo.exception.UnknownException;
import com.tornebex.smartman.data.bo.exception.UnlockException;
import com.tornebex.smartman.data.bo.exception.WipeException;
import com.tornebex.smartman.data.dao.exception.SelectException;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class DeviceBoBean implements SessionBean {
    /**
     * EnterpriseBean extends Serializable, so the bean fixes its serialization version id here.
     */
    private static final long serialVersionUID = 2358384591477325545L;

    /**
     * Holds the customer id set by the most recent business call. It is null between ejbPassivate
     * and ejbActivate, and is replaced by a blank DeviceBO on both ejbCreate and ejbActivate.
     */
    private DeviceBO bo;

    /**
     * Names the calling user where a method is not given one.
     */
    private SessionContext ctx;

    /*
     * (non-Javadoc)
     *
     * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
     */
    @Override
    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        // Kept so importDevices can ask for the caller principal; unlike bo, it is not cleared on
        // passivation.
        this.ctx = ctx;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    @Override
    public void ejbRemove() throws EJBException, RemoteException {
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    @Override
    public void ejbActivate() throws EJBException, RemoteException {
        initializeVariables();
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    @Override
    public void ejbPassivate() throws EJBException, RemoteException {
        // Discarding bo also discards the customer id last set on it. Every business method sets
        // the id again before delegating, so no call depends on it.
        this.bo = null;
    }

    public void ejbCreate() throws CreateException {
        initializeVariables();
    }

    /**
     * One helper serves both creation and activation, so a reactivated bean starts from the same
     * blank DeviceBO as a new one.
     */
    private void initializeVariables() {
        this.bo = new DeviceBO();
    }

    public Device[] getList(Integer customerId, DeviceSortFilter filter) throws PersistenceException, UnknownException {
        // Must come before the delegate call. The id stays on bo, so skipping this step would run
        // the query for the customer left by the previous call on this instance.
        this.bo.setCustomerId(customerId);
        return this.bo.getList(filter);
    }

    public long getCount(Integer customerId, DeviceSortFilter filter) throws PersistenceException, UnknownException {
        // Takes the same filter type as getList, so one DeviceSortFilter can drive both the rows
        // and their count for the same customer.
        this.bo.setCustomerId(customerId);
        return this.bo.getCount(filter);
    }

    /**
     * The process, security and control panel lookups each declare their own item exception type,
     * so callers catch them separately.
     */
    public ProcessItem[] getProcessItems(Integer customerId, Device device) throws ProcessItemsNotFoundException {
        this.bo.setCustomerId(customerId);
        return this.bo.getProcessItems(device);
    }

    public WinMobileSecurityItem[] getSecurityItems(Integer customerId, Device device) throws SecurityItemsNotFoundException {
        this.bo.setCustomerId(customerId);
        return this.bo.getSecurityItems(device);
    }

    public WinMobileControlPanelItem[] getControlPanelItems(Integer customerId, Device device)
            throws ControlPanelItemsNotFoundException {
        this.bo.setCustomerId(customerId);
        return this.bo.getControlPanelItems(device);
    }

    /**
     * Installed profiles and provisioning profiles share ProfileItemsNotFoundException.
     */
    public IOSMDMInstalledProfile[] getIOSMDMInstalledProfiles(Integer customerId, Device device)
            throws ProfileItemsNotFoundException {
        this.bo.setCustomerId(customerId);
        return this.bo.getIOSMDMInstalledProfiles(device);
    }

    public IOSMDMInstalledProvisioningProfile[] getIOSMDMInstalledProvisioningProfiles(Integer customerId, Device device)
            throws ProfileItemsNotFoundException {
        this.bo.setCustomerId(customerId);
        return this.bo.getIOSMDMInstalledProvisioningProfiles(device);
    }

    /**
     * Declares no checked exceptions, unlike the other per-device lookups.
     */
    public DeviceInfo getDeviceInfo(Integer customerId, Device device) {
        this.bo.setCustomerId(customerId);
        return this.bo.getDeviceInfo(device);
    }

    public Device getDetailed(Integer customerId, Integer id) throws DeviceNotFoundException, PersistenceException, UnknownException {
        this.bo.setCustomerId(customerId);
        return this.bo.getDetailed(id);
    }

    public Integer setDetailed(Integer customerId, Device device, String savedBy) throws PropertyCheckException, PersistenceException,
            UnknownException, NoMoreDevicesAllowedException {
        this.bo.setCustomerId(customerId);
        // The id is read from device after the save, so a new device's id comes back only if
        // bo.setDetailed wrote it onto the object. The save can also be refused with
        // PropertyCheckException or NoMoreDevicesAllowedException.
        this.bo.setDetailed(device, savedBy);
        return device.getId();
    }

    /**
     * The array overload removes several devices in one bo call and the Integer overload removes
     * one; both are scoped to customerId first.
     */
    public void remove(Integer customerId, Integer[] id, String deletedBy) throws PersistenceException, UnknownException {
        this.bo.setCustomerId(customerId);
        this.bo.remove(id, deletedBy);
    }

    public void remove(Integer customerId, Integer id, String deletedBy) throws PersistenceException, UnknownException {
        this.bo.setCustomerId(customerId);
        this.bo.remove(id, deletedBy);
    }

    /**
     * Declares no checked exceptions and returns the Device that bo builds from the template for
     * the customer just set.
     */
    public Device createDetailedFromTemplate(Integer customerId, DeviceTemplate template) {
        this.bo.setCustomerId(customerId);
        return this.bo.createDetailedFromTemplate(template);
    }

    /**
     * The lock, scan, password, unlock, wipe, sync and locate commands each return the Integer
     * that bo produces. Each reports failure through its own exception type, and createdBy is
     * passed through as given.
     */
    public Integer lockDevice(Integer customerId, Device device, String lockCode, String createdBy, String message, String phonenumber)
            throws LockException {
        this.bo.setCustomerId(customerId);
        return this.bo.lockDevice(device, lockCode, createdBy, message, phonenumber);
    }

    public Integer triggerSmsecScan(Integer customerId, Device device, boolean scanSdCard, boolean scanSystemApps, boolean detectPua,
            String createdBy) throws OperationFailedException {
        this.bo.setCustomerId(customerId);
        return this.bo.triggerSmsecScan(device, scanSdCard, scanSystemApps, detectPua, createdBy);
    }

    /**
     * Besides the command failure, the new password can be rejected with PasswordTooWeakException.
     */
    public Integer setLockPassword(Integer customerId, Device device, String newPassword, String createdBy)
            throws SetDevicePasswordException, PasswordTooWeakException {
        this.bo.setCustomerId(customerId);
        return this.bo.setLockPassword(device, newPassword, createdBy);
    }

    /**
     * The three PIM methods take a Boolean or String value that reaches bo unchanged; boxed
     * Booleans allow a null to be passed.
     */
    public void allowPimSync(Integer customerId, Device device, Boolean permission) throws OperationFailedException {
        this.bo.setCustomerId(customerId);
        this.bo.allowPimSync(device, permission);
    }

    public void changeAutoPimPermission(Integer customerId, Device device, Boolean mode) throws OperationFailedException {
        this.bo.setCustomerId(customerId);
        this.bo.changeAutoPimPermission(device, mode);
    }

    public void changePimPermissionMessage(Integer customerId, Device device, String message) throws OperationFailedException {
        this.bo.setCustomerId(customerId);
        this.bo.changePimPermissionMessage(device, message);
    }

    /**
     * This overload checks one device. The Customer overload below covers a whole customer and can
     * also fail with ComplianceCheckInProgressException.
     */
    public void checkDeviceCompliance(Integer customerId, Device device) throws OperationFailedException, IllegalObjectAccessException {
        this.bo.setCustomerId(customerId);
        this.bo.checkDeviceCompliance(device);
    }

    public void checkDeviceCompliance(Integer customerId, Customer customer)
            throws ComplianceCheckInProgressException, OperationFailedException, IllegalObjectAccessException {
        this.bo.setCustomerId(customerId);
        this.bo.checkDeviceCompliance(customer);
    }

    /**
     * Returns bo's answer for the given customer; it relates to the state reported by
     * ComplianceCheckInProgressException in the Customer overload above.
     */
    public boolean isComplianceCheckInProgress(Integer customerId, Customer customer) {
        this.bo.setCustomerId(customerId);
        return this.bo.isComplianceCheckInProgress(customer);
    }

    public Integer unlockDevice(Integer customerId, Device device, String createdBy) throws UnlockException {
        this.bo.setCustomerId(customerId);
        return this.bo.unlockDevice(device, createdBy);
    }

    public Integer wipeDevice(Integer customerId, Device device, String createdBy) throws WipeException {
        this.bo.setCustomerId(customerId);
        return this.bo.wipeDevice(device, createdBy);
    }

    public Integer syncDevice(Integer customerId, Device device, String createdBy) throws SyncCreationException {
        this.bo.setCustomerId(customerId);
        return this.bo.syncDevice(device, createdBy);
    }

    public Integer locateDevice(Integer customerId, Device device, String createdBy) throws LocateException {
        this.bo.setCustomerId(customerId);
        return this.bo.locateDevice(device, createdBy);
    }

    /**
     * Each flag is passed straight through, so one call can reset any combination of the three
     * login kinds.
     */
    public void resetLoginData(Integer customerId, Device device, boolean resetMdmAgent, boolean resetOmaDm, boolean resetIOSMDM)
            throws ResetLoginDataException {
        this.bo.setCustomerId(customerId);
        this.bo.resetLoginData(device, resetMdmAgent, resetOmaDm, resetIOSMDM);
    }

    /**
     * Declares no checked exceptions, unlike resetLoginData.
     */
    public void resetAllDeviceData(Integer customerId, Device device) {
        this.bo.setCustomerId(customerId);
        this.bo.resetAllDeviceData(device);
    }

    /**
     * Reads the same byte array format as importDevices but takes no user and cannot fail with
     * NoMoreDevicesAllowedException.
     */
    public List<DeviceImportEntry> importDevicesPreview(Integer customerId, byte[] data) throws ImportException {
        this.bo.setCustomerId(customerId);
        return this.bo.importDevicesPreview(data);
    }

    /**
     * Imports and stores the devices, saved by the calling user.
     */
    public List<DeviceImportEntry> importDevices(Integer customerId, byte[] data) throws ImportException, NoMoreDevicesAllowedException {
        this.bo.setCustomerId(customerId);
        // The saving user comes from the container's caller principal instead of a parameter, so
        // the recorded name is that of the authenticated caller. setSessionContext must have run
        // before this call.
        return this.bo.importDevices(data, this.ctx.getCallerPrincipal().getName());
    }

    /**
     * The iOS activation reports failure as ApplePushNotificationServiceException; the Windows
     * Phone one below uses OperationFailedException.
     */
    public void sendIOSMDMAppActivation(Integer customerId, Device device) throws ApplePushNotificationServiceException {
        this.bo.setCustomerId(customerId);
        this.bo.sendIOSMDMAppActivation(device);
    }

    public void sendWpMDMAppActivation(Integer customerId, Device device) throws OperationFailedException {
        this.bo.setCustomerId(customerId);
        this.bo.sendWpMDMAppActivation(device);
    }

    public Integer decommissionDevice(Integer customerId, Device device, String createdBy) throws DecommissionException {
        this.bo.setCustomerId(customerId);
        return this.bo.decommissionDevice(device, createdBy);
    }

    public InstalledApp[] getInstalledApps(Integer customerId, Device device) throws SelectException, InstalledItemsNotFoundException {
        this.bo.setCustomerId(customerId);
        // Unlike the other device methods, this hands bo the device's DTO rather than the Device,
        // so device must not be null. SelectException from the data layer passes straight to the
        // caller.
        return this.bo.getInstalledApps(device.getDeviceDTO());
    }

    public Integer requestAirPlayMirroring(Integer customerId, Device device, String destinationName, String destinationDeviceId,
            String password, String scanTime, String createdBy) throws AirPlayMirroringException {
        this.bo.setCustomerId(customerId);
        // All six request values are passed through in the order they were received.
        return this.bo.requestAirPlayMirroring(device, destinationName, destinationDeviceId, password, scanTime, createdBy);
    }

    public Integer resetAppProtectionPassword(Integer customerId, Device device, String createdBy) throws UnlockException {
        this.bo.setCustomerId(customerId);
        return this.bo.resetAppProtectionPassword(device, createdBy);
    }

    /**
     * The SME methods each take createdBy and report failure as OperationFailedException;
     * changeSMEAutoLock also passes a Boolean mode.
     */
    public void removeSMEProfile(Integer customerId, Device device, String createdBy) throws OperationFailedException {
        this.bo.setCustomerId(customerId);
        this.bo.removeSMEProfile(device, createdBy);
    }

    public void resetSMEPassword(Integer customerId, Device device, String createdBy) throws OperationFailedException {
        this.bo.setCustomerId(customerId);
        this.bo.resetSMEPassword(device, createdBy);
    }

    public void lockSME(Integer customerId, Device device, String createdBy) throws OperationFailedException {
        this.bo.setCustomerId(customerId);
        this.bo.lockSME(device, createdBy);
    }

    public void unlockSME(Integer customerId, Device device, String createdBy) throws OperationFailedException {
        this.bo.setCustomerId(customerId);
        this.bo.unlockSME(device, createdBy);
    }

    public void changeSMEAutoLock(Integer customerId, Device device, String createdBy, Boolean mode) throws OperationFailedException {
        this.bo.setCustomerId(customerId);
        this.bo.changeSMEAutoLock(device, createdBy, mode);
    }

    /**
     * allowNac and denyNac take no mode, and changeNacAutoMode passes its Boolean through as
     * given.
     */
    public void allowNac(Integer customerId, Device device, String createdBy) throws OperationFailedException {
        this.bo.setCustomerId(customerId);
        this.bo.allowNac(device, createdBy);
    }

    public void denyNac(Integer customerId, Device device, String createdBy) throws OperationFailedException {
        this.bo.setCustomerId(customerId);
        this.bo.denyNac(device, createdBy);
    }

    public void changeNacAutoMode(Integer customerId, Device device, String createdBy, Boolean mode) throws OperationFailedException {
        this.bo.setCustomerId(customerId);
        this.bo.changeNacAutoMode(device, createdBy, mode);
    }
}
