/*
 * Contract for one phase of a device management session: handlePhaseStart receives the session
 * context, handlePhaseMessage reads each incoming SyncML message and fills the outgoing one, and
 * handlePhaseEnd reports whether the session was aborted.
 */
package com.tornebex.smartman.winphone.mdm.management;

import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.winphone.mdm.WinPhoneMDMEngine;
import com.tornebex.smartman.winphone.mdm.exception.ProtocolException;
import com.tornebex.smartman.winphone.mdm.protocol.IdGenerator;
import com.tornebex.smartman.winphone.mdm.protocol.elements.SyncBody;
import com.tornebex.smartman.winphone.mdm.protocol.elements.SyncML;

public interface ManagementPhaseHandler {

    public void handlePhaseStart(DeviceDTO device, WinPhoneMDMEngine engine, IdGenerator idGenerator, String userName, boolean isClientInitiated, SyncBody body) throws ProtocolException;

    public void handlePhaseMessage(SyncML incoming, SyncML out) throws ProtocolException;

    public void handlePhaseEnd(boolean abortedSession);

}
