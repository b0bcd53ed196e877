/*
 * Session bean that wraps one ManagementEngine per instance. ejbCreate loads the engine
 * implementation by class name and hands it the HTTP session id from the create call,
 * processMessage passes each SyncML request straight to that engine, and ejbRemove ends the
 * engine's session. ejbCreate must run before processMessage, because the engine and logger are
 * null until then.
 */
package com.tornebex.smartman.oma.dm.ejb;

import com.tornebex.smartman.oma.SyncMLRequest;
import com.tornebex.smartman.oma.SyncMLResponse;
import com.tornebex.smartman.oma.dm.ManagementEngine;
import com.tornebex.smartman.oma.exception.ProtocolException;
import com.tornebex.smartman.oma.exception.RequestParseException;
import com.tornebex.smartman.oma.exception.ResponseCreationException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OmaManagementBean implements SessionBean {

	/**
	 * Transient, so it is not kept through passivation: ejbPassivate drops it and ejbActivate
	 * looks it up again.
	 */
	private transient Log logger = null;

	private ManagementEngine mgntEngine = null;

	public void ejbCreate(String httpSessionId) throws CreateException {
		logger = LogFactory.getLog(getClass());
		logger.debug("OmaManagementBean.ejbCreate()");

		try {
			// The engine class is resolved by name at run time and needs a public no-argument
			// constructor. Any failure here, including a failed cast, is logged and rethrown as a
			// CreateException that carries only the message.
			mgntEngine = (ManagementEngine) Class.forName("com.tornebex.smartman.oma.dm.ManagementEngineImpl").newInstance();
			mgntEngine.setHttpSessionId(httpSessionId);
		} catch (Exception e) {
			logger.error("could not find class", e);
			throw new CreateException(e.getMessage());
		}
	}

	public void ejbActivate() throws EJBException, RemoteException {
		logger = LogFactory.getLog(getClass());
		logger.debug("OmaManagementBean.ejbActivate()");
	}

	public void ejbPassivate() throws EJBException, RemoteException {
		logger.debug("OmaManagementBean.ejbPassivate()");
		logger = null;
	}

	public void ejbRemove() throws EJBException, RemoteException {
		logger.debug("OmaManagementBean.ejbRemove()");
		mgntEngine.endSession();
	}

	public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
		;
	}

	public SyncMLResponse processMessage(SyncMLRequest request) throws ProtocolException, RequestParseException, ResponseCreationException {
		logger.debug("OmaManagementBean.processMessage()");
		return mgntEngine.processMessage(request);
	}
}
