/*
 * Wraps one session id and the session bean created for it from the home found under the JNDI name
 * "ejb/IOSMDM". The constructor looks up the home, records the creation time and then creates the
 * bean through setSessionId. The two message methods hand each request to that bean, and close
 * removes it. A counter of attempts without signature is kept for callers to raise and reset.
 */
package com.tornebex.smartman.iosmdm;

import com.tornebex.smartman.iosmdm.interfaces.IOSMDM;
import com.tornebex.smartman.iosmdm.interfaces.IOSMDMHome;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class IOSMDMSessionHandler {
	private String sessionId = null;
	private IOSMDM mdmBean = null;
	private IOSMDMHome home = null;
	/**
	 * Milliseconds since the epoch, set once in the constructor; the cache's cleaner compares it
	 * with the current time to decide when to release this handler.
	 */
	private long creationDate;
	private int attemptsWithoutSignature = 0;
	
	public IOSMDMSessionHandler(String sessionId) throws NamingException, Exception {
		InitialContext ctx = new InitialContext();
		home = (IOSMDMHome) ctx.lookup("ejb/IOSMDM");
		creationDate = System.currentTimeMillis();
		// This must come after home is assigned, because setSessionId calls home.create.
		setSessionId(sessionId);
	}
	
	/**
	 * Both message methods lock on the handler, so requests for one session run one at a time
	 * against the same bean.
	 */
	public synchronized IOSMDMResponse processMessage(IOSMDMRequest request) throws Exception {
		return mdmBean.processMessage(request);
	}

	public synchronized Integer processCheckInMessage(IOSMDMRequest request) throws Exception {
		return mdmBean.processCheckInMessage(request);
	}
	
	/**
	 * set the session id, and also create a bean instance for this sessionId
	 * @param s
	 */
	public void setSessionId(String s) throws Exception {
		// The bean is created before sessionId is assigned, so if create throws, the old id is
		// kept.
		mdmBean = home.create(s);
		sessionId = s;
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	public void close() throws Exception {
		try {
			// Both removal failures are wrapped in a plain Exception, so callers catch a single
			// type.
			mdmBean.remove();
		} catch (RemoveException e) {
			throw new Exception("Error closing the IOSMDMSessionHandler", e);
		} catch (EJBException e) {
			throw new Exception("Error closing the IOSMDMSessionHandler", e);
		}
	}
	
	public long getCreationDate() {
		return creationDate;
	}
	
	public int getAttemptsWithoutSignature() {
		return attemptsWithoutSignature;
	}
	
	public void incrementAttemptsWithoutSignature() {
		attemptsWithoutSignature++;
	}
	
	public void resetAttemptsWithoutSignature() {
		this.attemptsWithoutSignature = 0;
	}
}
