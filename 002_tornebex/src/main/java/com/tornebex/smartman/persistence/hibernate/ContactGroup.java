/*
 * Represents a named group owned by a customer id, tied to a contact book by the book's integer
 * id, with a set of member contacts. The link to the book is an id here, whereas ContactBook
 * reaches its groups through a set, and neither class keeps the two in step. Membership is changed
 * through the contacts set, which is stored and returned as the same reference the caller
 * supplies. Getters and setters do no checks.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.ContactGroupDTO;

import java.util.Date;
import java.util.Set;

/**
 * A group of contacts in a phonebook.
 */
public class ContactGroup implements ContactGroupDTO {

	private static final long serialVersionUID = 7359057740726077911L;

	// Fields

	private Integer id;
	private Integer customerId;
	/**
	 * Integer id of the owning book, stored independently of that book's own contactGroups set.
	 */
	private Integer contactBookId;
	private String name;
	private String description;
	private Set<Contact> contacts;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public ContactGroup() {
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
	public Integer getContactBookId() {
		return this.contactBookId;
	}

	@Override
	public void setContactBookId(Integer contactBookId) {
		this.contactBookId = contactBookId;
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
	public Set<Contact> getContacts() {
		return this.contacts;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setContacts(Set contacts) {
		this.contacts = contacts;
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
		// The contacts set is left out, so printing a group never iterates its members.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", CustomerId:").append(getCustomerId());
		buff.append(", ContactBookId:").append(getContactBookId());
		buff.append(", Name:").append(getName());
		buff.append(", Description:").append(getDescription());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
