/*
 * Expands a profile transition into a generated, hidden command object and then triggers a
 * management session for it. doDataExport loads the single profile linked to the transition and
 * builds commands from it with ProfileAndCommandUtils. It fills placeholders in the command
 * parameters from LDAP details (when given), then from external sources, then from device
 * properties. It then saves the new object and points the transition's rcsobject id at it, and
 * after that it stores a fresh server nonce and sets SMS trigger parameters. doCreateResult is not
 * expected to be reached; it logs a warning and returns -3.
 */
package com.tornebex.smartman.scheduler.omadm;

import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.LdapDeviceDetails;
import com.tornebex.smartman.data.bo.OmaDmCommand;
import com.tornebex.smartman.data.bo.OmaDmCommandParameter;
import com.tornebex.smartman.data.bo.OmaDmProfileFilter;
import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.OsBO;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.RcsMoOmaDmCommand;
import com.tornebex.smartman.data.bo.RcsMoProperty;
import com.tornebex.smartman.data.bo.exception.FillPlaceholdersException;
import com.tornebex.smartman.data.bo.omadm.ProfileAndCommandUtils;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.DevicePropertyDTO;
import com.tornebex.smartman.data.dao.OmaDmProfileDTO;
import com.tornebex.smartman.data.dao.OsDTO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.oma.dm.security.NonceGenerator;
import com.tornebex.smartman.scheduler.ErrorCodes;
import com.tornebex.smartman.scheduler.ObjectProcessor;
import com.tornebex.smartman.tools.DeviceUtils;

import java.util.Properties;
import java.util.Set;

/**
 * object processor for oma dm profiles
 */
public class OmaDmProfileObjectProcessor extends ObjectProcessor
{
    public OmaDmProfileObjectProcessor()
    {
        super();
    }

    public String getObjectType()
    {
        return "OmaDmProfile";
    }

