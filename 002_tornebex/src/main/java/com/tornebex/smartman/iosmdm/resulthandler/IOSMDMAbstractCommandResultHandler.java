/*
 * Turns a device's reply to one MDM command into database updates. A caller gets a handler from
 * one of the two static getResultHandler factories and injects the result plist, DAO factory,
 * device and optionally the transition through the setters. It then calls processResult, which
 * branches on the reply's Status: Acknowledged replies go to the subclass's doProcessResult, while
 * Error, CommandFormatError and unrecognized statuses are handled here. Each branch yields a short
 * transition code, and any non-zero code is written to the transition. The command record and the
 * transition are each saved in their own factory transaction, and a subclass may leave a follow-up
 * command in resultingCommand for the caller to collect.
 */
package com.tornebex.smartman.iosmdm.resulthandler;

import com.tornebex.smartman.data.dao.IOSMDMCommandDAO;
import com.tornebex.smartman.data.dao.IOSMDMCommandDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDAO;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.iosmdm.DeviceDTOWithApps;
import com.tornebex.smartman.iosmdm.IOSMDMResponse;
import com.tornebex.smartman.iosmdm.exception.ResponseHandlerException;
import com.tornebex.smartman.iosmdm.exception.ResultHandlerNotFoundException;
import com.tornebex.smartman.iosmdm.protocol.IOSMDMCommandTypes;
import com.tornebex.smartman.iosmdm.protocol.IOSMDMRequestProtocol;
import com.tornebex.smartman.iosmdm.protocol.IOSMDMStatusCodes;

import java.util.Date;
import java.util.List;

import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;
import org.apache.log4j.Logger;

/**
 * IOSMDMAbstractCommandResultHandler.<br />
 * Abstract base class for command result handler.
 */
public abstract class IOSMDMAbstractCommandResultHandler {

    /** logger instance. */
    protected Logger logger =
            Logger.getLogger(IOSMDMAbstractCommandResultHandler.class);

    /** dao factory to allow updates in database. */
    protected SmDAOFactory factory;
    /** result plist as sent by device serialized as {@link XMLPropertyListConfiguration}. */
    protected XMLPropertyListConfiguration resultPlist;
    /** device the result belongs to. */
    protected DeviceDTOWithApps deviceDTO;
    /** transition that is related to this command*/
    protected TransitionDTO transitionDTO;
    protected List<IOSMDMCommandDTO> taskDtos;
    /** command that is processed by this result handler (if necessary). */
    protected IOSMDMCommandDTO commandDTO;
    /** all commands this result handler wants to create. */
    protected IOSMDMResponse resultingCommand;

    /**
     * processResult.<br />
     * Default result handling wrapper for single command processing.<br />
     * If necessary, see {@link IOSMDMAbstractCommandResultHandler#doProcessResult()}.
     */
    public void processResult() {
        // Cleared first so that getResultingCommand returns only a command set during this call.
        resultingCommand = null;
        // Status may be absent. A null status matches none of the known codes below and lands in
        // handleUnknownCommandStatus, which stores "unknown status \"null\"". Comparisons ignore
        // case, so "acknowledged" counts as Acknowledged.
        String status = resultPlist.getString(IOSMDMRequestProtocol.PROPERTY_STATUS);
        // Zero leaves the transition untouched. Any other value is written as the transition's
        // error code after the branch.
        short transitionState = 0;
        if (IOSMDMStatusCodes.STATUS_ERROR.equalsIgnoreCase(status)) {
            transitionState = handleError();
        } else if (IOSMDMStatusCodes.STATUS_NOTNOW.equalsIgnoreCase(status)) {
            logger.warn(
                    "processResult called for status NotNow, this should not happen");
            // NotNow replies are not processed further. The transition gets -27, the same code
            // used when doProcessResult throws.
            transitionState = -27;
        } else if (IOSMDMStatusCodes.STATUS_COMMANDFORMATERROR.equalsIgnoreCase(status)) {
            transitionState = handleCommandFormatError();
        } else if (IOSMDMStatusCodes.STATUS_ACKNOWLEDGED.equalsIgnoreCase(status)) {
            try {
                // Subclass logic runs only on this branch. It returns 0 on success, and its return
                // value decides whether the transition is updated.
                transitionState = doProcessResult();
            } catch (ResponseHandlerException e) {
                transitionState = -27;
                logger.error("could not process result", e);
            }
        } else {
            transitionState = handleUnknownCommandStatus(status);
        }
        // any non-zero state is an error code
        try {
            // A failure while writing the transition is caught and logged here, not propagated to
            // the caller of processResult.
            if (transitionState != 0) {
                // Every non-zero outcome sets transition status -2 alongside the error code. For
                // example, an Error reply ends with error code -45 and status -2.
                updateTransitionState(transitionState, (short) -2);
            }
        } catch (Exception e) {
            // transition state errors are only logged
            logger.error("could not update transition state", e);
        }
    }

