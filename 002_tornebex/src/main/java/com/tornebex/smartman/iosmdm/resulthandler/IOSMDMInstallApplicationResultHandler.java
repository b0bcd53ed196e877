/*
 * Records installation progress for the app named in the result plist and, when the device reports
 * NeedsRedemption, queues an ApplyRedemptionCode command and hands it back as the reply. An
 * AppInstallationInfo is built from the plist's Identifier, State and CommandUUID plus the
 * transition id, and is stored as XML in an "appinstallationprogress" device property keyed by the
 * bundle identifier. With a command present and that state, the method takes a VPP code, rewrites
 * the progress entry with it, appends the new command to the transition's RcsMo and saves it, then
 * sets resultingCommand to the new plist. Last, the command's result is set from Status and
 * updated. Each failure is logged and yields -27 rather than stopping the later steps.
 */
package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.data.bo.IOSMDMCommand;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.data.bo.RcsMoIOSMDMCommand;
import com.tornebex.smartman.data.dao.IOSMDMCommandDAO;
import com.tornebex.smartman.iosmdm.IOSMDMResponseImpl;
import com.tornebex.smartman.iosmdm.UUID;
import com.tornebex.smartman.iosmdm.VppCodeUtils;
import com.tornebex.smartman.iosmdm.commands.IOSMDMAbstractCommand;
import com.tornebex.smartman.iosmdm.commands.IOSMDMCommandApplyRedemptionCode;
import com.tornebex.smartman.iosmdm.exception.CommandNotFoundException;
import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;
import com.tornebex.smartman.iosmdm.managedapp.AppInstallationInfo;
import com.tornebex.smartman.tools.DeviceUtils;

import java.io.ByteArrayOutputStream;

import org.apache.commons.configuration.ConfigurationException;

public class IOSMDMInstallApplicationResultHandler extends IOSMDMAbstractCommandResultHandler
{
    private final static String PARAM_IDENTIFIER = "Identifier";        // The bundleIdentifier of the application.
    private final static String PARAM_STATE = "State";
    /**
     * The State value that starts the redemption-code branch below.
     */
    private final static String STATUS_NEEDSREDEMPTION = "NeedsRedemption"; 
    
    @Override
    public short doProcessResult()
        throws ResponseHandlerException
    {
        short errorCode = 0;
        DeviceUtils deviceUtils = new DeviceUtils(factory);
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            resultPlist.save(baos);
        }
        catch (ConfigurationException e)
        {
            logger.error("error", e);
        }
        
        String identifier = resultPlist.getString(PARAM_IDENTIFIER);
        String state = resultPlist.getString(PARAM_STATE);
        
