package com.tornebex.smartman.oma.dm.management;

import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.oma.dm.ManagementEngineAdaptor;
import com.tornebex.smartman.oma.dm.protocol.IdGenerator;
import com.tornebex.smartman.oma.dm.protocol.elements.SyncML;
import com.tornebex.smartman.oma.exception.ProtocolException;

/**
 * A management phase is started with handlePhaseStart and receives messages through
 * handlePhaseMessage. It is closed with handlePhaseEnd, whose flag says whether the phase
 * succeeded.
 */
public interface ManagementPhaseHandler {
	/**
	 * Used to pass control over to the handler.
	 * 
	 * @param managementEngine
	 *            engine that executes the method
	 */
	void handlePhaseStart(DeviceDTO deviceDTO, ManagementEngineAdaptor managementEngine, IdGenerator cmdIdGen, String dmSessionId, boolean reset)
			throws ProtocolException;

	/**
	 * Used to pass control over to the handler.
	 * 
	 * @param request
	 *            the request to handle
	 * @param response
	 *            the response to handle
	 */
	void handlePhaseMessage(SyncML request, SyncML response) throws ProtocolException;

	/**
	 * Call to end the phase. The object can draw it's own conclusions for persistent data.
	 */
	void handlePhaseEnd(boolean success);
}