    /**
     * doProcessResult.
     * @see #processResult()
     * This is the actual command result handler implementation processed by subclasses.
     * @return transitionState returns a transition state that should be used for the current transition in doProcessResult().
     * @throws ResponseHandlerException exception occured
     */
    public abstract short doProcessResult() throws ResponseHandlerException;

    /**
     * getResultHandler.
     * <br />
     * Get the result handler for the specific command result.
     * @param commandDTO
     * @return a result handler set for the command type specified
     * @throws ResultHandlerNotFoundException
     */
    public static IOSMDMAbstractCommandResultHandler getResultHandler(IOSMDMCommandDTO commandDTO)
            throws ResultHandlerNotFoundException {
        IOSMDMAbstractCommandResultHandler resultHandler = null;
        // Each branch compares the command's name with one command type using case-sensitive
        // equals. A name in different case, or one not listed, falls through to
        // ResultHandlerNotFoundException.
        if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_DEVICEINFORMATION)) {
            resultHandler = new IOSMDMDeviceInfoResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_INSTALLEDAPPLICATIONLIST)) {
            resultHandler = new IOSMDMInstalledApplicationListResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_SECURITYINFO)) {
            resultHandler = new IOSMDMSecurityResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_RESTRICTIONS)) {
            resultHandler = new IOSMDMRestrictionsResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_PROVISIONINGPROFILELIST)) {
            resultHandler = new IOSMDMProvisioningProfileListResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_PROFILELIST)) {
            resultHandler = new IOSMDMProfileListResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_CERTIFICATELIST)) {
            resultHandler = new IOSMDMCertificateListResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_ERASEDEVICE)) {
            resultHandler = new IOSMDMEraseDeviceResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_DEVICELOCK)) {
            resultHandler = new IOSMDMDeviceLockResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_INSTALLPROFILE)) {
            resultHandler = new IOSMDMInstallProfileResultHandler();
        } else if (commandDTO.getName().equals(
                IOSMDMCommandTypes.COMMAND_INSTALLPROVISIONINGPROFILE)) {
            resultHandler =
                    new IOSMDMInstallProvisioningProfileResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_REMOVEPROFILE)) {
            resultHandler = new IOSMDMRemoveProfileResultHandler();
        } else if (commandDTO.getName().equals(
                IOSMDMCommandTypes.COMMAND_REMOVEPROVISIONINGPROFILE)) {
            resultHandler =
                    new IOSMDMRemoveProvisioningProfileResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_CLEARPASSCODE)) {
            resultHandler = new IOSMDMClearPasscodeResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_MANAGEDAPPLICATIONLIST)) {
            resultHandler = new IOSMDMManagedApplicationListResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_MANAGEDAPPLICATIONCONFIGURATION)) {
            resultHandler =
                    new IOSMDMManagedAppConfigurationResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_INSTALLAPPLICATION)) {
            resultHandler = new IOSMDMInstallApplicationResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_REMOVEAPPLICATION)) {
            resultHandler = new IOSMDMRemoveApplicationResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_APPLYREDEMPTIONCODE)) {
            resultHandler =
                    new IOSMDMApplyRedemptionCodeResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_RESOLVEACTIVESYNCID)) {
            resultHandler =
                    new IOSMDMResolveActiveSyncIdResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_SETTINGS)) {
            resultHandler = new IOSMDMSettingsResultHandler();
        } else if (commandDTO.getName().equals(IOSMDMCommandTypes.COMMAND_REQUESTMIRRORING)) {
            resultHandler = new IOSMDMRequestMirroringResultHandler();
        } else {
            throw new ResultHandlerNotFoundException(
                    "could not find result handler for command type \""
                            + commandDTO.getName() + "\"");
        }
        // Only this factory attaches the command DTO. Without it the handler's commandDTO stays
        // null and updateCommandDto does nothing.
        resultHandler.setCommandDto(commandDTO);
        return resultHandler;
    }

    /**
     * getResultHandler.<br />
     * Get the result handler for the specific command result using special uuid.
     * @return result handler for special uuid
     * @throws ResultHandlerNotFoundException
     */
    public static IOSMDMAbstractCommandResultHandler getResultHandler(String uuid)
            throws ResultHandlerNotFoundException {
        // Maps nine fixed command UUIDs to handlers. Because the literal is the receiver of
        // equals, a null uuid matches nothing and throws ResultHandlerNotFoundException instead of
        // failing on null.
        IOSMDMAbstractCommandResultHandler resultHandler = null;
        if ("00000001-0001-0001-0001-000000000001".equals(uuid)) {
            resultHandler = new IOSMDMDeviceInfoResultHandler();
        } else if ("00000001-0001-0001-0001-000000000003".equals(uuid)) {
            resultHandler = new IOSMDMInstalledApplicationListResultHandler();
        } else if ("00000001-0001-0001-0001-000000000005".equals(uuid)) {
            resultHandler = new IOSMDMProfileListResultHandler();
        } else if ("00000001-0001-0001-0001-000000000002".equals(uuid)) {
            resultHandler = new IOSMDMSecurityResultHandler();
        } else if ("00000001-0001-0001-0001-000000000007".equals(uuid)) {
            resultHandler = new IOSMDMCertificateListResultHandler();
        } else if ("00000001-0001-0001-0001-000000000006".equals(uuid)) {
            resultHandler = new IOSMDMProvisioningProfileListResultHandler();
        } else if ("00000001-0001-0001-0001-000000000004".equals(uuid)) {
            resultHandler = new IOSMDMRestrictionsResultHandler();
        } else if ("00000001-0001-0001-0001-000000000008".equals(uuid)) {
            resultHandler = new IOSMDMManagedApplicationListResultHandler();
        } else if ("00000001-0001-0001-0001-000000000009".equals(uuid)) {
            resultHandler =
                    new IOSMDMManagedAppConfigurationResultHandler();
        } else {
            throw new ResultHandlerNotFoundException(
                    "could not find result handler for special uuid " + uuid);
        }
        // No command DTO is set here. For these handlers the Error, CommandFormatError and
        // unknown-status branches write no command record and only update the transition.
        return resultHandler;
    }

    /**
     * handleError.<br />
     * Handles a command error.<br />
     * Tries to get the error chain and update the commandDTO's error chain.
     * @return returns the command response error code.
     */
    private short handleError() {
        // Records an Error reply on the command. It returns -45 once the error is stored, or -27
        // if anything inside fails.
        logger.warn("handle error");
        try {
            String errorChain = "";
            // ErrorChain is read raw. If it is missing or not a List, the stored text falls back
            // to "unknown errorchain".
            Object commandErrorChain =
                    resultPlist.getProperty(IOSMDMRequestProtocol.PROPERTY_ERROR_CHAIN);
            if (commandErrorChain == null
                    || !(commandErrorChain instanceof List)) {
                errorChain = "unknown errorchain";
            } else {
                List<XMLPropertyListConfiguration> errorChainList =
                        (List<XMLPropertyListConfiguration>) commandErrorChain;
                StringBuilder sb = null;
                for (XMLPropertyListConfiguration tmpErrorChainEntry : errorChainList) {
                    sb = new StringBuilder();
                    // A missing ErrorCode becomes -1, and a missing domain or description appears
                    // as "null". For example, code 4 with domain D and no description gives "[4]
                    // [D] null".
                    Integer errorCode =
                            tmpErrorChainEntry.getInteger(
                                    IOSMDMRequestProtocol.PROPERTY_ERROR_CHAIN_ERRORCODE, -1);
                    sb.append("[" + errorCode + "] ");
                    String errorDomain =
                            tmpErrorChainEntry
                                    .getString(IOSMDMRequestProtocol.PROPERTY_ERROR_CHAIN_ERRORDOMAIN);
                    sb.append("[" + errorDomain + "] ");
                    String errorDescription =
                            tmpErrorChainEntry
                                    .getString(IOSMDMRequestProtocol.PROPERTY_ERROR_CHAIN_ERRORDESCRIPTION);
                    sb.append(errorDescription);
                    errorChain = sb.toString();
                }
            }
            logger.warn("handle error \"" + errorChain + "\"");
            if (commandDTO != null) {
                commandDTO.setErrorChain(errorChain);
                commandDTO.setResult(IOSMDMStatusCodes.STATUS_ERROR);
            }
            // Called even without a command DTO, in which case it does nothing. Its exceptions
            // drop to the catch below, which turns the result from -45 into -27.
            updateCommandDto();
            return -45;
        } catch (Exception e) {
            logger.error("could not handle error", e);
            return -27;
        }
    }

    /**
     * handleCommandFormatError.<br />
     * Handle command format error.
     * @return returns the command response error code.
     */
    private short handleCommandFormatError() {
        logger.warn("hanlde command format error");
        // Unlike handleError, a persistence failure here is only logged, and the method still
        // returns -45.
        if (commandDTO != null) {
            try {
                commandDTO.setResult(IOSMDMStatusCodes.STATUS_COMMANDFORMATERROR);
                updateCommandDto();
            } catch (Exception e) {
                logger.error("could not handle command format error", e);
            }
        }
        return -45;
    }

    /**
     * handleUnknownCommandStatus.<br />
     * Handle unknown command status.
     * @return returns the command response error code.
     */
    private short handleUnknownCommandStatus(String status) {
        logger.warn("hanlde unknown command status \"" + status + "\"");
        if (commandDTO != null) {
            try {
                // The raw status text is kept in the command result; for example, status "Pending"
                // becomes "unknown status \"Pending\"".
                commandDTO.setResult("unknown status \"" + status + "\"");
                updateCommandDto();
            } catch (Exception e) {
                logger.error("could not handle unknown command status", e);
            }
        }
        return -45;
    }

    /**
     * isResultAcknowledged.<br />
     * Is the result acknowledged successfully?
     * @return true if "Status" is "Acknowledged", false otherwise.
     */
    protected boolean isResultAcknowledged() {
        String status = resultPlist.getString(IOSMDMRequestProtocol.PROPERTY_STATUS);
        // A blank or missing status counts as not acknowledged and is logged. Otherwise this uses
        // the same case-insensitive comparison as processResult.
        if (status == null || status.trim().length() == 0) {
            logger.error("could not find status in result");
            return false;
        }
        return IOSMDMStatusCodes.STATUS_ACKNOWLEDGED.equalsIgnoreCase(status);
    }

    /**
     * updateCommandDto.
     * @throws IllegalArgumentException
     * @throws UpdateException
     */
    protected void updateCommandDto() throws IllegalArgumentException,
            UpdateException {
        logger.debug("updateCommandDto()");
        // Without a command DTO no transaction is opened at all.
        if (commandDTO != null) {
            IOSMDMCommandDAO commandDao = factory.getIOSMDMCommandDAO();
            factory.beginTransaction();
            try {
                commandDao.updateIOSMDMCommand(commandDTO,
                        "[system]");
            } catch (IllegalArgumentException e) {
                // On IllegalArgumentException or UpdateException the transaction is rolled back
                // and the exception rethrown. Callers then turn it into their own return code.
                // Commit is reached only when the update returns normally.
                factory.rollbackTransaction();
                throw e;
            } catch (UpdateException e) {
                factory.rollbackTransaction();
                throw e;
            }
            factory.commitTransaction();
        }
    }

    /**
     * Update transition state with specified error, status code.
     * @param errorCode error code
     * @param status status
     * @throws Exception
     */
    protected void updateTransitionState(short errorCode, short status)
            throws Exception {
        // Handlers built without setTransitionDto skip transition updates entirely.
        if (transitionDTO == null) {
            // not possible to update transition state
            return;
        }
        TransitionDAO transitionDao = factory.getTransitionDAO();
        try {
            factory.beginTransaction();
            // The transition is reloaded by id inside the transaction so the changes apply to the
            // stored row. The field then holds the reloaded object. If the lookup returns null,
            // the next setter throws, and that is logged, rolled back and rethrown like any other
            // failure.
            transitionDTO =
                    transitionDao.findTransition(transitionDTO.getId());
            // The update date is stamped with the current time on every write, next to the status
            // and error code.
            transitionDTO.setUpdateDate(new Date());
            transitionDTO.setStatus(status);
            transitionDTO.setErrorCode(errorCode);
            transitionDao.updateTransition(transitionDTO,
                    "[system]");
            factory.commitTransaction();
        } catch (Exception e) {
            logger.error("could not update transition state for transition \""
                    + transitionDTO + "\"", e);
            // Any failure after getTransitionDAO, including in beginTransaction, rolls back and
            // rethrows. processResult catches and logs it.
            factory.rollbackTransaction();
            throw e;
        }
    }

    // dependency injection methods

    public void setTransitionDto(TransitionDTO transitionDTO) {
        this.transitionDTO = transitionDTO;
    }

    /**
     * Private, so a command DTO can come only from getResultHandler(IOSMDMCommandDTO).
     */
    private void setCommandDto(IOSMDMCommandDTO commandDTO) {
        this.commandDTO = commandDTO;
    }

    /**
     * Must be set before processResult, which reads Status from it without a null check.
     */
    public void setResultPlist(XMLPropertyListConfiguration resultPlist) {
        this.resultPlist = resultPlist;
    }

    /**
     * Needed by updateCommandDto and updateTransitionState whenever they have a DTO to write.
     */
    public void setSMDaoFactory(SmDAOFactory factory) {
        this.factory = factory;
    }

    /**
     * Read by subclasses such as the certificate list handler. processResult itself does not use
     * it.
     */
    public void setDeviceDto(DeviceDTOWithApps deviceDTO) {
        this.deviceDTO = deviceDTO;
    }

    /**
     * processResult resets this to null at its start. It is non-null only if doProcessResult set
     * it during that call.
     */
    public IOSMDMResponse getResultingCommand() {
        return resultingCommand;
    }
}
