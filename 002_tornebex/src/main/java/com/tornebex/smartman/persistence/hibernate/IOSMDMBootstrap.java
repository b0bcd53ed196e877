/*
 * Holds a bootstrap record behind IOSMDMBootstrapDTO: its own id, a foreignId, insert and update
 * timestamps and a tan. All are plain fields with direct accessors and no derived values.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.IOSMDMBootstrapDTO;

import java.util.Date;

/** 
 * MDM Server Bootstrap data
 * */

public class IOSMDMBootstrap implements IOSMDMBootstrapDTO {

	private static final long serialVersionUID = 2019880027408061983L;

	// Fields

	private Integer id;
	/**
	 * Stored as given; nothing here links it to another object or checks it.
	 */
	private Integer foreignId;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public IOSMDMBootstrap() {
	}

	/** constructor with id */
	public IOSMDMBootstrap(Integer id) {
		this.id = id;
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
		// Lists every field in order; unset fields print as "null".
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", ForeignId:").append(getForeignId());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}
}
