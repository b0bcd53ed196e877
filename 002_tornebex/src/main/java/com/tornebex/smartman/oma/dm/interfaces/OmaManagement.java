/*
 * Remote interface of the management bean: a client passes one SyncML request per call and gets
 * the engine's response, or a protocol, parse, response-creation or remote exception.
 */
package com.tornebex.smartman.oma.dm.interfaces;

import com.tornebex.smartman.oma.SyncMLRequest;
import com.tornebex.smartman.oma.SyncMLResponse;
import com.tornebex.smartman.oma.exception.ProtocolException;
import com.tornebex.smartman.oma.exception.RequestParseException;
import com.tornebex.smartman.oma.exception.ResponseCreationException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface OmaManagement extends EJBObject {

	SyncMLResponse processMessage(SyncMLRequest dmMsg) throws ProtocolException, RequestParseException, ResponseCreationException, RemoteException;

}
