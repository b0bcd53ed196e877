/*
 * A mutable bean of eight fields, each read and written by a getter and setter that store the
 * value as given, with no checks, defaults or conversion; the Date objects are kept as the
 * caller's own references, not copied. The only constructor leaves every field null until a setter
 * fills it, and toString reads through the getters rather than the fields.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.AssignedRcsMoDTO;

import java.util.Date;

/**
 * Assignment of a managed object to a device, with its action and status.
 */
public class AssignedRcsMo implements AssignedRcsMoDTO {

	/**
	 * Fixed serial version; Java serialization compares it when reading an instance back, so
	 * changing it makes forms written under the old value unreadable.
	 */
	private static final long serialVersionUID = 119458040026208723L;

	// Fields

	private Integer id;
	private String status;
	private String action;
	/**
	 * Holds only the numeric key of the device, not a device object; setting it changes no other
	 * field.
	 */
	private Integer deviceId;
	private Integer rcsObjectId;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public AssignedRcsMo() {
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
	public String getStatus() {
		return this.status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String getAction() {
		return this.action;
	}

	@Override
	public void setAction(String action) {
		this.action = action;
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
	public Integer getRcsObjectId() {
		return this.rcsObjectId;
	}

	@Override
	public void setRcsObjectId(Integer rcsObjectId) {
		this.rcsObjectId = rcsObjectId;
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
		// Gives a line such as "Id:3, Status:null, Action:..."; a null field prints as the word
		// null, since StringBuffer appends that for a null reference.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", Status:").append(getStatus());
		buff.append(", Action:").append(getAction());
		buff.append(", DeviceId:").append(getDeviceId());
		buff.append(", RcsObjectId:").append(getRcsObjectId());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