    /**
     * Fills params for the export step. Every failure before the save sets an error code on the
     * transition and returns false, and nothing is persisted in that case.
     */
    protected boolean doDataExport(String exportMethod, Properties params,
                                   TransitionDTO transition, RcsMoDTO rcsobject, LdapDeviceDetails ldapDevDetails)
    {
        DeviceDTO device = transition.getDeviceDTO();
        // Declared outside the try blocks because each later personalization step, the save and
        // the id switch all work on this one instance.
        RcsMoOmaDmCommand moCommand = null;

        // select profile of current transition
        OmaDmProfileFilter omaDmProfileFilter = new OmaDmProfileFilter();
        omaDmProfileFilter.setForeignId(transition.getRcsobjectId());

        OmaDmProfileDTO dao[] = null;
        try
        {
            // The transition's rcsobject id is the foreign key, so this finds the profile linked
            // to the transition's current object.
            dao = factory.getOmaDmProfileDAO().selectOmaDmProfile(omaDmProfileFilter);
        }
        catch (SelectException e)
        {
            logger.error("Could not find profile for RcsMo=\"" + transition.getRcsobjectId() + "\"", e);
            transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
            return false;
        }

        // Exactly one profile is required. Zero rows and duplicates fail with the same error code
        // as a failed select.
        if (dao.length != 1)
        {
            logger.error("Invalid number (" + dao.length + ") of associated OmaDmProfiles" +
                         " for transition=\"" + transition.getRcsobjectId() + "\"");
            transition.setErrorCode(new Short(ErrorCodes.ERROR_RCSMO_COMMANDS_NOT_FOUND));
            return false;
        }

        // create a RcsMoOmaDmCommand from the profile object, without saving it
        try
        {
            // Any exception from building the commands, including the OS lookup, is reported as an
            // internal error.
            moCommand = createCommandsFromProfile(dao[0], transition, rcsobject);
        }
        catch (Exception e)
        {
            logger.error("Could not create RcsMoOmaDmCommand from RcsMoOmaDmProfile=\"" + dao[0].toString() +
                         "\" for device=\"" + device + "\"", e);
            transition.setErrorCode(new Short(ErrorCodes.ERROR_INTERNAL_ERROR));
            return false;
        }

        // personalize commands with LDAP data
        if (ldapDevDetails != null)
        {
            try
            {
                // All three personalization passes edit the parameter values of moCommand in
                // place. A FillPlaceholdersException from any of them stops the export with the
                // placeholder-missing error code.
                personalizeCommandsWithLdap(moCommand, ldapDevDetails);
            }
            catch (FillPlaceholdersException e)
            {
                logger.error("Could not personalize RcsMoOmaDmProfile=\"" + dao[0].toString() +
                             "\" for device=\"" + device + "\". Reason: " + e.getMessage());
                transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
                return false;
            }
        }

        // personalize with external sources
        try
        {
            personalizeCommandsWithExternalSources(moCommand);
        }
        catch (FillPlaceholdersException e)
        {
            logger.error("Could not personalize RcsMoOmaDmProfile=\"" + dao[0].toString() +
                         "\" for device=\"" + device + "\". Reason: " + e.getMessage());
            transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
            return false;
        }

        // personalize commands with device props
        try
        {
            personalizeCommandsWithDevProps(moCommand, device.getDeviceProperties());
        }
        catch (FillPlaceholdersException e)
        {
            logger.error("Could not personalize RcsMoOmaDmProfile=\"" + dao[0].toString() +
                         "\" for device=\"" + device + "\". Reason: " + e.getMessage());
            transition.setErrorCode(new Short(ErrorCodes.ERROR_EXPORT_PLACEHOLDER_VALUE_MISSING));
            return false;
        }

        // now save the new rcsmo
        try
        {
            // Saving is done through RcsMoBO.setDetailed under the customer that owns the device,
            // with "[system]" passed as the acting user.
            RcsMoBO mo = new RcsMoBO();
            mo.setCustomerId(device.getCustomerId());
            mo.setDetailed(moCommand, "[system]");
        }
        catch (Exception e)
        {
            logger.error("Could not save RcsMoOmaDmCommand object=\"" + moCommand.toString() + "\"" +
                         " for device=\"" + device + "\" and transition=\"" + transition + "\"",
                         e);
            transition.setErrorCode(new Short(ErrorCodes.ERROR_INTERNAL_ERROR));
            return false;
        }

        // now translate the transition to OmaDmCommand
        transition.setRcsobjectId(moCommand.getId());

        // trigger a management session containing the comands

        // use the last 4 characters of the transition id as session id
        String sessionId = String.valueOf(transition.getId());
        // Keeps at most the last four digits of the transition id. For example, 98765 gives
        // "8765".
        if (sessionId.length() > 4)
        {
            sessionId = sessionId.substring(sessionId.length() - 4);
        }

        // also generate new server nonce and store it in the device properties

        NonceGenerator nonceGenerator = new NonceGenerator();
        // A fresh nonce is made and stored. If UpdateException is thrown, the failure is only
        // logged and the message below still carries this new value.
        String newServerNonce = nonceGenerator.nextAsBase64();
        try
        {
            DeviceUtils deviceUtils = new DeviceUtils(this.factory);
            deviceUtils.setPropertyAndSaveInTransaction(device.getId(), "OmaDmServerNonce",
                                                        newServerNonce,
                                                        "server",
                                                        "[system]");
        }
        catch (UpdateException e1)
        {
            logger.warn("could not update server nonce device property for oma dm session trigger", e1);
        }

        DeviceInfo2 devInfo = new DeviceInfo2(device);
        params.setProperty("NOTIFICATION_TYPE", "SMS");

        // create sms
        params.setProperty("MESSAGETYPE", String.valueOf(2));
        // The server id and password are read from DeviceInfo2 for the same device.
        params.setProperty("OMADM_SERVER_ID", devInfo.getOmaDmServerId());
        params.setProperty("OMADM_SERVER_PASSWORD", devInfo.getOmaDmServerPassword());
        params.setProperty("OMADM_SERVER_NONCE", newServerNonce);

        // set server nonce and session id for client authentification
        params.setProperty("OMADM_SESSIONID", sessionId);

        return true;
    }

