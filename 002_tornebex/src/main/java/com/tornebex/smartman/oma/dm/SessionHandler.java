/*
 * Wraps one OMA management session bean looked up through JNDI. The constructor finds the bean's
 * home interface and records the creation time, and setSessionId creates the bean for that
 * session. processMessage and close forward to that bean, so setSessionId must be called before
 * either of them.
 */
package com.tornebex.smartman.oma.dm;

import com.tornebex.smartman.oma.SyncMLRequest;
import com.tornebex.smartman.oma.SyncMLResponse;
import com.tornebex.smartman.oma.dm.interfaces.OmaManagement;
import com.tornebex.smartman.oma.dm.interfaces.OmaManagementHome;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;

/**
 * wrapper for the sessionbean that processes the OMA management messages.
 */
public class SessionHandler {

	private long creationDate;

	private String sessionId = null;

	private OmaManagement mgntBean = null;

	private OmaManagementHome home = null;

	public SessionHandler() throws Exception {
		InitialContext ctx = new InitialContext();
		home = (OmaManagementHome) ctx.lookup("ejb/OmaManagement");
		// The cache cleaner measures the handler's age from this creation time, not from its last
		// use.
		creationDate = System.currentTimeMillis();
	}

	public SyncMLResponse processMessage(SyncMLRequest request) throws Exception {
		return mgntBean.processMessage(request);
	}

	public void setSessionId(String sessionId) throws Exception {
		try {
			mgntBean = home.create(sessionId);
		} catch (CreateException e) {
			throw new Exception(e);
		}
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Both kinds of removal failure are rethrown as plain Exceptions with the same message.
	 */
	public void close() throws Exception {
		try {
			mgntBean.remove();
		} catch (RemoveException e) {
			throw new Exception("Error in closing the SyncHolder", e);
		} catch (EJBException e) {
			throw new Exception("Error in closing the SyncHolder", e);
		}
	}

	public long getCreationDate() {
		return creationDate;
	}

}
