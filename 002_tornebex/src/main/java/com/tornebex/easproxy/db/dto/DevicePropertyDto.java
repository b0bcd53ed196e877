/*
 * Holds one device property row, a key and value with its type, dates and tan for a device id,
 * with a getter and setter for every field and a toString that prints them all.
 */
package com.tornebex.easproxy.db.dto;

import java.sql.Date;

/**
 * One row of the device property table as the EAS proxy reads and writes it.
 */
public class DevicePropertyDto {

	private int deviceId;
	private String propertyKey;
	/**
	 * Value and type are plain strings; nothing here checks that the value matches the type.
	 */
	private String propertyValue;
	private String type;
	private Date insertDate;
	private Date updateDate;
	private int tan;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getInsertDate() {
		return insertDate;
	}

	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public int getTan() {
		return tan;
	}

	public void setTan(int tan) {
		this.tan = tan;
	}

	/**
	 * Prints the property value in full, so whatever the value holds reaches any log that prints
	 * this object.
	 */
	@Override
	public String toString() {
		return "DevicePropertyDto [deviceId=" + deviceId + ", propertyKey=" + propertyKey + ", propertyValue="
				+ propertyValue + ", type=" + type + ", insertDate=" + insertDate + ", updateDate=" + updateDate
				+ ", tan=" + tan + "]";
	}

}
