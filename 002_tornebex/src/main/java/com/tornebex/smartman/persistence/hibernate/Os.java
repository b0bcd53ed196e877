/*
 * Holds one operating system entry with its name, platform and version, an optional customer id,
 * insert and update dates and a tan value. Every accessor reads or writes one field with no
 * checks. toString prints all eight fields in declaration order, so the output starts with Id and
 * ends with Tan.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.OsDTO;

import java.util.Date;

/**
 * An operating system, optionally bound to a customer.
 */
public class Os implements OsDTO {

	private static final long serialVersionUID = 4674222306213199471L;

	// Fields

	private Integer id;
	/**
	 * An Integer, so null is representable; this class gives null no special handling.
	 */
	private Integer customerId;
	private String name;
	private String platform;
	/**
	 * Kept as free text; nothing here parses or compares versions.
	 */
	private String version;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public Os() {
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
	public String getPlatform() {
		return this.platform;
	}

	@Override
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	@Override
	public String getVersion() {
		return this.version;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public Date getInsertDate() {
		// Returns the stored Date itself, so a caller's setTime on it changes this entity's insert
		// date.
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
		// Null fields print as the word null through StringBuffer.append(Object).
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", CustomerId:").append(getCustomerId());
		buff.append(", Name:").append(getName());
		buff.append(", Platform:").append(getPlatform());
		buff.append(", Version:").append(getVersion());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
