/*
 * Holds one enrollment bean per HTTP session. The constructor finds the bean's home by JNDI name
 * and creates a bean for the session id. processMessage forwards requests to that bean one at a
 * time, and close removes it, rewrapping removal errors.
 */
package com.tornebex.smartman.winphone.enroll;

import com.tornebex.smartman.winphone.enroll.interfaces.WinPhoneEnrollment;
import com.tornebex.smartman.winphone.enroll.interfaces.WinPhoneEnrollmentHome;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class WinPhoneEnrollmentSessionHandler {

	private long creationDate;
	private String sessionId = null;
	private WinPhoneEnrollment enrollmentBean = null;
	private WinPhoneEnrollmentHome home = null;

	public WinPhoneEnrollmentSessionHandler(String sessionId) throws NamingException, Exception {
		InitialContext ctx = new InitialContext();
		// A failed lookup surfaces as NamingException from the constructor.
		home = (WinPhoneEnrollmentHome) ctx.lookup("ejb/WinPhoneEnrollment");
		creationDate = System.currentTimeMillis();
		setSessionId(sessionId);
	}

	/**
	 * Synchronized so that concurrent requests of one session reach the bean one after another,
	 * since stateful session beans do not accept concurrent calls.
	 */
	public synchronized WinPhoneEnrollmentResponse processMessage(WinPhoneEnrollmentRequest request) throws Exception {
		return enrollmentBean.processMessage(request);
	}

	public void setSessionId(String sessionId) throws Exception {
		// Each call creates a new bean, so setting another id replaces the bean that
		// processMessage uses.
		enrollmentBean = home.create(sessionId);
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void close() throws Exception {
		try {
			enrollmentBean.remove();
		} catch (RemoveException e) {
			throw new Exception("Error closing the WinPhoneEnrollmentSessionHandler", e);
		} catch (EJBException e) {
			throw new Exception("Error closing the WinPhoneEnrollmentSessionHandler", e);
		}
	}

	public long getCreationDate() {
		return creationDate;
	}
}
