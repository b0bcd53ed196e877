/*
 * Runs a cleanup exchange with a device in three steps. It first sends the Get commands passed to
 * the constructor. It then buffers Status and Results from the client until a final message
 * arrives, and turns matching path segments into Delete commands. Last, it checks that every
 * Delete was answered with 200. Statuses and results are accumulated over several messages, and
 * only the client's final flag triggers analysis. The constructor's list is kept by reference and
 * is changed in place as commands are matched. cleanupFinished reports completion, and any missing
 * answer raises OmaDmCleaningException.
 */
package com.tornebex.smartman.oma.dm.management;

import com.tornebex.smartman.data.bo.exception.OmaDmCleaningException;
import com.tornebex.smartman.oma.dm.protocol.IdGenerator;
import com.tornebex.smartman.oma.dm.protocol.elements.AbstractCommand;
import com.tornebex.smartman.oma.dm.protocol.elements.Delete;
import com.tornebex.smartman.oma.dm.protocol.elements.Item;
import com.tornebex.smartman.oma.dm.protocol.elements.Results;
import com.tornebex.smartman.oma.dm.protocol.elements.Status;
import com.tornebex.smartman.oma.dm.protocol.elements.SyncBody;
import com.tornebex.smartman.oma.dm.protocol.elements.SyncML;
import com.tornebex.smartman.oma.dm.protocol.elements.Target;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CleaningPhaseHandler {

	private static Logger logger = Logger.getLogger(CleaningPhaseHandler.class);

	private enum State {
		SEND_GETCOMMANDS, ANALYZE_GETRESULTS, ANALYZE_DELETERESULTS
	}

	public static final String CLI_PREFIX = "cli";

	/**
	 * Only moves forward, from SEND_GETCOMMANDS to ANALYZE_GETRESULTS to ANALYZE_DELETERESULTS; no
	 * path leads back.
	 */
	private State state;

	private IdGenerator cmdIdGen;

	/**
	 * Filled across non-final client messages and cleared once the Get answers have been analyzed,
	 * so the delete check sees only later statuses.
	 */
	private ArrayList<Status> receivedStatus = new ArrayList<Status>();

	private ArrayList<Results> receivedResults = new ArrayList<Results>();

	/**
	 * Commands still awaiting a check. After the Get analysis it holds only the Delete commands
	 * that were sent.
	 */
	private ArrayList<AbstractCommand> cleanCommands;

	private boolean finished = false;

	public CleaningPhaseHandler(IdGenerator cmdIdGen, ArrayList<AbstractCommand> cleanCommands) {
		this.state = State.SEND_GETCOMMANDS;
		this.cmdIdGen = cmdIdGen;
		this.cleanCommands = cleanCommands;
	}

	public void handleMessage(SyncML request, SyncML response) throws OmaDmCleaningException {
		// Non-final by default; only the Get-sending step and a step that emits Deletes set final
		// to true.
		response.getSyncBody().setFinal(false);

		switch (state) {
		case SEND_GETCOMMANDS: {
			// send the Get commands
			for (AbstractCommand command : cleanCommands) {
				response.getSyncBody().addCommand(command);
			}

			response.getSyncBody().setFinal(true); // we send all get commands
			// now wait for results

			moveState(State.ANALYZE_GETRESULTS);
			break;
		}

		case ANALYZE_GETRESULTS: {
			// store received status and result
			this.receivedStatus.addAll(request.getSyncBody().getStatusList());
			this.receivedResults.addAll(request.getSyncBody().getResultList());

			// if final=true --> now analyze received results and construct delete commands, if necessary
			if (request.getSyncBody().isFinal()) {
				logger.debug("client set final, checking status and result elements");

				// Clearing after the analysis matters because the delete step appends to the same
				// status list. This clearing is skipped if the analysis throws.
				analyzeGetResultsAndCreateDeletes(response);

				receivedStatus.clear();
				receivedResults.clear();
			}
			break;
		}

		case ANALYZE_DELETERESULTS: {
			this.receivedStatus.addAll(request.getSyncBody().getStatusList());

			// now analyze results...
			if (request.getSyncBody().isFinal()) {
				logger.debug("client set final, checking status elements for delete commands");
				analyzeDeleteResults();
			}
			break;
		}

		default:
			logger.error("unknown state " + state);
			break;
		}
	}

	private void moveState(State newState) {
		logger.debug("moving state from " + state + " to " + newState);
		this.state = newState;
	}

	public boolean cleanupFinished() {
		return finished;
	}

	private void analyzeGetResultsAndCreateDeletes(SyncML response) throws OmaDmCleaningException {

		/*
		 * first check if all commands we expected are answered
		 */

		ArrayList<AbstractCommand> completedList = new ArrayList<AbstractCommand>();
		// A command counts as answered when a Status has a CmdRef equal to its ID string and data
		// exactly "200". For example, Get 3 with Status CmdRef "3", data "200" is done; data "404"
		// leaves it open.
		for (AbstractCommand cmd : cleanCommands) {
			for (Status status : receivedStatus) {
				if (status.getCmdRef().equals(cmd.getCmdID().toString())
						&& status.getData().getContent().equals(Integer.toString(200))) {
					completedList.add(cmd);
					break;
				}
			}
		}
		// Any command still left here had no successful status, and that fails the whole phase.
		cleanCommands.removeAll(completedList);

		// there are no more open commands: we can start deleting found chunks
		if (!cleanCommands.isEmpty()) {
			throw new OmaDmCleaningException("analyzeGetResults() failed; not enough successful status elements received");
		}
		// Restores the Gets that removeAll took out, because the results pass below iterates the
		// same list again.
		cleanCommands.addAll(completedList);
		completedList.clear();

		/*
		 * now check the results
		 */

		ArrayList<AbstractCommand> deleteCommands = new ArrayList<AbstractCommand>();

		for (AbstractCommand cmd : cleanCommands) {
			for (Results result : receivedResults) {
				if (result.getCmdRef().equals(cmd.getCmdID().toString())) {
					completedList.add(cmd);
					ArrayList<Item> items = result.getItems();
					for (Item item : items) {
						String basePath = item.getSource().getLocURI();
						// An item without data adds no Delete, but its command still counts as
						// having a result.
						if (item.getData() == null || item.getData().getContent() == null) {
							continue;
						}
						// Each segment of the data that starts with "smartMan" or CLI_PREFIX
						// becomes a Delete under the item's source URI. For example, source "./A"
						// with data "smartMan1/x/cli2" yields Deletes for "./A/smartMan1" and
						// "./A/cli2", and "x" is ignored.
						String[] tokens = item.getData().getContent().split("/");
						for (String token : tokens) {
							if (token.startsWith("smartMan")) {
								// found chunk; delete afterwards
								deleteCommands.add(createDeleteForNode(basePath, token));
							} else if (token.startsWith(CLI_PREFIX)) {
								// found chunk; delete afterwards
								deleteCommands.add(createDeleteForNode(basePath, token));
							}
						}
					}
					// only the first matching result is used per command
					break;
				}
			}
		}
		// Every Get needs at least one Results; after this, with no exception, the list is empty.
		cleanCommands.removeAll(completedList);

		// there are no more open commands: we can start deleting found chunks
		if (!cleanCommands.isEmpty()) {
			throw new OmaDmCleaningException("analyzeGetResults() failed; not enough result elements");
		}

		SyncBody responseBody = response.getSyncBody();

		for (AbstractCommand cmd : deleteCommands) {
			responseBody.addCommand(cmd);
		}

		// With no Deletes to send, the response stays non-final and the phase is already finished.
		// The state still moves on.
		response.getSyncBody().setFinal(!deleteCommands.isEmpty());
		this.finished = deleteCommands.isEmpty();

		// The list now holds only the new Deletes, which analyzeDeleteResults checks against the
		// statuses from the next final message.
		cleanCommands.addAll(deleteCommands);

		moveState(State.ANALYZE_DELETERESULTS);
	}

	/**
	 * Uses the same CmdRef and "200" rule as the Get check. Each Delete must be matched, or the
	 * phase fails and finished stays false.
	 */
	private void analyzeDeleteResults() throws OmaDmCleaningException {
		ArrayList<AbstractCommand> completedList = new ArrayList<AbstractCommand>();
		for (AbstractCommand cmd : cleanCommands) {
			for (Status status : receivedStatus) {
				if (status.getCmdRef().equals(cmd.getCmdID().toString())
						&& status.getData().getContent().equals(Integer.toString(200))) {
					completedList.add(cmd);
					break;
				}
			}
		}
		cleanCommands.removeAll(completedList);

		// every delete command must have been answered successfully
		if (!cleanCommands.isEmpty()) {
			throw new OmaDmCleaningException("analyzeDeleteResults() failed; not enough status elements");
		}
		this.finished = true;
	}

	private Delete createDeleteForNode(String basePath, String token) {
		// Each Delete takes its ID from the shared generator, so IDs continue the numbering of the
		// earlier commands.
		Delete cmd = new Delete(cmdIdGen.next());
		Item item = new Item();
		item.setTarget(new Target(basePath + "/" + token));
		cmd.addItem(item);
		return cmd;
	}
}
