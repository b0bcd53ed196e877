/*
 * Models a contact that belongs to a customer id and holds two sets: its detail entries and the
 * groups it is a member of. Both sets are stored and returned as the same references the caller
 * passed in. Adding to a set obtained from a getter therefore changes this contact's state
 * directly.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.ContactDTO;

import java.util.Date;
import java.util.Set;

/**
 * A phonebook contact with its details and the groups it belongs to.
 */
public class Contact implements ContactDTO {

	private static final long serialVersionUID = 4107200482892159573L;

	// Fields

	private Integer id;
	private Integer customerId;
	/**
	 * Typed set of details, which the raw-typed setter below fills without checking element types.
	 */
	private Set<ContactDetail> details;
	private Set<ContactGroup> groups;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public Contact() {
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
	public Set<ContactDetail> getDetails() {
		return this.details;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setDetails(Set details) {
		this.details = details;
	}

	@Override
	public Set<ContactGroup> getGroups() {
		return this.groups;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setGroups(Set groups) {
		this.groups = groups;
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
		// Details and groups are left out, so printing a contact never iterates either set.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", CustomerId:").append(getCustomerId());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
