/*
 * EJB session bean that wraps one SyncEngineImpl per HTTP session and forwards each SyncML request
 * to it. ejbCreate builds the engine and hands it the session id and slot provider, processMessage
 * delegates after a log line, and ejbRemove ends the engine's session. The logger is transient: it
 * is created in ejbCreate and ejbActivate and dropped in ejbPassivate, so each logging method
 * relies on one of those having run first.
 */
package com.tornebex.smartman.oma.ds.ejb;

import com.tornebex.smartman.oma.SessionSlotProvider;
import com.tornebex.smartman.oma.SyncMLRequest;
import com.tornebex.smartman.oma.SyncMLResponse;
import com.tornebex.smartman.oma.ds.SyncEngine;
import com.tornebex.smartman.oma.ds.SyncEngineImpl;
import com.tornebex.smartman.oma.exception.ProtocolException;
import com.tornebex.smartman.oma.exception.RequestParseException;
import com.tornebex.smartman.oma.exception.ResponseCreationException;
import com.tornebex.smartman.oma.exception.ServerBusyException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The OMA DS Sync Bean
 */

public class OmaSyncBean implements SessionBean {

    private transient Log logger = null;

    /**
     * Created once in ejbCreate and held for the bean's lifetime; it stays null until then, so
     * ejbRemove and processMessage need ejbCreate to have succeeded.
     */
    private SyncEngine syncEngine = null;

    private String httpSessionId;

    public OmaSyncBean() {
        super();
    }

    /**
     * Create the Bean. Will be called on session startup
     *
     * @param httpSessionId      the id of the http session
     * @param sessionSlotProvider the provider of session slots for the sync engine
     * @throws javax.ejb.CreateException
     */
    public void ejbCreate(String httpSessionId, SessionSlotProvider sessionSlotProvider) throws CreateException {

        logger = LogFactory.getLog(getClass());

        this.httpSessionId = httpSessionId;

        logger.info("OmaSyncBean.ejbCreate(), sessionId=\"" + httpSessionId + "\"");

        // Any failure while building or configuring the engine becomes a CreateException carrying
        // only the message text, so the container does not get a half-built bean.
        try {
            syncEngine = new SyncEngineImpl();
            syncEngine.setHttpSessionId(httpSessionId);
            syncEngine.setSessionSlotProvider(sessionSlotProvider);
        } catch (Exception e) {
            logger.error("could not find class", e);
            throw new CreateException(e.getMessage());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see javax.ejb.SessionBean#ejbActivate()
     */
    public void ejbActivate() throws EJBException, RemoteException {
        logger = LogFactory.getLog(getClass());
        logger.info("OmaSyncBean.ejbActivate(), sessionId=\"" + httpSessionId + "\"");
    }

    /**
     * (non-Javadoc)
     *
     * @see javax.ejb.SessionBean#ejbPassivate()
     */
    public void ejbPassivate() throws EJBException, RemoteException {
        logger.info("OmaSyncBean.ejbPassivate(), sessionId=\"" + httpSessionId + "\"");
        logger = null;
    }

    /**
     * (non-Javadoc)
     *
     * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
     */
    public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
    }

    /**
     * (non-Javadoc)
     *
     * @see javax.ejb.SessionBean#ejbRemove()
     */
    public void ejbRemove() throws EJBException, RemoteException {
        logger.info("OmaSyncBean.ejbRemove(), sessionId=\"" + httpSessionId + "\"");
        // Lets the engine release its session state when the container discards the bean.
        syncEngine.endSession();
    }

    public SyncMLResponse processMessage(SyncMLRequest request) throws ServerBusyException, ProtocolException, RequestParseException, ResponseCreationException {
        logger.info("OmaSyncBean.processMessage(), sessionId=\"" + httpSessionId + "\"");
        // Exceptions from the engine pass straight through to the caller unchanged.
        return syncEngine.processMessage(request);
    }

}
