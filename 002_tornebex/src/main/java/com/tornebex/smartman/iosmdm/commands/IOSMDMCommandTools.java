/*
 * Builds single-command RcsMo records for iOS MDM requests. Each factory method creates a request
 * object and renders it to plist XML. It stores that XML, the command UUID and the request name in
 * an IOSMDMCommand. It then wraps that command in a new invisible RcsMoIOSMDMCommand at version
 * "1.0.0" with a "DeleteAfterTransition" property of "1". Finally it hands the record, with a
 * customer id, to RcsMoBO.setDetailed under "[system]". Two methods take a Device instead and read
 * the OS, the customer id and a stored device value from it.
 */
package com.tornebex.smartman.iosmdm.commands;

import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.IOSMDMCommand;
import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.RcsMoIOSMDMCommand;
import com.tornebex.smartman.data.bo.RcsMoProperty;
import com.tornebex.smartman.iosmdm.exception.IOSMDMException;
import com.tornebex.smartman.tools.base64.BASE64Decoder;

/**
 * Stateless holder of static factories; every method follows the same build order and wraps any
 * failure in an IOSMDMException with a method-specific message and the original cause.
 */
public class IOSMDMCommandTools {
	/**
	 * Builds the "Device Lock" record; message and phonenumber go only into the lock request's
	 * plist, not into the record's own fields.
	 */
	public static RcsMoIOSMDMCommand createDeviceLockRcsMo(Integer customerId, Os[] os, String uuid, String message, String phonenumber) throws IOSMDMException {
		RcsMoIOSMDMCommand rcsMo = null;
		
		try {
			IOSMDMCommandLockDevice lockCommand = new IOSMDMCommandLockDevice(uuid, message, phonenumber);
			
			IOSMDMCommand command = new IOSMDMCommand();
			// The plist is rendered once here, so later changes to the request object do not reach
			// the stored command.
			command.setPlist(lockCommand.requestToPlistXml());
			// The same uuid is given to the request and to the stored command, so the UUID inside
			// the plist matches the command's own UUID.
			command.setCommandUUID(uuid);
			command.setName("DeviceLock");
			
			// Every record carries this property with value "1"; only the bootstrap-profile
			// removal adds a second one.
			RcsMoProperty prop = new RcsMoProperty();
			prop.setPropertyKey("DeleteAfterTransition");
			prop.setValue("1");
			
			rcsMo = new RcsMoIOSMDMCommand();
			rcsMo.setName("Device Lock");
			rcsMo.setInternalName("Device Lock");
			// Each record holds exactly one command, wrapped in a one-element array.
			rcsMo.setIOSMDMCommands(new IOSMDMCommand[] {command});
			rcsMo.setInvisible(true);
			// The caller's OS array is stored as given.
			rcsMo.setOs(os);
			rcsMo.setVersion("1.0.0");
			rcsMo.setProperties(new RcsMoProperty[] {prop});
			
			// The RcsMoBO is created per call and not returned; its customer id is set before
			// setDetailed is called with the record and the "[system]" label.
			RcsMoBO rcsmobo = new RcsMoBO();
			rcsmobo.setCustomerId(customerId);
			rcsmobo.setDetailed(rcsMo, "[system]");
			
			return rcsMo;
		} catch(Exception e) {
			throw new IOSMDMException("could not create ios mdm device lock rcsmo", e);
		}
	}
	
	/**
	 * Builds the "Device Wipe" record from a parameterless "EraseDevice" request.
	 */
	public static RcsMoIOSMDMCommand createDeviceWipeRcsMo(Integer customerId, Os[] os, String uuid) throws IOSMDMException {
		RcsMoIOSMDMCommand rcsMo = null;
		
		try {
			// IOSMDMCommandSimpleRequest takes only the UUID and a request type, so the plist
			// carries no extra parameters.
			IOSMDMCommandSimpleRequest wipeCommand = new IOSMDMCommandSimpleRequest(uuid, "EraseDevice");
			
			IOSMDMCommand command = new IOSMDMCommand();
			command.setPlist(wipeCommand.requestToPlistXml());
			command.setCommandUUID(uuid);
			command.setName("EraseDevice");
			
			RcsMoProperty prop = new RcsMoProperty();
			prop.setPropertyKey("DeleteAfterTransition");
			prop.setValue("1");
			
			rcsMo = new RcsMoIOSMDMCommand();
			rcsMo.setName("Device Wipe");
			rcsMo.setInternalName("Device Wipe");
			rcsMo.setIOSMDMCommands(new IOSMDMCommand[] {command});
			rcsMo.setInvisible(true);
			rcsMo.setOs(os);
			rcsMo.setVersion("1.0.0");
			rcsMo.setProperties(new RcsMoProperty[] {prop});
			
			RcsMoBO rcsmobo = new RcsMoBO();
			rcsmobo.setCustomerId(customerId);
			rcsmobo.setDetailed(rcsMo, "[system]");
			
			return rcsMo;
		} catch(Exception e) {
			throw new IOSMDMException("could not create ios mdm device wipe rcsmo", e);
		}
	}
	
