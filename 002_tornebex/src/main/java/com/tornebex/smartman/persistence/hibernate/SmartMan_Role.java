/*
 * Holds one role for administration users, tied to a customer id, with a name, a description,
 * insert and update dates and a tan value. All accessors read or write a single field with no
 * validation. toString lists all seven fields as label:value pairs.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.SmartManRoleDTO;

import java.util.Date;

/**
 * A role of the administration users.
 */
public class SmartMan_Role implements SmartManRoleDTO {

	private static final long serialVersionUID = 8782433084632373189L;

	// Fields

	private Integer id;
	/**
	 * May be null, being an Integer; nothing here checks it against an existing customer.
	 */
	private Integer customerId;
	private String name;
	private String description;
	/**
	 * Not set automatically by this class. Each date is null until its setter runs, and the getter
	 * hands back the same Date object.
	 */
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public SmartMan_Role() {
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
		// Fields appear in declaration order, and null values print as null.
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
