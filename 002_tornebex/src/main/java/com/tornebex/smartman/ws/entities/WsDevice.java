/*
 * Carries a device between the web service and the Device business object, flattening two stored
 * properties into plain fields. The Device constructor moves the Phonenumber and Email address
 * properties into phoneNumber and emailAddress and keeps the rest in properties. toBoDevice loads
 * the stored device by id, scoped to customerId, or creates a new one. It converts group,
 * operating system and the remaining properties with the same customerId, then appends the two
 * special properties again. lastSyncDate, fullyManaged and compliant are filled only from the
 * Device and are never written back.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.Device;
import com.tornebex.smartman.data.bo.DeviceBO;
import com.tornebex.smartman.data.bo.DeviceGroup;
import com.tornebex.smartman.data.bo.DeviceProperty;
import com.tornebex.smartman.ws.AttributeCheck;
import com.tornebex.smartman.ws.MandatoryValueMissingException;
import com.tornebex.smartman.ws.ValueOutOfRangeException;
import com.tornebex.smartman.ws.WsToBoConversionException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsDevice implements Serializable {

	@XmlTransient
	private static final long serialVersionUID = -1727748100902901009L;

	/**
	 * Null makes toBoDevice create a new Device; otherwise the stored device with this id is
	 * loaded and updated.
	 */
	Integer id;
	@AttributeCheck(required = true, minLength = 1, maxLength = 100)
	String name;
	@AttributeCheck(required = true, minLength = 1, maxLength = 65535)
	String description;
	@AttributeCheck(required = true, minLength = 1, maxLength = 100)
	String phoneNumber;
	@AttributeCheck(minLength = 0, maxLength = 100)
	String emailAddress;
	@AttributeCheck(required = true)
	WsOperatingSystem operatingSystem;
	@AttributeCheck(required = true)
	WsDeviceGroup group;
	/**
	 * When built from a Device, holds only the properties other than Phonenumber and Email
	 * address.
	 */
	WsDeviceProperty[] properties;
	Date lastSyncDate;
	boolean fullyManaged;
	boolean compliant;
	
	public WsDevice() {
	} // WsDevice()

	public WsDevice(Device org) {
		this.id = org.getId();
		this.name = org.getName();
		this.description = org.getDescription();
		this.lastSyncDate = org.getLastSyncDate();
		this.operatingSystem = new WsOperatingSystem(org.getOs());
		this.fullyManaged = org.getManaged();
		this.compliant = org.getCompliant();
		// group is set only when the device has exactly one group; with none or several it stays
		// null.
		if ((org.getGroups() != null) && (org.getGroups().length == 1)) {
			this.group = new WsDeviceGroup(org.getGroups()[0]);
		}

		DeviceProperty[] props = org.getProperties();
		List<WsDeviceProperty> wsProps = new ArrayList<WsDeviceProperty>();
		for (int i = 0; i < props.length; i++) {
			// Exact, case-sensitive key match here, while toBoDevice finds the same two keys
			// ignoring case.
			if (props[i].getPropertyKey().equals("Phonenumber")) {
				this.phoneNumber = props[i].getValue();
			} // if
			else if (props[i].getPropertyKey().equals("Email address")) {
				this.emailAddress = props[i].getValue();
			} // else if
			else {
				wsProps.add(new WsDeviceProperty(props[i]));
			} // else
		} // for
		this.properties = wsProps.toArray(new WsDeviceProperty[wsProps.size()]);
	} // WsDevice(Device)

	public Device toBoDevice(Integer customerId) throws WsToBoConversionException, MandatoryValueMissingException, ValueOutOfRangeException {
		AttributesChecker.validateAttributes(this);
		Device dev = null;
		if (this.id == null) {
			dev = new Device();
		} // if
		else {
			try {
				DeviceBO bo = new DeviceBO();
				// The customer id is set on the BO before getDetailed is called with the device
				// id.
				bo.setCustomerId(customerId);
				dev = bo.getDetailed(this.id);
			} // try
			catch (Exception e) {
				throw new WsToBoConversionException(
						"could not convert WsDevice to Device", e);
			} // try-catch
		} // else

		dev.setName(name);
		dev.setDescription(description);
		// group and operatingSystem are dereferenced without a null check; both fields carry
		// required = true.
		dev.setGroups(new DeviceGroup[] { this.group.toBoGroup(customerId) });
		dev.setOs(operatingSystem.toBoOS(customerId));

		// two extra slots for the phone number and e-mail address properties
		WsDeviceProperty[] reqProps = (this.properties == null) ? new WsDeviceProperty[0] : this.properties;
		// Example: three request properties give an array of five, with indices 0 to 2 for them, 3
		// for the phone number and 4 for the e-mail address.
		DeviceProperty[] boProps = new DeviceProperty[reqProps.length + 2];
		int pos = 0;
		// A null properties array is treated as an empty one; the field has no required check.
		for (WsDeviceProperty prop : reqProps) {
			boProps[pos++] = prop.toBoDeviceProperty(customerId, dev);
		} // for each

		DeviceProperty phoneNumberProp = null;
		DeviceProperty emailAddressProp = null;
		// Reads the device's properties before setProperties replaces them, so an existing phone
		// or e-mail entry is reused and only its value changes.
		for (DeviceProperty existingProp : dev.getProperties()) {
			if (existingProp.getPropertyKey().equalsIgnoreCase("Phonenumber")) {
				phoneNumberProp = existingProp;
			} // if
			if (existingProp.getPropertyKey().equalsIgnoreCase("Email address")) {
				emailAddressProp = existingProp;
			} // if
		} // for

		if (phoneNumberProp == null) {
			phoneNumberProp = new DeviceProperty();
			phoneNumberProp.setPropertyKey("Phonenumber");
			// New entries get type server; reused entries keep their stored type.
			phoneNumberProp.setType("server");
		} // if
		// The value is set even when null, so a request without a phone number sets the stored
		// value to null; the same holds for the e-mail address below.
		phoneNumberProp.setValue(this.phoneNumber);

		if (emailAddressProp == null) {
			emailAddressProp = new DeviceProperty();
			emailAddressProp.setPropertyKey("Email address");
			emailAddressProp.setType("server");
		} // if
		emailAddressProp.setValue(this.emailAddress);
		
		boProps[pos++] = phoneNumberProp;
		boProps[pos++] = emailAddressProp;

		dev.setProperties(boProps);

		return dev;
	} // toBoDevice()

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public WsOperatingSystem getOperatingSystem() {
		return operatingSystem;
	}

	public WsDeviceGroup getGroup() {
		return group;
	}

	public WsDeviceProperty[] getProperties() {
		return properties;
	}
	
	public Date getLastSyncDate() {
		return this.lastSyncDate;
	} // getLastSyncDate()
	
	public boolean isFullyManaged() {
		return this.fullyManaged;
	} // isFullyManaged()
	
	public boolean isCompliant() {
		return this.compliant;
	} // isCompliant()

} // class WsDevice
