package com.tornebex.smartman.oma.dm.protocol;

import com.tornebex.smartman.oma.dm.PolicyTools;
import com.tornebex.smartman.oma.dm.protocol.elements.AbstractCommand;
import com.tornebex.smartman.oma.dm.protocol.elements.Alert;
import com.tornebex.smartman.oma.dm.protocol.elements.Data;
import com.tornebex.smartman.oma.dm.protocol.elements.Get;
import com.tornebex.smartman.oma.dm.protocol.elements.Item;
import com.tornebex.smartman.oma.dm.protocol.elements.Replace;
import com.tornebex.smartman.oma.dm.protocol.elements.Source;
import com.tornebex.smartman.oma.dm.protocol.elements.Status;
import com.tornebex.smartman.oma.dm.protocol.elements.SyncBody;
import com.tornebex.smartman.oma.dm.protocol.elements.Target;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * set of tools to access common used functions useful for utilization of OMA DM
 * protocol actions
 */
public class ProtocolTools {
	private static transient Log logger = LogFactory.getLog("ProtocolTools");

	/**
	 * if the imei is reported using the prefix "IMEI:" then we will result the
	 * imei, cutting prefix of locUri.
	 * 
	 * @param locUri
	 *            referenced input string
	 * @return extracted imei code as string or if prefix couldnt be found the
	 *         unmodified input string
	 */
	public static String getImeiFromLocUri(String locUri) {
		String prefix = "IMEI:";
		// Case-sensitive; "imei:123" is returned unchanged, while "IMEI:123" gives "123".
		if (locUri.startsWith(prefix)) {
			return locUri.substring(prefix.length(), locUri.length());
		}

		return locUri;
	}

	/**
	 * extracts alert that client used to initiate communication - either client
	 * triggered (CLIENT INITIATED) or (SERVER INITIATED)
	 * 
	 * @param body
	 *            syncbody to search for alert commands
	 * @return null if no initiation alert found, initiation alert otherwise
	 */
	public static Alert getInitiationAlert(SyncBody body) {
		ArrayList<Alert> alertList = body.getAlertList();
		logger.debug("getInitiationAlert(): " + alertList.size() + " alerts in list");
		// Returns the first alert whose data parses as 1200 or 1201; alerts with null or
		// non-numeric data are skipped.
		for (Alert alert : alertList) {
			String alertData = alert.getData().getContent();
			if (alertData != null) {
				int code = 0;
				try {
					code = Integer.parseInt(alertData);
				} catch (NumberFormatException nfe) {
					logger.debug("getInitiationAlert(): could not parse alert code: " + nfe.getMessage());
					continue;
				}
				if (code == 1201 
						|| code == 1200) {
					logger.debug("getInitiationAlert(): found initiation alert: " + alert);
					return alert;
				}
			} else {
				logger.debug("getInitiationAlert(): data is null, skipping...");
			}
		}

		logger.debug("getInitiationAlert(): no initiation alert found");
		return null;
	}

	/**
	 * checks if that protocol action was CLIENT- or SERVER-INITIATED
	 * 
	 * @param alert
	 *            pointer to object
	 * @return true if alert alerted 1201 (CLIENT-INITIATED)
	 */
	public static boolean isClientTriggered(Alert alert) {
		if (alert == null)
			return false;

		// Unlike getInitiationAlert, a non-numeric code here throws NumberFormatException and null
		// data is not checked.
		int code = Integer.parseInt(alert.getData().getContent());
		if (code == 1201)
			return true;

		return false;
	}

	/**
	 * checks if that protocol action was CLIENT- or SERVER-INITIATED
	 * 
	 * @param alert
	 *            pointer to object
	 * @return true if alert alerted 1200 (SERVER-INITIATED)
	 */
	public static boolean isServerTriggered(Alert alert) {
		if (alert == null)
			return false;

		// Same parsing rule as isClientTriggered, so null or non-numeric data is not tolerated.
		int code = Integer.parseInt(alert.getData().getContent());
		if (code == 1200)
			return true;

		return false;
	}

