/*
 * Holds one property value of a device template. Its identity is a DeviceTemplatePropertyId that
 * carries both the template id and the property key, so the class has no separate fields for them.
 * The id and key accessors required by DeviceTemplatePropertyDTO read and write through that key
 * object. The setters create the key on first use, so they can be called in either order after the
 * default constructor. All other fields are stored and returned exactly as given.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.DeviceTemplatePropertyDTO;

import java.util.Date;

/**
 * Entity whose identity is the composite key of device template id and property key.
 */
public class DeviceTemplateProperty implements DeviceTemplatePropertyDTO {

	private static final long serialVersionUID = 5665464091648704539L;

	// Fields

	private DeviceTemplatePropertyId compositeId;
	private String value;
	private String type;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public DeviceTemplateProperty() {
	}

	/** constructor with id */
	public DeviceTemplateProperty(DeviceTemplatePropertyId compositeId) {
		// Keeps the passed key object itself, so later setId or setPropertyKey calls change that
		// same object.
		this.compositeId = compositeId;
	}

	// Property accessors

	public DeviceTemplatePropertyId getCompositeId() {
		return this.compositeId;
	}

	public void setCompositeId(DeviceTemplatePropertyId compositeId) {
		this.compositeId = compositeId;
	}

	@Override
	public Integer getId() {
		// Reads through compositeId without a null check. On an instance made by the default
		// constructor, call setId, setPropertyKey or setCompositeId first, or this throws
		// NullPointerException.
		return this.compositeId.getDeviceTemplateId();
	}

	@Override
	public void setId(Integer id) {
		// Creates an empty key on demand. Its property key part stays null until setPropertyKey is
		// called.
		if (this.compositeId == null) {
			this.compositeId = new DeviceTemplatePropertyId();
		}
		this.compositeId.setDeviceTemplateId(id);
	}

	@Override
	public String getPropertyKey() {
		return this.compositeId.getPropertyKey();
	}

	@Override
	public void setPropertyKey(String propertyKey) {
		if (this.compositeId == null) {
			this.compositeId = new DeviceTemplatePropertyId();
		}
		this.compositeId.setPropertyKey(propertyKey);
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
		StringBuffer buff = new StringBuffer();
		// Calls getId and getPropertyKey, so compositeId must be set before toString is called.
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
