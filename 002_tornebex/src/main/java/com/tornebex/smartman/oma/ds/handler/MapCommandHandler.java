/*
 * Acknowledges a client Map command with status 200 and produces no reply commands.
 */
package com.tornebex.smartman.oma.ds.handler;

import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.oma.ds.protocol.elements.AbstractCommand;
import com.tornebex.smartman.oma.ds.protocol.elements.Data;
import com.tornebex.smartman.oma.ds.protocol.elements.Map;
import com.tornebex.smartman.oma.ds.protocol.elements.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler for Map commands
 */
public class MapCommandHandler implements CommandHandler {

	public List<AbstractCommand> handleCommand(DeviceDTO device, AbstractCommand command, Status status) {

		// Returns null for any other command type, so a caller can tell the command was not
		// handled here.
		if (!(command instanceof Map)) {
			return null;
		}

		// With no Status given, nothing is recorded, yet the empty list still marks the Map as
		// handled.
		if(status != null) {
			Map map = (Map) command;
			status.setCmd("Map");
			status.setCmdRef(String.valueOf(map.getCmdID()));
			status.addSourceRef(map.getSource().getLocURI());
			status.addTargetRef(map.getTarget().getLocURI());
			status.setData(new Data(200));
		}

		return new ArrayList<AbstractCommand>(0);
	}

}
