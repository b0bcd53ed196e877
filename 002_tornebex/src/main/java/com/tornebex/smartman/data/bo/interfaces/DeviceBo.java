/*
 * Declares the remote business interface for device records. A client looks up DeviceBoHome under
 * its JNDI name, calls create() to get a DeviceBo, and then calls these methods on it. Each method
 * takes a customerId first, and most device actions take a whole Device object rather than an id.
 * Because the interface extends EJBObject, every method declares RemoteException, so callers
 * handle transport failures next to the checked business exceptions each signature lists.
 */
package com.tornebex.smartman.data.bo.interfaces;

import com.tornebex.smartman.data.bo.Customer;
import com.tornebex.smartman.data.bo.Device;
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

import javax.ejb.EJBObject;

public interface DeviceBo extends EJBObject {

    /**
     * getList and getCount take the same customerId and DeviceSortFilter, so a screen that shows a
     * page of devices with a total should give both calls the same filter to keep them consistent.
     */
    Device[] getList(Integer customerId, DeviceSortFilter filter) throws PersistenceException, UnknownException, RemoteException;

    long getCount(Integer customerId, DeviceSortFilter filter) throws PersistenceException, UnknownException, RemoteException;

    /**
     * Each item query from here through the provisioning profiles declares its own not-found
     * exception type, so a caller handles each item kind on its own; none of them declares
     * PersistenceException.
     */
    ProcessItem[] getProcessItems(Integer customerId, Device device) throws ProcessItemsNotFoundException, RemoteException;

    WinMobileSecurityItem[] getSecurityItems(Integer customerId, Device device) throws SecurityItemsNotFoundException, RemoteException;

    WinMobileControlPanelItem[] getControlPanelItems(Integer customerId, Device device) throws ControlPanelItemsNotFoundException, RemoteException;

    IOSMDMInstalledProfile[] getIOSMDMInstalledProfiles(Integer customerId, Device device) throws ProfileItemsNotFoundException, RemoteException;

    IOSMDMInstalledProvisioningProfile[] getIOSMDMInstalledProvisioningProfiles(Integer customerId, Device device)
            throws ProfileItemsNotFoundException, RemoteException;

    DeviceInfo getDeviceInfo(Integer customerId, Device device) throws RemoteException;

    /**
     * Looks a device up by id rather than by a Device object and declares DeviceNotFoundException
     * besides the persistence errors.
     */
    Device getDetailed(Integer customerId, Integer deviceId) throws DeviceNotFoundException, PersistenceException, UnknownException,
            RemoteException;

    /**
     * setDetailed returns an Integer and can reject a save with PropertyCheckException or
     * NoMoreDevicesAllowedException, so callers must handle these two cases as well as persistence
     * failures.
     */
    Integer setDetailed(Integer customerId, Device device, String auditlogString) throws PropertyCheckException,
            PersistenceException, UnknownException, NoMoreDevicesAllowedException, RemoteException;

    void remove(Integer customerId, Integer[] ids, String auditlogString) throws PersistenceException, UnknownException, RemoteException;

    void remove(Integer customerId, Integer id, String auditlogString) throws PersistenceException, UnknownException, RemoteException;

    /**
     * Returns a Device for a DeviceTemplate and declares no business exception, so only
     * RemoteException reaches the caller.
     */
    Device createDetailedFromTemplate(Integer customerId, DeviceTemplate template) throws RemoteException;

    Integer unlockDevice(Integer customerId, Device device, String description) throws UnlockException, RemoteException;

    /**
     * The four String arguments share one type, so the compiler will not catch them passed out of
     * order; keep phoneNumberOfFinder, message, softResetPassword and lockPassword in this
     * sequence.
     */
    Integer lockDevice(Integer customerId, Device device, String phoneNumberOfFinder, String message, String softResetPassword,
            String lockPassword) throws LockException, RemoteException;

    /**
     * Declares PasswordTooWeakException apart from SetDevicePasswordException, so a caller can
     * handle the two cases in separate catch blocks.
     */
    Integer setLockPassword(Integer customerId, Device device, String oldPassword, String newPassword) throws
            SetDevicePasswordException, PasswordTooWeakException, RemoteException;

    Integer locateDevice(Integer customerId, Device device, String description) throws LocateException, RemoteException;

    /**
     * allowPimSync and changeAutoPimPermission take a boxed Boolean, so null compiles here, unlike
     * the primitive flags of resetLoginData and triggerSmsecScan; all three PIM calls report
     * failure as OperationFailedException.
     */
    void allowPimSync(Integer customerId, Device device, Boolean syncAllowed) throws OperationFailedException, RemoteException;

    void changePimPermissionMessage(Integer customerId, Device device, String message) throws OperationFailedException, RemoteException;

