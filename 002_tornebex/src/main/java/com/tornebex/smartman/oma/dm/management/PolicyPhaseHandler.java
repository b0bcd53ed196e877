package com.tornebex.smartman.oma.dm.management;

import com.tornebex.smartman.oma.TransitionHelper;
import com.tornebex.smartman.oma.dm.PolicyTools;
import com.tornebex.smartman.oma.dm.protocol.IdGenerator;
import com.tornebex.smartman.oma.dm.protocol.elements.Data;
import com.tornebex.smartman.oma.dm.protocol.elements.Exec;
import com.tornebex.smartman.oma.dm.protocol.elements.Get;
import com.tornebex.smartman.oma.dm.protocol.elements.Item;
import com.tornebex.smartman.oma.dm.protocol.elements.Meta;
import com.tornebex.smartman.oma.dm.protocol.elements.Results;
import com.tornebex.smartman.oma.dm.protocol.elements.Sequence;
import com.tornebex.smartman.oma.dm.protocol.elements.Status;
import com.tornebex.smartman.oma.dm.protocol.elements.SyncML;
import com.tornebex.smartman.oma.dm.protocol.elements.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * implements the policy enforcement phase: requests the list of policies from
 * the client and delivers the enabled ones as XACML data, using 'Meta/Format'
 * to announce the data format
 * 
 */
public class PolicyPhaseHandler {
	private static Logger logger = Logger.getLogger(PolicyPhaseHandler.class);

	/**
	 * defines list of policies on SYNMCL_NODE
	 */
	public static final String POLICY_LIST_NODE = "./PolicyMgmt/Policies";

	/**
	 * defines delivery endpoint for policies on SYNCML_NODE
	 */
	public static final String POLICY_DELIVERY_SINK_NODE = "./PolicyMgmt/Delivery/Sink";

	/**
	 * defines status endpoint for delivery of policies on SYNCML_NODE
	 */
	public static final String POLICY_DELIVERY_LASTSTATUS_NODE = "./PolicyMgmt/Delivery/LastStatus";

	/**
	 * defines text which is returned for POLICY_DELIVERY_LASTSTATUS_NODE if no
	 * error occurred
	 */
	public static final String POLICY_DELIVERY_LASTSTATUS_OPERATION_OK = "Operation Ok";

	/**
	 * state is used for tracking communication with client
	 */
	private enum State {
		SEND_GETCOMMANDS, ANALYZE_GETRESULTS, ANALYZE_EXECRESULTS
	}

	private IdGenerator cmdIdGen;
	private Integer transitionId;

	private State state;
	private boolean finished;
	private boolean success;
	private ArrayList<Status> receivedStatus = new ArrayList<Status>();
	private ArrayList<Results> receivedResults = new ArrayList<Results>();
	private Get initialGetCommand;

	/**
	 * mapping policy_name -> used?
	 */
	private Map<String, Boolean> policyMap;

	/**
	 * mapping CmdId of the LastStatus Get -> policy name, used to map
	 * client-responses to the delivered policies independently of the order
	 * in which the replies arrive
	 */
	private Map<Long, String> policyResultMap;

	/**
	 * Starts in SEND_GETCOMMANDS and not finished; only
	 * terminal_security_management_enforcement_policy is marked as used, so only that policy can
	 * ever be delivered.
	 */
	public PolicyPhaseHandler(IdGenerator cmdIdGen, Integer transitionId) {
		state = State.SEND_GETCOMMANDS;
		this.cmdIdGen = cmdIdGen;
		this.transitionId = transitionId;
		finished = false;
		success = false;

		/**
		 * mapping of policy (name -> used?) which is send to client
		 */
		policyMap = new HashMap<String, Boolean>();
		policyMap.put("email_enforcement_policy", false);
		policyMap.put("syncml_enforcement_policy", false);
		policyMap.put("terminal_security_management_enforcement_policy", true);
		policyMap.put("cert_mapping_policy", false);
		policyMap.put("datasync_enforcement_policy", false);
		policyMap.put("ap_enforcement_policy", false);
		policyMap.put("wlan_enforcement_policy", false);
		policyMap.put("im_enforcement_policy", false);
		policyMap.put("application_management_enforcement_policy", false);
		policyMap.put("customization_management_enforcement_policy", false);
		policyMap.put("device_lock_passcode_visibility_policy", false);
		policyMap.put("thirdparty_secure_ids_policy", false);
		policyMap.put("certificate_mapping_rights_policy", false);
		policyMap.put("roles_mapping_policy", false);
		policyMap.put("initial_trustedadmin_policy", false);
		policyMap.put("trustedadmin_meta_policy", false);
		policyMap.put("application_meta_policy", false);
	}