	/**
	 * creates a source element based on given target element
	 * 
	 * @param target target object which containing locURI(and locName)
	 * @return source object including same locURI, locName values as target object
	 */
	public static Source sourceFromTarget(Target target) {
		return new Source(target.getLocURI(), target.getLocName());
	}

	/**
	 * creates a target element based on a given source element (needed to
	 * report status/result)
	 * 
	 * @param source source object containing locURI (locName)
	 * @return target object with same locURI, locName, but without refURI
	 */
	public static Target targetFromSource(Source source) {
		// refURI is dropped on purpose, since a status or result target needs only locURI and
		// locName.
		return new Target(source.getLocURI(), source.getLocName(), null);
	}
	
	/**
	 * extracts first Replace command in syncbody
	 * 
	 * @param body
	 *            syncbody to search for Replace commands in
	 * @return null if Replace command could not be found, Replace command if
	 *         found
	 */
	public static Replace getDevInfoReplace(SyncBody body) {
		ArrayList<AbstractCommand> commandList = body.getCommandList();
		logger.debug("getDevInfoReplace(): " + commandList.size() + " commands in list");
		// Returns the first Replace of any kind; it does not check that the Replace carries device
		// info.
		for (AbstractCommand cmd : commandList) {
			if (cmd instanceof Replace) {
				logger.debug("getDevInfoReplace(): Replace command found");
				return (Replace) cmd;
			}
		}
		logger.debug("getDevInfoReplace(): no replace command found");

		return null;
	}

	
	/**
	 * creates an Alert with code 1223 (Session Abort)
	 * 
	 * @param cmdId next possible command id, integer
	 * @return ready to send Alert with cmdId, 1223 as code
	 */
	public static Alert createSessionAbort(long cmdId) {
		Alert sessionAbort = new Alert(Long.valueOf(cmdId));
		// The code is sent as its decimal string, "1223".
		sessionAbort.setData(new Data(Integer.toString(1223)));
		return sessionAbort;
	}

	/**
	 * creates an Alert with code 1222 (next message request)
	 * 
	 * @param cmdId next possible command id, integer
	 * @return ready to send Alert with given cmdId, 1222 as code
	 */
	public static Alert createNextMessageAlert(long cmdId) {
		Alert alert = new Alert(Long.valueOf(cmdId));
		// The code is sent as its decimal string, "1222".
		alert.setData(new Data(Integer.toString(1222)));
		return alert;
	}
	
	/**
	 * creates an Status with given code (e.g. 200=SUCCESS) of Alert command
	 *   
	 * @param alert alert command which needs an Status element
	 * @param cmdId next cmdId in queue for this client, can be obtained from incoming message
	 * @param msgRef this is the message id we are working on, e.g. responding to
	 * @param statusCode status code to report
	 * @return Status object with referece to alert, msgRef and code as data
	 */
	public static Status createStatusForAlert(Alert alert, long cmdId, String msgRef, int statusCode) { 
		Status status = new Status(Long.valueOf(cmdId));
		// CmdRef is the alert's CmdID as a string so the client can match this status to its
		// alert.
		status.setCmdRef(alert.getCmdID().toString());
		status.setMsgRef(msgRef);
		status.setCmd(alert.getCommandName());
		status.setData(new Data(Integer.toString(statusCode)));
		
		return status;
	}
	
	/**
	 * creates a Get command to check if client uses right XACML format for TARM 
	 * 
	 * @param cmdId current command id where to add a get command
	 * @return Get command for the roles mapping policy rule node
	 */
	public static AbstractCommand createCheckTarmCommand(long cmdId) {
		Get get = new Get(Long.valueOf(cmdId));
		Item item = new Item();
		// The node path is "./PolicyMgmt/Rules/" followed by the rule name from PolicyTools.
		item.setTarget(new Target("./PolicyMgmt/Rules/" + PolicyTools.ROLES_MAPPING_POLICY_RULE));
		get.addItem(item);
				
		return get;
	}
}
