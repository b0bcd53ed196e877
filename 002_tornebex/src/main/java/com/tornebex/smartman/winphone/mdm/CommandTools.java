/*
 * Builds the two OMA-DM command bundles (RcsMoOmaDmCommand) for wiping a device and for
 * decommissioning it. The wipe bundle holds a single Exec. The decommission bundle reads the
 * device's one installed profile XML and adds a Delete or Replace for each setting that profile
 * pushed, then appends the Unenroll Exec. Both bundles carry a DeleteAfterTransition property and
 * are handed to RcsMoBO.setDetailed under "[system]" before being returned. Any exception during
 * construction is rethrown as OmaDmException, so a caller gets either a fully built bundle or an
 * exception.
 */
package com.tornebex.smartman.winphone.mdm;

import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.InstalledProfile;
import com.tornebex.smartman.data.bo.OmaDmCommand;
import com.tornebex.smartman.data.bo.OmaDmCommandParameter;
import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.RcsMoOmaDmCommand;
import com.tornebex.smartman.data.bo.RcsMoProperty;
import com.tornebex.smartman.data.bo.exception.OmaDmException;
import com.tornebex.smartman.data.bo.winphoneconfig.EasAccount;
import com.tornebex.smartman.data.bo.winphoneconfig.RootCertificate;
import com.tornebex.smartman.data.bo.winphoneconfig.WindowsPhoneConfig;

import java.util.ArrayList;
import java.util.List;

public class CommandTools {

	/**
	 * Builds one Exec command that sets the RemoteWipe doWipe node to "1". The customerId is used
	 * only for the RcsMoBO call, and os is stored on the bundle as passed.
	 */
	public static RcsMo createDeviceWipeRcsMo(Integer customerId, Os[] os) throws OmaDmException {

		RcsMoOmaDmCommand rcsMo = null;

		try {
			OmaDmCommand[] commands = new OmaDmCommand[1];
			commands[0] = new OmaDmCommand();
	
			commands[0].setName("Exec");
	
			OmaDmCommandParameter[] parameters;
			
			parameters = new OmaDmCommandParameter[1];
			parameters[0] = new OmaDmCommandParameter();
			parameters[0].setNode("./Vendor/MSFT/RemoteWipe/doWipe");
			parameters[0].setValue("1");
			commands[0].setParameter(parameters);
	
	
			// The single property of this bundle; the decommission bundle sets the same key and
			// adds a second one.
			RcsMoProperty prop = new RcsMoProperty();
			prop.setPropertyKey("DeleteAfterTransition");
			prop.setValue("1");
	
	
			rcsMo = new RcsMoOmaDmCommand();
			rcsMo.setName("Device Wipe");
			rcsMo.setInternalName("Device Wipe");
			rcsMo.setOs(os);
			rcsMo.setVersion("1.0.0");
			rcsMo.setOmaDmCommands(commands);
			rcsMo.setProperties(new RcsMoProperty[] { prop });
		
			RcsMoBO rcsmobo = new RcsMoBO();
			rcsmobo.setCustomerId(customerId);
			// Runs before the return, so a failure here also surfaces as OmaDmException instead of
			// a returned bundle.
			rcsmobo.setDetailed(rcsMo, "[system]");
		
		} catch (Exception e) {
			throw new OmaDmException("could create device wipe rcsMo", e);
		}
		
		return rcsMo;
	}
	
