package com.tornebex.smartman.communication.blackberry;

import com.rim.bes.bas.Device;
import com.rim.bes.bas.baa.FindDeviceForUserResult;
import com.rim.bes.bas.baa.FindDeviceForUserReturnStatusEnumType;
import com.rim.bes.bas.baa.IsKillHandheldPendingResult;
import com.rim.bes.bas.baa.IsKillHandheldPendingReturnStatusEnumType;
import com.rim.bes.bas.baa.KillHandheldResult;
import com.rim.bes.bas.baa.KillHandheldReturnStatusEnumType;
import com.rim.bes.bas.baa.SetDeviceOwnerInfoResult;
import com.rim.bes.bas.baa.SetDeviceOwnerInfoReturnStatusEnumType;
import com.rim.bes.bas.baa.SetDevicePasswordResult;
import com.rim.bes.bas.baa.SetDevicePasswordReturnStatusEnumType;

/**
 * Wraps the device found for one user. Every action needs that device and throws
 * BESAPIDeviceNotFoundException when the lookup found none.
 */
public class BESAPIDevice {

	private BESAPIData besapiHandlerData;
	private Device device;

	/**
	 * creates the device wrapper for the device of the given user
	 * 
	 * @param besapiHandlerData
	 *            data for the communication with the BES
	 * @param userID
	 *            id of the user whose device is looked up
	 * @throws BESAPIApiCallException
	 */
	public BESAPIDevice(BESAPIData besapiHandlerData, int userID) throws BESAPIApiCallException {
		// set given values
		this.besapiHandlerData = besapiHandlerData;
		// initialize device
		initializeDevice(userID);
	}

