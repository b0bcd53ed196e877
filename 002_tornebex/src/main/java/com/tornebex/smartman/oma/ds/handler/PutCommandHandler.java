/*
 * Acknowledges a client Put command with status 200 and returns no reply commands; the Put's
 * content is not read.
 */
package com.tornebex.smartman.oma.ds.handler;

import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.oma.ds.protocol.elements.AbstractCommand;
import com.tornebex.smartman.oma.ds.protocol.elements.Data;
import com.tornebex.smartman.oma.ds.protocol.elements.Put;
import com.tornebex.smartman.oma.ds.protocol.elements.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Command handler for put commands
 */
public class PutCommandHandler implements CommandHandler {

	public List<AbstractCommand> handleCommand(DeviceDTO device, AbstractCommand command, Status status) {

		// Null signals that the command is not a Put.
		if (!(command instanceof Put)) {
			return null;
		}

		// Without a Status, only the empty list is returned.
		if(status != null) {
			Put put = (Put) command;
			status.setCmd("Put");
			status.setCmdRef(String.valueOf(put.getCmdID()));
			status.setData(new Data(200));
		}

		return new ArrayList<AbstractCommand>(0);
	}

}
