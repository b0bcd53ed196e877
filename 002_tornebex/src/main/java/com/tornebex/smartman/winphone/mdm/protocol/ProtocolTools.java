/*
 * Static helpers for SyncBody messages. They read an IMEI from a location URI, pick and classify
 * the initiation alert, find the first Replace command, swap Source and Target, and build Alert
 * and Status commands. Alert codes travel as decimal text in the Data content, so readers parse it
 * and builders write it with Integer.toString.
 */
package com.tornebex.smartman.winphone.mdm.protocol;

import com.tornebex.smartman.winphone.mdm.protocol.elements.AbstractCommand;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Alert;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Data;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Replace;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Source;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Status;
import com.tornebex.smartman.winphone.mdm.protocol.elements.SyncBody;
import com.tornebex.smartman.winphone.mdm.protocol.elements.Target;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProtocolTools {

	private static transient Log logger = LogFactory.getLog("ProtocolTools");
	
	/**
	 * Strips a leading "IMEI:" and returns the rest, e.g. "IMEI:1234" gives "1234"; any other
	 * string comes back unchanged, and a null locUri throws NullPointerException.
	 */
	public static String getImeiFromLocUri(String locUri) {
		final String prefix = "IMEI:";
		if (locUri.startsWith(prefix)) {
			return locUri.substring(prefix.length(), locUri.length());
		}
		return (locUri);
	}
	
	/**
	 * Scans alerts in list order and returns the first whose code is 1200, 1201 or 1223, or null
	 * if none matches.
	 */
	public static Alert getInitiationAlert(SyncBody body) {
		ArrayList<Alert> alertList = body.getAlertList();
		logger.debug("getInitiationAlert(): " + alertList.size() + " alerts in list");
		for (Alert alert : alertList) {
			// Check for client- or server-initiated MDM session, or session abort.
			String data = alert.getData().getContent();
			// An alert with no content or non-numeric content, such as "abc", is skipped rather
			// than ending the scan.
			if (data == null) {
				logger.debug("getInitiationAlert(): data is null, skipping...");
				continue;
			}
			int code;
			try {
				code = Integer.parseInt(data);
			} catch (NumberFormatException e) {
				logger.debug("getInitiationAlert(): could not parse alert code: " + e.getMessage());
				continue;
			}
			switch (code) {
			case 1201:
			case 1200:
			case 1223:
				logger.debug("getInitiationAlert(): found initiation alert: " + alert);
				return alert;
			}
		}
		logger.debug("getInitiationAlert(): no initiation alert found");
		return null;
	}
	
	/**
	 * Returns true only for code 1201, and false for null. Non-numeric content throws
	 * NumberFormatException here, so pass alerts already filtered by getInitiationAlert.
	 */
	public static boolean isClientTriggered(Alert alert) {
		if (alert == null) {
			return (false);
		}
		int code = Integer.parseInt(alert.getData().getContent());
		if (code == 1201) {
			return (true);
		} else {
			return (false);
		}
	}
	
	public static boolean isServerTriggered(Alert alert) {
		if (alert == null) {
			return (false);
		}
		int code = Integer.parseInt(alert.getData().getContent());
		if (code == 1200) {
			return (true);
		} else {
			return (false);
		}		
	}

	public static boolean isSessionAbort(Alert alert) {
		if (alert == null) {
			return (false);
		}
		int code = Integer.parseInt(alert.getData().getContent());
		if (code == 1223) {
			return (true);
		} else {
			return (false);
		}		
	}
	
	/**
	 * Copies only the URI and name; targetFromSource likewise passes null as the Target's third
	 * argument.
	 */
	public static Source sourceFromTarget(Target target) {
		return (new Source(target.getLocURI(), target.getLocName()));
	}
	
	public static Target targetFromSource(Source source) {
		return (new Target(source.getLocURI(), source.getLocName(), null));
	}
	
	/**
	 * Returns the first Replace in command order, or null; any later Replace commands are ignored.
	 */
	public static Replace getDevInfoReplace(SyncBody body) {
		ArrayList<AbstractCommand> commands = body.getCommandList();
		logger.debug("getDevInfoReplace(): " + commands.size() + " commands in list");
		for (AbstractCommand cmd : commands) {
			if (cmd instanceof Replace) {
				logger.debug("getDevInfoReplace(): Replace command found");
				return ((Replace) cmd);
			}
		}
		logger.debug("getDevInfoReplace(): no replace command found");
		return (null);
	}
	
	/**
	 * Writes code 1223, the same code isSessionAbort matches.
	 */
	public static Alert createSessionAbort(long cmdId) {
		Alert abort = new Alert(Long.valueOf(cmdId));
		abort.setData(new Data(Integer.toString(1223)));
		return (abort);
	}
	
	public static Alert createNextMessageAlert(long cmdId) {
		Alert alert = new Alert(Long.valueOf(cmdId));
		alert.setData(new Data(Integer.toString(1222)));
		return (alert);
	}
	
	/**
	 * CmdRef is the alert's CmdID as text, Cmd its command name ("Alert"), and Data the statusCode
	 * as decimal text; alert.getCmdID() must not be null.
	 */
	public static Status createStatusForAlert(Alert alert, long cmdId, String msgRef, int statusCode) {
		Status status = new Status(Long.valueOf(cmdId));
		status.setCmdRef(alert.getCmdID().toString());
		status.setMsgRef(msgRef);
		status.setCmd(alert.getCommandName());
		status.setData(new Data(Integer.toString(statusCode)));
		return (status);
	}
	
}