	/**
	 * handles incoming SyncML call in regard of the current protocol state
	 * 
	 * @param request
	 * @param response
	 */
	public void handleMessage(SyncML request, SyncML response) {
		// if this is not the last message of the client -> tell client that we
		// expect one further message
		response.getSyncBody().setFinal(false);

		// Each call advances at most one state; SEND_GETCOMMANDS always moves on after one
		// message, while the ANALYZE states wait until the client sets final.
		switch (state) {
		case SEND_GETCOMMANDS:
			/*
			 * send get command for the policy list node
			 */
			initialGetCommand = new Get(cmdIdGen.next());
			Item item = new Item();
			item.setTarget(new Target(POLICY_LIST_NODE));
			initialGetCommand.addItem(item);

			response.getSyncBody().addCommand(initialGetCommand);
			// Final is set to true here because the Get is the whole server message, overriding
			// the false set above.
			response.getSyncBody().setFinal(true);
			moveState(State.ANALYZE_GETRESULTS);
			break;

		case ANALYZE_GETRESULTS:
			// Status and Results accumulate across client messages until the client marks its last
			// one final, so replies split over several messages are still analyzed together.
			receivedStatus.addAll(request.getSyncBody().getStatusList());
			receivedResults.addAll(request.getSyncBody().getResultList());

			// if client set final=true, we'll check results after that iteration
			if (request.getSyncBody().isFinal()) {
				logger.debug("client set final, checking status and result elements");
				analyzeGetResultsAndCreateExecs(response);

				// clear results from this storage, during next iteration we can create it anew
				receivedStatus.clear();
				receivedResults.clear();
			}
			break;

		case ANALYZE_EXECRESULTS:
			receivedStatus.addAll(request.getSyncBody().getStatusList());
			receivedResults.addAll(request.getSyncBody().getResultList());

			if (request.getSyncBody().isFinal()) {
				// check if we could successfully request all policies
				analyzeExecResults();
				// Finished is set after the final Exec reply whatever the outcome; isSuccessful
				// tells success apart.
				finished = true;
			}

			break;
		}
	}

	/**
	 * If the list Get failed, this returns early without moving state and without touching the
	 * response final flag, leaving final false.
	 */
	private void analyzeGetResultsAndCreateExecs(SyncML response) {
		/*
		 * check status of get command, if request failed -> no update of client
		 * policies possible
		 */
		for (Status status : receivedStatus) {
			// Only the Status answering the list Get matters; any non-200 code ends the phase.
			if (status.getCmdRef().equals(initialGetCommand.getCmdID().toString())) {
				if (!status.getData().getContent().equals(Integer.toString(200))) {
					/*
					 * permission denied (or not found)
					 */
					logger.warn("GET for node=\"" + POLICY_LIST_NODE + "\" failed " + "with status=\""
							+ status.getData().getContent() + "\"");
					finished = true;
					return;
				}
			}
		}

		// When several matching items arrive, execsCreated holds only the count from the last one,
		// and policyResultMap is rebuilt each time.
		int execsCreated = 0;

		// if result arrived
		for (Results result : receivedResults) {
			// check cmd_ref for right one
			if (result.getCmdRef().equals(initialGetCommand.getCmdID().toString())) {
				List<Item> items = result.getItems();
				for (Item item : items) {
					// check target for right one
					if (item.getSource().getLocURI().equals(POLICY_LIST_NODE)) {
						String returnedPolicies = item.getData().getContent();

						// split policies as they are '/' separated on device
						String[] policies = returnedPolicies.split("/");

						execsCreated = createPolicyExecCommands(response, policies);
					}
				}
			}
		}

		/*
		 * set the final flag to true if we have commands to send, else set
		 * finished to true because we don't have a next message
		 */
		response.getSyncBody().setFinal(execsCreated > 0);
		// With nothing to deliver the phase ends here, but the state still moves to
		// ANALYZE_EXECRESULTS.
		finished = execsCreated == 0;

		moveState(State.ANALYZE_EXECRESULTS);
	}

