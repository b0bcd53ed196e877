/*
 * Session bean that gives each HTTP session its own MDM engine and hands every SyncML request to
 * it. ejbCreate stores the session ID, builds the engine and passes it that ID; processMessage
 * then delegates to the engine. The container's lifecycle calls are forwarded to the engine:
 * activation and passivation go to its activate and passivate, and removal ends the engine's
 * session. The logger is rebuilt in ejbCreate and ejbActivate, so each logging method relies on
 * one of these having run first.
 */
package com.tornebex.smartman.winphone.mdm.ejb;

import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.MultipleDevicesFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnauthorizedDeviceException;
import com.tornebex.smartman.winphone.mdm.SyncMLRequest;
import com.tornebex.smartman.winphone.mdm.SyncMLResponse;
import com.tornebex.smartman.winphone.mdm.WinPhoneMDMEngine;
import com.tornebex.smartman.winphone.mdm.WinPhoneMDMEngineImpl;
import com.tornebex.smartman.winphone.mdm.exception.ProtocolException;
import com.tornebex.smartman.winphone.mdm.exception.RequestParseException;
import com.tornebex.smartman.winphone.mdm.exception.ResponseCreationException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WinPhoneMDMBean implements SessionBean {
	private static final long serialVersionUID = -3661389251965900082L;
	/**
	 * Transient and set to null on passivation, so it is recreated in ejbCreate and ejbActivate
	 * rather than restored with the bean's state.
	 */
	private transient Log logger = null;
	private WinPhoneMDMEngine mdmEngine = null;
	private String httpSessionId;
	
	public void ejbCreate(String httpSessionId) throws CreateException {
		logger = LogFactory.getLog(this.getClass());
		this.httpSessionId = httpSessionId;
		logger.info("WinPhoneMDMBean.ejbCreate(), sessionId=\"" + httpSessionId + "\"");
		try {
			mdmEngine = new WinPhoneMDMEngineImpl();
			mdmEngine.setHttpSessionId(httpSessionId);
		}
		catch (Exception e) {
			logger.error("could not find class", e);
			// Any failure building or configuring the engine fails creation, so no bean is handed
			// out without an engine.
			throw new CreateException(e.getMessage());
		}
	}
	@Override
	public void ejbActivate() throws EJBException, RemoteException {
		logger = LogFactory.getLog(this.getClass());
		logger.info("WinPhoneMDMBean.ejbActivate(), sessionId=\"" + httpSessionId + "\"");
		mdmEngine.activate();
	}

	@Override
	public void ejbPassivate() throws EJBException, RemoteException {
		logger.info("WinPhoneMDMBean.ejbPassivate(), sessionId=\"" + httpSessionId + "\"");
		mdmEngine.passivate();
		// Cleared only after the log line above, since that line still needs it.
		logger = null;
	}

	@Override
	public void ejbRemove() throws EJBException, RemoteException {
		logger.info("WinPhoneMDMBean.ejbRemove(), sessionId=\"" + httpSessionId + "\"");
		mdmEngine.endSession();
	}

	@Override
	public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
	}
	
	public SyncMLResponse processMessage(SyncMLRequest request) throws ProtocolException, RequestParseException, ResponseCreationException, DeviceNotFoundException, PersistenceException, MultipleDevicesFoundException, UnauthorizedDeviceException {
		logger.info("WinPhoneMDMBean.processMessage(), sessionId=\"" + httpSessionId + "\"");
		return mdmEngine.processMessage(request);
	}
}
