/*
 * Holds a device-lock password policy read from XML and turns it into OMA DM commands aimed at the
 * DeviceLock provider node of the device's management server. toOmaDmCommands looks up the server
 * id on the device, then builds one replace command per setting. Each command has a single
 * parameter whose node is the provider path plus the setting's leaf name, and whose value is the
 * field rendered as text. The alphanumeric setting is always sent first and can suppress the other
 * eight. toOmaDmRemoveCommands instead deletes the whole provider node in one command. Every
 * builder reads the same fields, so they must be set before either list is built.
 */
package com.tornebex.smartman.data.bo.winphoneconfig;

import com.tornebex.smartman.data.bo.OmaDmCommand;
import com.tornebex.smartman.data.bo.OmaDmCommandParameter;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.tools.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Element;

public class PasswordPolicy extends Payload {
	
	@Element (required=true)
	private boolean devicePasswordEnabled;
	
	@Element (required=true)
	private boolean allowSimpleDevicePassword;
	
	@Element (required=true)
	private int minDevicePasswordLength;
	
	@Element (required=true)
	private int alphanumericDevicePasswordRequired;
	
	@Element (required=true)
	private int devicePasswordExpiration;
	
	@Element (required=true)
	private int devicePasswordHistory;
	
	@Element (required=true)
	private int maxDevicePasswordFailedAttempts;
	
	@Element (required=true)
	private int maxInactivityTimeDeviceLock;
	
	@Element (required=false)
	private int minDevicePasswordComplexCharacters;
	
	
	private static final String CMD_REPLACE						= "replace";
	private static final String CMD_DELETE						= "delete";
	private static final String FORMAT_INT						= "int";
	private static final String PREFIX							= "./Vendor/MSFT/DeviceLock/Provider/";	
	private static final String DEVICE_PASSWORD_ENABLED			= "/DevicePasswordEnabled";
	private static final String ALLOW_SIMPLE_DEVICE_PASSWORD	= "/AllowSimpleDevicePassword";
	private static final String MIN_DEVICE_PASSWORD_LENGTH		= "/MinDevicePasswordLength";
	private static final String ALPHANUMERIC_DEVICE_PASSWORD_REQUIRED	= "/AlphanumericDevicePasswordRequired";
	private static final String DEVICE_PASSWORD_EXPIRATION		= "/DevicePasswordExpiration";
	private static final String DEVICE_PASSWORD_HISTORY			= "/DevicePasswordHistory";
	private static final String MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS	= "/MaxDevicePasswordFailedAttempts";
	private static final String MAX_INACTIVITY_TIME_DEVICE_LOCK	= "/MaxInactivityTimeDeviceLock";
	private static final String MIN_DEVICE_PASSWORD_COMPLEX_CHARACTERS = "/MinDevicePasswordComplexCharacters";
	
	/**
	 * Each instance gets a fresh random UUID in upper case, and assigning payloadUUID afterwards
	 * replaces it. Password enforcement starts switched on.
	 */
	public PasswordPolicy() {
		String uuid = UUID.randomUUID().toString().toUpperCase();
		this.setPayloadUUID(uuid);
		this.devicePasswordEnabled = true;
	}

	@Override
	public List<OmaDmCommand> toOmaDmCommands(DeviceDTO device) {
		// A new DeviceUtils is made on each call. The server id it returns for "OmaDmServerId"
		// becomes the provider segment of every node path built below.
		DeviceUtils deviceUtils = new DeviceUtils();
		
		String providerID = deviceUtils.getProperty(device, "OmaDmServerId");
		
		List<OmaDmCommand> commands = new ArrayList<OmaDmCommand>();
		// Added before the check below, so this command is sent whatever its value.
		commands.add(getAlphanumericDevicePasswordRequiredCommand(providerID));
		
		// Value 2 yields a one-command list. Any other value, including 0, yields all nine
		// commands in the order added here, with the alphanumeric command first.
		if( this.alphanumericDevicePasswordRequired != 2 ) {
			commands.add(getDevicePasswordEnabledCommand(providerID));
			commands.add(getAllowSimpleDevicePasswordCommand(providerID));
			commands.add(getMinDevicePasswordLengthCommand(providerID));
			commands.add(getDevicePasswordExpirationCommand(providerID));
			commands.add(getDevicePasswordHistoryCommand(providerID));
			commands.add(getMaxDevicePasswordFailedAttemptsCommand(providerID));
			commands.add(getMaxInactivityTimeDeviceLockCommand(providerID));
			commands.add(getMinDevicePasswordComplexCharactersCommand(providerID));
		}
		
		return commands;
	}
	
