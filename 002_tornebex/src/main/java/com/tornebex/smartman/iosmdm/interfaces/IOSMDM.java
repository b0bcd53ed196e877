/*
 * Remote view of IOSMDMBean: clients call these methods through the container, which sends each
 * call to the bean method with the same signature. Each method also declares RemoteException for
 * failures in the remote call itself.
 */
package com.tornebex.smartman.iosmdm.interfaces;

import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.MultipleDevicesFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnauthorizedDeviceException;
import com.tornebex.smartman.iosmdm.IOSMDMRequest;
import com.tornebex.smartman.iosmdm.IOSMDMResponse;
import com.tornebex.smartman.iosmdm.exception.ProtocolException;
import com.tornebex.smartman.iosmdm.exception.RequestParseException;
import com.tornebex.smartman.iosmdm.exception.ResponseCreationException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface IOSMDM extends EJBObject {

	/**
	 * Returns the engine's response for a general MDM message.
	 */
	public IOSMDMResponse processMessage(IOSMDMRequest requestMessage)
			throws ProtocolException, RequestParseException,
			ResponseCreationException, DeviceNotFoundException,
			PersistenceException, MultipleDevicesFoundException,
			UnauthorizedDeviceException, RemoteException;

	/**
	 * Check-in handling returns an Integer from the engine and declares fewer exceptions than
	 * processMessage, with no device lookup or persistence errors.
	 */
	public Integer processCheckInMessage(IOSMDMRequest request)
			throws ProtocolException, RequestParseException,
			ResponseCreationException, UnauthorizedDeviceException,
			RemoteException;

}
