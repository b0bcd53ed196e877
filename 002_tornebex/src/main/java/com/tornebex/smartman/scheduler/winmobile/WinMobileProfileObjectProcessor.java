/*
 * Exports a Windows Mobile profile object to one device as part of a transition. doDataExport
 * looks up the single profile linked to the transition's object and turns its XML into OMA CP XML
 * through createConvertedProfile. It fills placeholders from LDAP details, external sources and
 * device properties, saves the result as a hidden converted object and records an installPackage
 * client command for it. For the OMADS delivery method it then writes Command.zip, holding the
 * profile file and Command.xml, and puts the SMS notification into the delivery properties. Every
 * failure sets an error code on the transition, except some archive I/O errors, and makes the
 * export return false.
 */
package com.tornebex.smartman.scheduler.winmobile;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.LdapDeviceDetails;
import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.OsBO;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.RcsMoProperty;
import com.tornebex.smartman.data.bo.RcsMoWinMobileConvertedProfile;
import com.tornebex.smartman.data.bo.WinMobileConvertedProfile;
import com.tornebex.smartman.data.bo.WinMobileProfileFilter;
import com.tornebex.smartman.data.bo.exception.FillPlaceholdersException;
import com.tornebex.smartman.data.bo.exception.SmsCommandEncrypterException;
import com.tornebex.smartman.data.bo.winmobile.WinMobileProfileAndCommandUtils;
import com.tornebex.smartman.data.bo.winmobile.description.WinMobileProfile;
import com.tornebex.smartman.data.dao.ClientCommandDAO;
import com.tornebex.smartman.data.dao.ClientCommandDTO;
import com.tornebex.smartman.data.dao.ClientCommandParameterDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.OsDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.WinMobileProfileDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.scheduler.ErrorCodes;
import com.tornebex.smartman.scheduler.ObjectProcessor;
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

/**
 * Object processor for the "WinMobileProfile" object type; it only exports, since result creation
 * is answered with a fixed error value.
 */
public class WinMobileProfileObjectProcessor extends ObjectProcessor {

    /**
     * Appended to the converted profile's internal name to form the profile file name inside
     * Command.zip and the "file" parameter of the install command.
     */
    private static final String FILE_EXTENSION = ".xml";

    public WinMobileProfileObjectProcessor() {
        super();
    }

    @Override
    public String getObjectType() {
        return "WinMobileProfile";
    }

