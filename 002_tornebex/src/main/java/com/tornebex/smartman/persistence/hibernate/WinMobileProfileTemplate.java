/*
 * Holds a template record made of a string value, a foreignId, insert and update dates and a tan,
 * behind WinMobileProfileTemplateDTO. Each getter returns its field as stored and each setter
 * overwrites it without validation; toString joins all six instance fields in declaration order.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.WinMobileProfileTemplateDTO;

import java.util.Date;

/**
 * WinMobileProfileTemplate entity. 
 */

public class WinMobileProfileTemplate  implements WinMobileProfileTemplateDTO {

	private static final long serialVersionUID = 6267058277015649056L;
	private Integer id;
	/**
	 * Only the number is kept; no referenced record is loaded or verified.
	 */
	private Integer foreignId;
	private String value;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public WinMobileProfileTemplate() {
	}

	/** constructor with id */
	public WinMobileProfileTemplate(Integer id) {
		// Leaves every field except id null until set.
		this.id = id;
	}

	// Get- & Setter

	/**
	 * @return Integer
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
	 * @return Integer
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
	 * @return String
	 */
	@Override
	public String getValue() {
		return this.value;
	}

	/**
	 * @param value
	 */
	@Override
	public void setValue(String value) {
		// Replaces the value as given, null included; no trimming or format check is made.
		this.value = value;
	}

	/**
	 * @return Date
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
		// Stores the caller's Date object itself, so mutating it afterwards changes this record's
		// insert date.
		this.insertDate = insertDate;
	}

	/**
	 * @return Date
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
	 * @return Integer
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
		// Concatenation renders unset fields as null, e.g. new WinMobileProfileTemplate(2) gives
		// Id:2, ForeignId:null, Value:null, and so on.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:" + this.getId());
		buff.append(", ForeignId:" + this.getForeignId());
		buff.append(", Value:" + this.getValue());
		buff.append(", InsertDate:" + this.getInsertDate());
		buff.append(", UpdateDate:" + this.getUpdateDate());
		buff.append(", Tan:" + this.getTan());
		return buff.toString();
	}
}
