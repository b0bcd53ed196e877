/*
 * Stores one keyed information value for a device, with timestamps and a tan, behind
 * DeviceInformationDTO. The device id and the information key live in a DeviceInformationId.
 * getId, setId, getInformationKey and setInformationKey read and write that object, so it must be
 * set first.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.DeviceInformationDTO;

import java.util.Date;

public class DeviceInformation implements DeviceInformationDTO {

	private static final long serialVersionUID = -4063028113659362634L;

	// Fields

	private DeviceInformationId compositeId;
	private String value;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public DeviceInformation() {
	}

	/** constructor with id */
	public DeviceInformation(DeviceInformationId compositeId) {
		this.compositeId = compositeId;
	}

	// Property accessors

	public DeviceInformationId getCompositeId() {
		return this.compositeId;
	}

	public void setCompositeId(DeviceInformationId compositeId) {
		this.compositeId = compositeId;
	}

	@Override
	public String getInformationKey() {
		return compositeId.getInformationKey();
	}

	@Override
	public void setInformationKey(String informationKey) {
		compositeId.setInformationKey(informationKey);
	}

	@Override
	public Integer getId() {
		// The DTO id is the device id part of the composite key.
		return compositeId.getDeviceId();
	}

	@Override
	public void setId(Integer id) {
		compositeId.setDeviceId(id);
	}

	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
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
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", InformationKey:").append(getInformationKey());
		// Only the length of the value in characters is shown, never its content. A null value
		// makes toString throw NullPointerException, so set a value before logging.
		buff.append(", Value:").append(getValue().length()).append(" bytes");
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}
}
