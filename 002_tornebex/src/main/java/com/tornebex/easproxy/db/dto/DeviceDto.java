/*
 * Carries one device row as plain fields set one by one through setters; only the device id,
 * update date and tan can be read back, while toString prints every field.
 */
package com.tornebex.easproxy.db.dto;

import java.sql.Date;

/**
 * One row of the device table as the EAS proxy reads it.
 */
public class DeviceDto {

	private int deviceId;
	private int customerId;
	private String name;
	private String description;
	private int osId;
	private Date lastsyncDate;
	private Date insertDate;
	private Date updateDate;
	private int tan;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Despite its spelling, this setter stores the description field, which only toString reads.
	 */
	public void setDecription(String description) {
		this.description = description;
	}

	public void setOsId(int osId) {
		this.osId = osId;
	}

	public void setLastsyncDate(Date lastsyncDate) {
		this.lastsyncDate = lastsyncDate;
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
	 * Prints all nine fields, so a log line shows the whole row, including the values that have no
	 * getter.
	 */
	@Override
	public String toString() {
		return "DeviceDto [deviceId=" + deviceId + ", customerId=" + customerId + ", name=" + name
				+ ", description=" + description + ", osId=" + osId + ", lastsyncDate=" + lastsyncDate
				+ ", insertDate=" + insertDate + ", updateDate=" + updateDate + ", tan=" + tan + "]";
	}

}
