/*
 * Contract for handlers that take one parsed SyncML command, fill in the given Status for it and
 * return any commands to send back.
 */
package com.tornebex.smartman.oma.ds.handler;

import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.oma.ds.exception.OmaDsSyncException;
import com.tornebex.smartman.oma.ds.protocol.elements.AbstractCommand;
import com.tornebex.smartman.oma.ds.protocol.elements.Status;

import java.util.List;

/**
 * Command handler interface
 */

public interface CommandHandler {
	public List<AbstractCommand> handleCommand(DeviceDTO device, AbstractCommand command, Status status) throws OmaDsSyncException;
}
