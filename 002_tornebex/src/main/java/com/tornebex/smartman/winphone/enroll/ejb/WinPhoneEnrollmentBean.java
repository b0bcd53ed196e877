/*
 * Session bean that ties one HTTP session id to one enrollment engine and forwards each request
 * message to that engine. ejbCreate creates the engine by reflection. After that, the container
 * lifecycle drives it: ejbActivate and ejbPassivate forward to the engine's activate and
 * passivate, and ejbRemove ends the engine's session.
 */
package com.tornebex.smartman.winphone.enroll.ejb;

import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.MultipleDevicesFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnauthorizedDeviceException;
import com.tornebex.smartman.winphone.enroll.WinPhoneEnrollmentEngine;
import com.tornebex.smartman.winphone.enroll.WinPhoneEnrollmentRequest;
import com.tornebex.smartman.winphone.enroll.WinPhoneEnrollmentResponse;
import com.tornebex.smartman.winphone.enroll.exception.ProtocolException;
import com.tornebex.smartman.winphone.enroll.exception.RequestParseException;
import com.tornebex.smartman.winphone.enroll.exception.ResponseCreationException;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This EJB is the main entry point to the WinPhone-Enrollment.
 * The main work is done by a plain java class (WinPhoneEnrollmentEngineImpl).
 */
public class WinPhoneEnrollmentBean implements SessionBean {

	private static final long serialVersionUID = 2946894582704318061L;
	
	/**
	 * The logger is transient and is set to null on passivation, so any entry point that can
	 * follow passivation must fetch it again before logging.
	 */
	private transient Log logger = null;
	private WinPhoneEnrollmentEngine enrollmentEngine = null;
	private String httpSessionId;
	
	
	public void ejbCreate(String httpSessionId) throws CreateException {
		logger = LogFactory.getLog(getClass());
		this.httpSessionId = httpSessionId;
		logger.info("WinPhoneEnrollmentBean.ejbCreate(), sessionId=\"" + httpSessionId + "\"");
		
		//assign class WinPhoneEnrollmentEngineImpl
		try {
			// The class name is the engine interface name plus "Impl", which gives
			// com.tornebex.smartman.winphone.enroll.WinPhoneEnrollmentEngineImpl. newInstance
			// needs that class to have an accessible no-argument constructor.
			Class<?> cl = Class.forName(WinPhoneEnrollmentEngine.class.getName() + "Impl");
			enrollmentEngine = (WinPhoneEnrollmentEngine)cl.newInstance();
			enrollmentEngine.setHttpSessionId(httpSessionId);
		} catch (Exception e) {
			logger.error("could not find class", e);
			throw new CreateException(e.getMessage());
		}
	}
	
	
	public void ejbActivate() throws EJBException, RemoteException {
		// The logger is recreated first because passivation set it to null.
		logger = LogFactory.getLog(getClass());
		logger.info("WinPhoneEnrollmentBean.ejbActivate(), sessionId=\"" + httpSessionId + "\"");
		enrollmentEngine.activate();
	}
	
	public void ejbPassivate() throws EJBException, RemoteException {
		logger.info("WinPhoneEnrollmentBean.ejbPassivate(), sessionId=\"" + httpSessionId + "\"");
		enrollmentEngine.passivate();
		// The logger is cleared only after the engine has passivated, so the log line above still
		// works.
		logger = null;
	}

	public void ejbRemove() throws EJBException, RemoteException {
		logger.info("WinPhoneEnrollmentBean.ejbRemove(), sessionId=\"" + httpSessionId + "\"");
		enrollmentEngine.endSession();
	}

	public void setSessionContext(SessionContext sessionContext)
			throws EJBException, RemoteException {
		//required for SessionBeans but not needed here
	}
	
	
	/**
	 * This is the master-method for fetching enrollment-instructions. The request is
	 * passed on to the enrollment engine of this session.
	 */
	public WinPhoneEnrollmentResponse processMessage(WinPhoneEnrollmentRequest request)
			throws ProtocolException, RequestParseException, ResponseCreationException, DeviceNotFoundException, PersistenceException, MultipleDevicesFoundException, UnauthorizedDeviceException {
		
		logger.info("WinPhoneEnrollmentBean.processMessage(), sessionId=\"" + httpSessionId + "\"");
		return enrollmentEngine.processMessage(request);
	}

	

}
