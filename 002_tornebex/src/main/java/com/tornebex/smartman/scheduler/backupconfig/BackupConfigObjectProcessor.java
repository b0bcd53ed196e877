package com.tornebex.smartman.scheduler.backupconfig;

import com.tornebex.smartman.data.bo.BackupConfigFilter;
import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.LdapDeviceDetails;
import com.tornebex.smartman.data.bo.backupconfig.BackupConfigData;
import com.tornebex.smartman.data.bo.exception.FillPlaceholdersException;
import com.tornebex.smartman.data.bo.exception.SmsCommandEncrypterException;
import com.tornebex.smartman.data.dao.BackupConfigDTO;
import com.tornebex.smartman.data.dao.ClientCommandDAO;
import com.tornebex.smartman.data.dao.ClientCommandDTO;
import com.tornebex.smartman.data.dao.ClientCommandParameterDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.scheduler.ErrorCodes;
import com.tornebex.smartman.scheduler.ObjectProcessorWithClientCommandResults;
import com.tornebex.smartman.scheduler.clientcommand.Command;
import com.tornebex.smartman.scheduler.clientcommand.CommandFile;
import com.tornebex.smartman.scheduler.clientcommand.CommandSms;
import com.tornebex.smartman.tools.SmsCommandEncrypter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackupConfigObjectProcessor extends ObjectProcessorWithClientCommandResults {
	private static final String FILE_EXTENSION = ".xml";

	/* Returns the type of object this processor handles.
	 */
	@Override
	public String getObjectType() {
		return "BackupConfig";
	}
	
	/* Carries out the technology specific part of the data export to the device 
	 * associated with the given {@link TransitionDTO}. 
	 * The given {@link Properties} are filled with the notification data
	 * for the data export step.
	 * Returns <code>true</code> if the export was successful and otherwise 
	 * <code>false</code>. 
	 */
	@Override
	protected boolean doDataExport(String exportMethod, Properties props, TransitionDTO transition, RcsMoDTO mo, LdapDeviceDetails ldapDevDetails) {
		// The result stays false unless writing Command.xml reports success.
		boolean success = false;

		DeviceDTO target = transition.getDeviceDTO();
		BackupConfigFilter filter = new BackupConfigFilter();
		filter.setForeignId(transition.getRcsobjectId());
		BackupConfigDTO configDto[];
		try {
			configDto = factory.getBackupConfigDAO().selectBackupConfig(filter);
		} catch (SelectException e) {
			logger.error("Could not find config for RcsMo=\"" + transition.getRcsobjectId() + "\"", e);
			transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));			
			return false;
		}
		// Exactly one config must be linked to the transition. Zero or several matches fail with
		// -19, the same code as a failed select.
		if (configDto.length != 1) {
			logger.error("Invalid number (" + configDto.length + ") of associated BackupConfigs for transition=\"" + transition.getRcsobjectId() + "\"");
			transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));			
			return false;
		}

		// LDAP personalization runs only when the stored value contains one of the two LDAP
		// placeholders, so devices without an LDAP user can still receive configs that don't need
		// one.
		if (configDto[0].getValue() != null && (configDto[0].getValue().contains("%_EMAILADDRESS_%") || configDto[0].getValue().contains("%_USERNAME_%"))) {
			// The personalization of a BackupConfigDTO with LDAP user data is
			// desired. Check if a user details DTO is set. If not return with an error.
			if (ldapDevDetails == null) {
				// Set error code and return with error
				logger.error("Could not personalize BackupConfigDTO=\"" + configDto[0].toString() + "\" for device=\"" + target + "\". Reason: no LDAP user assigned to device");
				transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
				
				return false;
			}

			try {
				personalizeProfileWithLdap(configDto[0], ldapDevDetails);
			} catch (FillPlaceholdersException e) {
				logger.error("Could not personalize BackupConfigDTO=\"" + configDto[0].toString() + "\" for device=\"" + target + "\". Reason: " + e.getMessage());
				transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));

				return false;
			}
		}
		
		// The three personalization steps run in order (LDAP, external sources, device
		// properties), and each rewrites configDto[0]'s value in place. A later step therefore sees
		// the text already filled in by the earlier ones, but no device property value is scanned
		// for placeholders.
		try {
			personalizeProfileWithExternalSources(configDto[0]);
		} catch (FillPlaceholdersException e) {
			logger.error("Could not personalize BackupConfigDTO=\"" + configDto[0].toString() + "\" for device=\"" + target + "\". Reason: " + e.getMessage());
			transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
			
			return false;
		}

		try {
			personalizeProfileWithDevProps(configDto[0], target.getDeviceProperties());
		} catch (FillPlaceholdersException e) {
			logger.error("Could not personalize BackupConfigDTO=\"" + configDto[0].toString() + "\" for device=\"" + target + "\". Reason: " + e.getMessage());
			transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
			
			return false;
		}

		SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();

		// Name of the config file inside the zip
		String filename = mo.getInternalName() + FILE_EXTENSION;
		// Every character other than ASCII letters, digits and dots becomes an underscore. For
		// example, "My Backup-1" gives "My_Backup_1.xml". The same name goes into the "file"
		// parameter and becomes the zip entry name, so both stay in step.
		filename = filename.replaceAll("[^a-zA-Z0-9.]", "_");

		// Create DTO for client comand
		ClientCommandDTO commandDto = dtoFactory.createClientCommandDTO();
		// The command is stored at position 0 with type 0 and is linked to the managed object's
		// id.
		commandDto.setPosition(0);
		commandDto.setType(0);
		commandDto.setForeignId(mo.getId());
		commandDto.setName("ConfigureBackup");
		
		List<ClientCommandParameterDTO> paramList = new ArrayList<ClientCommandParameterDTO>();
		ClientCommandParameterDTO param0 = dtoFactory.createClientCommandParameterDTO(commandDto);
		param0.setName("internalName");
		param0.setNumericValue(null);
		param0.setTextValue(mo.getInternalName());

		ClientCommandParameterDTO param1 = dtoFactory.createClientCommandParameterDTO(commandDto);
		param1.setName("internalVersion");
		param1.setNumericValue(null);
		// The internal version is sent as text. A null version would fail here before anything is
		// inserted.
		param1.setTextValue(mo.getInternalVersion().toString());

		ClientCommandParameterDTO param2 = dtoFactory.createClientCommandParameterDTO(commandDto);
		param2.setName("file");
		param2.setNumericValue(null);
		param2.setTextValue(filename);

		paramList.add(param0);
		paramList.add(param1);
		paramList.add(param2);

		commandDto.setParameter(paramList);

    	// Insert client command into database
    	try {
			// The client command row is inserted before the export method is checked. A non-OMADS
			// method therefore returns false after the command has already been stored.
			ClientCommandDAO ccDao = factory.getClientCommandDAO();
			ccDao.insertClientCommand(commandDto, "[system]");
		} catch (Exception e) {
			logger.error("could not insert client command \"" +  commandDto + "\"", e);
			transition.setErrorCode(new Short(ErrorCodes.ERROR_INTERNAL_ERROR));
			return false;
		}
    	
		/* Check export method ...
		 */
		if (!"OMADS".equals(exportMethod)) {
			logger.error("Illegal export method=\"" + exportMethod + "\"");
			transition.setErrorCode(new Short(ErrorCodes.ERROR_ILLEGAL_EXPORTMETHOD_FOR_RCSMO));
			return false;
		}

		/* Prepare device data ...
		 */
		DeviceInfo2 info = new DeviceInfo2(target);
		props.setProperty("NOTIFICATION_TYPE", "SMS");
		// The notification type stays SMS unless the device is Android, has the MDM agent
		// installed and has C2DM enabled. All three must hold.
		if (info.isAndroidDevice() && info.isMdmAgentInstalled() && info.isC2DMEnabled()) {
			props.setProperty("NOTIFICATION_TYPE", "C2DM");
		}
		
		CommandSms cmdSms = new CommandSms();
    	cmdSms.setCommand(new Command("Synchronize"));
    	
    	// Encryption uses the device IMEI, its OMA DS client password and its SMS protocol level.
    	// Any encryption failure aborts with -14 before a command file is written.
    	if (info.isSupportsEncryptedCommandSms()) {
    		try {
        		props.setProperty("MESSAGE", SmsCommandEncrypter.createEncryptedSmsString(cmdSms.toContent(), info.getImei(), info.getOmaDsClientPassword(), info.getSmsProtoLevel()));
			} catch (SmsCommandEncrypterException e) {
				logger.error("could not encrypt command", e);
		    	transition.setErrorCode(new Short(ErrorCodes.ERROR_TRIGGER_NOTIFICATION_PROPERTY_FILE_CREATION));
				return false;
			}
    	} else {
    		props.setProperty("MESSAGE", SmsCommandEncrypter.createUnencryptedSmsString(cmdSms.toContent()));
    	}	    	

		// Create command file ...
		CommandFile cmdFile = new CommandFile();
		// The command file is tied to this transition's id so the results can be matched back to
		// it.
		cmdFile.setTransitionId(transition.getId());
    	OutputStream outStream = null;
    	ZipOutputStream out = null;
    	try {
    		// Create the attachment for the client command
			outStream = fileDao.getOutputStream(transition.getDeviceDTO(), new File(CommandFile.PATH_COMMAND + "Command.zip"));
			out = new ZipOutputStream(outStream);
			
			// Convert ClientCommandDTO to Command
			Command cmd = convertCommandDto(transition, commandDto);
			if (cmd != null) {
				// The command id comes from commandDto after the insert above, so the command in
				// the zip refers to the stored row.
				cmd.setCommandId(commandDto.getId());
				cmdFile.addCommand(cmd);

				// The config file entry is written to the zip before the Command.xml entry.
				if (!createConfigFile(out, transition, filename, configDto[0].getValue())) {
					return false;
				}

				ZipEntry outEntry = new ZipEntry("Command.xml");
				out.putNextEntry(outEntry);
				// Success depends only on writing Command.xml. If convertCommandDto returned null,
				// nothing is added to the zip and the method returns false.
				success = cmdFile.writeToOutputStream(out);
				out.closeEntry();
			}
    	} catch (FileNotFoundException e) {
	    	// Only a missing or unopenable file sets error code -20. Other I/O errors return false
	    	// and leave the error code unchanged.
	    	transition.setErrorCode(new Short(ErrorCodes.ERROR_DEVICE_COMMAND_FILE_CREATION));
	    	logger.error("Could not create command file=\"Command.zip\" for device=\"" + transition.getDeviceDTO().toString() + "\"");
	    	success = false;
    	} catch (IOException e) {
	    	logger.error("Could not create command file=\"Command.zip\" for device=\"" + transition.getDeviceDTO().toString() + "\"", e);
	    	success = false;
    	} finally {
    		if (out != null) {
    			try {
    				out.close();
				} catch (IOException e) {
    		    	logger.error("Could not close command file=\"Command.zip\" for device=\"" + transition.getDeviceDTO().toString() + "\"", e);
				}
    		} 
    		if (outStream != null) {
    			try {
    				out.close();
				} catch (IOException e) {
    		    	logger.error("Could not close command file=\"Command.zip\" for device=\"" + transition.getDeviceDTO().toString() + "\"", e);
				}
    		}
    	}
    	
		return success;
	}

	/**
	 * Method replaces all occurrences of placeholders with data from the LDAP device details.
	 * The value of the given dto is used as template.
	 * 
	 * @param dto The BackupConfiguration with placeholders
	 * @param details The data to fill the placeholders with
	 * @throws FillPlaceholdersException  Thrown if the nominated placeholders cannot be filled out by the appropriate data
	 */
	private void personalizeProfileWithLdap(BackupConfigDTO dto, LdapDeviceDetails details) throws FillPlaceholdersException {
		String value;
		
		value = dto.getValue();

		// Replace placeholders with real data
		value = replacePlaceholder(value, "%_EMAILADDRESS_%", details.getEmailAddress());
		value = replacePlaceholder(value, "%_USERNAME_%", details.getUsername());
		
		dto.setValue(value);
	}

	/**
	 * This method replaces the placeholders in the value of the given dto with the
	 * matching entries from the set of given device properties. An exception is thrown
	 * if that's not possible.
	 *  
	 * @param dto The BackupConfigDTO whose content is used to identify the placeholders
	 * @param devProps The set of device properties whose entries are used to replace the placeholders
	 * @throws FillPlaceholdersException Thrown if the given device properties cannot replace the placeholders
	 */
	private void personalizeProfileWithDevProps(BackupConfigDTO dto, Set<DevicePropertyDTO> devProps) throws FillPlaceholdersException {
		String value;
		
		value = dto.getValue();
		
		// Replace placeholders with real data
		value = replaceFromDevProps(value, devProps);
		
		dto.setValue(value);
	}

	/**
	 * This method replaces the placeholders in the value of the given dto with
	 * information from external sources. An exception is thrown if that's 
	 * not possible.
	 *  
	 * @param dto The BackupConfigDTO whose content is used to identify the placeholders
	 * @throws FillPlaceholdersException Thrown if the information on external information cannot replace the placeholders
	 */
	private void personalizeProfileWithExternalSources(BackupConfigDTO dto) throws FillPlaceholdersException {
		String value;
		
		value = dto.getValue();
		
		// Replace placeholders with real data
		value = replaceFromExternalSources(value);
		
		dto.setValue(value);
	}

	/**
	 * Converts a {@link ClientCommandDTO} to a {@link Command}.
	 * 
	 * @param transition
	 * @param commandDto {@link ClientCommandDTO} to convert
	 * 
	 * @return {@link Command} object representing the {@link ClientCommandDTO}
	 */
	private Command convertCommandDto(TransitionDTO transition, ClientCommandDTO commandDto) {
		// The parameter order follows the DTO's list order, except that a delay parameter is moved
		// to the front.
		Command result = new Command(commandDto.getName());

		boolean isDelayedCommand = false;
		
		// Iterate over parameters and copy values to command
		Iterator<ClientCommandParameterDTO> iter = commandDto.getParameter().iterator();
		while (iter.hasNext()) {
			ClientCommandParameterDTO param = iter.next();
			// Null entries in the parameter list are skipped rather than failing the conversion.
			if (param == null) {
				continue;
			}

			// An executionDelay parameter is never copied as an ordinary parameter. It counts only
			// when its text is neither empty nor "0". In that case it is placed first and the
			// command type gets the "Delayed_" prefix.
			if (param.getName().equals("executionDelay")) {
				// Special case - Command has executionDelay parameter
				// If it is greater than 0, as a delayed command it is to be identified as such in the command element in the command.xml file
				if (!param.getTextValue().equals("") && !param.getTextValue().equals("0")) {
					isDelayedCommand = true;
					result.addParameterFirst(param.getName(), param.getTextValue());
				}
				continue;
			}
			
			// Parameters without a text value are left out of the command. Parameters built with
			// only a numeric value are therefore dropped.
			if (param.getTextValue() != null) {
				result.addParameter(param.getName(), param.getTextValue());
			}
		}

		if (isDelayedCommand) {
			result.setType("Delayed_" + result.getType());
		}
		
		return result;
	}


	/**
	 * Writes one zip entry named by the caller, containing the parsed, schedule-randomized and
	 * re-serialized config. It returns false and sets -20 on any failure.
	 */
	private boolean createConfigFile(ZipOutputStream out, TransitionDTO transition, String name, String content) {
		ZipEntry outEntry = new ZipEntry(name);
		try {
			BackupConfigData data = BackupConfigData.fromXml(content);
			// Schedules are randomized on every export, so two devices given the same config can
			// get different schedule times.
			data.randomizeSchedules();
			
			out.putNextEntry(outEntry);

			// write profile to zip, making sure every XML file is UTF-8 encoded.
			out.write(BackupConfigData.toXml(data).getBytes("UTF-8"));
			out.closeEntry();
			return true;
		} catch (IOException e) {
			transition.setErrorCode(new Short(ErrorCodes.ERROR_DEVICE_COMMAND_FILE_CREATION));
	    	logger.error("Could not create file=\"" + name + "\" in command directory of device=\"" + transition.getDeviceDTO().toString() + "\"");
	    	return false;
		} catch (Exception e) {
			transition.setErrorCode(new Short(ErrorCodes.ERROR_DEVICE_COMMAND_FILE_CREATION));
	    	logger.error("Could not create file=\"" + name + "\" in command directory of device=\"" + transition.getDeviceDTO().toString() + "\"");
	    	return false;
		}
	}

}
