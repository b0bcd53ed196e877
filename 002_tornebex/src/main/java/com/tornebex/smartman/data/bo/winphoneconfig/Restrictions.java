/*
 * Models device restrictions for storage cards and device encryption, and converts them into two
 * replace commands, one per fixed node. The apply list writes the storage node first, then the
 * encryption node. The remove list deletes nothing; it writes reset values in the reverse order,
 * encryption to 0 and the storage Disable node to false. Both fields are optional and default to
 * false, so an unset payload sends "true" to the Disable node and 0 for encryption.
 */
package com.tornebex.smartman.data.bo.winphoneconfig;

import com.tornebex.smartman.data.bo.OmaDmCommand;
import com.tornebex.smartman.data.bo.OmaDmCommandParameter;
import com.tornebex.smartman.data.dao.DeviceDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Element;

public class Restrictions extends Payload {

	@Element(required=false)
	private boolean allowStorageCard;
	
	@Element(required=false)
	private boolean deviceEncryption;
	
	private static final String CMD_REPLACE	= "replace";
	private static final String CMD_DELETE	= "delete";
	private static final String FORMAT_BOOLEAN	= "bool";
	private static final String FORMAT_INT	= "int";
	private static final String STORAGE_URI	= "./Vendor/MSFT/Storage/Disable";
	private static final String DEVICE_ENCRYPTION_URI = "./Vendor/MSFT/Registry/HKLM/Software/Microsoft/Provisioning/DeviceEncryption/Enabled";
			
	public Restrictions() {
		String uuid = UUID.randomUUID().toString().toUpperCase();
		this.setPayloadUUID(uuid);
	}

	@Override
	public List<OmaDmCommand> toOmaDmCommands(DeviceDTO device) {
		List<OmaDmCommand> commands = new ArrayList<OmaDmCommand>();
		commands.add(getAllowStorageCommand());
		commands.add(getDeviceEncryptionCommand());
		
		return commands;
	}
	
	@Override
	public List<OmaDmCommand> toOmaDmRemoveCommands(DeviceDTO device) {
		List<OmaDmCommand> commands = new ArrayList<OmaDmCommand>();
		commands.add( this.getRemoveCommandForDeviceEncryption() );
		commands.add( this.getRemoveCommandForAllowStorage() );
		return commands;
	}

	private OmaDmCommand getRemoveCommandForAllowStorage() {
		OmaDmCommand omaDmCmd = new OmaDmCommand();
		omaDmCmd.setName("AllowStorageRemoveCommand");
		
		OmaDmCommandParameter [] params = new OmaDmCommandParameter[1];		
		params[0] = new OmaDmCommandParameter();
		params[0].setNode(STORAGE_URI);
		params[0].setFormat(FORMAT_BOOLEAN);
		params[0].setType(CMD_REPLACE);
		// Writing false to the Disable node is the reset, whatever allowStorageCard held.
		params[0].setValue("false");
		omaDmCmd.setParameter(params);
		
		return omaDmCmd;
	}
	
	private OmaDmCommand getRemoveCommandForDeviceEncryption() {
		OmaDmCommand omaDmCmd = new OmaDmCommand();
		omaDmCmd.setName("DeviceEncryptionRemoveCommand");
		
		OmaDmCommandParameter [] params = new OmaDmCommandParameter[1];		
		params[0] = new OmaDmCommandParameter();
		params[0].setNode(DEVICE_ENCRYPTION_URI);
		params[0].setFormat(FORMAT_INT);
		params[0].setType(CMD_REPLACE);
		// This is the same value getDeviceEncryptionCommand sends when deviceEncryption is false.
		params[0].setValue("0");
		omaDmCmd.setParameter(params);
		
		return omaDmCmd;
	}

	
	private OmaDmCommand getDeviceEncryptionCommand() {
		OmaDmCommand omaDmCmd = new OmaDmCommand();
		omaDmCmd.setName("DeviceEncryptionCommand");
		
		OmaDmCommandParameter [] params = new OmaDmCommandParameter[1];		
		params[0] = new OmaDmCommandParameter();
		params[0].setNode(DEVICE_ENCRYPTION_URI);
		params[0].setFormat(FORMAT_INT);
		params[0].setType(CMD_REPLACE);
		// The boolean is mapped to int text, so true sends "1" and false sends "0".
		if( this.deviceEncryption==true ) {
			params[0].setValue("1");
		} else {
			params[0].setValue("0");
		}
		omaDmCmd.setParameter(params);
		
		return omaDmCmd;
	}


	private OmaDmCommand getAllowStorageCommand() {
		OmaDmCommand omaDmCmd = new OmaDmCommand();
		omaDmCmd.setName("AllowStorageCommand");
		
		OmaDmCommandParameter [] params = new OmaDmCommandParameter[1];		
		params[0] = new OmaDmCommandParameter();
		params[0].setNode(STORAGE_URI);
		params[0].setFormat(FORMAT_BOOLEAN);
		params[0].setType(CMD_REPLACE);
		
		// The node disables storage, so the flag is inverted: allowStorageCard true sends "false",
		// and false sends "true".
		if( this.allowStorageCard==true ) {
			params[0].setValue("false");	
		} else {
			params[0].setValue("true");
		}
		omaDmCmd.setParameter(params);
		
		return omaDmCmd;
	}

	public boolean isAllowStorageCard() {
		return allowStorageCard;
	}

	/**
	 * The value is sent inverted by getAllowStorageCommand, so false here disables the card on the
	 * device.
	 */
	public void setAllowStorageCard(boolean allowStorageCard) {
		this.allowStorageCard = allowStorageCard;
	}

	public boolean isDeviceEncryption() {
		return deviceEncryption;
	}

	public void setDeviceEncryption(boolean deviceEncryption) {
		this.deviceEncryption = deviceEncryption;
	}
	
}