	/**
	 * looks up the device of the given user
	 * 
	 * @param userID
	 *            id of the user
	 * @return true, if a device was found, false else
	 * @throws BESAPIApiCallException
	 */
	private boolean initializeDevice(int userID) throws BESAPIApiCallException {
		// init instance variable
		device = null;
		// find the device via the given user id
		FindDeviceForUserResult resultFindDevice = besapiHandlerData.getBaaCore().findDeviceForUser(userID,
				besapiHandlerData.getLocale(), true);
		// A non-success status is not thrown here. It ends up as a null device.
		if (resultFindDevice.getFindDeviceForUserReturnStatus().getCode() != FindDeviceForUserReturnStatusEnumType.SUCCESS) {
			return false;
		}
		// store the device instance
		device = resultFindDevice.getDevice();
		if (device != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * locks the device with the given lock code
	 * 
	 * @param lockCode
	 *            the password to set on the device
	 * @return true, if the device was locked
	 * @throws BESAPIApiCallException
	 * @throws BESAPIInvalidLockCodeException
	 * @throws BESAPIDeviceNotFoundException
	 */
	public boolean lockDevice(String lockCode) throws BESAPIApiCallException, BESAPIInvalidLockCodeException,
			BESAPIDeviceNotFoundException {
		if (device == null) {
			throw new BESAPIDeviceNotFoundException("no device instance set");
		}
		// set the password for the given device
		SetDevicePasswordResult resultSetPassword = besapiHandlerData.getBaaCore().setDevicePassword(
				device.getDeviceId(), lockCode);
		// SUCCESS returns true. DEVICE_NOT_FOUND and INVALID_PASSWORD each get their own exception
		// type, so a rejected lock code can be told apart from other failures. Every other code
		// becomes BESAPIApiCallException, so this method never returns false.
		if (resultSetPassword.getSetDevicePasswordReturnStatus().getCode() == SetDevicePasswordReturnStatusEnumType.SUCCESS) {
			return true;
		} else if (resultSetPassword.getSetDevicePasswordReturnStatus().getCode() == SetDevicePasswordReturnStatusEnumType.DEVICE_NOT_FOUND) {
			throw new BESAPIDeviceNotFoundException("error while locking device via BES: "
					+ resultSetPassword.getSetDevicePasswordReturnStatus().getMessage());
		} else if (resultSetPassword.getSetDevicePasswordReturnStatus().getCode() == SetDevicePasswordReturnStatusEnumType.INVALID_PASSWORD) {
			throw new BESAPIInvalidLockCodeException("error while locking device: "
					+ resultSetPassword.getSetDevicePasswordReturnStatus().getMessage());
		} else {
			throw new BESAPIApiCallException("error while locking device: "
					+ resultSetPassword.getSetDevicePasswordReturnStatus().getMessage());
		}
	}

	/**
	 * wipes the device
	 * 
	 * @param wipeDelayTime
	 *            delay before the wipe
	 * @param wipeUserOverride
	 *            user override flag passed to the BES
	 * @return true, if the wipe was triggered
	 * @throws BESAPIApiCallException
	 * @throws BESAPIDeviceNotFoundException
	 */
	public boolean wipeDevice(int wipeDelayTime, boolean wipeUserOverride) throws BESAPIApiCallException,
			BESAPIDeviceNotFoundException {
		if (device == null) {
			throw new BESAPIDeviceNotFoundException("no device instance set");
		}
		// wipe the given device
		KillHandheldResult resultKillHandheld = besapiHandlerData.getBaaCore().killHandheld(device.getDeviceId(),
				wipeDelayTime, wipeUserOverride);
		// Returns true or throws, never false. wipeDelayTime and wipeUserOverride are passed to
		// the BES unchanged.
		if (resultKillHandheld.getKillHandheldReturnStatus().getCode() == KillHandheldReturnStatusEnumType.SUCCESS) {
			return true;
		} else {
			throw new BESAPIApiCallException("error while locking device: "
					+ resultKillHandheld.getKillHandheldReturnStatus().getMessage());
		}
	}

	/**
	 * checks whether a wipe is pending on the device
	 * 
	 * @return true, if a wipe is pending
	 * @throws BESAPIApiCallException
	 * @throws BESAPIDeviceNotFoundException
	 */
	public boolean isDeviceWipePending() throws BESAPIApiCallException, BESAPIDeviceNotFoundException {
		if (device == null) {
			throw new BESAPIDeviceNotFoundException("no device instance set");
		}
		// check if wipe is pending on the given device
		IsKillHandheldPendingResult resultIsKillPending = besapiHandlerData.getBaaCore().isKillHandheldPending(
				device.getDeviceId());
		// The status is checked before the flag is read, so a pending flag is only reported from a
		// successful call.
		if (resultIsKillPending.getIsKillHandheldPendingReturnStatus().getCode() != IsKillHandheldPendingReturnStatusEnumType.SUCCESS) {
			throw new BESAPIApiCallException("error while locking device: "
					+ resultIsKillPending.getIsKillHandheldPendingReturnStatus().getMessage());
		}
		return resultIsKillPending.isKillHandheldPending();
	}

	/**
	 * sets the owner information on the device
	 * 
	 * @param ownerDisplayName
	 *            display name of the owner
	 * @param ownerInfo
	 *            owner information text
	 * @return true, if the owner information was set
	 * @throws BESAPIApiCallException
	 * @throws BESAPIDeviceNotFoundException
	 */
	public boolean setDeviceOwnerInformation(String ownerDisplayName, String ownerInfo) throws BESAPIApiCallException,
			BESAPIDeviceNotFoundException {
		if (device == null) {
			throw new BESAPIDeviceNotFoundException("no device instance set");
		}
		// set the owner information on the given device
		SetDeviceOwnerInfoResult resultSetOwnerInfo = besapiHandlerData.getBaaCore().setDeviceOwnerInfo(
				device.getDeviceId(), ownerDisplayName, ownerInfo);
		// Only SUCCESS gets past this check, so the method returns true or throws.
		if (resultSetOwnerInfo.getSetDeviceOwnerInfoReturnStatus().getCode() != SetDeviceOwnerInfoReturnStatusEnumType.SUCCESS) {
			throw new BESAPIApiCallException("error while locking device: "
					+ resultSetOwnerInfo.getSetDeviceOwnerInfoReturnStatus().getMessage());
		}
		return true;
	}

	/**
	 * returns the device
	 * 
	 * @return device
	 */
	public Device getDevice() {
		return device;
	}

}