	/**
	 * Builds the "Restrictions List" record, which asks for the device's restrictions through a
	 * simple "Restrictions" request.
	 */
	public static RcsMoIOSMDMCommand createRestrictionListRcsMo(Integer customerId, Os[] os, String uuid) throws IOSMDMException {
		RcsMoIOSMDMCommand rcsMo = null;
		
		try {
			IOSMDMCommandSimpleRequest restrictions = new IOSMDMCommandSimpleRequest(uuid, "Restrictions");
			
			IOSMDMCommand command = new IOSMDMCommand();
			command.setPlist(restrictions.requestToPlistXml());
			command.setCommandUUID(uuid);
			command.setName("Restrictions");
			
			RcsMoProperty prop = new RcsMoProperty();
			prop.setPropertyKey("DeleteAfterTransition");
			prop.setValue("1");
			
			rcsMo = new RcsMoIOSMDMCommand();
			rcsMo.setName("Restrictions List");
			rcsMo.setInternalName("Restrictions List");
			rcsMo.setIOSMDMCommands(new IOSMDMCommand[] {command});
			rcsMo.setInvisible(true);
			rcsMo.setOs(os);
			rcsMo.setVersion("1.0.0");
			rcsMo.setProperties(new RcsMoProperty[] {prop});
			
			RcsMoBO rcsmobo = new RcsMoBO();
			rcsmobo.setCustomerId(customerId);
			rcsmobo.setDetailed(rcsMo, "[system]");
			
			return rcsMo;
		} catch(Exception e) {
			throw new IOSMDMException("could not create ios mdm restriction list rcsmo", e);
		}
	}
	
	/**
	 * Builds a "Remove Profile" record for a profile identifier supplied by the caller;
	 * createRemoveBootstrapProfileRcsMo builds the same request from a device property.
	 */
	public static RcsMoIOSMDMCommand createRemoveProfileRcsMo(Integer customerId, Os[] os, String uuid, String identifier) throws IOSMDMException {
		RcsMoIOSMDMCommand rcsMo = null;
		
		try {
			IOSMDMRemoveProfile removeCommand = new IOSMDMRemoveProfile(uuid, identifier);
			
			IOSMDMCommand command = new IOSMDMCommand();
			command.setPlist(removeCommand.requestToPlistXml());
			command.setCommandUUID(uuid);
			command.setName("RemoveProfile");
			
			RcsMoProperty prop = new RcsMoProperty();
			prop.setPropertyKey("DeleteAfterTransition");
			prop.setValue("1");
			
			rcsMo = new RcsMoIOSMDMCommand();
			rcsMo.setName("Remove Profile");
			rcsMo.setInternalName("Remove Profile");
			rcsMo.setIOSMDMCommands(new IOSMDMCommand[] {command});
			rcsMo.setInvisible(true);
			rcsMo.setOs(os);
			rcsMo.setVersion("1.0.0");
			rcsMo.setProperties(new RcsMoProperty[] {prop});
			
			RcsMoBO rcsmobo = new RcsMoBO();
			rcsmobo.setCustomerId(customerId);
			rcsmobo.setDetailed(rcsMo, "[system]");
			
			return rcsMo;
		} catch(Exception e) {
			throw new IOSMDMException("could not create ios mdm remove profile rcsmo", e);
		}
	}
	
