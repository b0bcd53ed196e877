/*
 * Holds an icon attached to a device by the device's integer id, with a name, a numeric type, a
 * MIME type, a size and the icon content stored as a String. The fields are independent of one
 * another. Setting data does not update size or mimeType, so callers must keep those consistent
 * themselves. toString prints the metadata but leaves out the data field.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.DeviceIconDTO;

import java.util.Date;

/**
 * An icon of a device.
 */
public class DeviceIcon implements DeviceIconDTO {

	private static final long serialVersionUID = 7052747554413531006L;

	// Fields

	private Integer id;
	private Integer deviceId;
	private String name;
	/**
	 * An integer code, unlike mimeType, which is text; this class attaches no meaning to its
	 * values.
	 */
	private Integer type;
	private String mimeType;
	private Integer size;
	/**
	 * Content is held as a String with no encoding or length check, and its length is not tied to
	 * size.
	 */
	private String data;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public DeviceIcon() {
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
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Integer getType() {
		return this.type;
	}

	@Override
	public void setType(Integer type) {
		this.type = type;
	}

	@Override
	public String getMimeType() {
		return this.mimeType;
	}

	@Override
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	@Override
	public Integer getSize() {
		return this.size;
	}

	@Override
	public void setSize(Integer size) {
		this.size = size;
	}

	@Override
	public String getData() {
		return this.data;
	}

	@Override
	public void setData(String data) {
		this.data = data;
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
		// data is skipped, so even a large icon produces a short line of metadata.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", DeviceId:").append(getDeviceId());
		buff.append(", Name:").append(getName());
		buff.append(", Type:").append(getType());
		buff.append(", MimeType:").append(getMimeType());
		buff.append(", Size:").append(getSize());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
