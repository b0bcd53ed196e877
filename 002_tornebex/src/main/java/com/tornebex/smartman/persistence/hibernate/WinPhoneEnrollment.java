/*
 * Holds an enrollment record that has only a foreignId, insert and update dates and a tan beside
 * its id, as a mutable bean behind WinPhoneEnrollmentDTO. Accessors read and write the fields
 * directly, and toString lists all five instance fields.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.WinPhoneEnrollmentDTO;

import java.util.Date;

/**
 * WinPhoneEnrollment entity. 
 */

public class WinPhoneEnrollment implements WinPhoneEnrollmentDTO {

	private static final long serialVersionUID = -6586757099272687444L;
	private Integer id;
	/**
	 * Only the number is stored; nothing here loads or checks the record it refers to.
	 */
	private Integer foreignId;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public WinPhoneEnrollment() {
	}

	/** constructor with id */
	public WinPhoneEnrollment(Integer id) {
		// Sets only the id; foreignId, dates and tan stay null.
		this.id = id;
	}

	// Getter & Setter

	/**
	 * @return id
	 */
	@Override
	public Integer getId() {
		return this.id;
	}

	/**
	 * @param id
	 */
	@Override
	public void setId(Integer id) {
		this.id = id;
	}
	
	/**
	 * @return foreignId
	 */
	@Override
	public Integer getForeignId() {
		return this.foreignId;
	}

	/**
	 * @param foreignId
	 */
	@Override
	public void setForeignId(Integer foreignId) {
		this.foreignId = foreignId;
	}

	/**
	 * @return insertDate
	 */
	@Override
	public Date getInsertDate() {
		return this.insertDate;
	}

	/**
	 * @param insertDate
	 */
	@Override
	public void setInsertDate(Date insertDate) {
		// Keeps the caller's Date by reference rather than a copy.
		this.insertDate = insertDate;
	}

	/**
	 * @return updateDate
	 */
	@Override
	public Date getUpdateDate() {
		return this.updateDate;
	}

	/**
	 * @param updateDate
	 */
	@Override
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * @return tan
	 */
	@Override
	public Integer getTan() {
		return this.tan;
	}

	/**
	 * @param tan
	 */
	@Override
	public void setTan(Integer tan) {
		this.tan = tan;
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		// Unset fields print as null, e.g. new WinPhoneEnrollment(9) gives Id:9, ForeignId:null,
		// InsertDate:null, UpdateDate:null, Tan:null.
		buff.append("Id:" + this.getId());
		buff.append(", ForeignId:" + this.getForeignId());
		buff.append(", InsertDate:" + this.getInsertDate());
		buff.append(", UpdateDate:" + this.getUpdateDate());
		buff.append(", Tan:" + this.getTan());
		return buff.toString();
	}
}