	@Override
	public List<OmaDmCommand> toOmaDmRemoveCommands(DeviceDTO device) {
		DeviceUtils deviceUtils = new DeviceUtils();
		// Same lookup as toOmaDmCommands, so the deleted node matches the one the settings were
		// written under.
		String providerID = deviceUtils.getProperty(device, "OmaDmServerId");
		
		List<OmaDmCommand> command = new ArrayList<OmaDmCommand>();		
		command.add(getRemoveCommand(providerID));
		
		return command;
	}
	
	/**
	 * Deletes the provider node itself rather than each leaf, so every setting below it goes in
	 * one command. For example, id srv gives a node ending in /Provider/srv, and a null id would
	 * appear as the text "null" through string concatenation.
	 */
	private OmaDmCommand getRemoveCommand(String providerID) {
		OmaDmCommand omaDmCmd = new OmaDmCommand();
		omaDmCmd.setName("RemovePasswordPolicyCommand");
		
		OmaDmCommandParameter [] params = new OmaDmCommandParameter[1];		
		params[0] = new OmaDmCommandParameter();
		params[0].setNode( "./Vendor/MSFT/DeviceLock/Provider/" + providerID );
		params[0].setType(CMD_DELETE);
		omaDmCmd.setParameter(params);
		
		return omaDmCmd;
	}

	
	/**
	 * Every int builder below follows one pattern: a single parameter whose node is the provider
	 * path, the server id and the leaf; format int; type replace; value from String.valueOf on the
	 * field. For example, 6 becomes "6" and a negative number keeps its minus sign.
	 */
	private OmaDmCommand getMinDevicePasswordComplexCharactersCommand( String providerID ) {
		OmaDmCommand omaDmCmd = new OmaDmCommand();
		omaDmCmd.setName("MinDevicePasswordComplexCharactersCommand");
		OmaDmCommandParameter [] params = new OmaDmCommandParameter[1];		
		params[0] = new OmaDmCommandParameter();
		params[0].setNode( "./Vendor/MSFT/DeviceLock/Provider/" + providerID + "/MinDevicePasswordComplexCharacters" );
		params[0].setFormat( FORMAT_INT );
		params[0].setType( CMD_REPLACE );		
		params[0].setValue(String.valueOf(this.minDevicePasswordComplexCharacters));
		omaDmCmd.setParameter(params);		
		return omaDmCmd;
	}

    private OmaDmCommand getMaxInactivityTimeDeviceLockCommand( String providerID ) {
		OmaDmCommand omaDmCmd = new OmaDmCommand();
		omaDmCmd.setName("MaxInactivityTimeDeviceLockCommand");
		OmaDmCommandParameter [] params = new OmaDmCommandParameter[1];		
		params[0] = new OmaDmCommandParameter();
		params[0].setNode( "./Vendor/MSFT/DeviceLock/Provider/" + providerID + "/MaxInactivityTimeDeviceLock" );
		params[0].setFormat( FORMAT_INT );
		params[0].setType( CMD_REPLACE );		
		params[0].setValue(String.valueOf(this.maxInactivityTimeDeviceLock));
		omaDmCmd.setParameter(params);		
		return omaDmCmd;
	}

    private OmaDmCommand getMaxDevicePasswordFailedAttemptsCommand( String providerID ) {
		OmaDmCommand omaDmCmd = new OmaDmCommand();
		omaDmCmd.setName("MaxDevicePasswordFailedAttemptsCommand");
		OmaDmCommandParameter [] params = new OmaDmCommandParameter[1];		
		params[0] = new OmaDmCommandParameter();
		params[0].setNode( "./Vendor/MSFT/DeviceLock/Provider/" + providerID + "/MaxDevicePasswordFailedAttempts" );
		params[0].setFormat( FORMAT_INT );
		params[0].setType( CMD_REPLACE );		
		params[0].setValue(String.valueOf(this.maxDevicePasswordFailedAttempts));
		omaDmCmd.setParameter(params);		
		return omaDmCmd;
	}
    