    /**
     * Runs the export steps in order and stops at the first failure. Returns true only when the
     * OMADS command archive and its Command.xml were written. Earlier side effects, such as the
     * saved converted object and the inserted client command, stay in place when a later step
     * fails.
     */
    @Override
    protected boolean doDataExport(final String deliveryMethod, final Properties deliveryProperties, final TransitionDTO transition, final RcsMoDTO mo, final LdapDeviceDetails ldapDeviceDetails) {
        RcsMoWinMobileConvertedProfile moConverted = null;
        DeviceDTO target = transition.getDeviceDTO();
        boolean result = false;
        WinMobileProfileFilter filter = new WinMobileProfileFilter();
        WinMobileProfileDTO[] profileDto;
        filter.setForeignId(transition.getRcsobjectId());
        try {
            // The filter matches profiles whose foreign id is the transition's object id.
            profileDto = factory.getWinMobileProfileDAO().selectWinMobileProfile(filter);
        } catch (SelectException e) {
            logger.error("Could not find profile for RcsMo=\"" + transition.getRcsobjectId() + "\"", e);
            transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
            return false;
        }

        // Both zero and more than one matching profile are refused with the same error code as a
        // failed lookup.
        if (profileDto.length != 1) {
            logger.error("Invalid number (" + profileDto.length + ") of associated WinMobileProfile for transition=\"" + transition.getRcsobjectId() + "\"");
            transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
            return false;
        }

        try {
            moConverted = createConvertedProfile(profileDto[0], transition, mo);
        } catch (Exception e) {
            logger.error("Could not create RcsMoWinMobileConvertedProfile from RcsMoWinMobileProfile=\"" + profileDto[0].toString() + "\" for device=\"" + target + "\"", e);
            transition.setErrorCode(new Short(ErrorCodes.ERROR_INTERNAL_ERROR));
            return false;
        }

        // LDAP personalization is skipped entirely when no directory details are passed, so any
        // %_EMAILADDRESS_% or %_USERNAME_% placeholders are left for the later steps.
        if (ldapDeviceDetails != null) {
            try {
                personalizeProfileWithLdap(moConverted, ldapDeviceDetails);
            } catch (FillPlaceholdersException e) {
                logger.error("Could not personalize RcsMoWinMobileConvertedProfile=\"" + profileDto[0].toString() + "\" for device=\"" + target + "\". Reason: " + e.getMessage());
                transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
                return false;
            }
        }

        try {
            // Placeholders are filled in a fixed order: LDAP, then external sources, then device
            // properties, so no device property value is scanned for placeholders. Each step works
            // on the text the previous step left, and any failure stops the export with -42.
            personalizeProfileWithExternalSources(moConverted);
        } catch (FillPlaceholdersException e) {
            logger.error("Could not personalize RcsMoWinMobileConvertedProfile=\"" + profileDto[0].toString() + "\" for device=\"" + target + "\". Reason: " + e.getMessage());
            transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
            return false;
        }
	
		try {
			personalizeProfileWithDevProps(moConverted, target.getDeviceProperties());
		} catch (FillPlaceholdersException e) {
            logger.error("Could not personalize RcsMoWinMobileConvertedProfile=\"" + profileDto[0].toString() + "\" for device=\"" + target + "\". Reason: " + e.getMessage());
            transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
            return false;
        }

        try {
            // The converted object is stored under the target device's customer with "[system]" as
            // the acting user; it is saved before its id is read below.
            final RcsMoBO bo = new RcsMoBO();
            bo.setCustomerId(target.getCustomerId());
            bo.setDetailed(moConverted, "[system]");
        } catch (Exception e) {
            logger.error("Could not save RcsMoWinMobileConvertedProfile object=\"" + moConverted.toString() + "\" for device=\"" + target + "\" and transition=\"" + transition + "\"", e);
            transition.setErrorCode(new Short(ErrorCodes.ERROR_INTERNAL_ERROR));
            return false;
        }

        final SmDTOFactory dtoFactory = BoUtil.getInstance().getCoreDtoFactory();
        // From here on the transition points at the converted object instead of the original
        // profile object.
        transition.setRcsobjectId(moConverted.getId());

        String filename = moConverted.getInternalName() + FILE_EXTENSION;
        // Any character other than ASCII letters, digits and dots becomes an underscore, e.g.
        // internal name "Mail Setup-1_converted" gives "Mail_Setup_1_converted.xml".
        filename = filename.replaceAll("[^a-zA-Z0-9.]", "_");

        final ClientCommandDTO commandDto = dtoFactory.createClientCommandDTO();
        // The command is the first (position 0) and only one built for the converted object,
        // linked to it through the foreign id.
        commandDto.setPosition(0);
        commandDto.setType(0);
        commandDto.setForeignId(moConverted.getId());
        commandDto.setName("installPackage");

        // The three text parameters name the package, its version and the file in the archive to
        // install; numeric values are cleared since only text is used.
        final List<ClientCommandParameterDTO> paramList = new ArrayList<>();

        final ClientCommandParameterDTO internalNameParam = dtoFactory.createClientCommandParameterDTO(commandDto);
        internalNameParam.setName("internalName");
        internalNameParam.setNumericValue(null);
        internalNameParam.setTextValue(moConverted.getInternalName());

        final ClientCommandParameterDTO internalVersionParam = dtoFactory.createClientCommandParameterDTO(commandDto);
        internalVersionParam.setName("internalVersion");
        internalVersionParam.setNumericValue(null);
        internalVersionParam.setTextValue(moConverted.getInternalVersion().toString());

        final ClientCommandParameterDTO fileParam = dtoFactory.createClientCommandParameterDTO(commandDto);
        fileParam.setName("file");
        fileParam.setNumericValue(null);
        fileParam.setTextValue(filename);

        paramList.add(internalNameParam);
        paramList.add(internalVersionParam);
        paramList.add(fileParam);
        commandDto.setParameter(paramList);

        try {
            final ClientCommandDAO ccDao = factory.getClientCommandDAO();
            // The command is inserted before the archive is written; its id is read back from
            // commandDto when the archive's command is built.
            ccDao.insertClientCommand(commandDto, "[system]");
        } catch (Exception e) {
            logger.error("could not insert client command \"" + commandDto + "\"", e);
            transition.setErrorCode(new Short(ErrorCodes.ERROR_INTERNAL_ERROR));
            return false;
        }

        // OMADS is the only delivery method handled; any other method, including null, fails after
        // the converted object and the client command have already been stored.
        if ("OMADS".equals(deliveryMethod)) {

            // NOTIFICATION_TYPE and MESSAGE are written into the caller's deliveryProperties,
            // which is how the caller receives what to send to the device.
            deliveryProperties.setProperty("NOTIFICATION_TYPE", "SMS");

            final CommandSms cmdSms = new CommandSms();
            cmdSms.setCommand(new Command("Synchronize"));

            final DeviceInfo2 info = new DeviceInfo2(target);

            // Whether the Synchronize SMS is encrypted depends on the device info; encryption uses
            // the device's IMEI, OMA DS client password and SMS protocol level.
            if (info.isSupportsEncryptedCommandSms()) {
                try {
                    deliveryProperties.setProperty("MESSAGE", SmsCommandEncrypter.createEncryptedSmsString(cmdSms.toContent(),
                            info.getImei(), info.getOmaDsClientPassword(), info.getSmsProtoLevel()));
                } catch (SmsCommandEncrypterException e) {
                    logger.error("could not encrypt command", e);
                    transition.setErrorCode(new Short(ErrorCodes.ERROR_TRIGGER_NOTIFICATION_PROPERTY_FILE_CREATION));
                    return false;
                }
            } else {
                deliveryProperties.setProperty("MESSAGE", SmsCommandEncrypter.createUnencryptedSmsString(cmdSms.toContent()));
            }

            // Create the command file, add the command and store the file
            final CommandFile cmdFile = new CommandFile();
            cmdFile.setTransitionId(transition.getId());

            OutputStream outStream = null;
            ZipOutputStream out = null;

            try {
                // create zip file
                outStream = fileDao.getOutputStream(transition.getDeviceDTO(), new File(CommandFile.PATH_COMMAND + "Command.zip"));
                out = new ZipOutputStream(outStream);

                // Builds the archive's command from the stored command DTO; the shown
                // convertCommandDto never returns null, so the entries below are always attempted.
                final Command cmd = convertCommandDto(transition, commandDto);

                if (cmd != null) {
                    cmd.setCommandId(commandDto.getId());
                    cmdFile.addCommand(cmd);

                    // The profile file is written as the first entry, under the same sanitized
                    // name the "file" parameter names; createProfileFile sets the error code
                    // itself on failure, and the finally block still closes the streams.
                    if (!createProfileFile(out, transition, filename, moConverted.getProfile().getValue())) {
                        return false;
                    }
                    // Command.xml follows as the second entry; result is true only when
                    // CommandFile reports a successful write.
                    final ZipEntry outEntry = new ZipEntry("Command.xml");
                    out.putNextEntry(outEntry);

                    if (cmdFile.writeToOutputStream(out)) {
                        result = true;
                    } else {
                        result = false;
                    }
                    out.closeEntry();
                }
            } catch (FileNotFoundException e) {
                // A missing target file or path is reported with the command-file creation error
                // code.
                transition.setErrorCode(new Short(ErrorCodes.ERROR_DEVICE_COMMAND_FILE_CREATION));
                logger.error("Could not create command file=\"Command.zip\" for device=\"" + transition.getDeviceDTO().toString() + "\"");
                result = false;
            } catch (IOException e) {
                // Other I/O errors only log and return false; the transition keeps whatever error
                // code it had.
                logger.error("Could not create command file=\"Command.zip\" for device=\"" + transition.getDeviceDTO().toString() + "\"", e);
                result = false;
            } finally {
                // Closing the zip stream finishes the archive; close failures are logged and do
                // not change result.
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
        } else {
            logger.error("Illegal export method=\"" + deliveryMethod + "\"");
            transition.setErrorCode(new Short(ErrorCodes.ERROR_ILLEGAL_EXPORTMETHOD_FOR_RCSMO));
            result = false;
        }

        return result;
    }

    /**
     * Builds the hidden converted object from the original profile object: same name and version,
     * internal name with "_converted" appended, the target device's OS, a DeleteWithTransition
     * property of "1", and the profile body converted to OMA CP XML. Any exception propagates and
     * makes doDataExport fail with the internal error code.
     */
    private RcsMoWinMobileConvertedProfile createConvertedProfile(final WinMobileProfileDTO profile, final TransitionDTO transition, final RcsMoDTO mo) throws Exception {
        final RcsMoWinMobileConvertedProfile moConv = new RcsMoWinMobileConvertedProfile();

        final RcsMoProperty property = new RcsMoProperty();
        property.setPropertyKey("DeleteWithTransition");
        property.setValue("1");
        moConv.setProperties(new RcsMoProperty[]{property});

        moConv.setName(mo.getName());
        // For example, internal name "mailSetup" becomes "mailSetup_converted", which also forms
        // the archive file name.
        moConv.setInternalName(mo.getInternalName() + "_converted");
        moConv.setVersion(mo.getVersion());
        moConv.setInvisible(true);

        // setting OS in converted profile to same OS as target
        final OsDTO osDto = transition.getDeviceDTO().getOsDTO();
        final OsBO osbo = new OsBO();

        osbo.setCustomerId(mo.getCustomerId());
        // The OS is looked up by the device's OS id, with the original object's customer id set on
        // the lookup.
        final Os os = osbo.getDetailed(osDto.getId());
        moConv.setOs(new Os[]{os});

        final WinMobileConvertedProfile convProfile = new WinMobileConvertedProfile();

        String omaCpXml = convertToOmaCpXml(profile.getValue());

        convProfile.setValue(omaCpXml);
        moConv.setWinMobileConvertedProfile(convProfile);
        return moConv;
    }

    /**
     * Parses the stored profile XML into a profile description and renders it as OMA CP commands;
     * failures are logged and rethrown unchanged.
     */
    private String convertToOmaCpXml(String profileXml) throws Exception {
        String value = null;
        try {
            WinMobileProfile profile = WinMobileProfileAndCommandUtils.getWMProfileFromXML(profileXml);
            value = WinMobileProfileAndCommandUtils.createOMACPCommandsFromProfile(profile);
        } catch (Exception ex) {
            logger.error("could not convert wmprofile to omacpxml");
            throw ex;
        }

        return value;
    }

    /**
     * Replaces the two LDAP placeholders in the converted profile's text and writes it back only
     * after both succeed, so a FillPlaceholdersException leaves the profile text unchanged.
     */
    private void personalizeProfileWithLdap(final RcsMoWinMobileConvertedProfile mo, final LdapDeviceDetails details) throws FillPlaceholdersException {
        String value = mo.getProfile().getValue();
        value = replacePlaceholder(value, "%_EMAILADDRESS_%", details.getEmailAddress());
        value = replacePlaceholder(value, "%_USERNAME_%", details.getUsername());
        mo.getProfile().setValue(value);
    }

    /**
     * Fills the remaining placeholders from the device's property set and writes the text back
     * into the converted profile.
     */
    private void personalizeProfileWithDevProps(final RcsMoWinMobileConvertedProfile mo, final Set<DevicePropertyDTO> devProps) throws FillPlaceholdersException {
        String value = mo.getProfile().getValue();
        value = replaceFromDevProps(value, devProps);
        mo.getProfile().setValue(value);
    }
	
	/**
	 * Fills placeholders whose values come from external sources, working on the text already
	 * changed by the LDAP step.
	 */
	private void personalizeProfileWithExternalSources(final RcsMoWinMobileConvertedProfile mo) throws FillPlaceholdersException {
        String value = mo.getProfile().getValue();
        value = replaceFromExternalSources(value);
        mo.getProfile().setValue(value);
    }


    /**
     * creates a file within the zip archive
     */
    private boolean createProfileFile(final ZipOutputStream out, final TransitionDTO transition, final String name, final String content) {
        // Writes one archive entry holding content as UTF-8 bytes; on an I/O error it sets the
        // command-file creation error code, logs and returns false, leaving the stream for the
        // caller to close.
        final ZipEntry outEntry = new ZipEntry(name);
        boolean result = false;

        try {
            out.putNextEntry(outEntry);
            out.write(content.getBytes("UTF-8"));
            out.closeEntry();
            result = true;
        } catch (IOException e) {
            transition.setErrorCode(new Short(ErrorCodes.ERROR_DEVICE_COMMAND_FILE_CREATION));
            logger.error("Could not create file=\"" + name + "\" in command directory of device=\"" + transition.getDeviceDTO().toString() + "\"");
            result = false;
        }

        return result;
    }

    /**
     * Copies a stored client command into a scheduler Command named after the DTO. A null
     * parameter is skipped, and an "executionDelay" parameter with a non-empty, non-zero value is
     * put first and makes the command delayed. Any other parameter is added in list order when its
     * text value is not null.
     */
    private Command convertCommandDto(final TransitionDTO transition, final ClientCommandDTO commandDto) {
        Iterator<ClientCommandParameterDTO> iter;
        ClientCommandParameterDTO param;
        final Command result = new Command(commandDto.getName());
        boolean isDelayedCommand = false;

        iter = commandDto.getParameter().iterator();
        while (iter.hasNext()) {
            param = iter.next();
            if (param == null) {
                continue;
            }

            if (param.getName().equals("executionDelay")) {
                // A delay of "" or "0" counts as no delay and the parameter is dropped; with the
                // three parameters built in doDataExport this branch is never reached.
                if (!param.getTextValue().equals("") && !param.getTextValue().equals("0")) {
                    isDelayedCommand = true;
                    result.addParameterFirst(param.getName(), param.getTextValue());
                }
            } else {
                if (param.getTextValue() != null) {
                    result.addParameter(param.getName(), param.getTextValue());
                }
            }
        }

        // Prefixes the command type with "Delayed_" when a delay was found.
        if (isDelayedCommand) {
            result.setType("Delayed_" + result.getType());
        }

        return result;
    }

    /**
     * Result handling is not expected for this object type, so the call is logged as a warning and
     * answered with -3.
     */
    @Override
    protected short doCreateResult(final TransitionDTO transition, final RcsMoDTO mo) {
        logger.warn("createResult called for WinMobileProfileObjectProcessor, this should never happen");
        return -3;
    }
}
