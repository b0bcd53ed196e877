/*
 * Describes a device template owned by a customer id, with a name, a description, one Os reference
 * and a set of DeviceTemplateProperty entries. The Os link is exposed in two ways. Package-private
 * getOs/setOs work with the concrete type, while the public getOsDTO/setOsDTO pair serves the
 * OsDTO interface and casts the incoming value. Both pairs read and write the same field, so
 * either view sees changes made through the other.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.DeviceTemplateDTO;
import com.tornebex.smartman.data.dao.OsDTO;

import java.util.Date;
import java.util.Set;

/**
 * A device template with its os and key/value properties.
 */
public class DeviceTemplate implements DeviceTemplateDTO {

	private static final long serialVersionUID = 5593857169120768270L;

	// Fields

	private Integer id;
	private Integer customerId;
	private String name;
	private String description;
	private Os os;
	private Set<DeviceTemplateProperty> deviceTemplateProperties;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public DeviceTemplate() {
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

	/**
	 * Package-private, so only classes in this package see the concrete type, while outside
	 * callers go through the DTO pair.
	 */
	Os getOs() {
		return this.os;
	}

	void setOs(Os os) {
		this.os = os;
	}

	@Override
	public OsDTO getOsDTO() {
		return this.os;
	}

	@Override
	public void setOsDTO(OsDTO os) {
		// The cast accepts null or any Os instance; an OsDTO implemented by another class throws
		// ClassCastException before the assignment, which leaves the field unchanged.
		this.os = (Os) os;
	}

	@Override
	public Set<DeviceTemplateProperty> getDeviceTemplateProperties() {
		return this.deviceTemplateProperties;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setDeviceTemplateProperties(Set deviceTemplateProperties) {
		this.deviceTemplateProperties = deviceTemplateProperties;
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
		// The os field and the properties set are left out, so printing touches neither of them.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", CustomerId:").append(getCustomerId());
		buff.append(", Name:").append(getName());
		buff.append(", Description:").append(getDescription());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
