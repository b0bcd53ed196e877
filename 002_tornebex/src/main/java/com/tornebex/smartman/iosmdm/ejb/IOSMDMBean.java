/*
 * A session bean that serves the iOS MDM requests of one HTTP session by handing them to an
 * IOSMDMEngine created for that session id. ejbCreate must run first, because it sets up the
 * logger, stores the id and builds the engine that every later method uses. On passivation and
 * activation the bean forwards the event to the engine and drops or rebuilds its logger. ejbRemove
 * ends the engine's session, and the two process methods log the call and return whatever the
 * engine produces.
 */
package com.tornebex.smartman.iosmdm.ejb;

import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.MultipleDevicesFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnauthorizedDeviceException;
import com.tornebex.smartman.iosmdm.IOSMDMEngine;
import com.tornebex.smartman.iosmdm.IOSMDMEngineImpl;
import com.tornebex.smartman.iosmdm.IOSMDMRequest;
import com.tornebex.smartman.iosmdm.IOSMDMResponse;
import com.tornebex.smartman.iosmdm.exception.ProtocolException;
import com.tornebex.smartman.iosmdm.exception.RequestParseException;
import com.tornebex.smartman.iosmdm.exception.ResponseCreationException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IOSMDMBean implements SessionBean {

	private static final long serialVersionUID = -3508213138873573674L;

	/**
	 * Null until ejbCreate or ejbActivate assigns it, and set to null again in ejbPassivate.
	 */
	private transient Log logger = null;

	/**
	 * Built once in ejbCreate and kept for the bean's whole life, so its state goes through
	 * passivation together with the bean.
	 */
	private IOSMDMEngine mdmEngine = null;

	private String httpSessionId;

	public void ejbCreate(String httpSessionId) throws CreateException {
		logger = LogFactory.getLog(this.getClass());
		this.httpSessionId = httpSessionId;
		logger.info("IOSMDMBean.ejbCreate(), sessionId=\"" + httpSessionId
				+ "\"");

		// Any failure while building or configuring the engine is logged with its stack trace and
		// rethrown as a CreateException that carries only the message, so creation of the bean
		// fails.
		try {
			mdmEngine = new IOSMDMEngineImpl();
			mdmEngine.setHttpSessionId(httpSessionId);
		} catch (Exception e) {
			logger.error("could not find class", e);
			throw new CreateException(e.getMessage());
		}
	}

	public void ejbActivate() throws EJBException, RemoteException {
		// the logger is transient and dropped on passivation
		logger = LogFactory.getLog(this.getClass());
		logger.info("IOSMDMBean.ejbActivate(), sessionId=\"" + httpSessionId
				+ "\"");
		// The engine is told to restore itself only after the logger exists again, so the log call
		// above cannot hit a null logger.
		mdmEngine.activate();
	}

	public void ejbPassivate() throws EJBException, RemoteException {
		logger.info("IOSMDMBean.ejbPassivate(), sessionId=\"" + httpSessionId
				+ "\"");
		// The engine is passivated before the logger is dropped, so the log call above still
		// works.
		mdmEngine.passivate();
		logger = null;
	}

	public void ejbRemove() throws EJBException, RemoteException {
		logger.info("IOSMDMBean.ejbRemove(), sessionId=\"" + httpSessionId
				+ "\"");
		// Only the engine's session is ended here; the bean keeps no other resources to release.
		mdmEngine.endSession();
	}

	/**
	 * The container's context is not kept.
	 */
	public void setSessionContext(SessionContext sessionContext)
			throws EJBException, RemoteException {
	}

	public IOSMDMResponse processMessage(IOSMDMRequest request)
			throws ProtocolException, RequestParseException,
			ResponseCreationException, DeviceNotFoundException,
			PersistenceException, MultipleDevicesFoundException,
			UnauthorizedDeviceException {

		logger.info("IOSMDMBean.processMessage(), sessionId=\"" + httpSessionId
				+ "\"");
		// Declares the device-lookup and persistence exceptions because the engine may throw them
		// for this kind of message.
		return mdmEngine.processMessage(request);
	}

	public Integer processCheckInMessage(IOSMDMRequest request)
			throws ProtocolException, RequestParseException,
			ResponseCreationException, UnauthorizedDeviceException {
		logger.info("IOSMDMBean.processCheckInMessage(), sessionId=\""
				+ httpSessionId + "\"");
		return mdmEngine.processCheckInMessage(request);
	}
}
