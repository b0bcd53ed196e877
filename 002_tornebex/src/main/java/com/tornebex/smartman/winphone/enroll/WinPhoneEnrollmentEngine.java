package com.tornebex.smartman.winphone.enroll;

import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.MultipleDevicesFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnauthorizedDeviceException;
import com.tornebex.smartman.winphone.enroll.exception.ProtocolException;
import com.tornebex.smartman.winphone.enroll.exception.RequestParseException;
import com.tornebex.smartman.winphone.enroll.exception.ResponseCreationException;

/**
 * one engine instance serves the enrollment requests of a single http session, between activate
 * and passivate
 */
public interface WinPhoneEnrollmentEngine {

	/**
	 * activates the engine; has to be called befor the first call of processMessage
	 */
	public void activate();
	
	/**
	 * passivates the engine; has to be called if processing of requests (concerning the same session) is finished 
	 */
	public void passivate();
	
	/**
	 * main method to process enrollment requests
	 */
	public WinPhoneEnrollmentResponse processMessage(WinPhoneEnrollmentRequest request) throws ProtocolException,RequestParseException,ResponseCreationException,DeviceNotFoundException,PersistenceException,MultipleDevicesFoundException,UnauthorizedDeviceException;
	
		
	/**
	 * ends the current enrollment process
	 */
	public void endSession();

	/**
	 * returns the id of the http session this engine instance has to be associated with
	 */
	public String getHttpSessionId();

	/**
	 * sets the id of the http session this engine instance has to be associated with
	 */
	public void setHttpSessionId(String sessionId);
	
}