    private OmaDmCommand getDevicePasswordHistoryCommand( String providerID ) {
		OmaDmCommand omaDmCmd = new OmaDmCommand();
		omaDmCmd.setName("DevicePasswordHistoryCommand");
		OmaDmCommandParameter [] params = new OmaDmCommandParameter[1];		
		params[0] = new OmaDmCommandParameter();
		params[0].setNode( "./Vendor/MSFT/DeviceLock/Provider/" + providerID + "/DevicePasswordHistory" );
		params[0].setFormat( FORMAT_INT );
		params[0].setType( CMD_REPLACE );		
		params[0].setValue(String.valueOf(this.devicePasswordHistory));
		omaDmCmd.setParameter(params);		
		return omaDmCmd;
	}
    
    private OmaDmCommand getDevicePasswordExpirationCommand( String providerID ) {
		OmaDmCommand omaDmCmd = new OmaDmCommand();
		omaDmCmd.setName("DevicePasswordExpirationCommand");
		OmaDmCommandParameter [] params = new OmaDmCommandParameter[1];		
		params[0] = new OmaDmCommandParameter();
		params[0].setNode( "./Vendor/MSFT/DeviceLock/Provider/" + providerID + "/DevicePasswordExpiration" );
		params[0].setFormat( FORMAT_INT );
		params[0].setType( CMD_REPLACE );		
		params[0].setValue(String.valueOf(this.devicePasswordExpiration));
		omaDmCmd.setParameter(params);		
		return omaDmCmd;
	}
    
    /**
     * The field is sent as given, so a 2 reaches the device as well as cutting the list in
     * toOmaDmCommands.
     */
    private OmaDmCommand getAlphanumericDevicePasswordRequiredCommand( String providerID ) {
		OmaDmCommand omaDmCmd = new OmaDmCommand();
		omaDmCmd.setName("AlphanumericDevicePasswordRequiredCommand");
		OmaDmCommandParameter [] params = new OmaDmCommandParameter[1];		
		params[0] = new OmaDmCommandParameter();
		params[0].setNode( "./Vendor/MSFT/DeviceLock/Provider/" + providerID + "/AlphanumericDevicePasswordRequired" );
		params[0].setFormat( FORMAT_INT );
		params[0].setType( CMD_REPLACE );		
		params[0].setValue(String.valueOf(this.alphanumericDevicePasswordRequired));
		omaDmCmd.setParameter(params);		
		return omaDmCmd;
	}
    
    private OmaDmCommand getMinDevicePasswordLengthCommand( String providerID ) {
		OmaDmCommand omaDmCmd = new OmaDmCommand();
		omaDmCmd.setName("MinDevicePasswordLengthCommand");
		OmaDmCommandParameter [] params = new OmaDmCommandParameter[1];		
		params[0] = new OmaDmCommandParameter();
		params[0].setNode( "./Vendor/MSFT/DeviceLock/Provider/" + providerID + "/MinDevicePasswordLength" );
		params[0].setFormat( FORMAT_INT );
		params[0].setType( CMD_REPLACE );		
		params[0].setValue(String.valueOf(this.minDevicePasswordLength));
		omaDmCmd.setParameter(params);		
		return omaDmCmd;
	}

	private OmaDmCommand getAllowSimpleDevicePasswordCommand(String providerID) {
		OmaDmCommand omaDmCmd = new OmaDmCommand();
		omaDmCmd.setName("AllowSimpleDevicePasswordCommand");
		OmaDmCommandParameter [] params = new OmaDmCommandParameter[1];		
		params[0] = new OmaDmCommandParameter();
		params[0].setNode( "./Vendor/MSFT/DeviceLock/Provider/" + providerID + "/AllowSimpleDevicePassword" );
		params[0].setFormat( FORMAT_INT );
		params[0].setType( CMD_REPLACE );
		// The boolean is mapped to the int strings the format calls for: true sends "1" and false
		// sends "0".
		if( this.allowSimpleDevicePassword == true ) {
			params[0].setValue("1");	
		} else {
			params[0].setValue("0");
		}		
		omaDmCmd.setParameter(params);		
		return omaDmCmd;
	}
	