    void changeAutoPimPermission(Integer customerId, Device device, Boolean autoPimPermission) throws OperationFailedException, RemoteException;

    /**
     * This overload targets one Device. The Customer overload below also declares
     * ComplianceCheckInProgressException, and isComplianceCheckInProgress takes the same
     * arguments, so a caller can ask about a running check before starting one.
     */
    void checkDeviceCompliance(Integer customerId, Device device) throws OperationFailedException, IllegalObjectAccessException,
            RemoteException;

    void checkDeviceCompliance(Integer customerId, Customer customer) throws ComplianceCheckInProgressException, OperationFailedException,
            IllegalObjectAccessException, RemoteException;

    boolean isComplianceCheckInProgress(Integer customerId, Customer customer) throws RemoteException;

    Integer wipeDevice(Integer customerId, Device device, String reason) throws WipeException, RemoteException;

    /**
     * The three primitive booleans are positional (password, accounts, certificates); swapping
     * them still compiles but changes which login data the call targets.
     */
    void resetLoginData(Integer customerId, Device device, boolean password, boolean accounts, boolean certificates)
            throws ResetLoginDataException, RemoteException;

    Integer syncDevice(Integer customerId, Device device, String auditlogString) throws SyncCreationException, RemoteException;

    void resetAllDeviceData(Integer customerId, Device device) throws RemoteException;

    /**
     * importDevicesPreview and importDevices take the same raw bytes and return DeviceImportEntry
     * lists; only importDevices declares NoMoreDevicesAllowedException, so that exception can
     * reach a caller only from the import call.
     */
    List<DeviceImportEntry> importDevicesPreview(Integer customerId, byte[] binary) throws ImportException, RemoteException;

    List<DeviceImportEntry> importDevices(Integer customerId, byte[] binary)
            throws ImportException, NoMoreDevicesAllowedException, RemoteException;

    /**
     * The two activation calls differ in their failure type: sendIOSMDMAppActivation declares
     * ApplePushNotificationServiceException, while sendWpMDMAppActivation declares
     * OperationFailedException.
     */
    void sendIOSMDMAppActivation(Integer customerId, Device device)
            throws ApplePushNotificationServiceException, RemoteException;

    void sendWpMDMAppActivation(Integer customerId, Device device)
            throws OperationFailedException, RemoteException;

    Integer decommissionDevice(Integer customerId, Device device, String description)
            throws DecommissionException, RemoteException;

    /**
     * The three collect flags are positional booleans, so argument order decides which lists are
     * requested; like the other device actions, the call returns an Integer.
     */
    Integer triggerSmsecScan(Integer customerId, Device device, boolean collectCopsList, boolean collectMdmList, boolean collectInventoryData, String description) throws OperationFailedException, RemoteException;

    /**
     * getInstalledApps declares SelectException from the dao.exception package, so a DAO-level
     * type reaches callers of this interface, unlike the bo-level exceptions used elsewhere.
     */
    InstalledApp[] getInstalledApps(Integer customerId, Device device) throws SelectException, InstalledItemsNotFoundException, RemoteException;

    /**
     * The five trailing Strings, from beaconUuidMin to updateUrl, are positional, and a wrong
     * order would still compile.
     */
    Integer requestAirPlayMirroring(Integer customerId, Device device, String beaconUuidMin, String beaconUuidMax, String appBundleId, String appExtensionBundleId, String updateUrl) throws AirPlayMirroringException, RemoteException;

    Integer resetAppProtectionPassword(Integer customerId, Device device, String audtilog) throws UnlockException, RemoteException;

    /**
     * The SME calls here and the NAC calls below all take the audit text third and report failure
     * as OperationFailedException; changeSMEAutoLock and changeNacAutoMode add a boxed Boolean
     * after it.
     */
    void removeSMEProfile(Integer customerId, Device device, String audtilog) throws OperationFailedException, RemoteException;

    void resetSMEPassword(Integer customerId, Device device, String audtilog) throws OperationFailedException, RemoteException;

    void lockSME(Integer customerId, Device device, String audtilog) throws OperationFailedException, RemoteException;

    void unlockSME(Integer customerId, Device device, String audtilog) throws OperationFailedException, RemoteException;

    void changeSMEAutoLock(Integer customerId, Device device, String audtilog, Boolean autoLock) throws OperationFailedException, RemoteException;

    void allowNac(Integer customerId, Device device, String audtilog) throws OperationFailedException, RemoteException;

    void denyNac(Integer customerId, Device device, String audtilog) throws OperationFailedException, RemoteException;

    void changeNacAutoMode(Integer customerId, Device device, String audtilog, Boolean autoMode) throws OperationFailedException, RemoteException;

}
