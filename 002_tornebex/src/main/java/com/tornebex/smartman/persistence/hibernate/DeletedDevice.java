/*
 * Stores a group of device attributes as plain strings and integers under a record id of its own,
 * separate from the deviceId it describes. Because deviceId is only an Integer field, the record
 * does not depend on any Device object existing. Nothing here stops two records from sharing the
 * same deviceId. Every field has an unchecked getter and setter for the DTO interface, and
 * toString prints all eleven fields in declaration order.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.DeletedDeviceDTO;

import java.util.Date;

/**
 * Record of a device that was deleted.
 */
public class DeletedDevice implements DeletedDeviceDTO {

	private static final long serialVersionUID = 8650718758465879969L;

	// Fields

	private Integer id;
	/**
	 * Id of the device this record describes, distinct from id, which identifies the record
	 * itself.
	 */
	private Integer deviceId;
	private Integer customerId;
	private String name;
	private String description;
	/**
	 * Stored as a plain String rather than as a reference, so its value stays as set however other
	 * objects change later.
	 */
	private String osName;
	private String serialNumber;
	private String phoneNumber;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public DeletedDevice() {
	}

	// Property accessors

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public Integer getDeviceId() {
		return this.deviceId;
	}

	@Override
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public Integer getCustomerId() {
		return this.customerId;
	}

	@Override
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getOsName() {
		return this.osName;
	}

	@Override
	public void setOsName(String osName) {
		this.osName = osName;
	}

	@Override
	public String getSerialNumber() {
		return this.serialNumber;
	}

	@Override
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	@Override
	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	@Override
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	@Override
	public Date getInsertDate() {
		return this.insertDate;
	}

	@Override
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	@Override
	public Date getUpdateDate() {
		return this.updateDate;
	}

	@Override
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@Override
	public Integer getTan() {
		return this.tan;
	}

	@Override
	public void setTan(Integer tan) {
		this.tan = tan;
	}

	@Override
	public String toString() {
		// Each field is appended with a label; for a record with only deviceId 9 set, the output
		// starts Id:null, DeviceId:9, CustomerId:null and continues the same way.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", DeviceId:").append(getDeviceId());
		buff.append(", CustomerId:").append(getCustomerId());
		buff.append(", Name:").append(getName());
		buff.append(", Description:").append(getDescription());
		buff.append(", OsName:").append(getOsName());
		buff.append(", SerialNumber:").append(getSerialNumber());
		buff.append(", PhoneNumber:").append(getPhoneNumber());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
