/*
 * Holds one typed, keyed value for a device, with timestamps and a tan, behind DevicePropertyDTO.
 * The device id and the property key are kept in a DevicePropertyId. The id and key accessors read
 * and write that object in place, so renaming the key on a held instance changes its composite
 * key.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.DevicePropertyDTO;

import java.util.Date;

public class DeviceProperty implements DevicePropertyDTO {

	private static final long serialVersionUID = 1614300475390431890L;

	// Fields

	private DevicePropertyId compositeId;
	private String value;
	/**
	 * Stored next to the value as free text; nothing here checks it against the value.
	 */
	private String type;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public DeviceProperty() {
	}

	/** constructor with id */
	public DeviceProperty(DevicePropertyId compositeId) {
		this.compositeId = compositeId;
	}

	// Property accessors

	public DevicePropertyId getCompositeId() {
		return this.compositeId;
	}

	public void setCompositeId(DevicePropertyId compositeId) {
		this.compositeId = compositeId;
	}

	@Override
	public String getPropertyKey() {
		return compositeId.getPropertyKey();
	}

	@Override
	public void setPropertyKey(String propertyKey) {
		compositeId.setPropertyKey(propertyKey);
	}

	@Override
	public Integer getId() {
		// The DTO id is the device id half of the composite key.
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
	public String getType() {
		return this.type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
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
		// Prints every field, including the full value; unset fields appear as "null".
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", PropertyKey:").append(getPropertyKey());
		buff.append(", Value:").append(getValue());
		buff.append(", Type:").append(getType());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}
}
