/*
 * Remote interface through which a client hands one enrollment request to the session bean and
 * receives the response.
 */
package com.tornebex.smartman.winphone.enroll.interfaces;

import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.MultipleDevicesFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnauthorizedDeviceException;
import com.tornebex.smartman.winphone.enroll.WinPhoneEnrollmentRequest;
import com.tornebex.smartman.winphone.enroll.WinPhoneEnrollmentResponse;
import com.tornebex.smartman.winphone.enroll.exception.ProtocolException;
import com.tornebex.smartman.winphone.enroll.exception.RequestParseException;
import com.tornebex.smartman.winphone.enroll.exception.ResponseCreationException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * This Interface defines the RemotePart of the WinPhoneEnrollment EJB.
 */
public interface WinPhoneEnrollment extends EJBObject {
	
	/**
	 * Mirrors WinPhoneEnrollmentBean.processMessage and adds RemoteException, which remote EJB
	 * calls declare for communication failures.
	 */
	public WinPhoneEnrollmentResponse processMessage(WinPhoneEnrollmentRequest request) throws DeviceNotFoundException, MultipleDevicesFoundException, PersistenceException, ProtocolException, RequestParseException, ResponseCreationException, UnauthorizedDeviceException, RemoteException;

}