    /**
     * Builds the command object in memory only; the caller saves it later.
     */
    private RcsMoOmaDmCommand createCommandsFromProfile(OmaDmProfileDTO dao, TransitionDTO transition, RcsMoDTO rcsobject)
        throws Exception
    {
        // create OmaDmCommands out of OmaDmProfileDto:

        // get commands from OmaDmProfileDto
        OmaDmCommand commands[] = ProfileAndCommandUtils.createCommandsFromProfile(dao);

        OsDTO os = transition.getDeviceDTO().getOsDTO();

        OsBO osBO = new OsBO();
        osBO.setCustomerId(rcsobject.getCustomerId());
        // The device's OS is looked up under the customer of the source object and attached as the
        // only OS of the new command object.
        Os osObject = osBO.getDetailed(os.getId());

        // now create the new command object
        RcsMoOmaDmCommand moCommand = new RcsMoOmaDmCommand();
        // The source object's names get a fixed prefix. For example, a profile named "Mail"
        // produces "wizard_AutoGenerated_Mail".
        moCommand.setName("wizard_AutoGenerated_" + rcsobject.getName());
        moCommand.setInternalName("wizard_AutoGenerated_" + rcsobject.getInternalName());
        moCommand.setOs(new Os[]{osObject});
        moCommand.setVersion("1.0.0");
        moCommand.setInvisible(true);
        moCommand.setOmaDmCommands(commands);

        RcsMoProperty prop = new RcsMoProperty();
        // Tags the generated object with DeleteWithTransition set to "1".
        prop.setPropertyKey("DeleteWithTransition");
        prop.setValue("1");
        moCommand.setProperties(new RcsMoProperty[]{prop});

        return moCommand;
    }

    /**
     * Runs every parameter value through the inherited replacePlaceholder helper, for the
     * %_EMAILADDRESS_% token and then the %_USERNAME_% token. Unlike the two passes below, it does
     * not skip null or empty values.
     */
    private void personalizeCommandsWithLdap(RcsMoOmaDmCommand moCommand, LdapDeviceDetails ldapDevDetails)
        throws FillPlaceholdersException
    {
        OmaDmCommand commands[] = moCommand.getCommands();
        for (OmaDmCommand cmd : commands)
        {
            OmaDmCommandParameter[] params = cmd.getParameter();
            for (OmaDmCommandParameter param : params)
            {
                String val = param.getValue();
                val = replacePlaceholder(val, "%_EMAILADDRESS_%", ldapDevDetails.getEmailAddress());
                val = replacePlaceholder(val, "%_USERNAME_%", ldapDevDetails.getUsername());
                param.setValue(val);
            }
        }
    }

    /**
     * Passes only non-empty values to the inherited replaceFromDevProps helper, together with the
     * device's property set. Null and empty values are left as they are.
     */
    private void personalizeCommandsWithDevProps(RcsMoOmaDmCommand moCommand, Set<DevicePropertyDTO> deviceProperties)
        throws FillPlaceholdersException
    {
        OmaDmCommand commands[] = moCommand.getCommands();
        for (OmaDmCommand cmd : commands)
        {
            OmaDmCommandParameter[] params = cmd.getParameter();
            for (OmaDmCommandParameter param : params)
            {
                String val = param.getValue();
                if (val != null && val.length() > 0)
                {
                    val = replaceFromDevProps(val, deviceProperties);
                    param.setValue(val);
                }
            }
        }
    }

    /**
     * Passes only non-empty values to the inherited replaceFromExternalSources helper. Any other
     * value is left as it is.
     */
    private void personalizeCommandsWithExternalSources(RcsMoOmaDmCommand moCommand)
        throws FillPlaceholdersException
    {
        OmaDmCommand commands[] = moCommand.getCommands();
        for (OmaDmCommand cmd : commands)
        {
            OmaDmCommandParameter[] params = cmd.getParameter();
            for (OmaDmCommandParameter param : params)
            {
                String val = param.getValue();
                if (val != null && val.length() > 0)
                {
                    val = replaceFromExternalSources(val);
                    param.setValue(val);
                }
            }
        }
    }

    protected short doCreateResult(TransitionDTO transition, RcsMoDTO rcsObject)
    {
        // we never wait for the result of this object!

        logger.warn("createResult called for OmaDmProfileObjectProcessor, this should never happen");
        // The warning and the return code -3 are the only effects; the transition is not modified.
        return -3;
    }
}