	/**
	 * Reads the profile identifier from the device and takes OS and customer id from the device
	 * rather than from parameters.
	 */
	public static RcsMoIOSMDMCommand createRemoveBootstrapProfileRcsMo(Device device, String uuid) throws IOSMDMException {
		RcsMoIOSMDMCommand rcsMo = null;
		
		try {
			// The identifier is looked up under the device property key "iOS MDM profile
			// identifier".
			String identifier = device.getPropertyValue("iOS MDM profile identifier");
			// A null or empty identifier stops the build; the IOSMDMException thrown here is
			// caught below and wrapped again, so callers see the generic message with this one as
			// the cause.
			if (identifier == null || identifier.length() == 0) {
				throw new IOSMDMException("property \"iOS MDM profile identifier\" not found for device \"" + device + "\"");
			}
			
			IOSMDMRemoveProfile removeCommand = new IOSMDMRemoveProfile(uuid, identifier);
			
			IOSMDMCommand command = new IOSMDMCommand();
			command.setPlist(removeCommand.requestToPlistXml());
			command.setCommandUUID(uuid);
			command.setName("RemoveProfile");
			
			RcsMoProperty prop1 = new RcsMoProperty();
			prop1.setPropertyKey("DeleteAfterTransition");
			prop1.setValue("1");
			
			// This record alone gets a second property, "DecommissioningTransition" set to "1",
			// next to "DeleteAfterTransition".
			RcsMoProperty prop2 = new RcsMoProperty();
			prop2.setPropertyKey("DecommissioningTransition");
			prop2.setValue("1");
			
			rcsMo = new RcsMoIOSMDMCommand();
			rcsMo.setName("Remove Bootstrap Profile");
			rcsMo.setInternalName("Remove Bootstrap Profile");
			rcsMo.setIOSMDMCommands(new IOSMDMCommand[] {command});
			rcsMo.setInvisible(true);
			// The OS array holds just the device's own OS.
			rcsMo.setOs(new Os[] {device.getOs()});
			rcsMo.setVersion("1.0.0");
			rcsMo.setProperties(new RcsMoProperty[] {prop1, prop2});
			
			RcsMoBO rcsmobo = new RcsMoBO();
			rcsmobo.setCustomerId(device.getCustomerId());
			rcsmobo.setDetailed(rcsMo, "[system]");
			
			return rcsMo;
		} catch(Exception e) {
			throw new IOSMDMException("could not create ios mdm remove bootstrap profile rcsmo", e);
		}
	}
	
	/**
	 * Builds a "Remove Provisioning Profile" record; identifier is passed on as the UUID of the
	 * provisioning profile to remove.
	 */
	public static RcsMoIOSMDMCommand createRemoveProvisioningProfileRcsMo(Integer customerId, Os[] os, String uuid, String identifier) throws IOSMDMException {
		RcsMoIOSMDMCommand rcsMo = null;
		
		try {
			IOSMDMRemoveProvisioningProfile removeCommand = new IOSMDMRemoveProvisioningProfile(uuid, identifier);
			
			IOSMDMCommand command = new IOSMDMCommand();
			command.setPlist(removeCommand.requestToPlistXml());
			command.setCommandUUID(uuid);
			command.setName("RemoveProvisioningProfile");
			
			RcsMoProperty prop = new RcsMoProperty();
			prop.setPropertyKey("DeleteAfterTransition");
			prop.setValue("1");
			
			rcsMo = new RcsMoIOSMDMCommand();
			rcsMo.setName("Remove Provisioning Profile");
			rcsMo.setInternalName("Remove Provisioning Profile");
			rcsMo.setIOSMDMCommands(new IOSMDMCommand[] {command});
			rcsMo.setInvisible(true);
			rcsMo.setOs(os);
			rcsMo.setVersion("1.0.0");
			rcsMo.setProperties(new RcsMoProperty[] {prop});
			
			RcsMoBO rcsmobo = new RcsMoBO();
			rcsmobo.setCustomerId(customerId);
			rcsmobo.setDetailed(rcsMo, "[system]");
			
			return rcsMo;
		} catch(Exception e) {
			throw new IOSMDMException("could not create ios mdm remove provisioning profile rcsmo", e);
		}
	}
	
	/**
	 * Builds the "Device Unlock" record, which sends a ClearPasscode request carrying the device's
	 * unlock token.
	 */
	public static RcsMoIOSMDMCommand createClearPasscodeRcsMo(Device device, String uuid) throws IOSMDMException {
		RcsMoIOSMDMCommand rcsMo = null;
		
		try {
			// The token is read through a DeviceInfo2 view of the device, not by a direct property
			// lookup.
			DeviceInfo2 deviceInfo = new DeviceInfo2(device);
			String unlockProp = deviceInfo.getIOSMDMUnlockToken();
			// Only a null token is rejected here; as in the bootstrap case, this exception is
			// wrapped by the catch below.
			if (unlockProp == null) {
				throw new IOSMDMException("could not find \"iOS MDM unlock token\" for device \"" + device + "\"");
			}
			
			// The token is kept as Base64 text and decoded to raw bytes before it is passed to the
			// request; a decoding error is also wrapped below.
			byte[] unlockToken = (new BASE64Decoder()).decodeBuffer(unlockProp);
			
			IOSMDMCommandClearPasscode unlockCommand = new IOSMDMCommandClearPasscode(uuid, unlockToken);
			
			IOSMDMCommand command = new IOSMDMCommand();
			command.setPlist(unlockCommand.requestToPlistXml());
			command.setCommandUUID(uuid);
			command.setName("ClearPasscode");
			
			RcsMoProperty prop = new RcsMoProperty();
			prop.setPropertyKey("DeleteAfterTransition");
			prop.setValue("1");
			
			rcsMo = new RcsMoIOSMDMCommand();
			rcsMo.setName("Device Unlock");
			rcsMo.setInternalName("Device Unlock");
			rcsMo.setIOSMDMCommands(new IOSMDMCommand[] {command});
			rcsMo.setInvisible(true);
			// As in the bootstrap removal, OS and customer id come from the device.
			rcsMo.setOs(new Os[] {device.getOs()});
			rcsMo.setVersion("1.0.0");
			rcsMo.setProperties(new RcsMoProperty[] {prop});
			
			RcsMoBO rcsmobo = new RcsMoBO();
			rcsmobo.setCustomerId(device.getCustomerId());
			rcsmobo.setDetailed(rcsMo, "[system]");
			
			return rcsMo;
		} catch(Exception e) {
			throw new IOSMDMException("could not create ios mdm clear passcode rcsmo", e);
		}
	}
	