	private OmaDmCommand getDevicePasswordEnabledCommand( String providerID ) {
		OmaDmCommand omaDmCmd = new OmaDmCommand();
		omaDmCmd.setName("DevicePasswordEnabledCommand");
		OmaDmCommandParameter [] params = new OmaDmCommandParameter[1];		
		params[0] = new OmaDmCommandParameter();
		params[0].setNode( "./Vendor/MSFT/DeviceLock/Provider/" + providerID + "/DevicePasswordEnabled" );
		params[0].setFormat( FORMAT_INT );
		params[0].setType( CMD_REPLACE );
		// This mapping is the reverse of allowSimpleDevicePassword: true sends "0" and false sends
		// "1".
		if( this.devicePasswordEnabled==true ) {
			params[0].setValue("0");	
		} else {
			params[0].setValue("1");
		}		
		omaDmCmd.setParameter(params);		
		return omaDmCmd;
	}
	

	public boolean isDevicePasswordEnabled() {
		return devicePasswordEnabled;
	}

	/**
	 * The value is sent inverted by getDevicePasswordEnabledCommand, so true produces "0" on the
	 * wire.
	 */
	public void setDevicePasswordEnabled(boolean devicePasswordEnabled) {
		this.devicePasswordEnabled = devicePasswordEnabled;
	}

	public boolean isAllowSimpleDevicePassword() {
		return allowSimpleDevicePassword;
	}

	public void setAllowSimpleDevicePassword(boolean allowSimpleDevicePassword) {
		this.allowSimpleDevicePassword = allowSimpleDevicePassword;
	}

	public int getMinDevicePasswordLength() {
		return minDevicePasswordLength;
	}

	public void setMinDevicePasswordLength(int minDevicePasswordLength) {
		this.minDevicePasswordLength = minDevicePasswordLength;
	}

	public int getAlphanumericDevicePasswordRequired() {
		return alphanumericDevicePasswordRequired;
	}

	/**
	 * Setting 2 makes toOmaDmCommands emit only the alphanumeric command and drop the other eight.
	 */
	public void setAlphanumericDevicePasswordRequired(
			int alphanumericDevicePasswordRequired) {
		this.alphanumericDevicePasswordRequired = alphanumericDevicePasswordRequired;
	}

	public int getDevicePasswordExpiration() {
		return devicePasswordExpiration;
	}

	public void setDevicePasswordExpiration(int devicePasswordExpiration) {
		this.devicePasswordExpiration = devicePasswordExpiration;
	}

	public int getDevicePasswordHistory() {
		return devicePasswordHistory;
	}

	public void setDevicePasswordHistory(int devicePasswordHistory) {
		this.devicePasswordHistory = devicePasswordHistory;
	}

	public int getMaxDevicePasswordFailedAttempts() {
		return maxDevicePasswordFailedAttempts;
	}

	public void setMaxDevicePasswordFailedAttempts(
			int maxDevicePasswordFailedAttempts) {
		this.maxDevicePasswordFailedAttempts = maxDevicePasswordFailedAttempts;
	}

	public int getMaxInactivityTimeDeviceLock() {
		return maxInactivityTimeDeviceLock;
	}

	public void setMaxInactivityTimeDeviceLock(int maxInactivityTimeDeviceLock) {
		this.maxInactivityTimeDeviceLock = maxInactivityTimeDeviceLock;
	}

	public int getMinDevicePasswordComplexCharacters() {
		return minDevicePasswordComplexCharacters;
	}

	/**
	 * This value is sent only when alphanumericDevicePasswordRequired is not 2.
	 */
	public void setMinDevicePasswordComplexCharacters(
			int minDevicePasswordComplexCharacters) {
		this.minDevicePasswordComplexCharacters = minDevicePasswordComplexCharacters;
	}


}
