/*
 * Holds one download code with its url and the id of the transition it belongs to, plus insert and
 * update dates and a tan value. Every accessor reads or writes a single field with no checks or
 * conversion. toString lists all seven fields as label:value pairs.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.DownloadCodeDTO;

import java.util.Date;

/**
 * A download code of a transition.
 */
public class DownloadCode implements DownloadCodeDTO {

	private static final long serialVersionUID = 959018282018141187L;

	// Fields

	private Integer id;
	private String url;
	private String code;
	/**
	 * Only the transition's id is kept here; this class references no transition object.
	 */
	private Integer transitionId;
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public DownloadCode() {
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
	public String getUrl() {
		return this.url;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getCode() {
		return this.code;
	}

	@Override
	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public Integer getTransitionId() {
		return this.transitionId;
	}

	@Override
	public void setTransitionId(Integer transitionId) {
		this.transitionId = transitionId;
	}

	@Override
	public Date getInsertDate() {
		// Returns the stored Date object itself, so calling setTime on it also changes this
		// record's insert date.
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
		// A null field appears as the text null, because StringBuffer.append(Object) writes that
		// for a null reference.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", Url:").append(getUrl());
		buff.append(", Code:").append(getCode());
		buff.append(", TransitionId:").append(getTransitionId());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
