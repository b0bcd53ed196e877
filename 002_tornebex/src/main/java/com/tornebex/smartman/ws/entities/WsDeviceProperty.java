/*
 * Holds one device property (key, value, type) for the web service, converted from a
 * DeviceProperty for output and back for input. toBoDeviceProperty reuses the device's existing
 * property object whose key matches ignoring case, so WsDevice.toBoDevice updates stored
 * properties in place.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceProperty;
import com.tornebex.smartman.ws.AttributeCheck;
import com.tornebex.smartman.ws.MandatoryValueMissingException;
import com.tornebex.smartman.ws.ValueOutOfRangeException;
import com.tornebex.smartman.ws.WsToBoConversionException;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsDeviceProperty implements Serializable	{
	
	@XmlTransient
	private static final long serialVersionUID = -8736206555602294894L;
	
	@AttributeCheck(required = true, minLength = 1, maxLength = 100)
	String propertyKey;
	@AttributeCheck(maxLength = 65535)
	String value;
	/**
	 * Optional, but when present it must be 1 to 50 characters; it is copied even when null, so a
	 * request without a type sets a reused property's type to null.
	 */
	@AttributeCheck(minLength = 1, maxLength = 50)
	String type;
	
	public WsDeviceProperty()	{
	}
	
	public WsDeviceProperty(DeviceProperty org)	{
		this.propertyKey = org.getPropertyKey();
		this.value = org.getValue();
		this.type = org.getType();
	}
	
	
	public DeviceProperty toBoDeviceProperty(Integer customerId, Device device) throws WsToBoConversionException, MandatoryValueMissingException, ValueOutOfRangeException {
		AttributesChecker.validateAttributes(this);
		DeviceProperty prop = null;
		// Scans every entry without breaking, so with several case-insensitive matches the last
		// one is reused.
		for(DeviceProperty existingProp : device.getProperties())	{
			if(existingProp.getPropertyKey().equalsIgnoreCase(this.propertyKey))	{
				prop = existingProp;
			} // if
		} // for
		if(prop == null)	{
			prop = new DeviceProperty();
		} // if
		// Key, value and type all take the request's values, including the request's spelling of
		// the key.
		prop.setPropertyKey(this.propertyKey);
		prop.setValue(this.value);
		prop.setType(this.type);
		return prop;
	} // toBoDeviceProperty()

	public String getPropertyKey() {
		return propertyKey;
	}

	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}
	
} // class WsDeviceProperty
