/*
 * Exposes device operations of a remote session component as plain method calls. The constructor
 * gets one remote reference through a JNDI lookup and home creation. Each public method passes its
 * arguments unchanged to that reference and returns its result. Checked business exceptions
 * declared by the remote interface reach the caller as they are. A RemoteException from any call
 * is rethrown as an unchecked IllegalStateException. An instance is usable only once the
 * constructor has succeeded, since every method reads the reference it stores.
 */
package com.tornebex.smartman.data.bo.wrapper;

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
import com.tornebex.smartman.data.bo.exception.CreateException;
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
import com.tornebex.smartman.data.bo.interfaces.DeviceBo;
import com.tornebex.smartman.data.bo.interfaces.DeviceBoHome;
import com.tornebex.smartman.data.dao.exception.SelectException;

import java.rmi.RemoteException;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeviceBO {
	private static final Log logger = LogFactory.getLog(DeviceBo.class.getPackage().getName());
	/**
	 * Remote reference created once in the constructor and shared by every method of the instance;
	 * nothing reassigns it afterwards.
	 */
	private DeviceBo bo;

	/**
	 * Builds the remote reference from a default InitialContext. A failed lookup, a failed home
	 * creation or a remote error each surface as the project's CreateException with the same
	 * message and the original cause, so callers catch one checked type instead of three.
	 */
	public DeviceBO() throws CreateException {
		try {
			Context context = new InitialContext();
			Object obj = context.lookup("ejb/DeviceBo");
			// Narrowing through PortableRemoteObject instead of a plain cast lets the stub
			// returned by the lookup be converted to the home interface under RMI-IIOP, where a
			// direct cast may fail.
			DeviceBoHome home = (DeviceBoHome) PortableRemoteObject.narrow(obj, DeviceBoHome.class);
			this.bo = home.create();
		} catch (RemoteException e) {
			throw new CreateException("Could not create device bo", e);
		} catch (javax.ejb.CreateException e) {
			throw new CreateException("Could not create device bo", e);
		} catch (NamingException e) {
			throw new CreateException("Could not create device bo", e);
		}
	}

	/**
	 * Returns the array the remote call produces for the customer and filter, unchanged. The null
	 * start value can never reach the caller, because the only other exit is the thrown exception.
	 */
	public Device[] getList(Integer customerId, DeviceSortFilter filter) throws PersistenceException, UnknownException {
		Device[] devices = null;
		try {
			devices = this.bo.getList(customerId, filter);
		} catch (RemoteException e) {
			// A transport failure becomes an unchecked IllegalStateException that keeps the
			// RemoteException as its cause, so the declared signature lists only business
			// exceptions. Every delegating method below repeats this conversion.
			throw new IllegalStateException(e);
		}
		return devices;
	}

	/**
	 * Takes the same customer and filter arguments as getList and returns the remote count as it
	 * is. The 0L start value is overwritten on success and never returned in place of an error.
	 */
	public long getCount(Integer customerId, DeviceSortFilter filter) throws PersistenceException, UnknownException {
		long lCount = 0L;
		try {
			lCount = this.bo.getCount(customerId, filter);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return lCount;
	}

	/**
	 * The per-device item queries from here on share one shape. They pass customer id and device
	 * through and return the remote array unchanged, each declaring its own not-found exception
	 * instead of the persistence exceptions of getList.
	 */
	public ProcessItem[] getProcessItems(Integer customerId, Device device) throws ProcessItemsNotFoundException {
		ProcessItem[] processItems = null;
		try {
			processItems = this.bo.getProcessItems(customerId, device);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return processItems;
	}

	public WinMobileSecurityItem[] getSecurityItems(Integer customerId, Device device) throws SecurityItemsNotFoundException {
		WinMobileSecurityItem[] securityItems = null;
		try {
			securityItems = this.bo.getSecurityItems(customerId, device);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return securityItems;
	}

	public WinMobileControlPanelItem[] getControlPanelItems(Integer customerId, Device device) throws ControlPanelItemsNotFoundException {
		WinMobileControlPanelItem[] controlPanelItems = null;
		try {
			controlPanelItems = this.bo.getControlPanelItems(customerId, device);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return controlPanelItems;
	}

	public IOSMDMInstalledProfile[] getIOSMDMInstalledProfiles(Integer customerId, Device device) throws ProfileItemsNotFoundException {
		IOSMDMInstalledProfile[] installedProfiles = null;
		try {
			installedProfiles = this.bo.getIOSMDMInstalledProfiles(customerId, device);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return installedProfiles;
	}

	public IOSMDMInstalledProvisioningProfile[] getIOSMDMInstalledProvisioningProfiles(Integer customerId, Device device)
			throws ProfileItemsNotFoundException {
		IOSMDMInstalledProvisioningProfile[] provisioningProfiles = null;
		try {
			provisioningProfiles = this.bo.getIOSMDMInstalledProvisioningProfiles(customerId, device);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return provisioningProfiles;
	}

	/**
	 * Declares no checked exception, so the only failure this wrapper adds is the
	 * IllegalStateException for a remote error.
	 */
	public DeviceInfo getDeviceInfo(Integer customerId, Device device) {
		DeviceInfo deviceInfo = null;
		try {
			deviceInfo = this.bo.getDeviceInfo(customerId, device);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return deviceInfo;
	}

	/**
	 * Looks up one device by customer and id. DeviceNotFoundException comes straight from the
	 * remote call; the wrapper raises nothing itself.
	 */
	public Device getDetailed(Integer customerId, Integer id) throws DeviceNotFoundException, PersistenceException, UnknownException {
		Device device = null;
		try {
			device = this.bo.getDetailed(customerId, id);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return device;
	}

	/**
	 * Forwards the device with the name given as savedBy and returns the Integer the remote side
	 * yields. NoMoreDevicesAllowedException is declared here, so callers saving a device must
	 * handle that case.
	 */
	public Integer setDetailed(Integer customerId, Device device, String savedBy) throws PropertyCheckException, PersistenceException,
			UnknownException, NoMoreDevicesAllowedException {
		Integer integer = null;
		try {
			integer = this.bo.setDetailed(customerId, device, savedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return integer;
	}

	/**
	 * Array form of remove. It hands the whole id array to the remote call in one request rather
	 * than looping over the single-id overload, so any per-id handling happens remotely.
	 */
	public void remove(Integer customerId, Integer[] id, String deletedBy) throws PersistenceException, UnknownException {
		try {
			this.bo.remove(customerId, id, deletedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Single-id overload with the same declared exceptions as the array form.
	 */
	public void remove(Integer customerId, Integer id, String deletedBy) throws PersistenceException, UnknownException {
		try {
			this.bo.remove(customerId, id, deletedBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the Device the remote side builds from the template; no checked exception is
	 * declared.
	 */
	public Device createDetailedFromTemplate(Integer customerId, DeviceTemplate template) {
		Device device = null;
		try {
			device = this.bo.createDetailedFromTemplate(customerId, template);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return device;
	}

	/**
	 * Passes lockCode, message and phonenumber through untouched. Any checking of them, and the
	 * LockException on failure, happens remotely.
	 */
	public Integer lockDevice(Integer customerId, Device device, String lockCode, String createdBy, String message, String phonenumber)
			throws LockException {
		Integer integer = null;
		try {
			integer = this.bo.lockDevice(customerId, device, lockCode, createdBy, message, phonenumber);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return integer;
	}

	/**
	 * The three booleans are forwarded by position in the order scanSdCard, scanSystemApps,
	 * detectPua. Swapping arguments still compiles, so the order must match the remote interface
	 * exactly.
	 */
	public Integer triggerSmsecScan(Integer customerId, Device device, boolean scanSdCard, boolean scanSystemApps, boolean detectPua, String createdBy)
			throws OperationFailedException {
		Integer integer = null;
		try {
			integer = this.bo.triggerSmsecScan(customerId, device, scanSdCard, scanSystemApps, detectPua, createdBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return integer;
	}

	/**
	 * Both SetDevicePasswordException and PasswordTooWeakException come from the remote call; the
	 * wrapper does no check of newPassword itself.
	 */
	public Integer setLockPassword(Integer customerId, Device device, String newPassword, String createdBy) throws SetDevicePasswordException,
			PasswordTooWeakException {
		Integer integer = null;
		try {
			integer = this.bo.setLockPassword(customerId, device, newPassword, createdBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return integer;
	}

	/**
	 * Takes a Boolean object rather than a primitive, so a null permission is forwarded as null
	 * and its handling is left to the remote side.
	 */
	public void allowPimSync(Integer customerId, Device device, Boolean permission) throws OperationFailedException {
		try {
			this.bo.allowPimSync(customerId, device, permission);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public void changePimPermissionMessage(Integer customerId, Device device, String message) throws OperationFailedException {
		try {
			this.bo.changePimPermissionMessage(customerId, device, message);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public void changeAutoPimPermission(Integer customerId, Device device, Boolean mode) throws OperationFailedException {
		try {
			this.bo.changeAutoPimPermission(customerId, device, mode);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Device-level compliance check; the customer-level overload below also declares
	 * ComplianceCheckInProgressException.
	 */
	public void checkDeviceCompliance(Integer customerId, Device device) throws OperationFailedException, IllegalObjectAccessException {
		try {
			this.bo.checkDeviceCompliance(customerId, device);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Customer-wide variant. Callers can query isComplianceCheckInProgress first, but the
	 * in-progress exception stays declared, so they must handle it even after that query returned
	 * false.
	 */
	public void checkDeviceCompliance(Integer customerId, Customer customer) throws ComplianceCheckInProgressException, OperationFailedException,
			IllegalObjectAccessException {
		try {
			this.bo.checkDeviceCompliance(customerId, customer);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The false start value is only a placeholder; the result is whatever the remote call returns.
	 */
	public boolean isComplianceCheckInProgress(Integer customerId, Customer customer) {
		boolean inProgress = false;
		try {
			inProgress = this.bo.isComplianceCheckInProgress(customerId, customer);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return inProgress;
	}

	/**
	 * unlockDevice, wipeDevice, syncDevice and locateDevice share one shape: they take device and
	 * createdBy and return the remote Integer, each with its own exception type.
	 */
	public Integer unlockDevice(Integer customerId, Device device, String createdBy) throws UnlockException {
		Integer integer = null;
		try {
			integer = this.bo.unlockDevice(customerId, device, createdBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return integer;
	}

	public Integer wipeDevice(Integer customerId, Device device, String createdBy) throws WipeException {
		Integer integer = null;
		try {
			integer = this.bo.wipeDevice(customerId, device, createdBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return integer;
	}

	public Integer syncDevice(Integer customerId, Device device, String createdBy) throws SyncCreationException {
		Integer integer = null;
		try {
			integer = this.bo.syncDevice(customerId, device, createdBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return integer;
	}

	public Integer locateDevice(Integer customerId, Device device, String createdBy) throws LocateException {
		Integer integer = null;
		try {
			integer = this.bo.locateDevice(customerId, device, createdBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return integer;
	}

	/**
	 * The three flags are forwarded by position in the order resetMdmAgent, resetOmaDm,
	 * resetIOSMDM, so callers must keep that order.
	 */
	public void resetLoginData(Integer customerId, Device device, boolean resetMdmAgent, boolean resetOmaDm, boolean resetIOSMDM)
			throws ResetLoginDataException {
		try {
			this.bo.resetLoginData(customerId, device, resetMdmAgent, resetOmaDm, resetIOSMDM);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Unlike resetLoginData, declares no checked exception, so a remote failure is the only error
	 * this wrapper reports.
	 */
	public void resetAllDeviceData(Integer customerId, Device device) {
		try {
			this.bo.resetAllDeviceData(customerId, device);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Takes the raw import bytes and returns the remote list of entries. The same byte array can
	 * be given to importDevices, which additionally declares NoMoreDevicesAllowedException.
	 */
	public List<DeviceImportEntry> importDevicesPreview(Integer customerId, byte[] data) throws ImportException {
		List<DeviceImportEntry> entries = null;
		try {
			entries = this.bo.importDevicesPreview(customerId, data);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return entries;
	}

	public List<DeviceImportEntry> importDevices(Integer customerId, byte[] data) throws ImportException, NoMoreDevicesAllowedException {
		List<DeviceImportEntry> entries = null;
		try {
			entries = this.bo.importDevices(customerId, data);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return entries;
	}

	/**
	 * The two activation senders differ in declared failure: this one throws
	 * ApplePushNotificationServiceException, the next one OperationFailedException.
	 */
	public void sendIOSMDMAppActivation(Integer customerId, Device device) throws ApplePushNotificationServiceException {
		try {
			this.bo.sendIOSMDMAppActivation(customerId, device);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public void sendWpMDMAppActivation(Integer customerId, Device device) throws OperationFailedException {
		try {
			this.bo.sendWpMDMAppActivation(customerId, device);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public Integer decommissionDevice(Integer customerId, Device device, String createdBy) throws DecommissionException {
		Integer integer = null;
		try {
			integer = this.bo.decommissionDevice(customerId, device, createdBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return integer;
	}

	/**
	 * The only method here that lets a data-access SelectException through, alongside
	 * InstalledItemsNotFoundException.
	 */
	public InstalledApp[] getInstalledApps(Integer customerId, Device device) throws SelectException, InstalledItemsNotFoundException {
		InstalledApp[] installedApps = null;
		try {
			installedApps = this.bo.getInstalledApps(customerId, device);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return installedApps;
	}

	/**
	 * Seven arguments are forwarded by position. password and scanTime are both Strings, so
	 * swapping them compiles without error and must be avoided when editing callers.
	 */
	public Integer requestAirPlayMirroring(Integer customerId, Device device, String destinationName, String destinationDeviceId, String password,
			String scanTime, String createdBy) throws AirPlayMirroringException {
		Integer integer = null;
		try {
			integer = this.bo.requestAirPlayMirroring(customerId, device, destinationName, destinationDeviceId, password, scanTime, createdBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return integer;
	}

	/**
	 * Declares UnlockException, the same type as unlockDevice, so callers cannot tell the two
	 * failures apart by exception type alone.
	 */
	public Integer resetAppProtectionPassword(Integer customerId, Device device, String createdBy) throws UnlockException {
		Integer integer = null;
		try {
			integer = this.bo.resetAppProtectionPassword(customerId, device, createdBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
		return integer;
	}

	/**
	 * The SME operations from here each forward customer, device and createdBy, return nothing,
	 * and report failure as OperationFailedException.
	 */
	public void removeSMEProfile(Integer customerId, Device device, String createdBy) throws OperationFailedException {
		try {
			this.bo.removeSMEProfile(customerId, device, createdBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public void resetSMEPassword(Integer customerId, Device device, String createdBy) throws OperationFailedException {
		try {
			this.bo.resetSMEPassword(customerId, device, createdBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public void lockSME(Integer customerId, Device device, String createdBy) throws OperationFailedException {
		try {
			this.bo.lockSME(customerId, device, createdBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public void unlockSME(Integer customerId, Device device, String createdBy) throws OperationFailedException {
		try {
			this.bo.unlockSME(customerId, device, createdBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Here createdBy comes before the Boolean mode. allowPimSync and changeAutoPimPermission take
	 * no createdBy at all.
	 */
	public void changeSMEAutoLock(Integer customerId, Device device, String createdBy, Boolean mode) throws OperationFailedException {
		try {
			this.bo.changeSMEAutoLock(customerId, device, createdBy, mode);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * allowNac and denyNac are separate calls with identical arguments; changeNacAutoMode follows
	 * the same createdBy-then-mode order as changeSMEAutoLock.
	 */
	public void allowNac(Integer customerId, Device device, String createdBy) throws OperationFailedException {
		try {
			this.bo.allowNac(customerId, device, createdBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public void denyNac(Integer customerId, Device device, String createdBy) throws OperationFailedException {
		try {
			this.bo.denyNac(customerId, device, createdBy);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	public void changeNacAutoMode(Integer customerId, Device device, String createdBy, Boolean mode) throws OperationFailedException {
		try {
			this.bo.changeNacAutoMode(customerId, device, createdBy, mode);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
}