	/**
	 * Builds the "Resolve ActiveSync Id" record from a parameterless "ResolveActiveSyncId"
	 * request.
	 */
	public static RcsMoIOSMDMCommand createResolveActiveSyncIdRcsMo(Integer customerId, Os[] os, String uuid) throws IOSMDMException {
		RcsMoIOSMDMCommand rcsMo = null;
		
		try {
			IOSMDMCommandSimpleRequest resolveCommand = new IOSMDMCommandSimpleRequest(uuid, "ResolveActiveSyncId");
			
			IOSMDMCommand command = new IOSMDMCommand();
			command.setPlist(resolveCommand.requestToPlistXml());
			command.setCommandUUID(uuid);
			command.setName("ResolveActiveSyncId");
			
			RcsMoProperty prop = new RcsMoProperty();
			prop.setPropertyKey("DeleteAfterTransition");
			prop.setValue("1");
			
			rcsMo = new RcsMoIOSMDMCommand();
			rcsMo.setName("Resolve ActiveSync Id");
			rcsMo.setInternalName("Resolve ActiveSync Id");
			rcsMo.setIOSMDMCommands(new IOSMDMCommand[] {command});
			rcsMo.setInvisible(true);
			rcsMo.setOs(os);
			rcsMo.setVersion("1.0.0");
			rcsMo.setProperties(new RcsMoProperty[] {prop});
			
			RcsMoBO rcsmobo = new RcsMoBO();
			rcsmobo.setCustomerId(customerId);
			rcsmobo.setDetailed(rcsMo, "[system]");
			
			return rcsMo;
		} catch(Exception e) {
			throw new IOSMDMException("could not create ios mdm resolve activesyncid rcsmo", e);
		}
	}
	
	/**
	 * Builds the "Request Mirroring" record; the destination, password and scan time are passed
	 * unchanged into the mirroring request's plist.
	 */
	public static RcsMoIOSMDMCommand createAirPlayRequestMirroringRcsMo(Integer customerId, Os[] os, String uuid, String destinationName, String destinationDeviceId, String password, String scanTime) throws IOSMDMException {
		RcsMoIOSMDMCommand rcsMo = null;
		
		try {
			IOSMDMCommandRequestMirroring requestCommand = new IOSMDMCommandRequestMirroring(uuid, destinationName, destinationDeviceId, password, scanTime);
			
			IOSMDMCommand command = new IOSMDMCommand();
			command.setPlist(requestCommand.requestToPlistXml());
			command.setCommandUUID(uuid);
			command.setName("RequestMirroring");
			
			RcsMoProperty prop = new RcsMoProperty();
			prop.setPropertyKey("DeleteAfterTransition");
			prop.setValue("1");
			
			rcsMo = new RcsMoIOSMDMCommand();
			rcsMo.setName("Request Mirroring");
			rcsMo.setInternalName("Request Mirroring");
			rcsMo.setIOSMDMCommands(new IOSMDMCommand[] {command});
			rcsMo.setInvisible(true);
			rcsMo.setOs(os);
			rcsMo.setVersion("1.0.0");
			rcsMo.setProperties(new RcsMoProperty[] {prop});
			
			RcsMoBO rcsmobo = new RcsMoBO();
			rcsmobo.setCustomerId(customerId);
			rcsmobo.setDetailed(rcsMo, "[system]");
			
			return rcsMo;
		} catch(Exception e) {
			throw new IOSMDMException("could not create ios mdm request mirroring rcsmo", e);
		}
	}
}