        // save appinstallation progress info (polling)
        AppInstallationInfo appInfo = new AppInstallationInfo();
        appInfo.setIdentifier(identifier);
        appInfo.setLastReportedStatus(state);
        // transitionDTO is dereferenced here, so it must be set when this handler runs;
        // commandDTO may be absent.
        appInfo.setTransitionId(transitionDTO.getId());
        appInfo.setCommandUUID(resultPlist.getString("CommandUUID"));
        // Each result writes a fresh entry with poll count 0 and the current time as the last poll
        // attempt.
        appInfo.setPollCount(0);
        appInfo.setLastPollAttemptTimestamp(System.currentTimeMillis());
        if (commandDTO != null)
        {
            // The RcsMo object id is only known through the command, so it stays unset when no
            // command is attached.
            appInfo.setRcsObjectId(commandDTO.getRcsObjectId());
        }
        try
        {
            deviceUtils.setProperty(deviceDTO, identifier, appInfo.writeToXml(), "appinstallationprogress");
        }
        catch (Exception e) 
        {
            logger.error("could not create app installation progress xml for identifier \"" + identifier + "\" and command \"" + (commandDTO != null ? commandDTO.getCommandUUID() : null) + "\"", e); 
            // A failure to store the progress entry is recorded as -27, but the redemption and
            // status steps still run.
            errorCode = -27;
        }
        
        
        // append new applyRedemptionCode command when state is "NeedsRedemption"
        if (commandDTO != null)
        {
            if (STATUS_NEEDSREDEMPTION.equals(resultPlist.getString(PARAM_STATE)))
            {
                // append new applyRedemptionCode command using an available code from the vpp table
                try
                {
                    RcsMoBO rcsMoBo = new RcsMoBO();
                    rcsMoBo.setCustomerId(transitionDTO.getCustomerId());
                    // Loads the RcsMo of the transition, which receives the new command below.
                    RcsMo rcsMo = rcsMoBo.getDetailed(transitionDTO.getRcsobjectId());
                    
                    // This one UUID identifies both the request plist and the stored IOSMDMCommand
                    // record.
                    String nextUuid = UUID.randomUUID();
    
                    // fetch available vpp redemption code from table
                    String udidColumnContent = deviceDTO.getName() + " (" + deviceUtils.getProperty(deviceDTO, "UDID") + ")";
                    String redemptionCode = VppCodeUtils.getAvailableVppRedemptionCode(factory, commandDTO.getRcsObjectId(), udidColumnContent);
                    logger.info("sending vpp redemption code to device \"" + deviceDTO.getName() + "\"");
                    appInfo.setRedemptionCode(redemptionCode);
                    // The progress entry is written again, now with the redemption code included.
                    deviceUtils.setProperty(deviceDTO, identifier, appInfo.writeToXml(), "appinstallationprogress");
                    
                    
                    // create applyRedemptionCode command for installing app
                    // and append command to rcsmo
                    IOSMDMAbstractCommand redeem = new IOSMDMCommandApplyRedemptionCode(nextUuid, identifier, redemptionCode);
                    String plist = redeem.requestToPlistXml();
                    IOSMDMCommand newCommand = new IOSMDMCommand();
                    newCommand.setName("ApplyRedemptionCode");
                    newCommand.setCommandUUID(nextUuid);
                    newCommand.setPlist(plist);
                    ((RcsMoIOSMDMCommand) rcsMo).addIOSMDMCommand(newCommand);
                    
                    // save to database
                    RcsMoBO rcsmobo = new RcsMoBO();
                    rcsmobo.setCustomerId(transitionDTO.getCustomerId());
                    // The RcsMo is saved as "[system]" under the transition's customer id, the
                    // same one used to load it.
                    rcsmobo.setDetailed(rcsMo, "[system]");
                    
                    // return plist of created applyredemptioncode command to device and finish
                    resultingCommand = new IOSMDMResponseImpl();
                    resultingCommand.setPlist(plist);
                    // resultingCommand now holds the ApplyRedemptionCode plist, flagged with
                    // setNoMoreCommands(false).
                    resultingCommand.setNoMoreCommands(false);
                   
                    try
                    {
                        IOSMDMCommandDAO dao = factory.getIOSMDMCommandDAO();
                        factory.beginTransaction();
                        // commandDTO is replaced by the instance read by id in its own
                        // transaction, so the status update below acts on that instance, not on
                        // the one held before the RcsMo was saved.
                        commandDTO = dao.findIOSMDMCommand(commandDTO.getId());
                        factory.commitTransaction();
                    }
                    catch (Exception e)
                    {
                        // The rollback comes before the CommandNotFoundException, which the outer
                        // catch turns into -27.
                        factory.rollbackTransaction();
                        throw new CommandNotFoundException("could not query command by id=" + commandDTO.getId());
                    }
                    
                }
                catch (Exception e) 
                {
                    // Any failure in appending the redemption command is logged as an error and
                    // reported in the error code, and the status update below still runs.
                    logger.error("could not append applyRedemptionCode command to transition " + transitionDTO.getId(), e);
                    errorCode = -27;
                }
            }

            // An Acknowledged install is recorded as WaitForUserInteraction; any other Status is
            // copied unchanged.
            if (resultPlist.getString("Status").equals("Acknowledged"))
            {
                commandDTO.setResult("WaitForUserInteraction");
            }
            else
            {
                commandDTO.setResult(resultPlist.getString("Status"));
            }
            
            try
            {
                updateCommandDto();
            }
            catch (Exception e)
            {
                logger.error("could not update iosmdmcommand " + commandDTO.getCommandUUID(), e);
                // An update failure is logged and returned as -27, not thrown.
                errorCode = -27;
            }
        }
        
        return errorCode;
    }
}
