/*
 * A mutable bean whose getters and setters pass each field through unchanged. Of its two
 * constructors, one leaves every field null and the other sets only besOperationId, so a property
 * can be created for an operation before its own id, key or value is known.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.BESOperationPropertyDTO;

import java.util.Date;

/**
 * A single key/value property of a BlackBerry server operation. It is linked to that operation
 * by besOperationId, and id is its own identifier.
 */
public class BESOperationProperty implements BESOperationPropertyDTO {

	/**
	 * Fixed serial version; a change makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 1589855205496006790L;

	// Fields

	private Integer id;
	private Integer besOperationId;
	private String propertyKey;
	private String value;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public BESOperationProperty() {
	}

	/** minimal constructor */
	public BESOperationProperty(Integer besOperationId) {
		// Only besOperationId is set; id, propertyKey, value, the two dates and tan stay null
		// until their setters run.
		this.besOperationId = besOperationId;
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
	public Integer getBESOperationId() {
		return this.besOperationId;
	}

	@Override
	public void setBESOperationId(Integer besOperationId) {
		this.besOperationId = besOperationId;
	}

	@Override
	public String getPropertyKey() {
		return this.propertyKey;
	}

	@Override
	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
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
		// Prints besOperationId under the label BesOperationId; any null field shows as null.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", BesOperationId:").append(getBESOperationId());
		buff.append(", PropertyKey:").append(getPropertyKey());
		buff.append(", Value:").append(getValue());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
