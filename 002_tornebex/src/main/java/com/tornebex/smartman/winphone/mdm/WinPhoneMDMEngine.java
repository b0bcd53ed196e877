/*
 * Declares an engine that turns a SyncML request into a SyncMLResponse, with activate/passivate
 * hooks, a session end call, an HTTP session id, and message and object size limits.
 */
package com.tornebex.smartman.winphone.mdm;

import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.winphone.mdm.exception.ProtocolException;
import com.tornebex.smartman.winphone.mdm.exception.RequestParseException;
import com.tornebex.smartman.winphone.mdm.exception.ResponseCreationException;

public interface	WinPhoneMDMEngine {
	public void activate();
	public void passivate();

	/**
	 * Three checked exception types can be thrown while handling a request.
	 */
	public SyncMLResponse	processMessage(SyncMLRequest request)
						throws ProtocolException, RequestParseException,
									ResponseCreationException;
	public void		endSession();
	public String	getHttpSessionId();
	public void		setHttpSessionId(String value);
	public long		getMaxMsgSize();
	public long		getMaxObjSize();
	public SmDAOFactory	getFactory();
}