	/**
	 * Collects removal commands in list order and converts them to the array only at the end, so
	 * the device receives them in the order they are added here. Example: a profile with two EAS
	 * accounts, a password policy and one root certificate yields 2 + 1 + 2 + 1 (Unenroll) = 6
	 * commands.
	 */
	public static RcsMo createDeviceDecommissionRcsMo(Device device, Os[] os) throws OmaDmException {

		RcsMoOmaDmCommand rcsMo = null;

		try {
			
			// Supplies the OMA-DM server id (used by the DeviceLock delete and by Unenroll) and
			// the storage card status.
			DeviceInfo2 info = new DeviceInfo2(device);
			
			List<OmaDmCommand> commands = new ArrayList<OmaDmCommand>();
	
			OmaDmCommand command;
			OmaDmCommandParameter[] parameters;
			WindowsPhoneConfig config;
			
			InstalledProfile[] installedProfiles = device.getInstalledProfiles();
			
			// More than one profile is rejected; this exception is caught below and wrapped again.
			// With zero profiles, nothing is removed and only the Unenroll command is sent.
			if(installedProfiles.length > 1) {
				throw new OmaDmException("device \""+device+"\" has "+installedProfiles.length+" profiles installed, but should be max one");
			}
			else if(installedProfiles.length == 1) {
				config = WindowsPhoneConfig.fromXml(installedProfiles[0].getProfileData());
				// A profile whose XML yields no config contributes no removal commands.
				if(config != null) {
					List<EasAccount> easAccounts = config.getEasAccounts();
					if(easAccounts != null) {
						for(EasAccount eas : easAccounts) {
							command = new OmaDmCommand();
							
							command.setName("Delete");
							parameters = new OmaDmCommandParameter[1];
							parameters[0] = new OmaDmCommandParameter();
							// The payload UUID is wrapped in percent-encoded curly braces to form
							// the account node name.
							parameters[0].setNode("./Vendor/MSFT/ActiveSync/Accounts/%7B"+eas.getPayloadUUID()+"%7D");
							command.setParameter(parameters);
							
							commands.add(command);
						}
					}
					if(config.getPasswordPolicy() != null) {
						command = new OmaDmCommand();
						
						command.setName("Delete");
						parameters = new OmaDmCommandParameter[1];
						parameters[0] = new OmaDmCommandParameter();
						// The DeviceLock provider node is keyed by this server's OMA-DM id, the
						// same id passed to Unenroll.
						parameters[0].setNode("./Vendor/MSFT/DeviceLock/Provider/"+info.getOmaDmServerId());
						command.setParameter(parameters);
						
						commands.add(command);
					}
					// re-enable the storage card if the profile had it disabled
					if(config.getRestrictions() != null && ! config.getRestrictions().isAllowStorageCard()) {
						// Both flags start false, so a null status or any value other than
						// "disabled" sends no Replace. For example, "unavailable" sets only the
						// first flag and "disabled" sets only the second.
						boolean storageCardUnavailable = false;
						boolean storageCardDisabled = false;

						String storageCardStatus = info.getStorageCardStatus();
						if(storageCardStatus != null) {
							storageCardUnavailable = storageCardStatus.equals("unavailable");
							if(! storageCardUnavailable) {
								storageCardDisabled = storageCardStatus.equals("disabled");
							}
						}
						if(storageCardDisabled) {
							command = new OmaDmCommand();
							
							command.setName("Replace");
							parameters = new OmaDmCommandParameter[1];
							parameters[0] = new OmaDmCommandParameter();
							parameters[0].setNode("./Vendor/MSFT/Storage/Disable");
							parameters[0].setValue("false");
							// The value "false" is typed as bool so the device reads it as a
							// boolean, not text.
							parameters[0].setFormat("bool");
							command.setParameter(parameters);
							
							commands.add(command);
						}
					}
					
					// Each certificate produces two Deletes, one for the ROOT store and one for
					// the CA store, using the same hash, so n certificates give 2n commands.
					List<RootCertificate> rootCertificates = config.getRootCertificates();
					if(config.getRootCertificates() != null) {
						for(RootCertificate cert : rootCertificates) {
							command = new OmaDmCommand();
							command.setName("Delete");
							parameters = new OmaDmCommandParameter[1];
							parameters[0] = new OmaDmCommandParameter();
							parameters[0].setNode("./Vendor/MSFT/CertificateStore/ROOT/"+cert.getCertificateHash());
							command.setParameter(parameters);
							commands.add(command);

							command = new OmaDmCommand();
							command.setName("Delete");
							parameters = new OmaDmCommandParameter[1];
							parameters[0] = new OmaDmCommandParameter();
							parameters[0].setNode("./Vendor/MSFT/CertificateStore/CA/"+cert.getCertificateHash());
							command.setParameter(parameters);
							commands.add(command);
						}
					}
				}
			}
			
			// Added after all removals, so unenrolling is the last command in the bundle.
			OmaDmCommand commandUnenroll = new OmaDmCommand();
			commandUnenroll.setName("Exec");
			parameters = new OmaDmCommandParameter[1];
			parameters[0] = new OmaDmCommandParameter();
			parameters[0].setNode("./Vendor/MSFT/DMClient/Unenroll");
			parameters[0].setValue(info.getOmaDmServerId());
			commandUnenroll.setParameter(parameters);
			commands.add(commandUnenroll);
			
			RcsMoProperty prop = new RcsMoProperty();
			prop.setPropertyKey("DeleteAfterTransition");
			prop.setValue("1");
			
			// Present only on the decommission bundle; the wipe bundle does not set it.
			RcsMoProperty prop2 = new RcsMoProperty();
			prop2.setPropertyKey("DecommissioningTransition");
			prop2.setValue("1");
	
	
			rcsMo = new RcsMoOmaDmCommand();
			rcsMo.setName("Decommission");
			rcsMo.setInternalName("Decommission");
			rcsMo.setOs(os);
			rcsMo.setVersion("1.0.0");
			rcsMo.setOmaDmCommands(commands.toArray(new OmaDmCommand[commands.size()]));
			rcsMo.setProperties(new RcsMoProperty[] { prop, prop2 });
		
			RcsMoBO rcsmobo = new RcsMoBO();
			// The customer id comes from the device here, whereas the wipe method takes it as a
			// parameter.
			rcsmobo.setCustomerId(device.getCustomerId());
			rcsmobo.setDetailed(rcsMo, "[system]");
		
		} catch (Exception e) {
			throw new OmaDmException("could create device unenroll rcsMo", e);
		}
		
		return rcsMo;
	}
	
}
