package com.tornebex.smartman.oma.dm;

import com.tornebex.smartman.oma.SyncMLRequest;
import com.tornebex.smartman.oma.SyncMLResponse;
import com.tornebex.smartman.oma.exception.ProtocolException;
import com.tornebex.smartman.oma.exception.RequestParseException;
import com.tornebex.smartman.oma.exception.ResponseCreationException;

/**
 * top level interface for the EJB that processes the messages for a session.
 */
public interface ManagementEngine {

	/**
	 * handles a message in this session.
	 * 
	 * @param request
	 *            the received message
	 * @return a response
	 * @throws ProtocolException
	 * @throws RequestParseException
	 * @throws ResponseCreationException
	 */
	SyncMLResponse processMessage(SyncMLRequest request) throws ProtocolException, RequestParseException,
			ResponseCreationException;

	/**
	 * this method clears all resources of this session, especially the resources in the database.
	 */
	void endSession();

	/**
	 * Id of the HTTP session this engine serves.
	 */
	String getHttpSessionId();

	void setHttpSessionId(String httpSessionId);

	/**
	 * Size limits the engine works with for messages and objects.
	 */
	long getMaxMsgSize();

	long getMaxObjSize();
}
