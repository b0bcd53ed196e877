package com.tornebex.smartman.scheduler.clientcommand;

import com.dd.plist.Base64;
import com.tornebex.smartman.communication.applepns.APNSConnectionManagerForApp;
import com.tornebex.smartman.data.bo.ClientCommandFilter;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.FileFilter;
import com.tornebex.smartman.data.bo.LdapDeviceDetails;
import com.tornebex.smartman.data.bo.UserCertificateSortFilter;
import com.tornebex.smartman.data.bo.exception.DecryptionException;
import com.tornebex.smartman.data.bo.exception.EncryptionException;
import com.tornebex.smartman.data.bo.exception.FillPlaceholdersException;
import com.tornebex.smartman.data.bo.exception.SmsCommandEncrypterException;
import com.tornebex.smartman.data.dao.ClientCommandDTO;
import com.tornebex.smartman.data.dao.ClientCommandParameterDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.UserCertificateDAO;
import com.tornebex.smartman.data.dao.UserCertificateDTO;
import com.tornebex.smartman.data.dao.exception.DaoException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.scheduler.ErrorCodes;
import com.tornebex.smartman.scheduler.ObjectProcessorWithClientCommandResults;
import com.tornebex.smartman.tools.DeviceUtils;
import com.tornebex.smartman.tools.RcsMoUtils;
import com.tornebex.smartman.tools.SmsCommandEncrypter;
import com.tornebex.smartman.tools.aes.AES;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Processes objects of type ClientCommand.
 * @see ClientCommandObjectProcessor#getObjectType
 */
public class ClientCommandObjectProcessor extends ObjectProcessorWithClientCommandResults {

	public static final String PROFILE_ENCODING = "UTF-8";
	public static final String LF = "\n";
	
	/**
	 * Constructor.
	 */
	public ClientCommandObjectProcessor(){
		super();
	}
	
