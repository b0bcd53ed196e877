/*
 * Contract for an engine that turns one SyncML request into one response per processMessage call,
 * keeping session state between calls until endSession. Callers set the HTTP session id and slot
 * provider before processing, as OmaSyncBean does right after construction.
 */
package com.tornebex.smartman.oma.ds;

import com.tornebex.smartman.oma.SessionSlotProvider;
import com.tornebex.smartman.oma.SyncMLRequest;
import com.tornebex.smartman.oma.SyncMLResponse;
import com.tornebex.smartman.oma.exception.ProtocolException;
import com.tornebex.smartman.oma.exception.RequestParseException;
import com.tornebex.smartman.oma.exception.ResponseCreationException;
import com.tornebex.smartman.oma.exception.ServerBusyException;

/**
 * Interface for objects that process SyncML messages
 */

public interface SyncEngine {
    SyncMLResponse processMessage(SyncMLRequest request) throws ServerBusyException, ProtocolException, RequestParseException, ResponseCreationException;

    /**
     * Called when the bean is removed, to close the session the engine has kept across messages.
     */
    void endSession();

    public void setHttpSessionId(String httpSessionId);

    public String getHttpSessionId();

    public void setSessionSlotProvider(SessionSlotProvider sessionSlotProvider);

    public long getMaxMsgSize();

    public long getMaxObjSize();

    public SyncContext getSyncContext();
}
