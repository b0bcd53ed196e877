package com.tornebex.smartman.iosmdm;

import com.tornebex.smartman.data.bo.exception.DeviceNotFoundException;
import com.tornebex.smartman.data.bo.exception.MultipleDevicesFoundException;
import com.tornebex.smartman.data.bo.exception.PersistenceException;
import com.tornebex.smartman.data.bo.exception.UnauthorizedDeviceException;
import com.tornebex.smartman.iosmdm.exception.ProtocolException;
import com.tornebex.smartman.iosmdm.exception.RequestParseException;
import com.tornebex.smartman.iosmdm.exception.ResponseCreationException;

import java.io.Serializable;

/**
 * An IOS MDM Engine processes IOS messages sent from IOS MDM capable devices.
 *
 */
public interface IOSMDMEngine extends Serializable {
	
	/**
	 * Returned by processCheckInMessage for a successful check-in.
	 */
	public static final Integer MDM_CHECKIN_STATUS_OK = 200;
	/**
	 * Status for a checkout message; it is outside the range of HTTP codes.
	 */
	public static final Integer MDM_CHECKOUT_STATUS_OK = 700;
	/**
	 * Returned when the device may not check in; processCheckInMessage may also throw
	 * UnauthorizedDeviceException.
	 */
	public static final Integer MDM_CHECKIN_STATUS_UNAUTHORIZED = 401;
	/**
	 * Returned when the check-in message needs no action.
	 */
	public static final Integer MDM_CHECKIN_NOT_NOW = 503;
	
	/**
	 * Processes the specified data request. The request body is supposed to be a response to a demanded authenticate, bootstrap or checkin.
	 * In case of all messages other than Authenticate and User Authenticate the request message must 
	 * contain an UDID. The UDID is used to identify the device.
	 * 
	 * When the request is processed, a response object for the request is created. 
	 * 
	 * @param request
	 * 		request to be processed
	 * @return
	 * 		An instance of IOSMDMResponse containing the generated response in the HTTP body.
	 * @throws ProtocolException
	 * 		if the MDM protocol is violated
	 * @throws RequestParseException
	 * 		if the request could not be parsed   
	 * @throws ResponseCreationException
	 * 		In case an exception during response creation occurred
	 * @throws DeviceNotFoundException
	 * 		if the device is not found for the UDID received in the request
	 * @throws MultipleDevicesFoundException
	 * 		If multiple devices with the specified UDID are found
	 * @throws UnauthorizedDeviceException 
	 * 		if the device is not authorized
	 * @throws PersistenceException 
	 * 		if a persistence error occurred
	 */
	public IOSMDMResponse processMessage (IOSMDMRequest request) throws ProtocolException, RequestParseException, 
							ResponseCreationException, DeviceNotFoundException, PersistenceException, MultipleDevicesFoundException, UnauthorizedDeviceException;
	
	/**
	 * Processes MDM Check In Message which are requests directly sent to the certificate of smartman (means
	 * no authentication.push is supported)
	 * 
	 * @param request
	 * 		request to be processed
	 * @return
	 * 		MDM_CHECKIN_STATUS_OK on success, MDM_CHECKIN_STATUS_UNAUTHORIZED on unauthorized device, MDM_CHECKIN_NOT_NOW if 
	 * 		no action should be taken for the given message
	 * @throws ProtocolException
	 * 		if the MDM protocol is violated
	 * @throws RequestParseException
	 * 		if the request could not be parsed   
	 * @throws ResponseCreationException
	 * 		In case an exception during response creation occurred
	 * @throws UnauthorizedDeviceException 
	 * 		if the device is not authorized
	 */
	public Integer processCheckInMessage (IOSMDMRequest request) throws ProtocolException, RequestParseException, 
							ResponseCreationException, UnauthorizedDeviceException;
	
	/**
	 * Signals that the session of this MDM engine ends.
	 * All resources allocated while working with this MDM engine should be freed.
	 *
	 */
	public void endSession ();
	
	/**
	 * Returns the current http session id.
	 * 
	 * @return
	 * 		the current http session id to store in a cookie for HTTP Session affinity
	 */
	public String getHttpSessionId ();
	
    /**
     * Sets the current HTTP session id.
     * 
     * @param session
     * 		the current http session id to store in a cookie for HTTP Session affinity
     */
    public void setHttpSessionId (String session);
 
    /**
     * Is called when the MDM engine is activated.
     *
     */
    public void activate ();
    
    /**
     * Is called when the MDM engine is passivated.
     *
     */
    public void passivate ();
}
