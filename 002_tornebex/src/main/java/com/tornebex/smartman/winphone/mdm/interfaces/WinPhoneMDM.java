/*
 * Remote EJB component interface with a single call: one SyncML request in, one SyncML response
 * out.
 */
package com.tornebex.smartman.winphone.mdm.interfaces;

import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.MultipleDevicesFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnauthorizedDeviceException;
import com.tornebex.smartman.winphone.mdm.SyncMLRequest;
import com.tornebex.smartman.winphone.mdm.SyncMLResponse;
import com.tornebex.smartman.winphone.mdm.exception.ProtocolException;
import com.tornebex.smartman.winphone.mdm.exception.RequestParseException;
import com.tornebex.smartman.winphone.mdm.exception.ResponseCreationException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface WinPhoneMDM extends EJBObject {

	/**
	 * Besides the protocol, parsing, response and device lookup failures, every call can throw
	 * RemoteException, as a remote EJB method must declare.
	 */
	public SyncMLResponse processMessage(SyncMLRequest request) throws DeviceNotFoundException, MultipleDevicesFoundException, PersistenceException, ProtocolException, RequestParseException, ResponseCreationException, UnauthorizedDeviceException, RemoteException;
}
