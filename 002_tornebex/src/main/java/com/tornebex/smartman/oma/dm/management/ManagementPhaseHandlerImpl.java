/*
 * Runs the management phase of a device-management session, from the stored commands of the
 * device's transition to the responses sent back to it. handlePhaseStart must run first: it sets
 * the engine, device, DAO factory and device utilities, marks bootstrap transitions, and builds
 * the queued commands and any cleanup commands for the first transition. handlePhaseMessage then
 * handles each client message. It first tries to start TARM setup, then runs cleanup if needed,
 * writes returned statuses and results into the command records, and fills the response with
 * queued commands up to a size limit. Once TARM is established, it hands the messages to a policy
 * handler instead. handlePhaseEnd marks the transition and post-processes the reloaded device.
 */
package com.tornebex.smartman.oma.dm.management;

import com.tornebex.smartman.communication.SyncConnectorException;
import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceBO;
import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.OmaDmCommandFilter;
import com.tornebex.smartman.data.bo.OmaDmCommandWizard;
import com.tornebex.smartman.data.bo.Os;
import com.tornebex.smartman.data.bo.OsBO;
import com.tornebex.smartman.data.bo.RcsMo;
import com.tornebex.smartman.data.bo.exception.OmaDmCleaningException;
import com.tornebex.smartman.data.bo.exception.OmaDmException;
import com.tornebex.smartman.data.bo.exception.OmaDmProfileException;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.OmaDmCommandDAO;
import com.tornebex.smartman.data.dao.OmaDmCommandDTO;
import com.tornebex.smartman.data.dao.OmaDmCommandParameterDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.oma.TransitionHelper;
import com.tornebex.smartman.oma.dm.ManagementEngineAdaptor;
import com.tornebex.smartman.oma.dm.OmaDmManager;
import com.tornebex.smartman.oma.dm.PolicyTools;
import com.tornebex.smartman.oma.dm.SizeCalculator;
import com.tornebex.smartman.oma.dm.protocol.IdGenerator;
import com.tornebex.smartman.oma.dm.protocol.ProtocolTools;
import com.tornebex.smartman.oma.dm.protocol.elements.AbstractCommand;
import com.tornebex.smartman.oma.dm.protocol.elements.Alert;
import com.tornebex.smartman.oma.dm.protocol.elements.Item;
import com.tornebex.smartman.oma.dm.protocol.elements.Results;
import com.tornebex.smartman.oma.dm.protocol.elements.Status;
import com.tornebex.smartman.oma.dm.protocol.elements.SyncBody;
import com.tornebex.smartman.oma.dm.protocol.elements.SyncML;
import com.tornebex.smartman.oma.exception.ProtocolException;
import com.tornebex.smartman.tools.DeviceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ManagementPhaseHandlerImpl implements ManagementPhaseHandler {

    /**
     * Share of the engine's maximum message size that queued commands may fill; a limit of 10000
     * gives 9000.
     */
    private static final double FILL_THRESHOLD = 0.9;

    private static Logger logger = Logger.getLogger(ManagementPhaseHandlerImpl.class);

    /**
     * Set in handlePhaseStart; supplies the size limit, the DAO factory and transition lookups.
     */
    private ManagementEngineAdaptor engine;
    private IdGenerator cmdIdGen;
    private DeviceDTO device;
    /**
     * Id of the transition whose commands are sent; null when there was none or building its
     * commands failed, and then handlePhaseMessage stops after the TARM step.
     */
    private Integer transitionId;
    /**
     * Set when any corresponding transition was a bootstrap transition; enables the TARM check on
     * every message.
     */
    private boolean wasBootstrapped;
    /**
     * Guards createTarmTransition so this handler instance requests it at most once.
     */
    private boolean tarmTransitionCreated;
    private SmDAOFactory factory;
    private DeviceUtils devUtil;
    /**
     * Commands still to send, in send order; the head is removed each time it is placed in a
     * response.
     */
    private ArrayList<AbstractCommand> commandCache;
    /**
     * Maps a sent command id to the stored command record, so statuses and results from the client
     * can be traced back by their CmdRef.
     */
    private Map<Long, OmaDmCommandDTO> commandMapping;
    /**
     * Records changed by the current message; cleared before each analysis and written by
     * updateCommandDtos.
     */
    private Set<OmaDmCommandDTO> commandUpdateSet = new HashSet<OmaDmCommandDTO>();
    private SizeCalculator calc = new SizeCalculator();
    private CommandBuilder commandBuilder;
    private CleaningPhaseHandler cleaningPhaseHandler;
    private PolicyPhaseHandler policyPhaseHandler;

    @Override
    public void handlePhaseEnd(boolean success) {
        // The transition is set to code 8 only on success with a known transition, but the device
        // is post-processed in every case.
        logger.debug("handlePhaseEnd(" + success + ")");
        if (transitionId != null && success) {
            TransitionHelper.updateTransition(transitionId, Short.valueOf((short) 8), null);
        }
        OmaDmManager manager = new OmaDmManager();
        try {
            // Replaces the field with a freshly loaded device so postprocessSync gets the stored
            // state rather than the instance passed to handlePhaseStart; load and post-processing
            // failures are only logged.
            device = devUtil.loadDevice(device.getId());
            manager.postprocessSync(device);
        }
        catch (FindException e) {
            logger.error("could not load device with id=" + device.getId(), e);
        }
        catch (SyncConnectorException e) {
            logger.error("could not post process oma dm message for device with id="+device.getId(), e);
        }
    }

    @Override
    public void handlePhaseMessage(SyncML request, SyncML response) throws ProtocolException {

        boolean finished = true;
        boolean success = true;
        // TARM setup is attempted before the transitionId check, so it happens even when this
        // session has no commands of its own.
        if (wasBootstrapped) {
            try {
                String tarmEstablished = null;
                try {
                    tarmEstablished = devUtil.getProperty(device.getId(), "OmaDmTarmEstablished");
                }
                catch (FindException e1) {
                    logger.warn("could not get tarm-established flag for device " + device, e1);
                }
                // A stored flag of "1" means TARM already exists; any other value, or a failed
                // lookup, leads to creating the TARM transition once.
                if (tarmEstablished != null && tarmEstablished.equals("1")) {
                    logger.info("TARM already established, skipping TARM transition creation");
                }
                else {
                    if (!tarmTransitionCreated) {
                        createTarmTransition();
                        tarmTransitionCreated = true;
                    }
                }
            }
            catch (OmaDmException e) {
                // A failed TARM transition does not stop the session; command handling continues
                // below.
                logger.warn("could not create TARM transition", e);
            }
        }
        if (transitionId == null) {
            return;
        }
        boolean policyHandlerPresent = (policyPhaseHandler != null);
        Boolean tarmSuccess = null;
        // The TARM result is only looked for while no policy handler is active.
        if (!policyHandlerPresent) {
            tarmSuccess = checkForTarmResult(request);
            // without a TARM result the normal message evaluation is done below
            if (tarmSuccess != null) {
                // A TARM result decides this message's success; statuses and results that came
                // with it are stored right away.
                success = tarmSuccess.booleanValue();
                commandUpdateSet.clear();
                analyzeStatusList(request);
                analyzeResultsList(request);
                updateCommandDtos();
            }
        }
        // Runs when no policy handler is active and TARM gave no result or a negative one. A
        // positive result skips this and goes to the policy branch. After a negative result the
        // analysis below runs a second time on a freshly cleared set.
        if (!policyHandlerPresent && (tarmSuccess == null || !tarmSuccess.booleanValue())) {
            // Cleanup commands go before all queued commands; while cleanup is unfinished the
            // response carries only cleanup commands.
            if (cleaningPhaseHandler != null && !cleaningPhaseHandler.cleanupFinished()) {
                logger.debug("processing cleanup commands...");
                try {
                    cleaningPhaseHandler.handleMessage(request, response);

                    // If cleanup finishes in this message, the method goes on and adds regular
                    // commands to the same response.
                    if (!cleaningPhaseHandler.cleanupFinished()) {
                        return;
                    }
                }
                catch (OmaDmCleaningException e) {
                    // cleanup failed, so all other commands for this session are canceled
                    logger.error("could not process cleanup commands: " + e.getMessage());
                    success = false;
                    // On a cleanup failure the transition gets codes -3 and -10 and the response
                    // is marked final. handlePhaseEnd is not called here.
                    TransitionHelper.updateTransition(transitionId, Short.valueOf((short) -3),
                            Short.valueOf((short) -10));
                    response.getSyncBody().setFinal(true);
                    return;
                }
            }
            else {
                // Dropping the handler once it is finished (or absent) means later messages skip
                // the cleanup check.
                cleaningPhaseHandler = null;
            }

            commandUpdateSet.clear();
            analyzeStatusList(request);
            analyzeResultsList(request);
            updateCommandDtos();

            // The response already holds statuses, so its current size counts toward the limit.
            long actualSize = calc.sizeof(response);
            long maxSize = (long) ((double) engine.getMaxMsgSize() * FILL_THRESHOLD);
            long cmdsProcessed = 0;

            // Commands are added from the head until the next one would pass maxSize. With maxSize
            // 9000 and a response of 2000, a 3000 command fits (total 5000). A 4500 command then
            // stops the loop because 9500 > 9000, and it stays queued for the next message.
            while (!commandCache.isEmpty() && actualSize < maxSize) {
                // Any queued command at loop entry means the phase cannot end in this message,
                // even if every command is sent.
                finished = false;
                AbstractCommand command = commandCache.get(0);

                long cmdSize = calc.sizeof(command);
                if (actualSize + cmdSize > maxSize) {
                    logger.debug("message is full: actualSize=\"" + actualSize + "\" cmdSize=\"" + cmdSize + "\" maxSize=\"" + maxSize + "\"");
                    // limit reached --> do not process this command in this message
                    break;
                }
                response.getSyncBody().addCommand(command);

                actualSize += cmdSize;

                cmdsProcessed++;
                commandCache.remove(0);
            }
            // more commands for next message from client
            if (!request.getSyncBody().isFinal() && cmdsProcessed == 0 && commandCache.isEmpty()) {
                finished = false;
                Alert alert = ProtocolTools.createNextMessageAlert(cmdIdGen.next());
                response.getSyncBody().addCommand(alert);
            }
            // The response is final only once the queue is empty; otherwise the client replies and
            // the rest goes out in the next message.
            response.getSyncBody().setFinal(commandCache.isEmpty());

            // No command was sent although some remain. Either the head command alone passes
            // maxSize, or the response had already reached maxSize before the loop. In both cases
            // the session is aborted and the transition gets codes -2 and -30.
            if (cmdsProcessed == 0 && commandCache.isEmpty() == false) {
                // first command is too large for the message
                logger.warn("a single command is too large for the message");
                Alert alert = ProtocolTools.createSessionAbort(cmdIdGen.next());
                response.getSyncBody().addCommand(alert);
                response.getSyncBody().setFinal(true);
                TransitionHelper.updateTransition(transitionId, Short.valueOf((short) -2), Short.valueOf((short) -30), new Date());
                finished = true;
                success = false;
            }
            // Ends the phase only when nothing was queued at the start of this message and no
            // next-message alert was added, or after an abort; a message that empties the queue
            // ends the phase on the following message.
            if (finished) {
                handlePhaseEnd(success);
            }
        }
        else {
            try {
                // A policy handler is only created after the stored TARM flag reads "1", which
                // checkForTarmResult sets on success.
                if (policyPhaseHandler == null) {
                    String tarm = devUtil.getProperty(device.getId(), "OmaDmTarmEstablished");
                    if (tarm != null && tarm.equals("1")) {
                        policyPhaseHandler = new PolicyPhaseHandler(cmdIdGen, transitionId);
                    }
                }
                // Hands every message to the policy handler until it reports finished; the phase
                // stays open meanwhile.
                if (policyPhaseHandler != null && !policyPhaseHandler.isFinished()) {
                    logger.debug("processing policy commands...");
                    policyPhaseHandler.handleMessage(request, response);
                    return;
                }
                else {
                    // Once policy handling is done, its outcome becomes the phase result and the
                    // response is closed as final.
                    success = policyPhaseHandler.isSuccessful();
                    policyPhaseHandler = null;
                    response.getSyncBody().setFinal(true);
                    handlePhaseEnd(success);
                    return;
                }
            }
            catch (FindException e) {
                // A failed property lookup rolls back the factory transaction and is rethrown as a
                // ProtocolException, ending message handling.
                factory.rollbackTransaction();
                logger.warn("could not find device property", e);
                throw new ProtocolException("could not find device property", e);
            }

        }
    }

    private void createTarmTransition() throws OmaDmException {
        logger.info("creating TARM transition");
        try {
            OsBO osbo = new OsBO();
            osbo.setCustomerId(device.getCustomerId());
            // Loads the device's OS in full, as the input for the initial policy object built
            // next.
            Os os = osbo.getDetailed(device.getOsDTO().getId());
            RcsMo rcsMo = PolicyTools.createInitialPolicyRcsMo(device.getCustomerId(), new Os[]{os});
            Map<Device, DeviceGroup> devMap = new HashMap<Device, DeviceGroup>();
            DeviceBO devBo = new DeviceBO();
            devBo.setCustomerId(device.getCustomerId());
            Device dev = devBo.getDetailed(device.getId());
            // Only the device's first group is used; a device with no groups fails here, and the
            // catch below wraps the error.
            devMap.put(dev, dev.getGroups()[0]);
            OmaDmCommandWizard wiz = new OmaDmCommandWizard();
            wiz.setCustomerId(device.getCustomerId());
            wiz.setDeviceMap(devMap);
            wiz.setPackageName("Establish TARM");
            wiz.setRcsMo(rcsMo);
            wiz.setEnforce(false);
            wiz.setScheduledDate(new Date());
            wiz.setCreatedBy("system");
            // Exactly one transition must come back for this single device; any other count is
            // treated as failure.
            Integer[] created = wiz.createTransitions();

            if (created.length != 1) {
                // This exception is itself caught by the catch below and wrapped again, so callers
                // always see the outer OmaDmException.
                throw new OmaDmException("transition to establish TARM with device=\"" + dev + "\" has not been created");
            }
            logger.info("TARM transition created");
        }
        catch (Exception e) {
            // wrap any failure as OmaDmException
            throw new OmaDmException("could not create TARM transition for device=\"" + device + "\"", e);
        }
        // any exception should be caught and logged by caller
    }

    @Override
    public void handlePhaseStart(DeviceDTO device, ManagementEngineAdaptor engine, IdGenerator cmdIdGen, String dmSessionId, boolean serverInitiatedSession) throws ProtocolException {

        this.engine = engine;
        this.device = device;
        this.cmdIdGen = cmdIdGen;
        this.factory = engine.getFactory();
        this.devUtil = new DeviceUtils(factory);

        try {
            // Every returned transition is checked for bootstrap, but only the first one supplies
            // commands.
            TransitionDTO[] transitions = engine.getCorrespondingTransition(device, dmSessionId, serverInitiatedSession);
            for (TransitionDTO transitionDTO : transitions) {
                logger.warn("XXX checking transition " + transitionDTO);
                if (engine.isBootstrapTransition(transitionDTO, device)) {
                    logger.warn("XXX is bootstrap: " + transitionDTO);
                    // Bootstrap transitions are marked with code 8 and a timestamp at once, and
                    // the device gets its bootstrapped property.
                    TransitionHelper.updateTransition(transitionDTO.getId(), Short.valueOf((short) 8), null, new Date());
                    try {
                        devUtil.setPropertyAndSave(device.getId(), "OmaDmBootstrapped", "1", "server", "[system]");
                    }
                    catch (UpdateException e) {
                        // A failed property save is logged and does not stop wasBootstrapped from
                        // being set.
                        logger.warn("could not set bootstrapped property for device=\"" + device + "\"", e);
                    }
                    wasBootstrapped = true;
                }
            }
            // Commands are selected and built inside one transaction; on failure the transition
            // gets error -19 or -10 and transitionId is cleared, so later messages are ignored.
            if (transitions.length > 0) {
                Integer rcsObjectId = transitions[0].getRcsobjectId();
                transitionId = transitions[0].getId();
                OmaDmCommandFilter filter = new OmaDmCommandFilter();
                filter.setForeignId(rcsObjectId);
                // Command selection and building share one transaction so that a failure in either
                // rolls both back.
                factory.beginTransaction();
                try {
                    OmaDmCommandDTO[] commandDto = factory.getOmaDmCommandDAO().selectOmaDmCommand(filter);
                    // The builder uses the session's id generator, so command ids it assigns line
                    // up with the CmdRef values later found in commandMapping.
                    commandBuilder = new CommandBuilder(cmdIdGen);
                    commandCache = commandBuilder.buildCommands(commandDto);
                    commandMapping = commandBuilder.getCommandMapping();

                    // fill cleanCommands (if they exist) into cleaningHandler, which is processed first
                    ArrayList<AbstractCommand> cleanCommands = commandBuilder.getCleanCommands();
                    if (cleanCommands != null && !cleanCommands.isEmpty()) {
                        // Cleanup commands get their own handler, which handlePhaseMessage runs
                        // before the regular queue.
                        cleaningPhaseHandler = new CleaningPhaseHandler(cmdIdGen, cleanCommands);
                    }
                    factory.commitTransaction();
                }
                catch (SelectException e) {
                    factory.rollbackTransaction();
                    logger.error("Could not find commands for RcsMo=\"" + rcsObjectId + "\"", e);
                    TransitionHelper.updateTransition(transitionId, null, new Short((short) -19));
                    transitionId = null;
                }
                catch (OmaDmProfileException e) {
                    factory.rollbackTransaction();
                    logger.error("Could not create commands for RcsMo=\"" + rcsObjectId + "\"", e);
                    TransitionHelper.updateTransition(transitionId, null, new Short((short) -10));
                    transitionId = null;
                }
            }
        }
        catch (SelectException e) {
            // If transition selection fails, transitionId stays null and later messages do nothing
            // beyond the TARM step.
            logger.error("could not select transition for session dmsid=" + dmSessionId, e);
        }
    }

    /**
     * Matches each status to a sent command through its CmdRef and copies the status data into the
     * command record; unknown references are only logged.
     */
    private void analyzeStatusList(SyncML request) {
        List<Status> statusList = request.getSyncBody().getStatusList();
        for (Status status : statusList) {
            Long cmdRef = Long.valueOf(status.getCmdRef());
            OmaDmCommandDTO dto = commandMapping.get(cmdRef);
            if (dto == null) {
                logger.debug("status for cmdId=\"" + cmdRef + "\", name=\"" + status.getCmd() + "\" ignored");
            }
            else {
                // "Clean" commands take any status by reference alone, without checking the
                // status's command name.
                if (dto.getName().equals("Clean")) {
                    logger.debug("status for cmdId=\"" + cmdRef + "\", name=\"" + "Clean" + "\" found, setting code=\""
                            + status.getData().getContent() + "\" in commandDto");

                    dto.setResult(status.getData().getContent());
                    commandUpdateSet.add(dto);
                }
                else if (!dto.getName().startsWith(status.getCmd())) {
                    logger.warn("status for cmdId=\"" + cmdRef + "\", name=\"" + status.getCmd() + "\" does not match sent command name=\"" + dto.getName()
                            + "\"");
                }
                else {
                    logger.debug("status for cmdId=\"" + cmdRef + "\", name=\"" + status.getCmd() + "\" found, setting code=\"" + status.getData().getContent()
                            + "\" in commandDto");

                    dto.setResult(status.getData().getContent());
                    commandUpdateSet.add(dto);
                }
            }
        }
    }

    /**
     * For each result on a known command, copies each item's data into every parameter whose node
     * equals the item's source LocURI; parameters with no matching item keep their value.
     */
    private void analyzeResultsList(SyncML request) {
        List<Results> resultList = request.getSyncBody().getResultList();
        for (Results result : resultList) {
            Long cmdRef = Long.valueOf(result.getCmdRef());
            OmaDmCommandDTO dto = commandMapping.get(cmdRef);
            if (dto == null) {
                logger.debug("no matching command found for result for cmdId=\"" + cmdRef + "\", result ignored");
            }
            else {
                List<Item> items = result.getItems();
                for (Item item : items) {
                    List<OmaDmCommandParameterDTO> dtoParams = dto.getParameter();
                    for (OmaDmCommandParameterDTO param : dtoParams) {
                        if (param.getNode().equals(item.getSource().getLocURI())) {
                            logger.debug("result for cmdId=\"" + cmdRef + "\" found, setting result value=\"" + item.getData().getContent()
                                    + "\" for item locUri=\"" + item.getSource().getLocURI() + "\"");
                            param.setResultValue(item.getData().getContent());
                            commandUpdateSet.add(dto);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each record is written in its own transaction, so one failed update is rolled back and
     * logged while the rest are still saved.
     */
    private void updateCommandDtos() {
        OmaDmCommandDAO dao = factory.getOmaDmCommandDAO();
        for (OmaDmCommandDTO dto : commandUpdateSet) {
            factory.beginTransaction();
            try {
                dao.updateOmaDmCommand(dto, "[system]");
                factory.commitTransaction();
            }
            catch (UpdateException e) {
                factory.rollbackTransaction();
                logger.warn("could not update command DTOs", e);
            }
        }
    }

    /**
     * Returns TRUE, FALSE or null, where null means no matching TARM status item. Only results
     * whose target and item source both equal the delivery LastStatus path count.
     */
    private Boolean checkForTarmResult(SyncML request) {
        Boolean success = null;
        boolean foundNegativeResult = false;
        SyncBody body = request.getSyncBody();

        try {
            List<Results> resultList = body.getResultList();
            for (Results result : resultList) {
                if (result.getTargetRef().equals("./PolicyMgmt/Delivery/LastStatus")) {
                    List<Item> items = result.getItems();
                    for (Item item : items) {
                        if (item.getSource().getLocURI().equals("./PolicyMgmt/Delivery/LastStatus")) {
                            String statusText = item.getData().getContent();
                            // A status text containing "Operation Ok" counts as success and stores
                            // the TARM-established flag that the policy branch checks.
                            if (statusText.contains("Operation Ok")) {
                                devUtil.setPropertyAndSave(device.getId(), "OmaDmTarmEstablished", "1", "server", "[system]");
                                success = Boolean.valueOf(true);
                            }
                            else {
                                logger.info("establishing TARM relationship has failed: error=\"" + statusText + "\"");
                                // A failed TARM attempt sets the transition to codes 104 and -31
                                // with a timestamp.
                                TransitionHelper.updateTransition(transitionId, Short.valueOf((short) 104),
                                        Short.valueOf((short) -31), new Date());
                                foundNegativeResult = true;
                            }
                        }
                    }
                }
            }
        }
        catch (UpdateException e) {
            // A failed save leaves the loop; unless a negative result was already seen, the method
            // returns whatever success held before, possibly null.
            logger.warn("could not set TARM-Established property for device=\"" + device + "\"", e);
        }

        // A negative result outweighs any positive one in the same message.
        if (foundNegativeResult) {
            return Boolean.valueOf(false);
        }
        return success;
    }
}
