/*
 * Read-only view of a deleted device, built from a DeletedDeviceDTO for web service output; the
 * class has no conversion back to a business object.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.dao.DeletedDeviceDTO;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsDeletedDevice implements Serializable {

	@XmlTransient
	private static final long serialVersionUID = 2861641800502066576L;
	
	/**
	 * FIELD access lets JAXB bind these private fields without setters, and the no-argument
	 * constructor is what the binding uses to create instances.
	 */
	private Integer deviceId;
	private String name;
	private String description;
	private String osName;
	private String phoneNumber;
	private String serialNumber;
	private Date deletionDate;

	public WsDeletedDevice() {
	}
	
	public WsDeletedDevice(DeletedDeviceDTO org) {
		this.deviceId = org.getDeviceId();
		this.name = org.getName();
		this.description = org.getDescription();
		this.osName = org.getOsName();
		this.phoneNumber = org.getPhoneNumber();
		this.serialNumber = org.getSerialNumber();
		// deletionDate takes the DTO's insert date; no other timestamp from the DTO is read.
		this.deletionDate = org.getInsertDate();
	}
	
	public Integer getDeviceId() {
		return deviceId;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getOsName() {
		return osName;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public String getSerialNumber() {
		return serialNumber;
	}
	
	public Date getDeletionDate() {
		return deletionDate;
	}

} // class WsDeletedDevice