	/**
	 * Returns the number of Sequences added; a policy with no XACML from PolicyTools is silently
	 * skipped.
	 */
	private int createPolicyExecCommands(SyncML response, String[] policies) {
		/*
		 * for every policy reported by the client which is marked as used on
		 * the server (set in constructor), send its XACML data to the client
		 * followed by a Get of the delivery status
		 */
		int execsCreated = 0;
		policyResultMap = new HashMap<Long, String>();

		for (String policy : policies) {
			// only send if it is on client and have to send to the client
			if ((policyMap.containsKey(policy)) && policyMap.get(policy)) {
				String xacml = PolicyTools.getXacmlForPolicy(policy);
				if (xacml != null) {
					// Each delivery takes three command IDs in order: Sequence, Exec, Get.
					Sequence seq = new Sequence(cmdIdGen.next());

					Exec exec = new Exec(cmdIdGen.next());
					Item execItem = new Item();
					execItem.setTarget(new Target(POLICY_DELIVERY_SINK_NODE));
					Meta itemMeta = new Meta();
					itemMeta.setFormat("xml");
					execItem.setMeta(itemMeta);
					execItem.setData(new Data(xacml));
					exec.addItem(execItem);

					// The LastStatus Get sits after the Exec in the same Sequence so it reads the
					// status of that delivery.
					Get get = new Get(cmdIdGen.next());
					Item getItem = new Item();
					getItem.setTarget(new Target(POLICY_DELIVERY_LASTSTATUS_NODE));
					get.addItem(getItem);

					seq.addCommand(exec);
					seq.addCommand(get);
					// Keyed by the Get's CmdID, which the client echoes as CmdRef in its Results.
					policyResultMap.put(get.getCmdID(), policy);

					response.getSyncBody().addCommand(seq);
					execsCreated++;
				}
			}
		}
		return execsCreated;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isSuccessful() {
		return success;
	}

	/**
	 * switch protocol to another state and log transition
	 * 
	 * @param newState new protocol state
	 */
	private void moveState(State newState) {
		logger.debug("moving state from " + state + " to " + newState);
		state = newState;
	}

	private void analyzeExecResults() {
		// Success starts true, so with no matching results or unknown CmdRefs the phase counts as
		// successful.
		success = true;

		for (Results result : receivedResults) {
			// if it is relevant result for Exec of policies
			if (result.getTargetRef().equals(POLICY_DELIVERY_LASTSTATUS_NODE)) {
				List<Item> items = result.getItems();
				for (Item item : items) {
					// if thats item we requested
					if (item.getSource().getLocURI().equals(POLICY_DELIVERY_LASTSTATUS_NODE)) {
						/**
						 * if policy was successful transferred, client sets
						 * "Operation Ok" and append optional failures
						 */
						String msg = item.getData().getContent();

						// CmdRef must be numeric; a non-numeric value throws
						// NumberFormatException.
						String policy = this.policyResultMap.get(Long.parseLong(result.getCmdRef()));
						if (policy != null) {
							// contains is used because the client may append failure text after
							// "Operation Ok".
							if (msg.contains(PolicyPhaseHandler.POLICY_DELIVERY_LASTSTATUS_OPERATION_OK)) {
								logger.info("policy \"" + policy + "\" successfully requested.");
							} else {
								// policy send failed
								logger.warn("policy \"" + policy + "\" could not be requested, " + "error=\"" + msg
										+ "\"");
								success = false;
							}
						}
					}
				}
			}
		}

		// The transition is updated only on failure; success leaves it unchanged.
		if (!success) {
			/*
			 * if we do not have success -> set status to 'device could not be
			 * updated'
			 */

			TransitionHelper.updateTransition(this.transitionId, Short.valueOf((short) 104),
					Short.valueOf((short) -32), new Date());
		}
	}
}
