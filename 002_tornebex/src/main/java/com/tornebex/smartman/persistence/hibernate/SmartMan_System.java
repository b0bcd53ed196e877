/*
 * Holds one system parameter as a key string and a value string, with an id, insert and update
 * dates and a tan value. The accessors pass values straight through, and toString prints all six
 * fields.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.SmartManSystemDTO;

import java.util.Date;

/**
 * A system parameter: a key/value pair.
 */
public class SmartMan_System implements SmartManSystemDTO {

	private static final long serialVersionUID = 7517841400258119278L;

	// Fields

	private Integer id;
	/**
	 * Nothing in this class enforces that keys are unique or non-empty.
	 */
	private String key;
	/**
	 * Always text, so any numeric or boolean meaning has to be parsed by the caller.
	 */
	private String value;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public SmartMan_System() {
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
	public String getKey() {
		return this.key;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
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
		// The value is printed in full, so toString shows whatever the parameter holds.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", Key:").append(getKey());
		buff.append(", Value:").append(getValue());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