	/**
	 * Specifies the object type for which this object processor is applicable: ClientCommand
	 * @return object type ClientCommand
	 */
	@Override
	public String getObjectType() {
		return "ClientCommand";
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.tornebex.smartman.scheduler.ObjectProcessor#doDataExport(java.lang.String, java.util.Properties, com.tornebex.smartman.data.dao.TransitionDTO, com.tornebex.smartman.data.dao.RcsMoDTO, com.tornebex.smartman.data.bo.LdapDeviceDetails)
	 */
	@Override
	protected boolean doDataExport(String exportMethod, Properties props, final TransitionDTO transition, final RcsMoDTO mo, LdapDeviceDetails ldapDevDetails){
		boolean success=false;
		ClientCommandDTO[] commandDto;
		
		ClientCommandFilter filter=new ClientCommandFilter();
		filter.setForeignId(transition.getRcsobjectId());
		filter.setType(new Integer(0));
		try{
			commandDto=factory.getClientCommandDAO().selectClientCommand(filter);
		}catch(SelectException e){
			logger.error("Could not find commands for RcsMo=\""+transition.getRcsobjectId()+"\"", e);
			transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
			return false;
		}
		
		DeviceInfo2 deviceInfo = new DeviceInfo2(transition.getDeviceDTO());

		// iOS devices are notified via APNS push instead of SMS
		if (deviceInfo.isIOSDevice()) {
			// iOS devices are handled here before any export method check, so the export method
			// does not matter for them.
			return handleIosClientCommand (transition.getDeviceDTO(), props, transition, commandDto, ldapDevDetails);
		}

		props.setProperty("NOTIFICATION_TYPE", "SMS");
		// C2DM replaces SMS only when the device is Android, has the MDM agent installed and has
		// C2DM enabled. Every other device keeps SMS.
		if (deviceInfo.isAndroidDevice() && deviceInfo.isMdmAgentInstalled() && deviceInfo.isC2DMEnabled()){
			props.setProperty("NOTIFICATION_TYPE", "C2DM");
		}
		
		if("WAP".equals(exportMethod) || "SMS_HREF".equals(exportMethod)){
			// A single SMS can carry only one command, and package install and update commands are
			// never allowed here. More than one command, or an unknown command type, sets error
			// -18.
			if(commandDto.length==1 && !commandDto[0].getName().equals("installPackage") && !commandDto[0].getName().equals("updatePackage")
					&& CommandType.isCommandType(commandDto[0].getName())){
				CommandSms sms=new CommandSms();
				Command cmd=convertCommandDto(transition, commandDto[0]);
				// When the conversion fails, success stays false and the error code comes from
				// convertCommandDto.
				if(cmd!=null){
					sms.setCommand(cmd);
					props.setProperty("MESSAGE", sms.createSmsString());
					success=true;
				}
			}else{
				logger.error("Illegal number of commands=\""+commandDto.length+"\" for export method=\""+exportMethod+"\"");
				transition.setErrorCode(new Short(ErrorCodes.ERROR_ILLEGAL_EXPORTMETHOD_FOR_RCSMO));
			}
		}else if("OMADS".equals(exportMethod)){
			DeviceDTO target=transition.getDeviceDTO();
			String msg;
			CommandSms cmdSms=new CommandSms();
			cmdSms.setCommand(new Command("Synchronize"));

			DeviceInfo2 info = new DeviceInfo2(target);
			// Encryption uses the IMEI and the OMA DS client password. An encryption failure
			// aborts the export with -14 before any command file is opened.
			if (info.isSupportsEncryptedCommandSms()) {
				try {
					msg = SmsCommandEncrypter.createEncryptedSmsString(cmdSms.toContent(), info.getImei(), info.getOmaDsClientPassword(), info.getSmsProtoLevel());
					props.setProperty("MESSAGE", msg);
				} catch (SmsCommandEncrypterException e) {
					logger.error("could not encrypt command", e);
					transition.setErrorCode(new Short(ErrorCodes.ERROR_TRIGGER_NOTIFICATION_PROPERTY_FILE_CREATION));
					return false;
				}
			} else {
				props.setProperty("MESSAGE", SmsCommandEncrypter.createUnencryptedSmsString(cmdSms.toContent()));
			}
			
			final CommandFile cmdFile=new CommandFile();
			cmdFile.setTransitionId(transition.getId());
			
			OutputStream outStream=null;
			ZipOutputStream out=null;
			ByteArrayOutputStream clearDataBuffer=null;
			ZipEntry outEntry=null;
			try {
				// open the device's command file
				outStream = fileDao.getOutputStream(transition.getDeviceDTO(), new File(CommandFile.PATH_COMMAND+"Command.zip"));				
				
				if(commandDto.length>0){
					// collect the unencrypted ZIP data in memory first
					clearDataBuffer = new ByteArrayOutputStream();

					// create ZIP output stream on top of the in-memory buffer
					out=new ZipOutputStream(clearDataBuffer);
					
					for(int i=0; i<commandDto.length; i++){
						final Command cmd=convertCommandDto(transition, commandDto[i]);
						if(cmd!=null){
							cmd.setCommandId(commandDto[i].getId());
							cmdFile.addCommand(cmd);
							// Each iteration overwrites success, and the loop breaks on the first
							// false. A failure in any command aborts the whole export.
							success=copyCommandFiles(out, transition, commandDto[i], ldapDevDetails);
						}else{
							success=false;
						}
						if(!success){
							break;
						}
					}
				}
				
				// Reached only with success true when at least one command was converted and its
				// files were copied, so out and clearDataBuffer are never null here. With zero
				// commands success stays false and no Command.xml is written.
				if(success){
					// write command file into ZIP stream
					outEntry=new ZipEntry("Command.xml");
					out.putNextEntry(outEntry);
					success=cmdFile.writeToOutputStream(out);
					out.closeEntry();
					out.flush();
					out.finish();			
					// encrypt ZIP data with AES and write to output stream
					final AES aes = new AES();					
					// The whole ZIP must be finished before this point, because encryption runs
					// over the complete in-memory archive at once. Entries added after finish()
					// would never reach the device file.
					byte[] clearData = clearDataBuffer.toByteArray();
					outStream.write(aes.encrypt(clearData));
			    	outStream.flush();	
			    	// Overwrites the plaintext ZIP bytes with zeros once the encrypted copy is
			    	// written. Writing the zeroed array back into the reset buffer replaces its
			    	// held contents too, so neither the array nor the buffer keeps the clear
			    	// command data.
			    	Arrays.fill(clearData, (byte)0);
			    	clearDataBuffer.reset();
			    	clearDataBuffer.write(clearData);
			    	clearData = null;
				}				
			}catch(FileNotFoundException e){
				transition.setErrorCode(new Short(ErrorCodes.ERROR_DEVICE_COMMAND_FILE_CREATION));
				success=false;
				logger.error("Could not create command file=\""+"Command.zip"+"\" for device=\""+transition.getDeviceDTO().toString()+"\"");
			}catch(IOException e){
				success=false;
				logger.error("Could not create command file=\""+"Command.zip"+"\" for device=\""+transition.getDeviceDTO().toString()+"\"", e);
			}catch(EncryptionException e){
				success=false;
				logger.error("Could not create encrypted command file=\""+"Command.zip"+"\" for device=\""+transition.getDeviceDTO().toString()+"\"", e);
			} finally{				
				// The ZIP stream is closed before the file stream. The ZIP wraps only the memory
				// buffer, so closing it never touches outStream.
				if(out!=null){
					try{
						out.close();
					}catch(IOException e){
						logger.error("Could not close command file=\""+"Command.zip"+"\" for device=\""+transition.getDeviceDTO().toString()+"\"", e);
					}
				}

				if(outStream!=null){
					try{
						outStream.close();
					}catch(IOException e){
						logger.error("Could not close command file=\""+"Command.zip"+"\" for device=\""+transition.getDeviceDTO().toString()+"\"", e);
					}
				}					
				if(clearDataBuffer!=null){
					try{
						clearDataBuffer.close();
						clearDataBuffer = null;
					}catch(IOException e){
						logger.error("Could not close enryption buffer for command file=\""+"Command.zip"+"\" for device=\""+transition.getDeviceDTO().toString()+"\"", e);
					}	
				}					
			}
			
		}else{
			logger.error("Illegal export method=\""+exportMethod+"\"");
			transition.setErrorCode(new Short(ErrorCodes.ERROR_ILLEGAL_EXPORTMETHOD_FOR_RCSMO));
			success=false;
		}
		
		return success;
	}
	
	/**
	 * Copies the command install/update files into the command ZIP stream of the transition's device.
	 * @param out ZIP stream receiving the files
	 * @param transition Transition
	 * @param commandDto Command containing file information of the files to copy
	 * @param ldapDevDetails LDAP device information used for personalization
	 * @return <code>true</code> if successful otherwise <code>false</code>
	 */
	private boolean copyCommandFiles(final ZipOutputStream out, final TransitionDTO transition, ClientCommandDTO commandDto, final LdapDeviceDetails ldapDevDetails){
        Iterator<ClientCommandParameterDTO> iter;
		ClientCommandParameterDTO param;
        FileDTO[] files;
        FileFilter filter;
        RcsMoDTO mo;
		
		iter=commandDto.getParameter().iterator();
		while(iter.hasNext()){
			param=iter.next();
			// Only parameters without a text value are handled. The inner check then needs a
			// numeric value, which is read as the id of the managed object whose files are copied.
			if(param!=null && param.getTextValue()==null){
				if(param.getTextValue()!=null || (param.getTextValue()==null && param.getNumericValue()!=null)){
					// => Verify if RcsManagedObject exists
					try{
					mo = factory.getRcsMoDAO().findRcsMo(param.getNumericValue());
					} catch (DaoException e) {
						transition.setErrorCode(new Short(ErrorCodes.ERROR_UNKNOWN_OBJECT));
						logger.error("Could not find RcsManagedObject=\""+param.getNumericValue()+"\" for installation/update", e);
						return false;
					} catch (IllegalArgumentException e) {
						transition.setErrorCode(new Short(ErrorCodes.ERROR_UNKNOWN_OBJECT));
						logger.error("Could not find RcsManagedObject=\""+param.getNumericValue()+"\" for installation/update", e);
						return false;
					}
					// => find list of files.
					filter=new FileFilter();
					filter.setRcsObjectId(param.getNumericValue());
					try{
						files=factory.getFileDAO().selectFile(filter);
					}catch(SelectException e){
						logger.error("Could not get list of files, rcsmo id=\""+param.getNumericValue()+"\"", e);
						return false;
					}
					
					for(int j=0; j<files.length; j++) {
					    ZipEntry outEntry=new ZipEntry(files[j].getFile());
					    InputStream in = null;
					    
					    try{
					    	in = fileDao.getInputStream(mo, files[j]);
							out.putNextEntry(outEntry);
        					// if we send an android profile, we need to replace placeholders
        					if (mo.getObjectType().equals("AndroidProfile")) {
        						personalizeAndCopyStream(in, out, transition.getDeviceDTO(), ldapDevDetails, RcsMoUtils.getSystemIdRef(mo));
        					} else {
        					    copyStream(in, out);
        					}
							out.closeEntry();
					    }catch(IOException e){
							transition.setErrorCode(new Short(ErrorCodes.ERROR_DEVICE_COMMAND_FILE_CREATION));
							logger.error("Could not copy file=\""+files[j].getFile()+"\" from RcsManagedObject=\""+mo.getId()+"\" to command directory of device=\""+transition.getDeviceDTO().toString()+"\"", e);
							return false;
						} catch (FillPlaceholdersException e) {
						    logger.error("Could not personalize file=\"" + files[j].getFile() +"\" for device=\""+transition.getDeviceDTO()+"\"", e);
                            transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
						    return false;
						}  finally{
							if(in!=null){
								try{
									in.close();
								}catch(IOException e){
									logger.error("Could not close file=\""+files[j].getFile()+"\" from RcsManagedObject=\""+mo.getId()+"\"", e);
								}
							}
						}
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Converts the command DTO into a command object.
	 * @param transition Transition
	 * @param commandDto DTO containing command information
	 * @return converted command, or <code>null</code> on error
	 */
	private Command convertCommandDto(TransitionDTO transition, ClientCommandDTO commandDto){
		Command result=new Command(commandDto.getName());
        Iterator<ClientCommandParameterDTO> iter;
		ClientCommandParameterDTO param;
        FileDTO[] files;
        FileFilter filter;
		
		boolean isDelayedCommand = false;
		
		iter=commandDto.getParameter().iterator();
		while(iter.hasNext()){
			param=iter.next();
			if(param!=null){
				// A parameter with a text value is passed on as it is. A parameter with only a
				// numeric value is expanded into one parameter per file of the referenced managed
				// object. A parameter with neither value is skipped.
				if(param.getTextValue()!=null || (param.getTextValue()==null && param.getNumericValue()!=null)){
					if(param.getTextValue()!=null){
						// Client command is either a check or a file name/directory name pair
						if (param.getName().equals("executionDelay")) {
							// skip this parameter if value is 0
							if (!param.getTextValue().equals("") && !param.getTextValue().equals("0")) {
								isDelayedCommand = true;
								result.addParameterFirst(param.getName(), param.getTextValue());
							}
						} else {
							result.addParameter(param.getName(), param.getTextValue());
						}
					}else{
						// => Verify if RcsManagedObject exists
						try{
						    // The lookup result is discarded. Only the exception matters here: it
						    // rejects commands that point at a missing managed object.
						    factory.getRcsMoDAO().findRcsMo(param.getNumericValue());
						}catch(DaoException e){
							transition.setErrorCode(new Short(ErrorCodes.ERROR_UNKNOWN_OBJECT));
							logger.error("Could not find RcsManagedObject=\""+param.getNumericValue()+"\" for installation/update");
							
							return null;
						} catch (IllegalArgumentException e) {
							transition.setErrorCode(new Short(ErrorCodes.ERROR_UNKNOWN_OBJECT));
							logger.error("Could not find RcsManagedObject=\""+param.getNumericValue()+"\" for installation/update");
							
							return null;
						}
						// => find list of files.
						filter=new FileFilter();
						filter.setRcsObjectId(param.getNumericValue());			
						try{
							files=factory.getFileDAO().selectFile(filter);
						}catch(SelectException e){
							logger.error("Could not get list of files, rcsmo id=\""+param.getNumericValue()+"\"", e);
							return null;
						}
						for(int j=0; j<files.length; j++){
							result.addParameter(param.getName(), files[j].getFile());
						}
					}
				}
			}
		}
		
		if (isDelayedCommand) {
			// For example, a command of type "lock" with executionDelay "30" is sent as type
			// "Delayed_lock".
			result.setType("Delayed_" + result.getType());
		}
		
		return result;
	}
	
	/**
	 * Copies the specified InputStream to the specified OutputStream and personalizes it with device information.
	 * Replacements for variables are done via simple string replacement. No advanced parsing is done on the data.
	 * Only the plain data is exported!
	 * @param in InputStream
	 * @param out OutputStream
	 * @param device DeviceDTO
	 * @param ldapDevDetails LDAP device information
	 * @param userCertSystemId system id used to select the user certificate, may be empty
	 * @throws IOException IO error occurred when copying or decoding data
	 * @throws FillPlaceholdersException a placeholder could not be filled
	 */
    private void personalizeAndCopyStream(final InputStream in, final OutputStream out, final DeviceDTO device, final LdapDeviceDetails ldapDevDetails, final String userCertSystemId) throws IOException, FillPlaceholdersException {
        final int buf_max=512;
        
        int read=0;
        byte[] buf=new byte[buf_max];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String line;
        
        // 1. read whole IS to byte array
        while((read=in.read(buf))!=-1){
            baos.write(buf, 0, read);
        }
        
        byte[] content = baos.toByteArray();
        baos=null;
 		
        // 2. decrypt content if necessary
        final AES aes = new AES();
 		try {
 		    // Plain content passes through unchanged, so both encrypted and unencrypted profiles
 		    // are accepted.
 		    if (aes.isEncrypted(content)) {
 		        content = aes.decrypt(content);
 		    }
 		} catch (DecryptionException e) {
 		    throw new IOException("could decrypt file content", e);
 		}		
 		// 3. replace variables if possible
        final BufferedReader reader = new BufferedReader(
                new InputStreamReader(new ByteArrayInputStream(content), "UTF-8")
            );
        final BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(out, "UTF-8")
            );
        
        UserCertificateDTO[] certs = null;
        String sAMAccountName = new DeviceInfo2(device).getSAMAccountName();
        
        line = null;
        // The output always ends each line with LF. Files using CRLF line endings are therefore
        // rewritten with LF, and a final line without a line break gains one.
        while ((line = reader.readLine()) != null) {
            // 1. replace LDAP variables if possible (if no LDAP user settings are available, throw FillPlaceholdersException)
            if (line.contains("%_EMAILADDRESS_%") || line.contains("%_USERNAME_%")) {
                // The LDAP details are required only when a line actually contains one of these
                // placeholders. Profiles without them work for devices with no LDAP user.
                if (ldapDevDetails == null) {
                    throw new FillPlaceholdersException("no LDAP user assigned to device");
                }
                
                line = replacePlaceholder(line, "%_EMAILADDRESS_%", ldapDevDetails.getEmailAddress());
                line = replacePlaceholder(line, "%_USERNAME_%", ldapDevDetails.getUsername());
            }
            
            // 2. replace certificate variables (fails if the device has no LDAP user assigned)
            if (line.contains("USERCERTP12DATA=") || line.contains("%_USERCERTP12PWD_%")) {
                if (sAMAccountName == null || sAMAccountName.isEmpty()) {
                    throw new FillPlaceholdersException("no LDAP user assigned to device but certificate placeholder found");
                }
                
                // 2.1 get certificate details
                if (certs == null) {
                    try {
                        UserCertificateDAO certDao = factory.getUserCertificateDAO();
    
                        UserCertificateSortFilter certFilter = new UserCertificateSortFilter();
                        certFilter.setCustomer(device.getCustomerId());                        
                        // The user name is matched as Base64 of the lowercased UTF-8 account name,
                        // so the lookup is case-insensitive only if the stored names were written
                        // the same way.
                        certFilter.setUserName(Base64.encodeBytes(sAMAccountName.toLowerCase().getBytes("UTF-8")));
                        // Without a system id, the filter matches certificates from every system
                        // of the customer. This makes the "more than one" failure more likely.
                        if (userCertSystemId != null && !userCertSystemId.isEmpty()) {
                            certFilter.setSystemId(userCertSystemId);
                        }
                        certs = certDao.selectUserCertificate(certFilter);
                    } catch (SelectException e) {
                        throw new FillPlaceholdersException("Could not select user certificate for sAMAccountName \"" + sAMAccountName + "\" of device \"" + device + "\"", e);
                    }
                }
                
                // exactly one certificate is required
                if (certs.length == 0) {
                    throw new FillPlaceholdersException("no user certificate found for user");
                } else if (certs.length > 1) {
                    throw new FillPlaceholdersException("more than one user certificate found for user");
                }
                
                // 2.2 get certificate password and data
                String pwd = "";
                String certB64 = null;
                try {
                    if (certs[0].getPassword() != null && !certs[0].getPassword().isEmpty()) {
                        pwd = new String (aes.decodeAndDecrypt(certs[0].getPassword()), "UTF-8");
                    }
                    certB64 = Base64.encodeBytes(aes.decodeAndDecrypt(certs[0].getData()));
                } catch (Exception e) {
                    logger.error("could not decode user certificate", e);
                    throw new FillPlaceholdersException("could not decode user certificate");
                }
                // The literal text "USERCERTP12DATA=" is the placeholder itself. The key and the
                // equals sign are replaced, not only the value after it.
                line = replacePlaceholder(line, "USERCERTP12DATA=", certB64);
                line = replacePlaceholder(line, "%_USERCERTP12PWD_%", pwd);
            }
            
            // 3. replace %_*_% fields from ExternalSource table
            line = replaceFromExternalSources(line);
            
            // 4. replace %_*_% fields from DeviceProperties
            line = replaceFromDevProps(line, device.getDeviceProperties());
            
            writer.write(line + LF);
        }
        // The writer is flushed but not closed, because closing it would close the caller's ZIP
        // stream before closeEntry().
        writer.flush();

        if (content != null) {
            // Wipes the decrypted profile bytes after use. The strings built from them are not
            // cleared.
            Arrays.fill(content, (byte)0);
        }
    }
    
    private void copyStream(final InputStream source, final OutputStream dest) throws IOException {
        final int buf_max=65535;
        int nbytes=0;
        final byte[] buffer=new byte[buf_max];
        // copy transfers stream
        while((nbytes=source.read(buffer))!=-1){
            dest.write(buffer, 0, nbytes);
        }

    }
    
    private boolean handleIosClientCommand(DeviceDTO device, Properties props, final TransitionDTO transition, ClientCommandDTO[] commandDto, final LdapDeviceDetails ldapDevDetails) {
        logger.debug("handleIosClientCommand()");

        // send silent push to client
        DeviceInfo2 info = new DeviceInfo2(device);

        // The push is sent here directly, so NONE stops any SMS or C2DM notification from being
        // set up for the transition.
        props.setProperty("NOTIFICATION_TYPE", "NONE");

        // On iOS exactly one command is allowed per transition, since the push carries a single
        // command name and id.
        if (commandDto.length != 1) {
            logger.error("found invalid number of commands for iOS transition (should be 1, is " + commandDto.length + ")");
            transition.setErrorCode(new Short(ErrorCodes.ERROR_INTERNAL_ERROR));
            return false;
        }

        try {
            APNSConnectionManagerForApp apnsManager = new APNSConnectionManagerForApp();
            apnsManager.sendSilentCommandPushNotification(device, 
                    info.getApplePushServerTokenForApp(),
                    commandDto[0].getName(),
                    transition.getId(),
                    commandDto[0].getId());

            // persist the device after sending the push
            DeviceUtils devUtils = new DeviceUtils(factory);
            // The device is saved only after the push call returns without an exception. Any
            // failure, including during the save, is reported with error code -44.
            devUtils.updateDeviceInTransaction(device, "[system]");
            
        } catch (Exception e) {
            logger.error("could not send apns message to app", e);
            transition.setErrorCode(new Short(ErrorCodes.ERROR_IOS_APNS_NOTIFICATION_FAILED));
            return false;
        }
        return true;
    }
}
