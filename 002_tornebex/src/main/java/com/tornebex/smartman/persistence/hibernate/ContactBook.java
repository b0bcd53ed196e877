/*
 * Represents a named phonebook owned by a customer id and linked to two sets, one of contact
 * groups and one of devices. Both sets are kept and handed back as the exact objects given to the
 * setters. No method here cross-checks the sets against each other or against the contactBookId
 * that each group stores. Apart from the sets, every member is a scalar getter and setter pair
 * with no validation.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.ContactBookDTO;

import java.util.Date;
import java.util.Set;

/**
 * A phonebook with its contact groups and the devices it is distributed to.
 */
public class ContactBook implements ContactBookDTO {

	private static final long serialVersionUID = 4407186794555690066L;

	// Fields

	private Integer id;
	private Integer customerId;
	private String name;
	private String description;
	private Set<ContactGroup> contactGroups;
	/**
	 * Devices linked to this book; the field is typed, but it is filled through a raw-typed
	 * setter.
	 */
	private Set<Device> devices;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public ContactBook() {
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

	@Override
	public Set<ContactGroup> getContactGroups() {
		return this.contactGroups;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setContactGroups(Set contactGroups) {
		this.contactGroups = contactGroups;
	}

	@Override
	public Set<Device> getDevices() {
		return this.devices;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setDevices(Set devices) {
		this.devices = devices;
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
		// contactGroups and devices are omitted, so the output stays a single short line however
		// many members the book has.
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
