/*
 * A mutable bean of six fields, each with a getter and setter that store and return the value
 * unchanged; its only constructor leaves them all null.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.BackupConfigDTO;

import java.util.Date;

/**
 * Backup configuration of a managed object.
 */
public class BackupConfig implements BackupConfigDTO {

	/**
	 * Fixed serial version; a change makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 2761554182414326309L;

	// Fields

	private Integer id;
	private Integer foreignId;
	/**
	 * A single String; no format is checked or parsed here.
	 */
	private String value;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public BackupConfig() {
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
	public Integer getForeignId() {
		return this.foreignId;
	}

	@Override
	public void setForeignId(Integer foreignId) {
		this.foreignId = foreignId;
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
		// Joins all six fields in declaration order, e.g. "Id:1, ForeignId:null, Value:..."; a
		// null field prints as null.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", ForeignId:").append(getForeignId());
		buff.append(", Value:").append(getValue());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
