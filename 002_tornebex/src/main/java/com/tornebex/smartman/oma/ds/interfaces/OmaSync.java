package com.tornebex.smartman.oma.ds.interfaces;

import com.tornebex.smartman.oma.SyncMLRequest;
import com.tornebex.smartman.oma.SyncMLResponse;
import com.tornebex.smartman.oma.exception.ProtocolException;
import com.tornebex.smartman.oma.exception.RequestParseException;
import com.tornebex.smartman.oma.exception.ResponseCreationException;
import com.tornebex.smartman.oma.exception.ServerBusyException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote EJB interface for handling SyncML traffic; a call can fail with busy, protocol, parse or
 * response-building errors as well as the usual remote failure.
 */
public interface OmaSync extends EJBObject {

	/**
	 * Processes a SyncML message sent by the client.
	 * 
	 * @param message the message from the client
	 * @return the response for the message to the client
	 */
	public SyncMLResponse processMessage (SyncMLRequest message) 
		throws ServerBusyException, ProtocolException, RequestParseException, ResponseCreationException, RemoteException;
}
